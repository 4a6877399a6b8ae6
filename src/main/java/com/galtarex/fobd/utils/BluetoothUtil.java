/*
 * Holds one static listener for adapter on/off changes, and offers a check and a system prompt for
 * turning Bluetooth on.
 */
package com.galtarex.fobd.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 蓝牙开关状态检测与打开蓝牙
 */
public class BluetoothUtil {
    /**
     * A single slot: setting a listener replaces the previous one, and null silences the receiver.
     */
    private static BluetoothCloseOpenListener listener;

    public interface BluetoothCloseOpenListener {
        void onBlueToothStatusChanged(int intExtra);
    }

    public static void setBluetoothCloseOpenListener(BluetoothCloseOpenListener l) {
        listener = l;
    }

    /**
     * Passes each switch to STATE_ON or STATE_OFF to the listener.
     */
    public static void initBluetoothStatusDetect(Context context) {
        // Each call registers another receiver, so after two calls each change reaches the
        // listener twice.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // The listener is read when the broadcast arrives, so a listener set later still
                // gets events; TURNING_ON and TURNING_OFF are skipped.
                if (listener != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                    listener.onBlueToothStatusChanged(state);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void enableBluetooth(Activity activity, int requestCode) {
        // The user's answer arrives in the activity's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }
}
