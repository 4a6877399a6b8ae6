/*
 * Asks the connected device which test IDs it supports, lists each one as a tappable row, and runs
 * the chosen test, showing the outcome on PromptActivity. onCreate shows a waiting popup and calls
 * getSupportTID. Each reply to onGetBytesRecv appends bitmap bytes to idBytes, then either
 * requests the next block of 0x20 IDs or calls createSupportTIDs, which turns every set bit into a
 * row. Tapping a row highlights it and sends its ID through runRequest, whose reply goes to
 * requestCallBack.
 */
package com.galtarex.fobd.feature.obdii;

import android.content.Intent;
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

public class RequestActivity extends FOBDBaseActivity {
    /**
     * Byte 1 is the first test ID of the block being asked for. It starts at 0x00, and
     * onGetBytesRecv raises it to 0x20 at most once.
     */
    private byte []supportTIDCmd = new byte[]{0x08,0x00,0x00,0x00,0x00,0x00,0x00};
    /**
     * Support bitmap collected across replies, in request order.
     */
    private ArrayList<Byte> idBytes = new ArrayList();
    private SendReceiveUtil.SendReceiveCallback onGetBytesRecv = new SendReceiveUtil.SendReceiveCallback(){
        @Override
        public void onSuccess(BaseRequest baseRequest, SendReceiveRequest.Result result) {
            super.onSuccess(baseRequest, result);
            byte []Bytes = baseRequest.getLastReceivedCommand().getDataValidBytes(1);
            // Bytes from offset 2 of the reply data form this block's part of the bitmap; the
            // fourth of them carries the continuation bit tested below.
            byte[] idData = ByteUtil.subBytes(Bytes, 2, 4);
            idBytes.addAll(ByteUtil.BytesToArrayList(idData));
            // lowest bit set: more test IDs follow in the next block of 0x20
            if( (idData[3] & 0x01) != 0 && (supportTIDCmd[1]&0xFF) < 0x20)
            {
                // Example: the first reply has bit 0 set, so byte 1 goes from 0x00 to 0x20 and a
                // second request is sent. The second reply fails the check 0x20 < 0x20 even with
                // bit 0 set, so there are at most two blocks.
                supportTIDCmd[1] += 0x20;
                getSupportTID();
            }
            else
                createSupportTIDs();
        }
        @Override
        public void onFail(BaseRequest baseRequest, int rcvFlag, String errmsg, @Nullable BaseResult baseResult) {
            super.onFail(baseRequest, rcvFlag, errmsg, baseResult);
            // A failed request still builds the list from the blocks already stored. If the first
            // request fails, idBytes is empty and the user is told the feature is not supported.
            createSupportTIDs();
        }
    };
    /**
     * Success and failure both open PromptActivity with the same title and image and differ only
     * in the message.
     */
    private SendReceiveUtil.SendReceiveCallback requestCallBack = new SendReceiveUtil.SendReceiveCallback(){
        @Override
        public void onSuccess(BaseRequest baseRequest, SendReceiveRequest.Result result) {
            super.onSuccess(baseRequest, result);
            byte []Bytes = baseRequest.getLastReceivedCommand().getDataValidBytes(1);
            byte[] idData = ByteUtil.subBytes(Bytes, 2, 4);
            Intent intent = new Intent(getActivity(), PromptActivity.class);
            intent.putExtra("title", getString(R.string.msg_test_result));
            intent.putExtra("imageID", R.mipmap.unit_test);
            intent.putExtra("message", getString(R.string.msg_test_success ));
            startActivity(intent);
        }
        @Override
        public void onFail(BaseRequest baseRequest, int rcvFlag, String errmsg, @Nullable BaseResult baseResult) {
            super.onFail(baseRequest, rcvFlag, errmsg, baseResult);
            Intent intent = new Intent(getActivity(), PromptActivity.class);
            intent.putExtra("title", getString(R.string.msg_test_result));
            intent.putExtra("imageID", R.mipmap.unit_test);
            intent.putExtra("message", getString(R.string.msg_test_fail ));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(   getString(R.string.mnu_obd_im_test ));
        // The popup stays up until createSupportTIDs closes it after the last query.
        popWindow(getString(R.string.msg_on_communication), "", "");
        getSupportTID();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof TextView))
                return;
            int tid = (Integer)(v.getTag());
            testActivitySetSelect(v);
            runRequest(tid);
        }
    };


    private void getSupportTID() {
        // Byte 1 of supportTIDCmd, as last set by onGetBytesRecv, decides which block is asked
        // for; runRequest uses the same command code and the same 5.
        SendReceiveUtil.sendReceiveCommand(32775, supportTIDCmd, 5, onGetBytesRecv);
    }

    private void createSupportTIDs() {
        closePopWindow();
        // Fewer than four bytes means not one full block arrived. The not-supported popup is shown
        // and every activity but MainActivity is finished, this one included.
        if(idBytes.size() < 4)
        {
            popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
            ActivityUtils.finishOtherActivities(MainActivity.class);
            return;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.menuLayout);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50));
        int hgap = SizeUtils.dp2px(15);
        params2.setMargins(hgap, hgap / 2, hgap, hgap / 2);
        // IDs run on across bytes: bit 0x80 of byte 0 is ID 1, bit 0x01 of byte 0 is ID 8, and bit
        // 0x80 of byte 1 is ID 9. A first byte of 0xA0 gives rows for IDs 1 and 3.
        int id = 0;
        // each set bit (MSB first) marks a supported test ID
        for( int i = 0 ; i < idBytes.size() ; i++ )
        {
            int testID = idBytes.get(i) & 0xFF;
            for(int bit = 0x80; bit > 0; bit >>= 1)
            {
                id++;
                if( (testID & bit) > 0)
                {
                    String title="Test ID " + ByteUtil.byteToHexString((byte)(id&0xFF));
                    // ID 1 is titled from ObdUtil's string table instead of by its number.
                    if(id == 1)
                        title = ObdUtil.getStrFromTable(1074200576);
                    TextView tv = new TextView(this);
                    tv.setText(title);
                    tv.setBackgroundColor(0xFF808080);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv.setGravity(Gravity.CENTER);
                    tv.setHeight(SizeUtils.dp2px(50));
                    tv.setLayoutParams(params2);
                    tv.setTextColor(0xFFFFFFFF);
                    tv.setOnClickListener(onClickListener);
                    tv.setTag(id);

                    layout.addView(tv);
                }
            }
        }
    }

    private void runRequest( int testid )
    {
        // The two-byte command is 0x08 followed by the test ID; IDs here never exceed 64, so the
        // 0xFF mask loses nothing.
        byte []cmd = new byte[] {0x08, (byte)(testid&0xFF) };
        SendReceiveUtil.sendReceiveCommand(32775, cmd, 5, requestCallBack);
    }

    /**
     * Every child of menuLayout is cast to TextView, so the layout must hold only the rows added
     * by createSupportTIDs. The clicked row turns blue and the others go back to grey.
     */
    private void testActivitySetSelect(View view) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.menuLayout);
        int n = layout.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = layout.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) v;
                if (tv == view) {
                    tv.setBackgroundColor(0xFF2C81EA);   //  sky blue
                } else {
                    tv.setBackgroundColor(0xFF808080);
                }
            }
        }
    }
}
