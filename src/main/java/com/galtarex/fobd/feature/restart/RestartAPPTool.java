package com.galtarex.fobd.feature.restart;

import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app: killSelfService launches it again after the delay.
 */
public class RestartAPPTool {

    public static void restartAPP(Context context, long delayed) {
        Intent intent = new Intent(context, killSelfService.class);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("Delayed", delayed);
        context.startService(intent);
    }
}
