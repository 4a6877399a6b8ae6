/*
 * A non-null callback marks a running scan. startScan sets it, and stop clears it before telling
 * the listener, so each scan ends with exactly one onScanStop; stop is reached from the timeout, a
 * scan failure or the adapter turning off. startScan registers the state receiver and posts the
 * timeout before starting the LE scan, and stop undoes both.
 */
package com.galtarex.fobd.feature.ble.blescan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

/**
 * One LE scan with a time limit. Each device found is reported, then why the scan stopped; the
 * adapter going off stops it at once.
 */
public class MyBleScanner {
    public static final long SCAN_TIME_MS = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private MyBleScanCallback callback;
    /**
     * Registered only for the life of a scan. Both TURNING_OFF and OFF call stop, and the second
     * call finds no callback and returns.
     */
    private final BroadcastReceiver offReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                stop(MyBleScanState.BLUETOOTH_OFF);
            }
        }
    };

    private MyBleScanner(Context context) {
        this.context = context;
    }

    /**
     * Each call gives a separate scanner with its own callback slot.
     */
    public static MyBleScanner getNewInstance(Context context) {
        return new MyBleScanner(context);
    }

    public void startScan(MyBleScanCallback myCallback) {
        callback = myCallback;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        // With Bluetooth off or no LE scanner, BLUETOOTH_OFF is reported before startScan returns,
        // and nothing is registered.
        if (scanner == null) {
            stop(MyBleScanState.BLUETOOTH_OFF);
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (callback != null) {
                    // The scan record may be absent, so listeners can get null.
                    byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                    callback.onScanResult(result.getDevice(), result.getRssi(), record);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                stop(MyBleScanState.SCAN_FAILED);
            }
        };
        context.registerReceiver(offReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop(MyBleScanState.SCAN_TIMEOUT);
            }
        }, SCAN_TIME_MS);
        scanner.startScan(scanCallback);
    }

    private void stop(MyBleScanState state) {
        if (callback == null) return;
        // Clears the pending timeout so it cannot end a later scan of this object.
        handler.removeCallbacksAndMessages(null);
        if (scanner != null && scanCallback != null) {
            // Unregistering under the same condition that guarded registration keeps the receiver
            // calls paired.
            context.unregisterReceiver(offReceiver);
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException ignored) {
                // the adapter went off meanwhile
            }
        }
        MyBleScanCallback last = callback;
        // Cleared before the call, so a listener may start a new scan from onScanStop without its
        // new callback being erased.
        callback = null;
        last.onScanStop(state);
    }
}
