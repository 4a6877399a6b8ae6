/*
 * Keeps one connection to a supported BLE device: it scans, filters results by name, by a list of
 * rejected addresses and by the saved paired address, connects to the first that passes, then
 * sends command 4358 to read a hardware serial. Only a serial of at least four bytes whose first
 * four bytes name a supported model marks the link as connected; otherwise the address is rejected
 * and the link dropped. Status changes are posted on the default EventBus, and a disconnect or
 * Bluetooth leaving the off state starts scanning again.
 */
package com.galtarex.fobd.feature.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.feature.ble.CommandDispatcher;
import com.galtarex.fobd.feature.ble.RequestDispatcher;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.blescan.MyBleScanCallback;
import com.galtarex.fobd.feature.ble.blescan.MyBleScanState;
import com.galtarex.fobd.feature.ble.blescan.MyBleScanner;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.device.event.BLEStatusEvent;
import com.galtarex.fobd.utils.BluetoothUtil;
import com.galtarex.fobd.utils.MyLogUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 设备管理类,扫描,连接设备,初始化设备
 */
public class DeviceManager {
    /**
     * The status values are stored and posted by setBLEStatus as BLEStatusEvent.status and
     * returned by getBleStatus; BLE_INVALID is set when Bluetooth is off.
     */
    public final static int BLE_INVALID = -1;
    public final static int BLE_CONNECT_FAIL = 1;
    public final static int BLE_CONNECTED = 2;
    public final static int BLE_DISCONNECTED = 3;
    private static DeviceManager deviceManager;
    private static final String TAG = "DeviceManager";
    private int bleStatus = BLE_DISCONNECTED;
    private boolean isScaning = false;
    /**
     * Addresses rejected in this session: ones differing from a saved paired address, giving a
     * short serial, reporting an unsupported model, or failing the serial request while not
     * paired. Scan results from them are skipped.
     */
    private ArrayList<String> invalidDevices = new ArrayList<>();
    private boolean isScanSuccess = false;

