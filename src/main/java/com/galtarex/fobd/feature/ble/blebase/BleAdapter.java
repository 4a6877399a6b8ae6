/*
 * Creates the AndroidBle lazily on the first call, bound to the application context. Later calls
 * ignore their argument, and synchronized keeps two threads from creating two instances.
 */
package com.galtarex.fobd.feature.ble.blebase;

import android.content.Context;

/**
 * Hands out the process-wide AndroidBle.
 */
public class BleAdapter {
    private static AndroidBle instance;

    public static synchronized AndroidBle getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidBle(context.getApplicationContext());
        }
        return instance;
    }
}
