/*
 * Builds a SendReceiveRequest from a command ID and an optional payload and queues it on
 * RequestDispatcher. The callback class adds a popup on failure, chosen by the Bluetooth status at
 * that moment.
 */
package com.galtarex.fobd.feature.ble;

import android.content.Context;
import android.support.annotation.Nullable;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.device.DeviceManager;
import com.galtarex.fobd.projectcommon.uilib.PopWindowActivity;

public class SendReceiveUtil {
    public static void sendReceiveCommand(int cmd, @Nullable byte[] payLoad, SendReceiveCallback callback) {
        // 5 is the default response timeout in seconds, matching the other overload's
        // responseTimeOutSec parameter.
        SendReceiveRequest request = new SendReceiveRequest(cmd, payLoad, 5);
        request.setCallBack(callback);
        RequestDispatcher.getInstance().addRequest(request);
    }

    public static void sendReceiveCommand(int cmd, @Nullable byte[] payLoad, int responseTimeOutSec, SendReceiveCallback callback) {
        SendReceiveRequest request = new SendReceiveRequest(cmd, payLoad, responseTimeOutSec);
        request.setCallBack(callback);
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * Callers subclass this; an onFail override that skips super.onFail also loses the popup.
     */
    public static class SendReceiveCallback extends BaseRequest.SimpleRequestCallBack<SendReceiveRequest.Result> {
        @Override
        public void onFail(BaseRequest request, int errorCode, String error, @Nullable BaseResult result) {
            super.onFail(request, errorCode, error, result);
            // The status is read when the failure arrives, not when the request was sent.
            int state = DeviceManager.getInstance().getBleStatus();
            Context context = MyApplication.getInstance().getApplicationContext();
            // BLE_INVALID shows the Bluetooth-closed message. Any other state except
            // BLE_CONNECTED shows the Bluetooth-error message. While connected, no popup is
            // shown.
            if (state == DeviceManager.BLE_INVALID) {
                PopWindowActivity.popWindow(context, context.getString(R.string.msg_bluetooth_closed),
                        context.getString(R.string.msg_button_ok), "");
            }
            //蓝牙未关闭但未连接上，提示蓝牙异常
            else if (state != DeviceManager.BLE_CONNECTED) {
                PopWindowActivity.popWindow(context, context.getString(R.string.msg_bluetooth_error),
                        context.getString(R.string.msg_button_ok), "");
            }

        }
    }
}
