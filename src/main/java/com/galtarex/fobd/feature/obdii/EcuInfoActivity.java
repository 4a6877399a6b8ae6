/*
 * Shows which info types the connected unit reports as supported and decodes the one the user
 * picks. onCreate opens a communication popup and sends the support query {0x09, 0};
 * onGetBytesRecv turns the returned bitmap into one grey button per supported type from 0x02 to
 * 0x0b. A tap recolours the buttons and sends {0x09, type}, and requestCallBack runs the reply
 * through calcEcuInfomation and opens PromptActivity with the text. Either query failing shows a
 * not-supported popup.
 */
package com.galtarex.fobd.feature.obdii;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.main.MainActivity;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.PromptActivity;
import com.galtarex.fobd.utils.ObdUtil;

import java.util.ArrayList;

public class EcuInfoActivity extends FOBDBaseActivity {

    private byte[] supportTIDCmd = {0x09, 0};
    private ArrayList<Byte> idBytes = new ArrayList<Byte>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.msg_ecu_info));

        // closePopWindow in createSupportInfoType dismisses this popup once the support reply
        // arrives.
        popWindow(getString(R.string.msg_on_communication), "", "");
        getSupportInfoType();
    }

    private void getSupportInfoType() {
        SendReceiveUtil.sendReceiveCommand(0x800C, supportTIDCmd, 5, onGetBytesRecv);
    }

    private void createSupportInfoType(long lType) {
        closePopWindow();
        LinearLayout l = (LinearLayout) findViewById(R.id.menuLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50));
        int margin = SizeUtils.dp2px(15);
        params.setMargins(margin, margin / 2, margin, margin / 2);
        // Bit 31 of lType stands for type 0x01 and each lower bit for the next type, so type n is
        // tested with 0x80000000L >> (n - 1), kept as a long so the > 0 test holds for the top
        // bit. For lType = 0x54000000, bits 30, 28 and 26 give buttons for types 0x02, 0x04 and
        // 0x06. Types without a table name get no button, and each tag holds its type for the
        // click handler.
        for (int iType = 0x02; iType <= 0x0b; iType++) {
            long f = 0x80000000L;
            f >>= (iType - 0x01);
            if ((f & lType) > 0) {
                String name = ObdUtil.getStrFromTable(0x40080000 + iType);
                if (name != null) {
                    TextView button = new TextView(this);
                    button.setText(name);
                    button.setBackgroundColor(0xFF808080);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    button.setGravity(Gravity.CENTER);
                    button.setHeight(SizeUtils.dp2px(50));
                    button.setLayoutParams(params);
                    button.setTextColor(Color.WHITE);
                    button.setOnClickListener(onClickListener);
                    button.setTag(iType);
                    l.addView(button);
                }
            }
        }
    }

    private SendReceiveUtil.SendReceiveCallback onGetBytesRecv = new SendReceiveUtil.SendReceiveCallback() {
        @Override
        public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
            super.onSuccess(request, result);
            byte[] data = request.getLastReceivedCommand().getPayloadBytes();
            // The bitmap is the four payload bytes from offset 4, read as one long.
            long lType = ByteUtil.longFromBytes(ByteUtil.subBytes(data, 4, 4));
            createSupportInfoType(lType);
        }

        @Override
        public void onFail(BaseRequest request, int errCode, String msg, @Nullable BaseResult requestResult) {
            super.onFail(request, errCode, msg, requestResult);
            popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
            // finishOtherActivities closes every activity except MainActivity, this screen
            // included.
            ActivityUtils.finishOtherActivities(MainActivity.class);
        }
    };

    private SendReceiveUtil.SendReceiveCallback requestCallBack = new SendReceiveUtil.SendReceiveCallback() {
        @Override
        public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
            super.onSuccess(request, result);
            byte[] recvByte = request.getLastReceivedCommand().getPayloadBytes();
            startActivity(new Intent(getActivity(), PromptActivity.class)
                    .putExtra("title", getString(R.string.msg_ecu_info))
                    .putExtra("imageID", R.mipmap.unit_test)
                    .putExtra("message", calcEcuInfomation(recvByte))
                    .putExtra("centerStyle", false)
            );
        }

        @Override
        public void onFail(BaseRequest request, int errCode, String msg, @Nullable BaseResult requestResult) {
            super.onFail(request, errCode, msg, requestResult);
            popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
        }
    };

    private String calcEcuInfomation(byte[] ecuInfo) {
        String calcString = "";

        // dataSize is ecuInfo[0] - 3, and since that byte is at most 255, it is at most 252; with
        // ecuInfo[0] = 35, the 32 bytes from index 4 are decoded.
        int dataSize = (ecuInfo[0] & 0xFF) - 4 + 1;

        int infoType = ecuInfo[2] & 0xFF;
        byte[] destBytes = ByteUtil.subBytes(ecuInfo, 4, dataSize);
        calcString = ObdUtil.getStrFromTable(0x40080000 + infoType) + "\n\t";
        int totalStep = 0;
        int nextStep = 0;
        // Each pass decodes one record of nextStep bytes at totalStep, and the loop repeats only
        // while another whole record fits. For type 0x04 with dataSize 32, records at 0 and 16
        // print, then 32 + 16 > 32 stops it. Type 0x02 takes all dataSize bytes in one record, and
        // text records use the platform default charset.
        do {
            switch (infoType) {
                case 0x02:
                    nextStep = dataSize;
                    calcString += new String(ByteUtil.subBytes(destBytes, totalStep, nextStep)) + "\n\t";
                    break;
                case 0x04:
                    nextStep = 16;
                    calcString += new String(ByteUtil.subBytes(destBytes, totalStep, nextStep)) + "\n\t";
                    break;
                case 0x06:
                    nextStep = 4;
                    calcString += ByteUtil.bytesToHexStringWithComma(ByteUtil.subBytes(destBytes, totalStep, nextStep)) + "\n\t";
                    break;
                case 0x0a:
                    nextStep = 20;
                    calcString += new String(ByteUtil.subBytes(destBytes, totalStep, nextStep)) + "\n\t";
                    break;
                case 0x0B:
                // These types hold two-byte counters: 20 when exactly 40 bytes came back, 16
                // otherwise. Each label key adds the type shifted by 8 plus the counter index, so
                // type 0x08 counter 2 reads key 0x40080802.
                case 0x08:
                    int iCalibSize;
                    if (destBytes.length == 40)
                        iCalibSize = 40;
                    else
                        iCalibSize = 32;

                    for (int i = 0; i < iCalibSize; i += 2) {
                        calcString += "\n" + ObdUtil.getStrFromTable((infoType << 8) + 0x40080000 + i / 2);
                        int iCalib = ByteUtil.intFrom2Bytes(ByteUtil.subBytes(destBytes, totalStep + i, 2));
                        calcString += "  [" + String.valueOf(iCalib) + "]\n";
                    }
                    nextStep = iCalibSize;
                    break;
                default:
                    // Unknown types append nothing, and since dataSize never exceeds 252, the 0xFF
                    // step ends the loop after one pass.
                    nextStep = 0xFF;
                    break;
            }
            totalStep += nextStep;
        } while ((totalStep + nextStep) <= dataSize);


        return calcString;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!(view instanceof TextView))
                return;

            TextView tvClicked = (TextView) view;
            // The tag set in createSupportInfoType is the type as an Integer, unboxed here.
            int infoType = (int)tvClicked.getTag();

            LinearLayout l = (LinearLayout) findViewById(R.id.menuLayout);
            int count = l.getChildCount();
            // Every child of menuLayout is repainted, the clicked one blue and the rest grey,
            // before the request goes out.
            for (int i = 0; i < count; i++) {
                View v = l.getChildAt(i);
                if (view instanceof TextView) {
                    TextView button = (TextView) v;
                    if(tvClicked == button)
                        button.setBackgroundColor(0xFF2C81EA);
                    else
                        button.setBackgroundColor(0xFF808080);
                }
            }

            runRequest(infoType);

        }
    };

    private void runRequest(int infoType) {
        // Same 0x800C command and third argument 5 as the support query, with the chosen type in
        // place of 0.
        byte[] optionBytes = new byte[]{9, (byte) (infoType & 0xff)};
        SendReceiveUtil.sendReceiveCommand(0x800C, optionBytes, 5, requestCallBack);
    }


}
