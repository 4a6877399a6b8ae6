/*
 * Keeps one BLE link to a device and moves command bytes between it and RequestDispatcher. connect
 * registers a GATT callback and arms a 60 s timeout on a main-looper Handler. Once the link is up,
 * it turns on notification for the RX characteristic of the UART service, and only the
 * confirmation of that step marks the link connected. Outgoing commands are written one chunk per
 * write confirmation until none are left, and incoming notifications are gathered into a
 * BLECommand until it is complete. init must run before getInstance, and the int state field is
 * shared by the callback and the public methods.
 */
package com.galtarex.fobd.feature.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.galtarex.fobd.feature.ble.blebase.AndroidBle;
import com.galtarex.fobd.feature.ble.blebase.AndroidBleMsgToString;
import com.galtarex.fobd.feature.ble.blebase.BLog;
import com.galtarex.fobd.feature.ble.blebase.BleAdapter;
import com.galtarex.fobd.feature.ble.blebase.BleGattCharacteristic;
import com.galtarex.fobd.feature.ble.blebase.BleGattService;
import com.galtarex.fobd.feature.ble.blebase.IBleCallback;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 蓝牙BLE特有的一些接口
 */
public class CommandDispatcher implements  Handler.Callback{
    public static final int RX_WAIT_TIMEOUT = 15000;
    /**
     * Milliseconds, passed to sendMessageDelayed, so a link that does not finish connecting gets
     * 60 s.
     */
    public static final int CONN_WAIT_TIMEOUT = 60000;
    /**
     * RX and TX hold the same UUID, so notifications and writes use one characteristic; it stays
     * uppercase because onCharacteristicNotification compares it against an uppercased UUID.
     */
    public static String RX_CHARACTERISTIC = "0000FFE1-0000-1000-8000-00805F9B34FB";
    public static String TX_CHARACTERISTIC = "0000FFE1-0000-1000-8000-00805F9B34FB";
    public static String UART_SERVICE = "0000FFE0-0000-1000-8000-00805F9B34FB";
    /**
     * Each init call replaces this object.
     */
    private static CommandDispatcher instance;
    private static final String TAG = "CommandDispatcher";

    protected AndroidBle ble;
    /**
     * Alias for this, used inside the anonymous callback.
     */
    private CommandDispatcher self = this;
    /**
     * Holds one of the STATE_ constants and is only written through setBleState.
     */
    private int state = STATE_DISCONNECTED;
    private String deviceAddress;
    private DataTransferListener dataTransferListener;
    /**
     * The command whose chunks are being written; cleared once a write confirmation finds no chunk
     * left.
     */
    private BLECommand sendingCommand;
    /**
     * Null between commands; created when a packet starts a new command and cleared when the
     * command is complete.
     */
    private BLECommand receivingCommand;
    private ArrayList<BleGattService> services = new ArrayList<>();
    /**
     * Time of the last disconnect() call, in ms; onDisconnected treats a drop within 3000 ms of it
     * as a requested disconnect, then resets it to 0.
     */
    private long disconnectCallTime = 0;
    public Object lock = new Object();
    private String deviceName;
    private ConnectStateListener connectStateListener;

    public static void init(Context context){
        instance = new CommandDispatcher(context);
    }

    /**
     * Throws instead of creating an instance, because the instance needs the Context that only
     * init receives.
     */
    public static CommandDispatcher getInstance(){
        if (instance==null){
            throw new RuntimeException("未初始化");
        }else {
            return instance;
        }
    }

    private CommandDispatcher(Context context){
        ble = BleAdapter.getInstance(context);
        this.mContext = context;
        // Timeout messages run handleMessage on the main thread, because this object is the
        // Handler's callback.
        handler = new Handler(Looper.getMainLooper(),this);
    }

    protected Context mContext;