    /**
     * Creates the instance on first call, and creating it initialises CommandDispatcher and the
     * Bluetooth state listener.
     */
    public static DeviceManager getInstance() {
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }
        return deviceManager;
    }

    private DeviceManager() {
        CommandDispatcher.init(MyApplication.getInstance());
        CommandDispatcher.DataTransferListener dataTransferListener = new CommandDispatcher.DataTransferListener() {
            @Override
            public void onSend(byte[] dataWillSend) {
                MyLogUtils.logV(TAG, "发送:" + ByteUtil.bytesToHexStringWithComma(dataWillSend));
            }

            @Override
            public void onReceive(byte[] dataReceived) {
                MyLogUtils.logV(TAG, "接收:" + ByteUtil.bytesToHexStringWithComma(dataReceived));
            }
        };
        CommandDispatcher.getInstance().setDataTransferListener(dataTransferListener);
        // Any state other than STATE_OFF, including the turning-on and turning-off states, sets
        // BLE_DISCONNECTED and calls start, which returns at once if a scan is already running.
        BluetoothUtil.setBluetoothCloseOpenListener(new BluetoothUtil.BluetoothCloseOpenListener() {
            @Override
            public void onBlueToothStatusChanged(int intExtra) {
                if (intExtra == BluetoothAdapter.STATE_OFF) {
                    setBLEStatus(BLE_INVALID);
                } else {
                    //蓝牙不是关闭状态,重新扫描
                    setBLEStatus(BLE_DISCONNECTED);
                    start();
                }
            }
        });
        BluetoothUtil.initBluetoothStatusDetect(MyApplication.getInstance());
    }

    public void start() {
        // isScaning is cleared only in onScanStop, so start does nothing until the running scan
        // ends.
        if (isScaning) {
            return;
        }
        isScaning = true;
        MyBleScanner.getNewInstance(MyApplication.getInstance()).startScan(new MyBleScanCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                String deviceAddress = device.getAddress();
                String deviceName = device.getName();
                MyLogUtils.logV(TAG, "扫描到设备:" + deviceName + " " + deviceAddress);
                // The isScanSuccess flag is set when a connection to a result is started. After
                // that, results are ignored until onDisconnected or onConnectFail clears it.
                if (isScanSuccess) {
                    return;
                }
                boolean validDeviceName = false;
                // Only these three exact names pass; a device with no name gives null and is
                // skipped.
                if (TextUtils.equals(deviceName, "V-checker") || TextUtils.equals(deviceName, "FOBD")
                        || TextUtils.equals(deviceName, "FVAG")) {
                    validDeviceName = true;
                }

                if (!validDeviceName) {
                    return;
                }
                boolean isInvalid = false;
                for (String invalid : invalidDevices) {
                    if (TextUtils.equals(deviceAddress, invalid)) {
                        isInvalid = true;
                        break;
                    }
                }

                //过滤无用设备,如果mac地址没设置过,就连接
                //如果已设置且不相等,添加到无用设备列表,不连接
                if (!MyConstants.globalSet.matchBtMac.equals("--")
                        && !MyConstants.globalSet.matchBtMac.equals(deviceAddress)) {
                    // The address is added each time it is seen, so it can appear more than once;
                    // the loop above stops at the first match.
                    invalidDevices.add(deviceAddress);
                    isInvalid = true;
                }

                if (!isInvalid) {
                    isScanSuccess = true;
                    MyLogUtils.logV(TAG, "开始连接设备:" + deviceName + " " + deviceAddress);
                    connectDevice(deviceAddress, deviceName);
                }
            }

            @Override
            public void onScanStop(MyBleScanState state) {
                isScaning = false;
                MyLogUtils.logV(TAG, "扫描结束:" + state);
                // Only BLUETOOTH_OFF changes the status here; other stop states leave it as is,
                // and isScaning is cleared either way so start can scan again.
                if (state == MyBleScanState.BLUETOOTH_OFF) {
                    setBLEStatus(BLE_INVALID);
                } else if (MyBleScanState.isErrorState(state)) {

                }
            }
        });
    }

    /**
     * The callbacks drive the next step: onConnected starts the serial check, onDisconnected
     * resets and rescans, and onConnectFail resets without calling start.
     */
    private void connectDevice(String deviceAddress, String deviceName) {
        //连接
        CommandDispatcher.getInstance().connect(deviceAddress, deviceName, new CommandDispatcher.ConnectStateListener() {
            @Override
            public void onConnected(String deviceAddress) {
                MyLogUtils.logV(TAG, "连接成功");
                DeviceManager.this.onConnected();
            }

            @Override
            public void onDisconnected(String deviceAddress) {
                MyLogUtils.logV(TAG, "连接已断开");
                setBLEStatus(BLE_DISCONNECTED);
                isScanSuccess = false;
                //连接断开后,重新扫描
                start();
            }

            @Override
            public void onConnectFail(String deviceAddress, CommandDispatcher.ConnectErrorEnum errorEnum, int what) {
                MyLogUtils.logV(TAG, "连接失败");
                //连接失败也改状态,更新界面状态
                setBLEStatus(BLE_CONNECT_FAIL);
                isScanSuccess = false;
            }
        });
    }

    /**
     * Posts a new event on every call, even when the status is unchanged.
     */
    private void setBLEStatus(int bleStatus) {
        this.bleStatus = bleStatus;
        BLEStatusEvent bleStatusEvent = new BLEStatusEvent();
        bleStatusEvent.status = bleStatus;
        EventBus.getDefault().post(bleStatusEvent);
    }

    /**
     * Sends command 4358 with no payload; the link counts as connected only when the success
     * branch below sets BLE_CONNECTED.
     */
    private void onConnected() {
        //连接成功,要发送一个命令去验证是否真的连接成功啦!
        SendReceiveRequest sendReceiveRequest = new SendReceiveRequest(4358
                , null, 5);
        sendReceiveRequest.setCallBack(new BaseRequest.SimpleRequestCallBack<SendReceiveRequest.Result>() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                byte[] payload = result.responsePayloadData;
                //硬件序列号
                //要收到序列号才正真算是连接完毕了,之前的连接状态都是假的
                if (payload == null || payload.length < 4) {
                    MyLogUtils.logE(TAG, "硬件序列号长度不足，断开连接，重新扫描");
                    invalidDevices.add(CommandDispatcher.getInstance().getDeviceAddress());
                    CommandDispatcher.getInstance().disconnect();
                    return;
                }
                // The whole payload becomes the serial, decoded with the platform default charset,
                // while the model is its first four bytes read as UTF-8.
                MyConstants.globalSet.hardWareSerial = new String(payload);
                try {
                    MyConstants.globalSet.hardWareModel = new String(payload, 0, 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                MyLogUtils.logV(TAG, "硬件序列号:" + MyConstants.globalSet.hardWareSerial);
                String deviceAddress = CommandDispatcher.getInstance().getDeviceAddress();
                // An unsupported model rejects the address even when it is the saved paired one.
                if (!MyConstants.SupportHardWare.contains(MyConstants.globalSet.hardWareModel)) {
                    MyLogUtils.logE(TAG, MyConstants.globalSet.hardWareModel + "非支持的设备，断开连接，重新扫描");
                    invalidDevices.add(deviceAddress);
                    CommandDispatcher.getInstance().disconnect();
                } else {
                    setBLEStatus(BLE_CONNECTED);
                    //如果mac地址没设置过,就设置当前的mac地址进去
                    if (MyConstants.globalSet.matchBtMac.equals("--")) {
                        MyConstants.globalSet.matchBtMac = deviceAddress;
                        MyConstants.globalSet.saveAppSet();
                    }
                }
            }

            @Override
            public void onFail(BaseRequest request, int what, String msg, @Nullable BaseResult result) {
                super.onFail(request, what, msg, result);
                MyLogUtils.logV(TAG, "命令发送失败," + msg);
                // A failed request also puts the address in invalidDevices, unless it is the paired
                // one, which is tried again on the next scan.
                String deviceAddress = CommandDispatcher.getInstance().getDeviceAddress();
                if (!MyConstants.globalSet.matchBtMac.equals(deviceAddress)) invalidDevices.add(deviceAddress);
                CommandDispatcher.getInstance().disconnect();
            }
        });
        // The outcome arrives through the callback set above, not from this call.
        RequestDispatcher.getInstance().addRequest(sendReceiveRequest);
    }

    /**
     * 返回设备的蓝牙连接状态
     */
    public int getBleStatus() {
        // Starts as BLE_DISCONNECTED and holds the last value passed to setBLEStatus.
        return bleStatus;
    }
}
