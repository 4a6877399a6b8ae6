/*
 * Main menu screen. onCreate lays out the menu buttons at once when the hardware model is known.
 * Otherwise it shows the wait text and skip button and registers on EventBus, so that a BLE
 * connected event or the skip button lays them out later. Startup then moves from permissions to
 * the location service and on to startWork, which starts DeviceManager and checks the update
 * server. An OBD or HUD click sends a command after a delay and stores the returned protocol byte.
 * If needed it then sets a communication ID filter, picked from a menu when there are several,
 * before afterEnterSystem opens the screen recorded in startFunction.
 */
package com.galtarex.fobd.feature.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SizeUtils;
import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.BLECommand;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.device.DeviceManager;
import com.galtarex.fobd.feature.device.event.BLEStatusEvent;
import com.galtarex.fobd.feature.hud.HUDActivity;
import com.galtarex.fobd.feature.obdii.DtcSeekActivity;
import com.galtarex.fobd.feature.obdii.OBDIIActivity;
import com.galtarex.fobd.feature.servicereset.ServiceResetActivity;
import com.galtarex.fobd.feature.set.SetActivity;
import com.galtarex.fobd.feature.set.UpdateAppActivity;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.InputActivity;
import com.galtarex.fobd.projectcommon.uilib.PopWindowActivity;
import com.galtarex.fobd.projectcommon.uilib.SelectMenuActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends FOBDBaseActivity {

    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Request code for SelectMenuActivity; its result is read in onActivityResult to pick an entry
     * of idList.
     */
    public static final int SELECT_ID_REQUEST = 3;

    /**
     * Request code passed to requestPermission; permissionSuccess acts only on this value.
     */
    private static final int REQUEST_FCAR_PERMISSION = 1000;
    /**
     * Request code of the popup asking to turn on location; in onActivityResult only its confirm
     * button goes on to the location settings.
     */
    private static final int GOTO_LOCATION_REQEUST = 1001;
    /**
     * Request code used with setLocationService; coming back with it re-checks whether location is
     * on.
     */
    private static final int SET_LOCATION_SERVER = 1002;

    @Bind(R.id.cbtRst)
    MainPageButton cbtRst;  //清零按钮，仅 B344/B346/B348 机型显示
    @Bind(R.id.txtWaitConn)
    TextView txtWaitConn;
    @Bind(R.id.btnSkip)
    TextView btnSkip;

    /**
     * Both permissions are requested together under REQUEST_FCAR_PERMISSION; permissionFail closes
     * the activity.
     */
    private String[] needPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};


    /**
     * Guards initInterface so the layout runs once, since it can be reached from onCreate, the
     * skip button and every BLE connected event.
     */
    private boolean interfaceInitialed = false;
    /**
     * Filled by setCommIDFilter; a menu index from SelectMenuActivity is used as a position in
     * this list.
     */
    public ArrayList<Integer> idList;
    /**
     * Values stored in startFunction. Any value other than FUNC_HUD, including the default 0,
     * makes afterEnterSystem open the OBDII screen.
     */
    private static final int FUNC_HUD = 1;
    private static final int FUNC_OBD = 2;
    private int startFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ButterKnife.bind(this);

        // "--" marks an unknown model. The buttons then wait for a connection or for the skip
        // button.
        if (!MyConstants.globalSet.hardWareModel.equals("--")) //已知硬件型号，直接初始化界面
            initInterface();
        else {
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping assumes model B344, which is one of the models that keeps cbtRst in
                    // initInterface.
                    MyConstants.globalSet.hardWareModel = "B344";
                    initInterface();
                }
            });
            // Registration happens only in this branch, so onMessageEvent can run only while the
            // model is still unknown at creation.
            EventBus.getDefault().register(this);
            // MyBaseActivity then unregisters at onDestroy, even without finish.
            enableEventBus = true;
        }

        // The permission and location chain runs in both branches, whether or not the buttons have
        // been laid out.
        checkAndRequestFilePermission();
    }

    /**
     * 检查所需权限，如果有，则检查定位服务是否开启
     */
    private void checkAndRequestFilePermission() {
        // Missing permissions are requested first; checkLocationEnable is then reached through
        // permissionSuccess.
        if (!checkPermissions(needPermission)) {
            requestPermission(needPermission, REQUEST_FCAR_PERMISSION);
        } else {
            checkLocationEnable();
        }
    }

    @Override
    public void permissionSuccess(int permissionType) {
        if (permissionType == REQUEST_FCAR_PERMISSION) {
            checkLocationEnable();
        }
    }

    private void checkLocationEnable() {
        if (isLocationEnable(this)) {
            startWork();
        } else
            enableLocationServiceTips();
    }

    /**
     * Reached only once both permissions are held and location is on.
     */
    private void startWork() {
        DeviceManager.getInstance().start();
        checkUpdate();
    }

    @Override
    public void permissionFail(int permissionType) {
        // Any denied permission closes the screen. Through the overridden finish this also ends
        // the process.
        finish();
    }

    /**
     * 申请打开定位功能
     */
    private void enableLocationServiceTips() {
        // The user's choice comes back in onActivityResult with GOTO_LOCATION_REQEUST.
        PopWindowActivity.popWindow(this, getString(R.string.request_location_for_bluetooth_tips),
                getString(R.string.button_cancel), getString(R.string.button_confirm), GOTO_LOCATION_REQEUST);
    }

    /**
     * 检查app是否有更新
     */
    private void checkUpdate() {
        // Posts one form field asking for a JSON reply; the callback expects success plus a data
        // object holding version, ossPath and verDesc.
        RequestParams params = new RequestParams(MyConstants.UPDATE_SERVER_URL);  //检测版本服务器地址
        params.addBodyParameter("format", "json");  //返回json格式
        Callback.CommonCallback<String> callBack = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    return;
                }

                // A reply that is not JSON, or has success false, ends the check without a prompt.
                if (jsonObject.optBoolean("success")) {
                    JSONObject dataMap = jsonObject.optJSONObject("data");

                    String verStr = dataMap.optString("version");  //返回服务器上app的版本号字符串
                    // Only the digits are kept and read as one integer, e.g. version "1.2.3" gives
                    // 123, which is then compared with MyConstants.APP_VERCODE.
                    verStr = verStr.replaceAll("[^0-9]", ""); //去除所有非数字字符
                    if (verStr == null)
                        return;
                    int serverVerCode = Integer.valueOf(verStr);
                    // A server version that is not newer than the installed one gives no prompt.
                    if (serverVerCode <= MyConstants.APP_VERCODE)
                        return;

                    //忽略检测的版本号也不提示更新
                    if (serverVerCode == MyConstants.globalSet.ignore_ver_code)
                        return;

                    String serverURL = dataMap.optString("ossPath");
                    String serverVerStr = dataMap.optString("verDesc");
                    // UpdateAppActivity receives the description, the numeric code and the
                    // download path under the keys ver, ver_code and url.
                    final Intent intent = new Intent(getActivity(), UpdateAppActivity.class);
                    intent.putExtra("ver", serverVerStr);  //检测到新版本字符串
                    intent.putExtra("ver_code", serverVerCode);  //检测到新版本号
                    intent.putExtra("url", serverURL); //检测到新版本地址
                    startActivity(intent);
                }
            }

            // Errors, cancellation and completion do nothing, so a failed check just shows no
            // prompt.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
        x.http().post(params, callBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新locale
        MyApplication.getInstance().forceLocale(MyConstants.getLocaleSet());
    }

    private void initInterface() {
        // Later calls return at once, so repeated connect events and the skip button do not lay
        // out the buttons again.
        if (interfaceInitialed) return;
        btnSkip.setVisibility(View.GONE);
        txtWaitConn.setVisibility(View.GONE);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int dmWidth = outMetrics.widthPixels;

        final int btn_width = SizeUtils.dp2px(156);
        final int btn_height = SizeUtils.dp2px(170);
        //排列布局
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        //检查清零按钮机型
        if(Arrays.asList(new String[]{"B344","B346","B348"}).contains(MyConstants.globalSet.hardWareModel) == false) {
            relativeLayout.removeView(cbtRst);
        }

        int j = 0;
        // Each MainPageButton child, in child order, goes into a two-column grid. The gap is a
        // third of the width left beside two buttons and is used both across and down. E.g. width
        // 1080px at density 3: buttons 468x510px, gap round(144/3)=48. Index 0 sits at (48,48), 1
        // at (564,48) and 2 at (48,606).
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            if (relativeLayout.getChildAt(i) instanceof MainPageButton) {
                // New layout params hold only size and absolute margins, so they replace any
                // positioning rules the button had in XML.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(btn_width, btn_height);
                MainPageButton mainPageButton = (MainPageButton) relativeLayout.getChildAt(i);
                mainPageButton.setVisibility(View.VISIBLE);
                int left2col = Math.round((dmWidth - btn_width * 2) / 3f);
                rlp.leftMargin = (j % 2) * (btn_width + left2col) + left2col;
                rlp.topMargin = (j / 2) * (btn_height + left2col) + left2col;
                mainPageButton.setLayoutParams(rlp);
                j++;
            }
        }
        interfaceInitialed = true;
    }

    /**
     * cbtObd-------OBD按钮
     * cbtHud-------HUD按钮
     * cbtDtc-------故障码按钮
     * cbtSet-------设置按钮
     * cbtRst-------清零按钮
     */
    @OnClick({R.id.cbtObd, R.id.cbtHud, R.id.cbtDtc, R.id.cbtSet, R.id.cbtRst})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cbtObd:   //obd按钮
                // The popup stays up until the enterOBDSystem callback closes it, on success or on
                // failure.
                popWindow(getString(R.string.msg_on_communication), "", "");
                // Recorded before the command is sent, because afterEnterSystem reads it only when
                // the sequence has finished.
                startFunction = FUNC_OBD;
                enterOBDSystem();
                break;
            case R.id.cbtHud:
                popWindow(getString(R.string.msg_on_communication), "", "");
                startFunction = FUNC_HUD;
                enterOBDSystem();
                break;
            case R.id.cbtDtc:
                startActivity(new Intent(getActivity(), DtcSeekActivity.class));
                break;
            case R.id.cbtSet:
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            case R.id.cbtRst:
                startActivity(new Intent(getActivity(), ServiceResetActivity.class));
                break;
            default:
                break;
        }

    }
    /**
     * Last step of the OBD/HUD sequence. It is called directly when no ID filter is needed, or
     * after sendFilterCommID succeeds.
     */
    public void afterEnterSystem(){
        if (startFunction == FUNC_HUD)
            startActivity(new Intent(getActivity(), HUDActivity.class));
        else
            startActivity(new Intent(getActivity(), OBDIIActivity.class));
    }

    /**
     * 检测车辆电路情况，判断何种车辆协议
     */
    public void enterOBDSystem() {

        // Shared by the delayed command below. It stores the protocol byte, and then either enters
        // the ID filter step or finishes the sequence.
        SendReceiveUtil.SendReceiveCallback cb =new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                // Byte 0 of the reply payload is taken as the protocol value and stored in
                // MyConstants.obdProtocol, where other code can read it.
                byte[] bytes = request.getLastReceivedCommand().getPayloadBytes();
                byte destByte = bytes[0];
                MyConstants.obdProtocol = destByte;
                closePopWindow();

                // Only values 4 to 9 go through the ID filter. Bytes are signed, so values from
                // 0x80 up are negative and take the direct path. The bytes from index 1 on are
                // split into ID groups by BLECommand.formatBytes3D.
                if (destByte > 3 && destByte < 10) { //需要过滤通信ID的协议
                    setCommIDFilter(BLECommand.formatBytes3D(bytes, 1));
                } else
                    afterEnterSystem();
            }

            @Override
            public void onFail(BaseRequest request, int failType, String errorMsg, @Nullable BaseResult result) {
                super.onFail(request, failType, errorMsg, result);
                // A fault message is shown only while the device still reports BLE_CONNECTED;
                // otherwise the popup just closes.
                closePopWindow();
                //检测车辆协议失败，设备仍连接时提示
                if (DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED)
                    popWindow(getString(R.string.msg_communication_fault), getString(R.string.msg_button_ok), "");
            }
        };

        // One-shot timer: the task sends once after 500 ms and then cancels its own Timer, which
        // ends the timer's thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {  //需要延时发送，否则会检测到ok连接之前已经发命令过去
            @Override
            public void run() {
                SendReceiveUtil.sendReceiveCommand(0x8005, null, 8, cb);
                timer.cancel();
            }
        }, 500);
    }


    /**
     * 发送id号过滤命令
     *
     * @param commID 需要过滤的id号
     */
    public void sendFilterCommID(int commID) {

        // The ID goes out as four bytes from ByteUtil.intTo4Bytes. Unlike enterOBDSystem, a
        // failure here shows the fault popup whatever the connection state.
        SendReceiveUtil.sendReceiveCommand(0x800A, ByteUtil.intTo4Bytes(commID), 3, new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                afterEnterSystem();
            }

            @Override
            public void onFail(BaseRequest request, int failType, String errorMsg, @Nullable BaseResult result) {
                super.onFail(request,failType,errorMsg,result);
                popWindow(getString(R.string.msg_communication_fault), getString(R.string.msg_button_ok), "");
            }
        });
    }

    /**
     * 活动返回处理，这里处理选择id菜单返回
     *
     * @param requestCode 请求序号
     * @param resultCode  结果代码
     * @param data        从返回活动传回的意图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // menuIndex is a position in the menu lines, which setCommIDFilter builds in the same
        // order as idList.
        if (requestCode == SELECT_ID_REQUEST) {  //返回选择的通信id
            // A cancelled menu or a missing index sends nothing, so the OBD/HUD sequence stops
            // without opening a screen.
            if (resultCode != RESULT_OK) return;
            int menuIndex = data.getIntExtra("menuIndex", -1);
            if (menuIndex < 0) {
                return;
            } else {
                sendFilterCommID(idList.get(menuIndex));
            }
        } else if (requestCode == InputActivity.REQUEST_CODE) {  //返回确认
            if (resultCode != RESULT_OK) return;
            String popMsg = data.getStringExtra("inputStr");
            popWindow(popMsg, "OK", "");
        } else if( requestCode == SET_LOCATION_SERVER){
            if(isLocationEnable(this))
                startWork();
            else
                enableLocationServiceTips();
        } else if(requestCode == GOTO_LOCATION_REQEUST){
            // Only the confirm button (CLICK_BUTTON2) with RESULT_OK goes on to the settings;
            // cancel or back closes the app through finish.
            if(resultCode == RESULT_OK && data.getIntExtra(PopWindowActivity.PARAM_RESULT,0) == PopWindowActivity.CLICK_BUTTON2)  //确认按钮
                setLocationService(SET_LOCATION_SERVER);
            else
                finish();
        }
    }



    //读取各通信id，多个时让用户选择
    private void setCommIDFilter(byte[][][] commIDs) {
        // idList is rebuilt on every call. It is filled group by group, and each ID is read from
        // the first four bytes of its entry.
        idList = new ArrayList<Integer>();
        for (byte[][] lineIDs : commIDs) {
            for (byte[] commID : lineIDs)
                idList.add(ByteUtil.intFrom4Bytes(ByteUtil.subBytes(commID,0,4)));
        }

        //如果只有一个id，则无需选择，直接发送过滤
        if (idList.size() == 1) {
            sendFilterCommID(idList.get(0));
        } else {
            Intent intent = new Intent(getActivity(), SelectMenuActivity.class);
            intent.putExtra("titleText", getResources().getString(R.string.msg_select_id));
            intent.putExtra("titleColor", getResources().getColor(R.color.cl_obd));
            ArrayList<String> idString = new ArrayList<String>();
            for (Integer i : idList) {
                idString.add("ID: "+ByteUtil.bytesToHexStringWithComma(ByteUtil.intTo4Bytes(i)));
            }
            intent.putStringArrayListExtra("menuLines", idString);
            startActivityForResult(intent, SELECT_ID_REQUEST);
        }

    }

    @Override
    public void finish() {
        // Unregisters from EventBus before finishing. System.exit(0) then ends the whole process,
        // so leaving this screen closes the app.
        EventBus.getDefault().unregister(this);
        super.finish();
        System.exit(0);
    }

    /**
     * 事件处理--BLE设备状态改变。
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(BLEStatusEvent event) {
        // Only the connected status acts. The guard in initInterface makes repeated connect events
        // harmless.
        if (event.status == DeviceManager.BLE_CONNECTED)  //设备已连接
            initInterface();
    }

}
