/*
 * Upgrades device firmware over BLE. onCreate scans assets/ota for a BIN file and a PKG file,
 * reads a version from each file name, and shows that version as the newest one when the two
 * agree. On every resume, and whenever a BLE-connected event arrives, a CheckVersionRequest is
 * queued. Its result fills the current-version row and shows the upgrade button only when a B344
 * module runs an older version, or always in debug mode. Tapping the button hides it and queues an
 * OTARequest with both file names, shows percent progress and pops up the outcome.
 */
package com.galtarex.fobd.feature.set;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.RequestDispatcher;
import com.galtarex.fobd.feature.ble.request.CheckVersionRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.ble.request.ota.OTARequest;
import com.galtarex.fobd.feature.device.DeviceManager;
import com.galtarex.fobd.feature.device.event.BLEStatusEvent;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.TableRow2C;
import com.galtarex.fobd.utils.MyStringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class UpgradeActivity extends FOBDBaseActivity {
    @Bind(R.id.trCurrentVersion)
    TableRow2C trCurrentVersion;
    @Bind(R.id.trNewestVersion)
    TableRow2C trNewestVersion;

    @Bind(R.id.btnUpgrade)
    TextView btnUpgrade;
    @Bind(R.id.tvUpgradeInfo)
    TextView tvUpgradeInfo;
    private String binFileName;
    private String pkgFileName;
    /**
     * Stays 0 unless a matching BIN/PKG pair is found; with 0, the iVersion > i test fails for any
     * non-negative device version.
     */
    private int iVersion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity);
        ButterKnife.bind(this);
        // Registration lets onMessageEvent receive BLE status events on the main thread.
        EventBus.getDefault().register(this);
        // MyBaseActivity then unregisters at onDestroy, even without finish.
        enableEventBus = true;

        try {
            String[] list = getAssets().list("ota");
            int iVerBin = 0;
            int iVerPkg = 0;
            for (int i = 0; i < list.length; i++) {
                String fileName = list[i];
                int len = fileName.length();
                // The extension test uses the last three characters, uppercased, so "fw_23.bin"
                // gives "BIN"; a name shorter than three characters throws, and the catch below
                // abandons the rest of the scan.
                String ext = fileName.substring(len - 3).toUpperCase();
                if (ext.equals("BIN")) {
                    // If several BIN or PKG files are listed, the last one listed is used.
                    binFileName = fileName;
                    iVerBin = MyStringUtils.getIntVerFromFileName(fileName);
                } else if (ext.equals("PKG")) {
                    pkgFileName = fileName;
                    iVerPkg = MyStringUtils.getIntVerFromFileName(fileName);
                }
            }
            // BIN and PKG files must carry the same version
            if (iVerBin == iVerPkg && iVerBin > 0) {
                iVersion = iVerBin;
                // The integer version is shown as major.minor by its tens and units, so 23 becomes
                // "V2.3" and 105 becomes "V10.5".
                trNewestVersion.setRowText(getString(R.string.fobd_newest_version), "V" + String.valueOf(iVersion / 10) + "." + String.valueOf(iVersion % 10));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version is checked again on each resume, so the rows update after returning to this
        // screen.
        checkVersion();
    }

    @OnClick(R.id.btnUpgrade)
    public void onViewClicked() {
        // Button visibility works as the in-progress guard; only a visible button starts an
        // upgrade.
        if (btnUpgrade.getVisibility() != View.VISIBLE) return;

        // The button stays hidden after success or failure; only a later version check can show it
        // again.
        btnUpgrade.setVisibility(View.INVISIBLE);
        OTARequest request = new OTARequest();
        request.binFileName = binFileName;
        request.pkgFileName = pkgFileName;
        request.setOnProgressListener(new OTARequest.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                // The listener passes a whole percent, shown as plain text such as "42%".
                tvUpgradeInfo.setText(progress + "%");
            }
        });
        request.setCallBack(new BaseRequest.SimpleRequestCallBack<BaseResult>() {
            @Override
            public void onSuccess(BaseRequest request, BaseResult result) {
                super.onSuccess(request, result);
                popWindow(getString(R.string.msg_upgrade_success), getString(R.string.msg_button_ok), "");
            }

            @Override
            public void onFail(BaseRequest request, int msgID, String msgString, @Nullable BaseResult result) {
                super.onFail(request, msgID, msgString, result);
                popWindow(getString(R.string.msg_upgrade_fail), getString(R.string.msg_button_ok), "");
            }

            @Override
            public void onEnd() {
                super.onEnd();
            }
        });
        // The dispatcher runs the request later, and the callbacks above report the result.
        RequestDispatcher.getInstance().addRequest(request);
    }

    // This method will be called when a BLEStatusEvent is posted
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(BLEStatusEvent event) {
        // Any other status is ignored; a new connection triggers a fresh version check.
        if (event.status == DeviceManager.BLE_CONNECTED) {
            checkVersion();
        }
    }

    private void checkVersion() {
        // Nothing happens while the device is disconnected, so the rows keep their last values.
        if (DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED) {
            CheckVersionRequest request = new CheckVersionRequest();
            request.setCallBack(new BaseRequest.SimpleRequestCallBack<CheckVersionRequest.Result>() {
                @Override
                public void onSuccess(BaseRequest request, CheckVersionRequest.Result result) {
                    super.onSuccess(request, result);
                    final int i = result.iVersion;
                    String moduleType = result.moduleType;
                    trCurrentVersion.setRowText(getString(R.string.fobd_current_version),
                            moduleType + " V" + String.valueOf(i / 10) + "." + String.valueOf(i % 10));
                    // Only B344 modules are compared with the bundled version; for example,
                    // bundled 24 against device 23 shows the button.
                    if (moduleType.equals("B344")) {
                        if (iVersion > i) btnUpgrade.setVisibility(View.VISIBLE);
                    }

                    // Debug builds always show the button, whatever the module type or version.
                    if (MyConstants.debug) {
                        btnUpgrade.setVisibility(View.VISIBLE);
                    }
                }
            });

            RequestDispatcher.getInstance().addRequest(request);
        }
    }

    @Override
    public void finish() {
        // Stops event delivery as soon as the screen starts finishing.
        EventBus.getDefault().unregister(this);
        super.finish();
    }
}
