/*
 * Lists the MIDs the connected unit reports as supported and shows the test results for the one
 * picked. getSupportMID sends {6, n} repeatedly, raising n by 0x20 while the last bitmap byte's
 * low bit is set, and collects each 4-byte bitmap in idBytes. createSupportMIDs then turns each
 * set bit with a table name into a button. A tap highlights it and sends {6, ID}; monitorCallBack
 * decodes the reply's 9-byte records, scales values with calcValue and opens PromptActivity with
 * the text.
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

public class MonitorActivity extends FOBDBaseActivity {

    /**
     * The second byte is the block start and changes between queries, from 0x00 up to 0xA0 in
     * steps of 0x20, so at most six queries are sent.
     */
    private byte[] supportMIDCmd = {6, 0};

    private ArrayList<Byte> idBytes = new ArrayList<Byte>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.mnu_obd_monitor));

        popWindow(getString(R.string.msg_on_communication), "", "");
        getSupportMID();
    }

    private void getSupportMID() {
        SendReceiveUtil.sendReceiveCommand(0x8007, supportMIDCmd, 5, onGetBytesRecv);
    }

    private SendReceiveUtil.SendReceiveCallback onGetBytesRecv = new SendReceiveUtil.SendReceiveCallback() {
        @Override
        public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
            super.onSuccess(request, result);
            // Four bitmap bytes are taken from offset 2 of the valid data and appended, so idBytes
            // grows by four per answered query.
            byte[] recvByte = request.getLastReceivedCommand().getDataValidBytes(1);
            recvByte = ByteUtil.subBytes(recvByte, 2, 4);
            idBytes.addAll(ByteUtil.BytesToArrayList(recvByte));
            // When the fourth byte's low bit is set, the next block is queried. The & 0xff
            // compares 0x80 and above as unsigned, and += on the byte wraps 0xA0 to a negative
            // value holding the same bits.
            if ((recvByte[3] & 0x01) != 0 && (supportMIDCmd[1] & 0xff) < 0xA0) {
                supportMIDCmd[1] += 0x20;
                getSupportMID();
            } else {
                createSupportMIDs();
            }
        }

        @Override
        public void onFail(BaseRequest request, int errCode, String msg, @Nullable BaseResult requestResult) {
            super.onFail(request, errCode, msg, requestResult);
            // A failure partway through still builds buttons from the blocks already collected.
            createSupportMIDs();
        }
    };

    private void createSupportMIDs() {
        closePopWindow();

        // Fewer than four bytes means not even the first block arrived, so the not-supported popup
        // shows and every activity except MainActivity closes.
        if (idBytes.size() < 4) {
            popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
            ActivityUtils.finishOtherActivities(MainActivity.class);
            return;
        }

        LinearLayout l = (LinearLayout) findViewById(R.id.menuLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50));
        int margin = SizeUtils.dp2px(15);
        params.setMargins(margin, margin / 2, margin, margin / 2);
        int ectType = 0x00;
        // ectType counts bits across all collected bytes, most significant first, so numbering
        // continues from block to block. A first byte of 0xC0 yields IDs 1 and 2, its 0x01 bit is
        // ID 8, and the second block starts at ID 0x21.
        for (int i = 0; i < idBytes.size(); i++) {
            int midVal = (idBytes.get(i).byteValue() & 0xff);
            int iValid;
            for (iValid = 0x80; iValid > 0; iValid >>= 0x01) {
                ++ectType;
                if ((midVal & iValid) > 0) {
                    String name = ObdUtil.getStrFromTable(0x50000000 + ectType);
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
                        button.setTag(ectType);
                        l.addView(button);
                    }
                }
            }
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!(view instanceof TextView))
                return;

            int ectType = (int) view.getTag();
            testActivitySetSelect(view);
            runMonitor(ectType);
        }
    };

    private SendReceiveUtil.SendReceiveCallback monitorCallBack = new SendReceiveUtil.SendReceiveCallback() {
        @Override
        public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
            super.onSuccess(request, result);
            String strText = "";
            byte[] recvByte = request.getLastReceivedCommand().getDataValidBytes(1);
            // Records are 9 bytes from index 1: MID, TID, a PID whose table entries give scaling
            // and unit, then test, minimum and maximum as two-byte values. i <= length - 9 keeps
            // the last record whole, so 19 bytes give records at 1 and 10.
            for (int i = 1; i <= recvByte.length - 9; i += 9) {
                int iMID = recvByte[i] & 0xff;
                int iTID = recvByte[i + 1] & 0xff;
                int iPID = recvByte[i + 2] & 0xff;
                int iTestValue = ByteUtil.intFrom2Bytes(new byte[]{recvByte[i + 3], recvByte[i + 4]});
                int iMinValue = ByteUtil.intFrom2Bytes(new byte[]{recvByte[i + 5], recvByte[i + 6]});
                int iMaxValue = ByteUtil.intFrom2Bytes(new byte[]{recvByte[i + 7], recvByte[i + 8]});
                String strTemp = ObdUtil.getStrFromTable(0x50000000 + iMID);

                // Unknown MIDs and TIDs fall back to their hex value.
                if (strTemp == null) {
                    strText += "MID : " + ByteUtil.byteToHexString((byte) (iMID & 0xff)) + "\n\n";
                } else {
                    strText += strTemp + "\n\n";
                }

                strTemp = ObdUtil.getStrFromTable(0x50010000 + iTID);
                if (strTemp == null)
                    strText += "TID : " + ByteUtil.byteToHexString((byte) (iTID & 0xff)) + "\n\n";
                else
                    strText += strTemp + "\n\n";

                int pidTemp = iPID + 0x50040000;

                // A PID with no calc entry borrows the one at 0x50040001, and a missing unit
                // string becomes empty so "null" is never appended.
                byte[] calcMethod = ObdUtil.getCalcFromTable(pidTemp);
                if (calcMethod == null)
                    calcMethod = ObdUtil.getCalcFromTable(0x50040001);
                String strString = ObdUtil.getStrFromTable(pidTemp);
                if (strString == null) strString = "";
                strText += ObdUtil.getStrFromTable(0x50030200) + "  " + calcValue(iTestValue, calcMethod) + strString + "\n";
                strText += ObdUtil.getStrFromTable(0x50030201) + "  " + calcValue(iMinValue, calcMethod) + strString + "\n";
                strText += ObdUtil.getStrFromTable(0x50030202) + "  " + calcValue(iMaxValue, calcMethod) + strString + "\n\n";
            }

            startActivity(new Intent(getActivity(), PromptActivity.class)
                    .putExtra("title", getString(R.string.msg_test_result))
                    .putExtra("imageID", R.mipmap.unit_test)
                    .putExtra("message", strText)
            );
        }

        @Override
        public void onFail(BaseRequest request, int errCode, String msg, @Nullable BaseResult requestResult) {
            super.onFail(request, errCode, msg, requestResult);
            popWindow(getString(R.string.msg_communication_fault), getString(R.string.msg_button_ok), "");
        }
    };

    /**
     * calcMode[0] picks the method, calcMode[1] is a multiplier and calcMode[2..3] a big-endian
     * divisor, so at least four bytes are needed. Modes 1, 3 and 4 compute iVal * step / div, for
     * example 1234 * 1 / 10 = 123.4.
     */
    private String calcValue(int iVal, byte[] calcMode) {
        String strValue = null;
        float fValue = 0;
        int iStep, iDiv;
        iStep = (calcMode[1] & 0xFF);
        iDiv = ((calcMode[2] & 0xFF) << 8) | (calcMode[3] & 0xFF);
        switch (calcMode[0]) {
            case 0x01:
                fValue = (iVal * iStep) / (float) iDiv;
                break;
            case 0x02:
                // Modes 2 and 5 first reinterpret the low 16 bits as signed, so 0xFFF6 becomes
                // -10.
                iVal = (short) (iVal & 0xFFFF);
                fValue = (iVal * iStep) / (float) iDiv;
                break;
            case 0x04:
            case 0x03:
                fValue = (iVal * iStep) / (float) iDiv;
                break;
            case 0x05:
                iVal = (short) (iVal & 0xFFFF);
                fValue = (iVal * iStep) / (float) iDiv;
                break;
            case 0x2E:
                // Mode 0x2E prints one of two table strings, for zero or non-zero, instead of a
                // number.
                if (iVal == 0)
                    strValue = ObdUtil.getStrFromTable(0x50030000);
                else
                    strValue = ObdUtil.getStrFromTable(0x50030001);
                break;
            case 0x16://偏移400后除以10
                // For example, 650 gives 250 / 10 = 25.0.
                iVal -= 400;
                fValue = iVal / 10f;
                break;
            default:
                strValue = "----";
                break;
        }

        // Values of 100 or more print as integers truncated toward zero, so 123.4 shows as 123.
        // Smaller ones, negatives included, get two decimals in the default locale, so 25.0 shows
        // as 25.00.
        if (strValue == null) {
            if (fValue >= 100)
                strValue = String.format("%d", (int) fValue);
            else {
                strValue = String.format("%.2f", fValue);
            }
        }
        return strValue;
    }

    private void runMonitor(int ectType) {
        // Same 0x8007 command as the support queries, with the chosen ID in the second byte.
        byte[] optionBytes = new byte[]{6, (byte) (ectType & 0xff)};
        SendReceiveUtil.sendReceiveCommand(0x8007, optionBytes, 5, monitorCallBack);
    }

    /**
     * Repaints every menuLayout child, blue for the clicked view and grey for the rest.
     */
    private void testActivitySetSelect(View view) {
        LinearLayout l = (LinearLayout) findViewById(R.id.menuLayout);
        int count = l.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = l.getChildAt(i);
            if (view instanceof TextView) {
                TextView button = (TextView) v;
                if (view == button)
                    button.setBackgroundColor(0xFF2C81EA);
                else
                    button.setBackgroundColor(0xFF808080);
            }
        }
    }


}
