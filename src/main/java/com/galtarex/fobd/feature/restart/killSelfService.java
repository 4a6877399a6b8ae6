/*
 * Relaunches an app after a delay: onStartCommand reads the delay and package name from the
 * intent, then posts a task that starts that package's launch activity and stops the service.
 */
package com.galtarex.fobd.feature.restart;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class killSelfService extends Service {
    private String PackageName;
    /**
     * Static, so one value is shared by all instances and overwritten on each start; 2000 ms is
     * used when the intent has no "Delayed" extra.
     */
    private static long stopDelayed = 2000;
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopDelayed = intent.getLongExtra("Delayed", 2000);
        PackageName = intent.getStringExtra("PackageName") ;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getPackageManager().getLaunchIntentForPackage(
                        PackageName);
                startActivity(intent);
                stopSelf();
            }

        }, stopDelayed);

        // Restarted after its process is killed, the service gets its intent again, never null.
        return START_REDELIVER_INTENT;

    }
}
