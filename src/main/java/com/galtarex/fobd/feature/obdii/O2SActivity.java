/*
 * Asks the connected adapter which of two oxygen-sensor location PIDs the vehicle supports. It
 * then asks that PID for a location bitmap and builds one tappable menu row per set bit. Control
 * runs through a chain of callbacks: onCreate sends the support query, and its success picks
 * O2S_PID and calls checkO2SLocation, whose success builds the menu. A failure or empty answer
 * shows the not-supported popup and closes all activities except MainActivity. Tapping a row
 * highlights it and starts O2TestActivity with that row's location bit.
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
import com.galtarex.fobd.utils.ObdUtil;

public class O2SActivity extends FOBDBaseActivity {
	
	/**
	 * Holds 0 until the first reply sets it to 0x13 or 0x1D. checkO2SLocation and creatO2LocMenu
	 * read it, so they must only run after that reply has been handled.
	 */
	private int O2S_PID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);

		// The communication popup stays up across both requests. checkO2SLocation closes it just
		// before drawing the menu, and the failure paths replace it with the not-supported
		// message.
		popWindow(getString(R.string.msg_on_communication),"","");

		SendReceiveUtil.SendReceiveCallback callback = new SendReceiveUtil.SendReceiveCallback(){
			@Override
			public void onSuccess(BaseRequest request, SendReceiveRequest.Result result){
				super.onSuccess(request,result);
				byte[] btArray = request.getLastReceivedCommand().getDataValidBytes(1);
				// 0x13 is preferred: when byte 2 has 0x20 set, byte 3's 0x08 flag is never
				// checked. With neither flag set, no menu is built.
				btArray = ByteUtil.subBytes(btArray,2,4);
				// 检查支持的PID
				if((btArray[2]&0x20)>0)
					O2S_PID = 0x13;
				else if((btArray[3]&0x08)>0)
					O2S_PID = 0x1D;
				else {
					popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
					ActivityUtils.finishOtherActivities(MainActivity.class);
					return;
				}
				checkO2SLocation();
			}
			@Override
			public void onFail(BaseRequest request, int errorCode, String failMsg, @Nullable BaseResult result) {
				super.onFail(request, errorCode, failMsg, result);
				popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
				ActivityUtils.finishOtherActivities(MainActivity.class);
			}
		};
		// Support query with payload 0x01 0x00. The callback above handles both outcomes and
		// continues to checkO2SLocation on success.
		SendReceiveUtil.sendReceiveCommand(32775, new byte[]{0x01, 0x00}, 5, callback);
	}

	private void checkO2SLocation(){
		SendReceiveUtil.SendReceiveCallback callback = new SendReceiveUtil.SendReceiveCallback(){
			@Override
			public void onSuccess(BaseRequest request, SendReceiveRequest.Result result){
				super.onSuccess(request,result);
				byte[] btArray = request.getLastReceivedCommand().getDataValidBytes(1);
				btArray = ByteUtil.subBytes(btArray,2,4);
				// A zero location byte means no sensor position bits are set, so the menu would be
				// empty.
				if(btArray[0]==0) {
					popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
					ActivityUtils.finishOtherActivities(MainActivity.class);
					return;
				}
				closePopWindow();
				creatO2LocMenu(btArray[0]);
			}
			@Override
			public void onFail(BaseRequest request, int errorCode, String failMsg, @Nullable BaseResult result) {
				super.onFail(request, errorCode, failMsg, result);
				popWindow(getResources().getString(R.string.msg_not_support), getString(R.string.msg_button_ok), "");
				ActivityUtils.finishOtherActivities(MainActivity.class);
			}
		};
		// The second byte is the PID chosen in onCreate, masked to one byte.
		SendReceiveUtil.sendReceiveCommand(32775, new byte[]{1,(byte)(O2S_PID&0xff)}, 5, callback);
	}

	/**
	 * @param PIDAData 按位表示的传感器位置
	 */
	private void creatO2LocMenu(byte PIDAData){
		LinearLayout layMenu = (LinearLayout) findViewById(R.id.menuLayout);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				SizeUtils.dp2px(50f));
		int margins = SizeUtils.dp2px(15f);
		int margins2 = margins/2;
		// The vertical margins are half the 15dp side margin, so adjacent rows end up 15dp apart.
		param.setMargins(margins, margins2, margins, margins2);
		int tString;
		// The text-table base depends on the PID: 0x00A0 for 0x13, otherwise 0x0090. Row i shows
		// entry base+i.
		if(O2S_PID == 0x13)
			tString = 0x00A0;
		else
			tString = 0x0090;
		// For example, PIDAData 0x05 sets bits 0 and 2, giving two rows with tags 1 and 4. Bit 7
		// still tests true on a negative byte, because sign extension keeps 0x80 set.
		for (int i=0; i<=7; i++) {
			if((PIDAData & (1<<i))>0){
				TextView fi = new TextView(this);
				fi.setText(ObdUtil.getStrFromTable(tString+i));
				fi.setBackgroundColor(0xFF808080);
				fi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				fi.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				fi.setHeight(SizeUtils.dp2px(50f));
				fi.setLayoutParams(param);
				fi.setTextColor(0xFFFFFFFF);
				fi.setOnClickListener(onClickListener);
				// The tag is the single bit 1<<i. It travels as the "O2SLoc" extra and becomes the
				// location byte of O2TestActivity's requests.
				fi.setTag(1<<i);
				layMenu.addView(fi);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!(v instanceof TextView))
				return;
			LinearLayout layMenu = (LinearLayout) findViewById(R.id.menuLayout);
			int itemC = layMenu.getChildCount();
			// Every row is recolored, the tapped one blue and the rest grey, so only one row looks
			// selected.
			for (int i=0; i<itemC; i++) {
				View child = layMenu.getChildAt(i);
				if ((v instanceof TextView))
					if(child == v)
						((TextView)child).setBackgroundColor(0xFF2C81EA);
					else
						((TextView)child).setBackgroundColor(0xFF808080);
			}
			// The Integer cast relies on the tag set in creatO2LocMenu.
			int O2SLoc = (Integer)v.getTag();
			Intent it = new Intent(getActivity(),O2TestActivity.class);
			it.putExtra("O2SLoc",O2SLoc);
			startActivity(it);
		}
	};

}
