/*
 * Serves as the settings menu: five entries open their own screens, and the info entry gathers app
 * and device details into parallel name and value lists before opening MessageActivity with them.
 * Four values come from local constants and two from request-reply commands sent through
 * SendReceiveUtil, the second sent only from the first one's onEnd. Each reply, or a blank on
 * failure, is appended to the value list, so the order of the sends decides which label each value
 * sits under.
 */
package com.galtarex.fobd.feature.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.MessageActivity;
import com.galtarex.fobd.utils.ObdUtil;

import java.util.ArrayList;

/**
 * Setting Activity
 */
public class SetActivity extends FOBDBaseActivity {
    /**
     * Labels shown by MessageActivity; entry i here pairs with entry i of msgItemValue.
     */
    private ArrayList<String> msgItemName;
    private ArrayList<String> msgItemValue;
    /**
     * Passed as the largeItems extra; its only entry, "1", is the index of the supported-languages
     * row.
     */
    private ArrayList<String> largeItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.set_manual, R.id.set_info, R.id.set_language, R.id.set_units, R.id.set_upgrade, R.id.set_playback})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.set_manual:
                startActivity(new Intent(getActivity(), ManualActivity.class));
                break;
            case R.id.set_info:
                readFobdVersion();
                break;
            case R.id.set_language:
                startActivity(new Intent(getActivity(), LanguageActivity.class));
                break;
            case R.id.set_units:
                startActivity(new Intent(getActivity(), UnitsActivity.class));
                break;
            case R.id.set_upgrade:
                startActivity(new Intent(getActivity(), UpgradeActivity.class));
                break;
            case R.id.set_playback:
                startActivity(new Intent(getActivity(), PlaybackActivity.class));
                break;
        }
    }

    //=== FUNCTION METHODS ======================================

    private void readFobdVersion() {
        // The lists are rebuilt on each info click, so repeated clicks do not append to a previous
        // run's values.
        msgItemName = new ArrayList<>();
        msgItemValue = new ArrayList<>();
        largeItems = new ArrayList<>();
        msgItemName.add(getString(R.string.msg_obd_type));
        msgItemName.add(getString(R.string.msg_support_lan));
        largeItems.add(String.valueOf(1));
        msgItemName.add(getString(R.string.msg_software_version));
        msgItemName.add(getString(R.string.msg_hardware_serial));
        msgItemName.add(getString(R.string.msg_hardware_version));
        msgItemName.add(getString(R.string.msg_firmware_version));
        // local setting
        msgItemValue.add(ObdUtil.OBD_PROTOCOL_TYPE[MyConstants.obdProtocol]);
        msgItemValue.add(getString(R.string.msg_language_list));
        msgItemValue.add(MyConstants.APP_VERSION);
        msgItemValue.add(MyConstants.globalSet.hardWareSerial);

        // 读硬件版本
        SendReceiveUtil.sendReceiveCommand(4098, null, new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                byte[] payloadBytes = request.getLastReceivedCommand().getPayloadBytes();
                // The payload bytes are turned into text with the platform default charset.
                String hwVersion = new String(payloadBytes);
                msgItemValue.add(hwVersion);
            }

            @Override
            public void onFail(BaseRequest request, int resultCode, String tips, @Nullable BaseResult result) {
                super.onFail(request, resultCode, tips, result);
                // A single space keeps the value list the same length as the name list when the
                // request fails.
                msgItemValue.add(" ");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // 读固件版本
                SendReceiveUtil.sendReceiveCommand(4097, null, new SendReceiveUtil.SendReceiveCallback() {
                    @Override
                    public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                        super.onSuccess(request, result);
                        byte[] payloadBytes = request.getLastReceivedCommand().getPayloadBytes();
                        String fwVersion = new String(payloadBytes);
                        msgItemValue.add(fwVersion);
                    }

                    @Override
                    public void onFail(BaseRequest request, int resultCode, String tips, @Nullable BaseResult result) {
                        super.onFail(request, resultCode, tips, result);
                        msgItemValue.add(" ");
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        // startActivity
                        Intent newIntent = new Intent(getActivity(), MessageActivity.class);
                        newIntent.putExtra("titleColor", ContextCompat.getColor(getApplicationContext(), R.color.cl_set));
                        newIntent.putExtra("titleText", getString(R.string.mnu_set_information));
                        newIntent.putStringArrayListExtra("nameList", msgItemName);
                        newIntent.putStringArrayListExtra("valueList", msgItemValue);
                        newIntent.putStringArrayListExtra("largeItems", largeItems);
                        startActivity(newIntent);
                    }
                });
            }
        });


    }
}
