package com.galtarex.fobd.utils;

import android.util.Log;
import android.widget.Toast;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.MyConstants;

/**
 * Shows toasts from the application context through one shared Toast, cancelling the previous one
 * so a new message replaces it, and logs each message with the class that asked for it.
 * Toast.makeText needs a Looper thread, normally the main thread.
 */
public class MyToastUtils {
    private static Toast mToast;

    public static void dismissToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static void showToastLong(String msg) {
        dismissToast();
        mToast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG);
        mToast.show();

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 3 assumes a fixed frame depth above the direct caller, so going through another
        // helper would log that helper's class.
        String caller = stackTrace[3].getClassName();
        Log.v(MyToastUtils.class.getSimpleName(), msg + "     _______called by " + caller);

    }

    public static void showToastShort(String msg) {
        dismissToast();
        mToast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        mToast.show();

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String caller = stackTrace[3].getClassName();
        Log.v(MyToastUtils.class.getSimpleName(), msg + "     _______called by " + caller);
    }

    public static void showDebugToast(String msg) {
        // Release builds show nothing and log nothing here.
        if (!MyConstants.DEBUG)
            return;
        dismissToast();
        // Only the toast gets the "debug: " prefix; the log line keeps the bare message.
        mToast = Toast.makeText(MyApplication.getInstance(), "debug: " + msg, Toast.LENGTH_LONG);
        mToast.show();

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String caller = stackTrace[3].getClassName();
        Log.v(MyToastUtils.class.getSimpleName(), msg + "     _______called by " + caller);

    }

}
