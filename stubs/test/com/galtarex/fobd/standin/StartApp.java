/*
 * The start (not part of the test run): runs the app in Robolectric, its host here, with the
 * permissions granted, Bluetooth and location on, the dongle stand-in in reach and the update
 * server stand-in on 127.0.0.1; launches MainActivity, lets it connect, prints what the screen
 * shows and saves a PNG of it as target/main-screen.png.
 */
package com.galtarex.fobd.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.feature.device.DeviceManager;
import com.galtarex.fobd.feature.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ObdDongle dongle = new ObdDongle("00:11:22:AA:BB:CC");
        dongle.install(app);
        File apks = Files.createTempDirectory("fobd-apks").toFile();
        Files.write(new File(apks, "fobd_" + MyConstants.APP_VERSION + ".apk").toPath(), new byte[]{0});
        UpdateServer server = new UpdateServer(apks);
        MyConstants.UPDATE_SERVER_URL = server.queryUrl();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && DeviceManager.getInstance().getBleStatus() != DeviceManager.BLE_CONNECTED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View root = main.getWindow().getDecorView();
        System.out.println("Dongle: " + (DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED
                ? "connected, model " + MyConstants.globalSet.hardWareModel + ", serial " + MyConstants.globalSet.hardWareSerial
                : "not connected"));
        System.out.println("Update server queries: " + server.queries);
        System.out.println("The screen shows:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
