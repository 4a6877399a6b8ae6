package com.galtarex.fobd.feature.ble.blebase;

import android.util.Log;

import com.galtarex.fobd.MyConstants;

/**
 * BLE层日志，调试信息只在 MyConstants.DEBUG 打开时输出。
 */
public class BLog {

    public static boolean isDebug() {
        return MyConstants.DEBUG;
    }

    public static void D(String tag, String msg) {
        if (isDebug()) Log.d(tag, msg);
    }

    /**
     * Same as D, but it ignores the debug flag.
     */
    public static void DNoMask(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
