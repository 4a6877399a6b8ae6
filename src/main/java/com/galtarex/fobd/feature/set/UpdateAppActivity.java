/*
 * Shows a screen that offers an app update; the version label, the download url and the version
 * code all come in as intent extras. Cancel closes the screen. Ignore saves the version code as
 * ignored in the global settings and then closes. Upgrade sets up XUpdate, downloads the APK from
 * the url into a cache directory while the bar shows progress, and passes the finished file to the
 * installer. The upgrading flag stops a second tap from starting another download until onError
 * clears it.
 */
package com.galtarex.fobd.feature.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.http.OKHttpUpdateHttpService;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.utils.MyToastUtils;
import com.xuexiang.xupdate.UpdateManager;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate._XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.service.OnFileDownloadListener;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;

public class UpdateAppActivity extends FOBDBaseActivity {
    @Bind(R.id.info_msg)
    TextView info_msg;
    @Bind(R.id.btnIgnore)
    TextView btnIgnore;
    @Bind(R.id.btnUpgrade)
    TextView btnUpgrade;
    @Bind(R.id.btnCancel)
    TextView btnCancel;
    @Bind(R.id.progress)
    ProgressBar dnld_pgs;
    private String url;
    int ver_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app_activity);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String ver = intent.getStringExtra("ver");
        // The version is appended to the layout's existing text, so "ver" = "1.2" adds a new line
        // "-- 1.2"; if the extra is missing, Java string concatenation appends "null" instead.
        info_msg.setText(info_msg.getText() + "\n -- " + ver);
        url = intent.getStringExtra("url");
        // If the extra is missing, the version code is 0.
        ver_code = intent.getIntExtra("ver_code", 0);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ignored code is written to the shared settings and saved before finish, so
                // it lasts after this screen is gone.
                MyConstants.globalSet.ignore_ver_code = ver_code;
                MyConstants.globalSet.saveAppSet();
                finish();
            }
        });
    }

    /**
     * Set on the first tap and cleared only in onError, so after a successful download more taps
     * do nothing.
     */
    private boolean upgrading = false;

    // 升级
    @OnClick(R.id.btnUpgrade)
    public void btnUpgradeClicked() {
        if(upgrading) return;
        upgrading = true;

        // XUpdate is configured again on every accepted tap, using the application context rather
        // than this activity.
        XUpdate.get()
                .debug(false)
                .isWifiOnly(false)                                               //不限于wifi下检查版本更新
                .isGet(true)                                                     //使用get请求检查版本
                .isAutoMode(false)                                               //非自动模式
                .param("versionCode", UpdateUtils.getVersionCode(this))          //设置公共请求参数
                .param("appKey", getPackageName())
                .setOnUpdateFailureListener(new OnUpdateFailureListener() {      //设置版本更新出错的监听
                    @Override
                    public void onFailure(UpdateError error) {
                        if (error.getCode() != 2004) {                          //2004: 没有新版本，不提示
                            MyToastUtils.showToastShort(error.toString());
                        }
                    }
                })
                .supportSilentInstall(false)                                     //不支持静默安装
                .setIUpdateHttpService(new OKHttpUpdateHttpService())           //实现网络请求功能
                .init(MyApplication.getInstance());

        UpdateManager.Builder builder = XUpdate.newBuild(getActivity());
        // Android returns null from getExternalCacheDir when shared storage is unavailable; in
        // that case the APK goes to MyConstants.HOME_DIR.
        if (MyApplication.getInstance().getExternalCacheDir() != null)
            builder.apkCacheDir(MyApplication.getInstance().getExternalCacheDir().toString());
        else
            builder.apkCacheDir(MyConstants.HOME_DIR);

        builder.build()
                .download(url, new OnFileDownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        // progress is a fraction, scaled to a whole percent; for example 0.375
                        // becomes 37.
                        dnld_pgs.setProgress((int)((progress*100)));
                    }

                    @Override
                    public boolean onCompleted(File file) {
                        // The install is started directly, with the application context and the
                        // downloaded file.
                        _XUpdate.startInstallApk(MyApplication.getInstance(), file);
                        return false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The failure listener shows the error; another tap may try again.
                        upgrading = false;
                    }
                });
    }
}
