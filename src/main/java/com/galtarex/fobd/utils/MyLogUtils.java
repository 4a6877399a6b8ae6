/*
 * Thin wrappers over android.util.Log, plus helpers that log a full stack trace or a timestamped
 * message under the shared error tag.
 */
package com.galtarex.fobd.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.galtarex.fobd.MyConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLogUtils {

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logV(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logError(Throwable e) {
        // The whole trace goes out as one error entry, not one per frame.
        CharSequence stackTrace = Log.getStackTraceString(e);
        Log.e(MyConstants.LOG_TAG_ERROR_, stackTrace.toString());
    }

    @SuppressLint("SimpleDateFormat")
    private static String date2String(Date date, String formatter) {

        // A new formatter each call, since SimpleDateFormat is not thread-safe and is never shared
        // here.
        return new SimpleDateFormat(formatter).format(date);
    }

    private static void logError(String msg) {
        // Logs every frame of the current call stack under the literal tag "tag", then the message
        // with its timestamp.
        StackTraceElement[] stackElements = new Throwable().getStackTrace();
        if (stackElements != null) {
            for (int i = 0; i < stackElements.length; i++) {
                logE("tag", stackElements[i] + "");
            }
        }
        String crashInfo = date2String(new Date(), "yyyy年MM月dd日 HH时mm分ss秒SSS") + "\n";

        crashInfo += msg;

        logE(MyConstants.LOG_TAG_ERROR_, crashInfo);
    }

}