    /**
     * Registered in connect and removed again in onDisconnected, so each connect attempt
     * re-registers it.
     */
    private IBleCallback iBleCallback = new IBleCallback() {

        @Override
        public void onConnectionStateChange(String address, int newState, final int status) {
            BLog.I(TAG, "onConnectionStateChange() " + " newState:" + newState + " status:"+status );
            // A STATE_CONNECTED report with a non-success status counts as a disconnect, like
            // every other report.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                //连接成功
                //发现service等特征，因为不好定位问题，所以在service发现，descriptor的开启都放在了ble库中。
                printAllCharacteristic();
                // If the RX characteristic is missing, the link is dropped instead of being
                // reported connected.
                BleGattCharacteristic readCharacteristic =  findCharacteristic(UART_SERVICE, RX_CHARACTERISTIC);
                if (readCharacteristic!=null){
                    // The link is not yet reported connected here; onConnected waits for the
                    // notification confirmation below.
                    self.ble.setCharacteristicNotification(address, readCharacteristic, true,true);
                }
                else {
                    //找不到这个服务，断开连接
                    self.disconnect();
                }
            }else {
                onDisconnected(status);
            }
        }

        @Override
        public void onCharacteristicNotification(String address, UUID serviceUuid, UUID uuid, boolean enable){
            BLog.D(TAG, "onCharacteristicNotification(" + address + ", " + serviceUuid.toString() + ", " + uuid.toString() + ", " + enable + ")");
            // Only the characteristic UUID is checked, not the service.
            if (TextUtils.equals(uuid.toString().toUpperCase() ,RX_CHARACTERISTIC)){
                //设置rx特征的notification成功
                onConnected();
            }
        }

        @Override
        public void onCharacteristicRead(String address, UUID serviceUuid, UUID uuid, byte[] value, int status) {
        }

        @Override
        public void onCharacteristicChanged(String address, UUID serviceUuid, UUID uuid, byte[] value) {
            //收到数据的callback在这里
            handlePacket(value, uuid);
        }

