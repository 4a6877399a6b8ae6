/*
 * Loads the step list named by the processFile extra from assets, shows the communication popup
 * and runs the steps strictly one after another. Each success callback appends OK and starts the
 * next step, and the first failure ends the run. message collects every step line and is shown in
 * tv, with a final success or failure line added by showEnd.
 */
package com.galtarex.fobd.feature.servicereset;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.projectcommon.uilib.PromptActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 程序清零：依次执行 assets/Program/processFile 中的步骤（命令经设备发送），并显示结果。
 * Each step is {"text", "cmd", "data": [bytes]}; a step fails when the device reports an error,
 * as it does for a car's refusal.
 */
public class ProgramResetActivity extends PromptActivity {
    private JSONArray steps;
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            StringBuilder sb = new StringBuilder();
            // The file is read whole into one string; a missing file or invalid JSON ends the
            // activity's run at once with the failure screen.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getAssets().open("Program/" + getIntent().getStringExtra("processFile"))));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            steps = new JSONObject(sb.toString()).getJSONArray("steps");
        } catch (Exception e) {
            e.printStackTrace();
            showEnd(false);
            return;
        }
        popWindow(getString(R.string.msg_on_communication), "", "");
        runStep(0);
    }

    private void runStep(final int index) {
        // An empty step list goes straight to success.
        if (index >= steps.length()) {
            showEnd(true);
            return;
        }
        JSONObject step = steps.optJSONObject(index);
        JSONArray data = step.optJSONArray("data");
        byte[] payload = new byte[data == null ? 0 : data.length()];
        for (int i = 0; i < payload.length; i++) {
            // Each number keeps its low eight bits, e.g. 255 becomes 0xFF and 256 becomes 0x00; a
            // step without data sends an empty payload.
            payload[i] = (byte) data.optInt(i);
        }
        message += (index + 1) + ". " + step.optString("text");
        tv.setText(message);
        // A missing cmd is sent as 0.
        SendReceiveUtil.sendReceiveCommand(step.optInt("cmd"), payload, new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                message += "  OK\n";
                runStep(index + 1);
            }

            @Override
            public void onFail(BaseRequest request, int errorCode, String error, @Nullable BaseResult result) {
                super.onFail(request, errorCode, error, result);
                // The failing step's line stays without OK, and no later step runs.
                showEnd(false);
            }
        });
    }

    private void showEnd(boolean success) {
        closePopWindow();
        iv.setImageResource(success ? R.mipmap.erase_sucess : R.mipmap.erase_failed);
        // The leading newline puts the verdict on its own line after the step lines.
        message += "\n" + MyApplication.getInstance().getString(success ? R.string.msg_test_success : R.string.msg_test_fail);
        tv.setText(message);
    }
}
