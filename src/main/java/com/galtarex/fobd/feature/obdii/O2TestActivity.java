/*
 * Runs oxygen-sensor tests for the location passed in the "O2SLoc" extra. onCreate queries which
 * of ten test IDs are supported there, and createTestId lists one row per supported ID. Tapping a
 * row highlights it and calls runTestO2S, which requests that test, formats the returned bytes by
 * test group and shows the text in PromptActivity. O2S_LOC is read once in onCreate and sent as
 * the third byte of every request.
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

public class O2TestActivity extends FOBDBaseActivity {

	private int O2S_LOC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		// Falls back to location 0x01 when the extra is absent.
		O2S_LOC = getIntent().getIntExtra("O2SLoc", 0x01);

		popWindow(getString(R.string.msg_on_communication),"","");

		SendReceiveUtil.SendReceiveCallback callback = new SendReceiveUtil.SendReceiveCallback(){
			@Override
			public void onSuccess(BaseRequest request, SendReceiveRequest.Result result){
				super.onSuccess(request,result);
				byte[] btArray = request.getLastReceivedCommand().getDataValidBytes(1);
				// The ten support flags are the 8 bits of byte 0 followed by the top 2 bits of
				// byte 1. For example, 0xC0 and 0x40 give (0xC0<<2)|(0x40>>6) = 0x300|0x01 =
				// 0x301.
				btArray = ByteUtil.subBytes(btArray,3,7);
				// 取10位支持的测试ID标志
				int sbiInt = ((btArray[0]&0xFF)<<2) | ((btArray[1]&0xFF)>>6);
				createTestId(sbiInt);
			}
			@Override
			public void onFail(BaseRequest request, int errorCode, String failMsg, @Nullable BaseResult result) {
				super.onFail(request, errorCode, failMsg, result);
				// 0x3FF sets all ten flags, so a failed support query offers every test instead of
				// none.
				createTestId(0x3FF);
			}
			@Override
			public void onEnd(){
				super.onEnd();
				// The communication popup is closed from onEnd rather than in onSuccess or onFail.
				closePopWindow();
			}
		};
		// The support query sends 0x05, then 0x00 in place of a test ID, then the location.
		SendReceiveUtil.sendReceiveCommand(32775, new byte[]{0x05, 0x00, (byte) O2S_LOC}, 5, callback);
	}

	/**
	 * @param SBIData 按位表示的支持的测试ID
	 */
	private void createTestId(int SBIData){
		LinearLayout layMenu = (LinearLayout) findViewById(R.id.menuLayout);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				SizeUtils.dp2px(50f));
		int margins = SizeUtils.dp2px(15f);
		int margins2 = margins/2;
		param.setMargins(margins, margins2, margins, margins2);
		// With no flag set there is nothing to list, so the not-supported popup is shown and the
		// app returns to the main screen.
		if(SBIData==0) {
			popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
			ActivityUtils.finishOtherActivities(MainActivity.class);
			return;
		}
		int tString = 0x40030001;
		// Flags are read most-significant first: bit 0x200>>i maps to test ID i+1. So 0x301 yields
		// rows for IDs 1, 2 and 10, labelled from table entries 0x40030001+i.
		for (int i=0; i<10; i++) {
			if((SBIData & (0x200>>i))>0){
				TextView fi = new TextView(this);
				fi.setText(ObdUtil.getStrFromTable(tString+i));
				fi.setBackgroundColor(0xFF808080);
				fi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				fi.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				fi.setHeight(SizeUtils.dp2px(50f));
				fi.setLayoutParams(param);
				fi.setTextColor(0xFFFFFFFF);
				fi.setOnClickListener(onClickListener);
				// The tag is the test ID 1 to 10, not a bit mask as in the location menu.
				fi.setTag(1+i);
				layMenu.addView(fi);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!(v instanceof TextView))
				return;
			int tID = (Integer)v.getTag();
			// The row is highlighted before the request is sent, so it stays marked while the test
			// runs.
			testActivitySetSelect(v);
			runTestO2S(tID);
		}
	};

	/**
	 * @param v 点击事件
	 */
	private void testActivitySetSelect(View v){
		// Recolors every menu row: the clicked view turns blue and all others turn grey.
		LinearLayout layMenu = (LinearLayout) findViewById(R.id.menuLayout);
		int itemC = layMenu.getChildCount();
		for (int i=0; i<itemC; i++) {
			View child = layMenu.getChildAt(i);
			if ((v instanceof TextView))
				if(child == v)
					((TextView)child).setBackgroundColor(0xFF2C81EA);
				else
					((TextView)child).setBackgroundColor(0xFF808080);
		}
	}

	/**
	 * @param TID 测试ID
	 */
	private void runTestO2S(final int TID){
		// The test request and the result parsing both use the TID captured here. Result bytes are
		// taken from the same 3..7 span as the support reply.
		SendReceiveUtil.SendReceiveCallback callback = new SendReceiveUtil.SendReceiveCallback(){
			@Override
			public void onSuccess(BaseRequest request, SendReceiveRequest.Result result){
				super.onSuccess(request,result);
				byte[] btArray = request.getLastReceivedCommand().getDataValidBytes(1);
				btArray = ByteUtil.subBytes(btArray,3,7);
				// The heading reuses the table entry that labelled the menu row, 0x40030000+TID.
				String strTestResault = ObdUtil.getStrFromTable(TID+0x40030000) + "\n";
				switch (TID){
					case 1:case 2:case 3:case 4:
						// For IDs 1 to 4, byte 0 is divided by 200 and printed with three
						// decimals, so 100 shows 0.500. splitTextUnit's element 1 is printed
						// before the value and element 0 after it.
						float fV = (float)(btArray[0]&0xFF)/200;
						String text = ObdUtil.getStrFromTable(0x40040001).trim();
						String[] textUnit = ObdUtil.DsItem.splitTextUnit(text);
						strTestResault += (textUnit[1] + " : " + String.format("%.3f",fV) + " " + textUnit[0]);
						break;
					case 5:case 6:
						// For IDs 5 and 6, each of three bytes is multiplied by 4, so 25 becomes
						// 100. The second line prints v3 before v2.
						int v1 = (btArray[0]&0xFF)*4;
						int v2 = (btArray[1]&0xFF)*4;
						int v3 = (btArray[2]&0xFF)*4;
						textUnit = ObdUtil.DsItem.splitTextUnit(ObdUtil.getStrFromTable(0x40040004));
						strTestResault += (textUnit[1] + " : " + String.format("%d",v1) + " " + textUnit[0] +"\n");
						text = ObdUtil.getStrFromTable(0x40040003).trim();
						textUnit = ObdUtil.DsItem.splitTextUnit(text);
						strTestResault += (textUnit[1] + " " + String.format("%d",v3) + "  "
								+ textUnit[0] + " " + String.format("%d",v2));
						break;
					case 7:case 8:
						// For IDs 7 and 8, byte 0 is scaled as for IDs 1 to 4. Bytes 1 and 2 are
						// also divided by 200 on a second line, with byte 2 printed first.
						fV = (float)(btArray[0]&0xFF)/200;
						textUnit = ObdUtil.DsItem.splitTextUnit(ObdUtil.getStrFromTable(0x40040001));
						strTestResault += (textUnit[1] + " : " + String.format("%.3f",fV) + " " + textUnit[0] + "\n");
						double dV1 = (double)(btArray[1]&0xFF)/200;
						double dV2 = (double)(btArray[2]&0xFF)/200;
						text = ObdUtil.getStrFromTable(0x40040003).trim();
						textUnit = ObdUtil.DsItem.splitTextUnit(text);
						strTestResault += (textUnit[1] + " " + String.format("%.3f",(float)dV2) + "  "
								+ textUnit[0] + " " + String.format("%.3f",(float)dV1));
						break;
					case 9:case 10:
						// 200/8 is integer division giving 25, so 50 shows as 2.00 with two
						// decimals.
						fV = (float)(btArray[0]&0xFF)/(200/8);
						textUnit = ObdUtil.DsItem.splitTextUnit(ObdUtil.getStrFromTable(0x40040001));
						strTestResault += (textUnit[1] + " : " + String.format("%.2f",fV) + " " + textUnit[0] + "\n");
						dV1 = (double)(btArray[1]&0xFF)/(200/8);
						dV2 = (double)(btArray[2]&0xFF)/(200/8);
						text = ObdUtil.getStrFromTable(0x40040003).trim();
						textUnit = ObdUtil.DsItem.splitTextUnit(text);
						strTestResault += (textUnit[1] + " " + String.format("%.2f",(float)dV2) + "  "
								+ textUnit[0] + " " + String.format("%.2f",(float)dV1));
						break;
				}
				// The assembled text is shown through PromptActivity's title, imageID and message
				// extras.
				Intent it = new Intent(getActivity(),PromptActivity.class);
				it.putExtra("title", getString(R.string.msg_test_result));
				it.putExtra("imageID",R.mipmap.unit_test);
				it.putExtra("message", strTestResault);
				startActivity(it);
			}
			@Override
			public void onFail(BaseRequest request, int errorCode, String failMsg, @Nullable BaseResult result) {
				super.onFail(request, errorCode, failMsg, result);
				// Only the popup is shown on failure. The activity is not finished, so the menu
				// stays on screen.
				popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
			}
		};
		// The second byte carries the test ID, where the support query sent 0x00.
		SendReceiveUtil.sendReceiveCommand(32775, new byte[]{0x05, (byte) TID, (byte) O2S_LOC}, 5, callback);
	}
}