        @Override
        public void onCharacteristicWrite(String address, UUID serviceUuid, UUID uuid, byte[] value, int status) {
            if (BLog.isDebug()){
                BLog.D(TAG, "onCharacteristicWrite(" + address + "status" + status);
            }

            // Only writes to the UART TX characteristic drive the send sequence.
            if (serviceUuid.toString().equalsIgnoreCase(UART_SERVICE) && uuid.toString().equalsIgnoreCase(TX_CHARACTERISTIC)){
                if (status==BluetoothGatt.GATT_SUCCESS) {
                    if (dataTransferListener!=null) {
                        dataTransferListener.onSend(value);
                    }
                    // Each confirmation writes the next chunk. For a three-chunk command:
                    // sendCommand writes chunk 1, confirmation 1 writes chunk 2 and reports chunk
                    // 1 through onPacketSent, confirmation 2 writes chunk 3, and confirmation 3
                    // finds nothing left and calls onCommandSent.
                    if (sendingCommand!=null){
                        if (sendSendingCommandOnePackage()){
                            RequestDispatcher.getInstance().onCommandSent(sendingCommand);
                            sendingCommand = null;
                        }
                        else {
                            RequestDispatcher.getInstance().onPacketSent(value);
                        }
                    }
                }
                else {
                    // After a failed write, no further chunk is written; RequestDispatcher gets
                    // the failure instead.
                    RequestDispatcher.getInstance().onSendFail();
                }
            }
        }

    };
    /**
     * The listener, address and name are stored before the state check, so even a rejected call
     * replaces them. The method returns false while connecting, returns ble.connect's result when
     * disconnected, and otherwise reports ERROR_ALREADY_CONNECTED with status -1.
     */
    public boolean connect(final String address, String deviceName, @Nullable ConnectStateListener listener) {
        connectStateListener = listener;
        deviceAddress = address;
        this.deviceName = deviceName;
        BLog.D(TAG, "connect(" + address + ")");
        if (getConnState() == STATE_CONNECTING) {
            return false;
        }
        else if (getConnState() == STATE_DISCONNECTED && ble != null) {
            // State and timeout are set before ble.connect, so any callback it triggers already
            // sees CONNECTING and a pending timeout.
            setBleState(STATE_CONNECTING);
            waitConnTimeout(CONN_WAIT_TIMEOUT);
            ble.registCallback(iBleCallback);
            return ble.connect(deviceAddress);
        }
        else {
            BLog.DNoMask(TAG, "state != LenovoShoe.STATE_DISCONNECTED ,return, state:"+ AndroidBleMsgToString.ConnectStateToString(state) );
            if (listener != null) {
                listener.onConnectFail(deviceAddress, CommandDispatcher.ConnectErrorEnum.ERROR_ALREADY_CONNECTED,-1);
            }
            return false;
        }
    }

    /**
     * Records the call time for onDisconnected's requested-or-unexpected test, and always returns
     * true.
     */
    public boolean disconnect(){
        disconnectCallTime = System.currentTimeMillis();
        // When already disconnected no callback follows, so the state stays DISCONNECTED.
        if (getConnState() != STATE_DISCONNECTED) setBleState(STATE_DISCONNECTING);
        if (ble!=null){
            ble.disconnect(deviceAddress);
        }

        return true;
    }

    public void onConnected(){
        // Repeated confirmations are ignored; removing the timeout stops handleMessage from
        // dropping a working link.
        if (state==STATE_CONNECTED) return;
        handler.removeMessages(MsgId.MSG_ID_CONN_TIMEOUT.ordinal());
        setBleState(STATE_CONNECTED);
        RequestDispatcher.getInstance().onConnected();
        if (connectStateListener!=null){
            connectStateListener.onConnected(deviceAddress);
        }
    }

    public void onDisconnected(int status){
        // Only the first disconnect report is acted on, so listeners hear of it once.
        if (state==STATE_DISCONNECTED) return;
        int lastState = state;
        setBleState(STATE_DISCONNECTED);
        // A partly received command ends with the link.
        receivingCommand = null;
        RequestDispatcher.getInstance().onDisconnected();
        ble.unregistCallback(iBleCallback);

        //无论是异常断开还是主动断开，只要当前是连接中XX，判定为连接失败，否则判定为断开连接
        if (!handler.hasMessages(MsgId.MSG_ID_CONN_TIMEOUT.ordinal()) && lastState==STATE_CONNECTING){
            if (connectStateListener!=null){
                connectStateListener.onConnectFail(deviceAddress,ConnectErrorEnum.ERROR_CONNECT_TIMEOUT,status);
            }
        }
        else {
            //status=0且3秒内调用disconnect()为正常断开
            if (status==BluetoothGatt.GATT_SUCCESS && System.currentTimeMillis() - disconnectCallTime < 3000){
                if (connectStateListener!=null){
                    connectStateListener.onDisconnected(deviceAddress);
                }
                disconnectCallTime = 0;
            }
            else {
                //异常断开视为连接失败
                if (connectStateListener!=null){
                    connectStateListener.onConnectFail(deviceAddress,ConnectErrorEnum.ERROR_UNKOWN,status);
                }
            }
        }
        // Also clears the timeout when a link drops while still connecting.
        handler.removeMessages(MsgId.MSG_ID_CONN_TIMEOUT.ordinal());
    }

    /**
     * Values stored in state and logged through AndroidBleMsgToString.
     */
    public static final int STATE_CONNECTED = 2;

    public static final int STATE_DISCONNECTED = 0;

    public static final int STATE_DISCONNECTING = 3;

    public static final int STATE_CONNECTING = 1;

    /**
     * Any earlier timeout is removed first, so at most one is pending; the message uses the enum
     * ordinal, which handleMessage maps back through MsgId.values().
     */
    private void waitConnTimeout(long afterTime){
        if (handler!=null) {
            handler.removeMessages(MsgId.MSG_ID_CONN_TIMEOUT.ordinal());
            Message msg = new Message();
            msg.what = MsgId.MSG_ID_CONN_TIMEOUT.ordinal();
            handler.sendMessageDelayed(msg, afterTime);
        }
    }

    /**
     * Stores any value without checking the transition.
     */
    public void setBleState(int state){
        BLog.I(TAG,"setBleState("+ AndroidBleMsgToString.ConnectStateToString(state)+")");
        this.state = state;
    }

    public int getConnState(){
        return state;
    }

    public AndroidBle getBle() {
        return ble;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDataTransferListener(DataTransferListener dataTransferListener) {
        this.dataTransferListener = dataTransferListener;
    }

    /**
     * Replaces any command in progress and starts again from its first chunk; only that chunk is
     * written here, and onCharacteristicWrite drives the rest.
     */
    public void sendCommand(BLECommand command){
        sendingCommand = command;
        sendingCommand.resetSendIndex();
        sendSendingCommandOnePackage();
    }

    /**
     * Returns true when no bytes remain, and false after starting a write.
     */
    private boolean sendSendingCommandOnePackage(){
        byte[] bytesToSend = sendingCommand.getNext20BytesToSend();
        if (bytesToSend==null){
            //传完了，未接收到ACK，等待下次应答
            return true;
        }else{
            BleGattCharacteristic writeCharacteristic =  findCharacteristic(UART_SERVICE,TX_CHARACTERISTIC);
            writeCharacteristic.setValue(bytesToSend);
            ble.writeCharacteristic(deviceAddress,writeCharacteristic);
            return false;
        }
    }

    /**
     * 接收到一个蓝牙数据包
     */
    protected void handlePacket(byte[] data, UUID uuidChar){
        BLog.D(TAG, "handkePacket()");
        if (dataTransferListener!=null){
            dataTransferListener.onReceive(data);
        }
        // Packets that arrive with no command open and that do not begin a command only reach the
        // listener; otherwise they are dropped.
        if ( receivingCommand==null && BLECommand.isCommandBeginBytes(data)){
            //新包
            receivingCommand = new BLECommand(new byte[0]);
        }
        if (receivingCommand!=null){
            receivingCommand.appendBytes(data);
            RequestDispatcher.getInstance().onReceivePacket(receivingCommand);
            // Every packet is reported through onReceivePacket; the finished command goes to
            // onCommandReceive, and the slot is cleared so the next begin bytes start a new one.
            if (receivingCommand.isBytesFillEnough()){
                RequestDispatcher.getInstance().onCommandReceive(receivingCommand);
                receivingCommand = null;
            }
        }
    }

    protected void handleECGBreathPacket(byte[] data, int flag){

    }

    /**
     * Fetches the services from ble on every call, and the first service whose UUID matches,
     * ignoring case, decides the result; returns null when no service matches.
     */
    public BleGattCharacteristic findCharacteristic(String serviceUuid, String characterUuid){
        services = self.ble.getServices(getDeviceAddress());
        for(BleGattService service : services){
            if (service.getUuid().toString().equalsIgnoreCase(serviceUuid)){
                return service.getCharacteristic(UUID.fromString(characterUuid));
            }
        }
        Log.e(TAG,"findCharacteristic null");
        return null;
    }

    /**
     * Also refreshes services; the listing is logged at verbose level.
     */
    public void printAllCharacteristic(){
        services = self.ble.getServices(getDeviceAddress());
        StringBuilder sb = new StringBuilder();
        sb.append(" \n\n所有service与characteristic:");
        for(BleGattService service : services){
            sb.append(" \n\n");
            sb.append("service name:"+ service.getName()+" uuid:" + service.getUuid());
            for(BleGattCharacteristic cha : service.getCharacteristics()){
                sb.append(" \n"+"characteristic name:"+ cha.getName()+" uuid:" +cha.getUuid());
            }
        }
        sb.append(" \n \n ");
        Log.v(TAG,sb.toString());
    }

    /**
     * onSend fires once per confirmed chunk, and onReceive once per raw notification.
     */
    public interface DataTransferListener{
        /**
         * 开始发送数据
         * @param data
         */
        void onSend(byte[] data);

        /**
         * 接收蓝牙数据包
         * @param data
         */
        void onReceive(byte[] data);
    }

    public interface ConnectStateListener{

        void onConnected(String deviceAddress);

        void onDisconnected(String deviceAddress);

        /**
         * status is the GATT status from the callback, or -1 when the link was not disconnected.
         */
        void onConnectFail(String deviceAddress, ConnectErrorEnum error,int status);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (MsgId.values()[msg.what]){
            case MSG_ID_CONN_TIMEOUT:
                BLog.E(TAG,"Connect ble timeout!");
                ble.disconnect(deviceAddress);
                break;
        }
        return false;
    }

    public enum MsgId{
        MSG_ID_CONN_TIMEOUT,
        MSG_ID_RX_TIMEOUT,
    }
    private Handler handler;

    public enum ConnectErrorEnum{
        ERROR_ALREADY_CONNECTED,
        ERROR_CONNECT_TIMEOUT,
        ERROR_UNKOWN,
    }
}
