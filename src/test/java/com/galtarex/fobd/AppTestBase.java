package com.galtarex.fobd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.galtarex.fobd.feature.main.MainActivity;
import com.galtarex.fobd.standin.ObdDongle;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts each test as the app starts: a fresh process state, the permissions granted, location on
 * and the dongle stand-in in reach.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MyApplication app;
    protected ObdDongle dongle;

    @Before
    public void setUpApp() throws Exception {
        // The sandbox keeps static state between tests; the process singletons start over here.
        reset("com.galtarex.fobd.feature.device.DeviceManager", "deviceManager");
        reset("com.galtarex.fobd.feature.ble.RequestDispatcher", "requestDispatcher");
        reset("com.galtarex.fobd.feature.ble.blebase.BleAdapter", "instance");
        reset("com.galtarex.fobd.feature.obdii.DataStreamManager", "dsManager");
        reset("de.greenrobot.event.EventBus", "defaultInstance");
        Field debounce = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        MyConstants.debug = false;
        MyConstants.obdProtocol = 0;
        MyConstants.UPDATE_SERVER_URL = "http://127.0.0.1:1/none";
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        dongle = new ObdDongle("00:11:22:AA:BB:CC");
        dongle.install(app);
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the main looper run for the given time. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and real time, for Timer threads) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    protected MainActivity startConnected() {
        MainActivity main = startMain();
        waitFor(() -> com.galtarex.fobd.feature.device.DeviceManager.getInstance().getBleStatus() == 2);
        return main;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next started activity of the given class, skipping others (popups). */
    protected Intent nextStarted(Class<? extends Activity> cls) {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) return intent;
        }
        return null;
    }

    /** Waits for the app to start an activity of the given class. */
    protected Intent awaitStarted(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = nextStarted(cls)) != null);
        return found[0];
    }

    /** A new instance of the screen, destroyed without finish as a rotation does. */
    protected static <T extends Activity> T destroyedWithoutFinish(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).create().start().resume().pause().stop().destroy().get();
        idle(100);
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        return activity;
    }
}
