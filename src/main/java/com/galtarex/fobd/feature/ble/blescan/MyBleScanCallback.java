/*
 * Receives each device found during a MyBleScanner scan, then one onScanStop with the reason.
 */
package com.galtarex.fobd.feature.ble.blescan;

import android.bluetooth.BluetoothDevice;

public interface MyBleScanCallback {

    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanStop(MyBleScanState state);
}
