/*
 * Runs the HUD screen by driving an asynchronous setup chain and then turning incoming data-stream
 * events into HUDView updates. onCreate sends a start command; its success callback asks
 * DataStreamManager for the supported stream IDs. checkDsItems then picks a set of IDs and starts
 * cyclic reads. Each DsBean event posted on the main thread updates one part of the view. The
 * float fields are shared between events: the fuel formulas read speed, RPM and intake temperature
 * stored by earlier events, so their results depend on those readings having arrived first. Any
 * failure in the chain, or the back button, ends in finish, which stops the reads before closing.
 */
package com.galtarex.fobd.feature.hud;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.obdii.DataStreamManager;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.TableRowDS;
import com.galtarex.fobd.utils.ObdUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Date;

public class HUDActivity extends FOBDBaseActivity {
    @Bind(R.id.hudView)
    HUDView hudView;

    /**
     * Set once in onCreate; each DTC event measures drive time from this moment.
     */
    private Date startDate;
    /**
     * Latest readings, zero until their first event; fVSS, fRPM and fIAT feed the fuel
     * calculations of later MAP and MAF events.
     */
    private float fCOL, fVSS, fFCC, fMAF, fMAP, fIAT, fRPM;

    /*
     * Datastream IDs
     */
    private final static int DS_DTC = 0x0100;
    private final static int DS_VSS = 0x0D00;
    private final static int DS_RPM = 0x0C00;
    private final static int DS_MAP = 0x0B00;
    private final static int DS_MAF = 0x1000;
    private final static int DS_COL = 0x0500;
    private final static int DS_IAT = 0x0F00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().forceLocale(MyConstants.getLocaleSet());
        setContentView(R.layout.hud_activity);
        ButterKnife.bind(this);
        startDate = new Date(System.currentTimeMillis());
        // Registered before startDataStream, so events produced by the stream are already
        // received.
        EventBus.getDefault().register(this);
        // MyBaseActivity then unregisters at onDestroy, even without finish.
        enableEventBus = true;
        // Only the first step runs here; the rest of setup continues from the command's success
        // callback.
        startDataStream();
    }

    /**
     * On success the supported list is ready for checkDsItems; on fault the screen closes.
     */
    private void readSupportDs() {
        DataStreamManager.SupportDsCallBack supportDsCallBack = new DataStreamManager.SupportDsCallBack() {
            @Override
            public void afterGiven() {
                checkDsItems();
            }

            @Override
            public void faultGiven() {
                finish();
            }
        };
        DataStreamManager.getInstance().readSupportDs(supportDsCallBack);
    }

    /**
     * Reached from the back button, from a read fault and from an empty support list.
     */
    @Override
    public void finish() {
        /** Stop data streaming */
        DataStreamManager.getInstance().stopCycleRead();

        // Sent with no data and no callback, so its result is not checked before the activity
        // closes.
        SendReceiveUtil.sendReceiveCommand(
                32774,
                null,
                1,
                null);
        super.finish();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Prefers MAF for fuel use; only if the first pass does not yield five rows does it fall back
     * to MAP plus intake temperature. Example: a list without MAF gives four rows, so the second
     * pass builds up to six rows with MAP and IAT.
     */
    private void checkDsItems() {

        ArrayList<ObdUtil.DsItem> supportDSBeanList = DataStreamManager.getInstance().getSupportDsItems();

        // With nothing supported there is nothing to show, so the screen closes.
        if (supportDSBeanList.isEmpty()) {
            finish();
            return;
        }

        ArrayList<TableRowDS> dsTable = new ArrayList<>();

        /*
         * Check DS in list
         */
        for (ObdUtil.DsItem item : supportDSBeanList) {

            if (item.id == DS_DTC || item.id == DS_VSS || item.id == DS_RPM
                    || item.id == DS_MAF || item.id == DS_COL) {
                TableRowDS rowDS = new TableRowDS(MyApplication.getInstance(), item);
                rowDS.selected = true;
                dsTable.add(rowDS);
            }
            // Logs every supported ID as four hex digits, for example 0x0D00 as 0D00.
            Log.i("DS ID: ", String.format("%04X", item.id));
        }

        /*
         * All required parameters supported --> Start datastream
         */
        if (dsTable.size() == 5) {
            DataStreamManager.getInstance().startCycleRead(dsTable);
            return;
        }

        // Cleared so rows from the first pass are not added twice.
        dsTable.clear();

        /*
         * Not all required parameters are supported --> Use MAP and IAT instead of MAF
         */
        for (ObdUtil.DsItem item : supportDSBeanList) {
            if (item.id == DS_DTC || item.id == DS_VSS || item.id == DS_RPM
                    || item.id == DS_MAP || item.id == DS_IAT || item.id == DS_COL) {
                TableRowDS rowDS = new TableRowDS(MyApplication.getInstance(), item);
                rowDS.selected = true;
                dsTable.add(rowDS);
            }
        }
        // Started with whatever matched, even if some of these IDs are missing.
        DataStreamManager.getInstance().startCycleRead(dsTable);
    }


    /**
     * Projection mirrors the view vertically so it can be read reflected; any scale other than -1
     * switches to -1, and -1 switches back to 1.
     */
    @OnClick({R.id.ivBack, R.id.tvProjection})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvProjection:
                if (hudView.getScaleY() != -1f) {
                    hudView.setScaleY(-1f);
                } else {
                    hudView.setScaleY(1f);
                }
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * Event subscribers
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(ObdUtil.DsBean event) {

        // Each event carries one reading; the ID picks which part of the view it updates.
        switch (event.dsID) {
            case DS_DTC:
                // Any value above zero shows the abnormal engine icon.
                hudView.setEngineDtc(event.dsData > 0f);
                // Drive time is refreshed only when a DTC event arrives. Example: 5,400,000 ms
                // elapsed gives 1 hour and 30 minutes, shown as "1 : 30".
                long mDate = new Date(System.currentTimeMillis()).getTime() - startDate.getTime();
                long hours = mDate / (1000 * 60 * 60);
                long mins = (mDate - hours * (1000 * 60 * 60)) / (1000 * 60);
                hudView.setDriveTime(String.format("%1$d : %2$02d", hours, mins));
                break;

            case DS_VSS:
                fVSS = event.dsData;
                float speed = fVSS;
                if (MyConstants.globalSet.unitSpeed.equals("MPH")) {
                    // km/h to mph for the display; fVSS stays in km/h for the fuel formulas.
                    // Example: 100 becomes 62.
                    speed *= 0.62137;
                }
                // The cast drops the fraction rather than rounding.
                hudView.setVehicleSpeed((int) speed);
                break;

            case DS_IAT:
                fIAT = event.dsData;
                break;

            case DS_RPM:
                fRPM = event.dsData;
                // 8000 RPM fills the arc; for example 2000 gives 25. HUDView clamps values outside
                // 0..100.
                hudView.setPercent(100 * fRPM / 8000f);
                break;

            case DS_MAP:
                // Below 1 a placeholder is shown, which also avoids dividing by a speed near zero;
                // fMAP is then not updated.
                if (fVSS < 1) {
                    hudView.setFuelConsume("---" + MyConstants.globalSet.unitFcc);
                    break;
                }
                fMAP = event.dsData;
                // Example: RPM 2000, MAP 40, IAT 25 and speed 60 give about 2,648,000,000 /
                // 586,186,752 ≈ 4.5.
                fFCC = (float) (fRPM * 331 * fMAP * 100 / ((fIAT + 273.15) * 32768 * fVSS));
                // MPG takes the reciprocal; 4.5 becomes about 62.5.
                if (MyConstants.globalSet.unitFcc.equals("MPG")) fFCC = (float) (282.35 / fFCC);
                // The cap applies after conversion, so either unit shows at most 99.9.
                if (fFCC > 99.9) fFCC = (float) 99.9;
                hudView.setFuelConsume(String.format("%1$.1f", fFCC)
                        + MyConstants.globalSet.unitFcc);
                break;
            case DS_MAF:
                if (fVSS < 1) {
                    hudView.setFuelConsume("---" + MyConstants.globalSet.unitFcc);
                    break;
                }
                fMAF = event.dsData;
                // Example: MAF 10 at speed 60 gives 5.5; with MPG this becomes 282.35 / 5.5 ≈
                // 51.3.
                fFCC = 33.1f * fMAF / fVSS;
                if (MyConstants.globalSet.unitFcc.equals("MPG")) fFCC = (float) (282.35 / fFCC);
                if (fFCC > 99.9) fFCC = (float) 99.9;
                hudView.setFuelConsume(String.format("%1$.1f", fFCC)
                        + MyConstants.globalSet.unitFcc);
                break;

            case DS_COL:
                fCOL = event.dsData;
                // Example: 90 °C becomes 194 °F.
                if (MyConstants.globalSet.unitTemp.equals("°F")) fCOL = (float) (fCOL * 9.0 / 5.0 + 32.0);
                hudView.setTempature(String.format("%1$d", (int) fCOL)
                        + MyConstants.globalSet.unitTemp);
                break;
        }
    }

    /**
     * The payload is sent with a callback; only its success path moves on to reading the supported
     * IDs.
     */
    public void startDataStream() {
        SendReceiveUtil.sendReceiveCommand(
                32776,
                new byte[]{1},
                new SendReceiveUtil.SendReceiveCallback() {
                    @Override
                    public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                        super.onSuccess(request, result);
                        readSupportDs();
                    }
                });
    }

}
