/*
 * Walks the OBD screens end to end against the dongle's simulated car: entering the OBD system,
 * codes, live data with recording and charts, freeze frame, the tests, vehicle information and the
 * HUD. Each test fills dongle.car before entering and then clicks as a user does. A click only
 * records the started Intent, so the test picks it with awaitStarted and builds the screen itself
 * with launch or Robolectric. The helpers read what the screens render (texts, text, value, row)
 * or a private field, so the assertions check what a user would see.
 */
package com.galtarex.fobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarex.fobd.feature.hud.HUDActivity;
import com.galtarex.fobd.feature.hud.HUDView;
import com.galtarex.fobd.feature.main.MainActivity;
import com.galtarex.fobd.feature.obdii.ChartsActivity;
import com.galtarex.fobd.feature.obdii.DataStreamActivity;
import com.galtarex.fobd.feature.obdii.EcuInfoActivity;
import com.galtarex.fobd.feature.obdii.MonitorActivity;
import com.galtarex.fobd.feature.obdii.O2SActivity;
import com.galtarex.fobd.feature.obdii.O2TestActivity;
import com.galtarex.fobd.feature.obdii.OBDIIActivity;
import com.galtarex.fobd.feature.obdii.ReadDtcActivity;
import com.galtarex.fobd.feature.obdii.RequestActivity;
import com.galtarex.fobd.projectcommon.uilib.DataGraphChart;
import com.galtarex.fobd.projectcommon.uilib.MessageActivity;
import com.galtarex.fobd.projectcommon.uilib.PopWindowActivity;
import com.galtarex.fobd.projectcommon.uilib.PromptActivity;
import com.galtarex.fobd.projectcommon.uilib.SelectMenuActivity;
import com.galtarex.fobd.projectcommon.uilib.TableRowDS;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObdTest extends AppTestBase {

    /**
     * Kept so that results can be handed back to MainActivity with receiveResult, and so that
     * hud() can start it again.
     */
    private MainActivity main;

    /** Connects and enters the OBD system from the main OBD button, as a user does. */
    private OBDIIActivity enterObd() {
        main = startConnected();
        main.findViewById(R.id.cbtObd).performClick();
        // The click only records an Intent; launch builds OBDIIActivity from it, and the idle lets
        // the entry commands finish.
        OBDIIActivity obd = launch(OBDIIActivity.class, awaitStarted(OBDIIActivity.class));
        idle(500);
        return obd;
    }

    /**
     * Collects, depth first and in child order, the text of every TextView under the group, so
     * nested rows flatten into one list; that is why the code lists below alternate code,
     * description and status.
     */
    private static ArrayList<String> texts(ViewGroup group) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) out.add(((TextView) child).getText().toString());
            else if (child instanceof ViewGroup) out.addAll(texts((ViewGroup) child));
        }
        return out;
    }

    /**
     * Idles 500 milliseconds after the click so that the screen's reaction, including any started
     * activity, has run before the next assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    @Test
    public void enteringWithTwoEcusAsksWhichOneAndOpensTheObdMenu() {
        // Two ECU ids make the app ask which one to use; each menu line shows an id as four
        // comma-separated hex bytes, so 0x7E8 becomes 00,00,07,E8.
        dongle.car.ecuIds = Arrays.asList(0x7E8, 0x7E9);
        main = startConnected();
        main.findViewById(R.id.cbtObd).performClick();
        Intent select = awaitStarted(SelectMenuActivity.class);
        assertEquals(Arrays.asList("ID: 00,00,07,E8", "ID: 00,00,07,E9"), select.getStringArrayListExtra("menuLines"));
        SelectMenuActivity menu = launch(SelectMenuActivity.class, select);
        ((LinearLayout) menu.findViewById(R.id.menuLayout)).getChildAt(1).performClick();
        // Hands the menu's result back to MainActivity as the system would, which lets it go on
        // into OBDIIActivity.
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        OBDIIActivity obd = launch(OBDIIActivity.class, awaitStarted(OBDIIActivity.class));
        idle(500);
        // Entering changes MyConstants.obdProtocol from the 0 that AppTestBase sets to 6.
        assertEquals(6, MyConstants.obdProtocol);
        assertTrue(dongle.received.containsAll(Arrays.asList(0x8005, 0x800A, 0x8008)));
        obd.finish();
        idle(500);
        // Finishing OBDIIActivity makes 0x8006 the last command the dongle received.
        assertEquals(Integer.valueOf(0x8006), dongle.received.get(dongle.received.size() - 1));
    }

    @Test
    public void readsCodesWithTextAndStatusFiltersThemAndErases() {
        // One code goes in each list, so the table shows code, description and status for each of
        // them.
        dongle.car.storedDtcs.add(0x0133);
        dongle.car.pendingDtcs.add(0x1234);
        dongle.car.permanentDtcs.add(0x0420);
        OBDIIActivity obd = enterObd();
        click(obd, R.id.obd_read_dtc);
        ReadDtcActivity read = launch(ReadDtcActivity.class, awaitStarted(ReadDtcActivity.class));
        idle(1000);
        LinearLayout table = read.findViewById(R.id.tablayout);
        assertEquals(Arrays.asList("P0133", "O2 sensor circuit slow response (bank 1 sensor 1)", "Stored",
                "P1234", "(Volkswagen) Fuel pump driver module disabled", "Pending",
                "P0420", "Catalyst system efficiency below threshold (bank 1)", "Permanent"), texts(table));

        // The status icon opens the filter frame, and select_forever then keeps only the permanent
        // code.
        click(read, R.id.ivDtcStatus);
        assertEquals(View.VISIBLE, read.findViewById(R.id.frameSelect).getVisibility());
        click(read, R.id.select_forever);
        assertEquals(Arrays.asList("P0420", "Catalyst system efficiency below threshold (bank 1)", "Permanent"), texts(table));

        // Erasing from the read screen shows the success image and empties the car's stored codes.
        click(read, R.id.button_erase);
        Intent prompt = awaitStarted(PromptActivity.class);
        assertEquals(R.mipmap.erase_sucess, prompt.getIntExtra("imageID", 0));
        assertTrue(dongle.car.storedDtcs.isEmpty());
    }

    @Test
    public void eraseShowsSuccessOrTheCarsRefusal() {
        dongle.car.storedDtcs.add(0x0300);
        OBDIIActivity obd = enterObd();
        // The refusal is set only after entering, so the entry commands are not affected; the
        // erase then fails with its image and message, and the code stays stored.
        dongle.car.refuseClear = true;
        click(obd, R.id.obd_erase_dtc);
        Intent failed = awaitStarted(PromptActivity.class);
        assertEquals(R.mipmap.erase_failed, failed.getIntExtra("imageID", 0));
        assertEquals(app.getString(R.string.erase_failed), failed.getStringExtra("message"));
        assertFalse(dongle.car.storedDtcs.isEmpty());

        dongle.car.refuseClear = false;
        click(obd, R.id.obd_erase_dtc);
        Intent done = awaitStarted(PromptActivity.class);
        assertEquals(app.getString(R.string.erase_success), done.getStringExtra("message"));
        assertTrue(dongle.car.storedDtcs.isEmpty());
        // Launching the prompt checks that the message passed in the extra is the one shown in
        // tvPrompt.
        PromptActivity shown = launch(PromptActivity.class, done);
        assertEquals(app.getString(R.string.erase_success), ((TextView) shown.findViewById(R.id.tvPrompt)).getText().toString());
    }

    /**
     * Finds a row by its item text; every child of the table must be a TableRowDS, and a missing
     * name fails with an AssertionError that names it.
     */
    private static TableRowDS row(LinearLayout table, String name) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRowDS row = (TableRowDS) table.getChildAt(i);
            if (row.mDsItem.text.equals(name)) return row;
        }
        throw new AssertionError(name);
    }

    /**
     * rowtext2 holds a row's value, and rowtext3 holds its unit.
     */
    private static String value(TableRowDS row) {
        return ((TextView) row.findViewById(R.id.rowtext2)).getText().toString();
    }

    @Test
    public void liveDataListsRefreshesSelectedRowsRecordsAndCharts() {
        OBDIIActivity obd = enterObd();
        click(obd, R.id.obd_read_ds);
        DataStreamActivity ds = launch(DataStreamActivity.class, awaitStarted(DataStreamActivity.class));
        idle(1000);
        LinearLayout table = ds.findViewById(R.id.tablayout);
        assertEquals(8, table.getChildCount());
        TableRowDS rpm = row(table, "Engine speed");
        assertEquals("rpm", ((TextView) rpm.findViewById(R.id.rowtext3)).getText().toString());

        // Only selected rows are polled; selecting engine speed starts its updates, which first
        // show the car's 750.
        rpm.findViewById(R.id.ivSelect).performClick();
        idle(1000);
        assertEquals("750", value(rpm));
        // The dongle rejects the polling command for 500 milliseconds; the updates after that show
        // that polling survives error acks.
        dongle.rejected.add(0x8007);
        idle(500);
        dongle.rejected.clear();
        // 0x2EE0 is 12000, and 12000 / 4 = 3000 rpm.
        dongle.car.liveData.put(0x0C, new byte[]{0x2E, (byte) 0xE0});
        idle(1000);
        assertEquals("3000", value(rpm));
        // Vehicle speed was never selected, so its value stays empty.
        assertEquals("", value(row(table, "Vehicle speed")));

        // button_top moves the selected rows to the top, so engine speed becomes child 0.
        click(ds, R.id.button_top);
        assertEquals(rpm, table.getChildAt(0));

        // The two save taps bracket one recording, in which engine speed reads 0x1F40 = 8000 / 4 =
        // 2000, and they leave exactly one non-empty .ds file.
        click(ds, R.id.button_save);
        dongle.car.liveData.put(0x0C, new byte[]{0x1F, 0x40});
        idle(1000);
        click(ds, R.id.button_save);
        String[] files = app.fileList();
        assertEquals(1, files.length);
        assertTrue(files[0].endsWith(".ds"));
        assertTrue(new java.io.File(app.getFilesDir(), files[0]).length() > 0);

        // The chart screen shows the selected row: its current value is 2000, and its last plotted
        // point is 2000.
        click(ds, R.id.button_graph);
        Intent charts = awaitStarted(ChartsActivity.class);
        ChartsActivity chart = launch(ChartsActivity.class, charts);
        idle(1000);
        DataGraphChart graph = (DataGraphChart) ((LinearLayout) chart.findViewById(R.id.layout)).getChildAt(0);
        assertEquals("2000", ((TextView) graph.findViewById(R.id.dsValue)).getText().toString());
        List<Entry> points = ((LineChart) graph.findViewById(R.id.chart)).getData().getDataSets().get(0).getEntries();
        assertEquals(2000f, points.get(points.size() - 1).getY(), 0f);
        // A ChartsActivity destroyed without finish, as on rotation, must not stay registered on
        // the EventBus.
        assertFalse(EventBus.getDefault().isRegistered(destroyedWithoutFinish(ChartsActivity.class, charts)));
    }

    @Test
    public void freezeFrameShowsNamesAndValues() {
        dongle.car.storedDtcs.add(0x0133);
        dongle.car.freezeFrame.put(0x0F, new byte[]{0x23});    // intake -5 °C
        dongle.car.freezeFrame.put(0x11, new byte[]{0x33});    // throttle 20 %
        OBDIIActivity obd = enterObd();
        click(obd, R.id.obd_read_ff);
        Intent message = awaitStarted(MessageActivity.class);
        // Names and values come in order: the frame's trouble code, then each item; coolant and
        // engine speed come from the car's defaults.
        assertEquals(Arrays.asList("Trouble code of the freeze frame", "Coolant temperature", "Engine speed",
                        "Intake air temperature", "Absolute throttle position"), message.getStringArrayListExtra("nameList"));
        // Each value is followed by a space and its unit; the code has no unit, so it reads "P0133
        // ".
        assertEquals(Arrays.asList("P0133 ", "85 °C", "1000 rpm", "-5 °C", "20 %"), message.getStringArrayListExtra("valueList"));
        MessageActivity shown = launch(MessageActivity.class, message);
        // One table row is made for each name and value pair.
        assertEquals(5, ((LinearLayout) shown.findViewById(R.id.tablayout)).getChildCount());
    }

    /** Clicks the menu button with the text and returns the started PromptActivity's message. */
    private String runMenuItem(Activity screen, String text, Class<? extends Activity> next) {
        // Every child of menuLayout must be a TextView; a missing text fails with the texts that
        // are present.
        LinearLayout menu = screen.findViewById(R.id.menuLayout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = (TextView) menu.getChildAt(i);
            if (item.getText().toString().equals(text)) {
                item.performClick();
                idle(500);
                // Returns the message extra of the next started activity of class next.
                return awaitStarted(next).getStringExtra("message");
            }
        }
        throw new AssertionError(text + " not in " + texts(menu));
    }

    @Test
    public void onBoardTestRunsASupportedTest() {
        OBDIIActivity obd = enterObd();
        click(obd, R.id.obd_im_test);
        RequestActivity tests = launch(RequestActivity.class, awaitStarted(RequestActivity.class));
        idle(500);
        // Only the tests the car supports are listed, and running one ends in the success text.
        assertEquals(Arrays.asList("Evaporative system leak test", "Test ID 02"), texts(tests.findViewById(R.id.menuLayout)));
        assertEquals(app.getString(R.string.msg_test_success), runMenuItem(tests, "Test ID 02", PromptActivity.class));
    }

    @Test
    public void o2SensorTestShowsLocationsTestsAndValues() {
        OBDIIActivity obd = enterObd();
        click(obd, R.id.obd_o2_test);
        O2SActivity locations = launch(O2SActivity.class, awaitStarted(O2SActivity.class));
        idle(500);
        // The car offers two sensor locations; tapping child 1 starts O2TestActivity with O2SLoc
        // 2.
        assertEquals(Arrays.asList("Bank 1 Sensor 1", "Bank 1 Sensor 2"), texts(locations.findViewById(R.id.menuLayout)));
        ((LinearLayout) locations.findViewById(R.id.menuLayout)).getChildAt(1).performClick();
        Intent sensor = awaitStarted(O2TestActivity.class);
        assertEquals(2, sensor.getIntExtra("O2SLoc", 0));
        O2TestActivity test = launch(O2TestActivity.class, sensor);
        idle(500);
        assertEquals(Arrays.asList("Rich to lean sensor threshold voltage", "Rich to lean sensor switch time"),
                texts(test.findViewById(R.id.menuLayout)));
        // The prompt shows the test name, then the measured value with its unit.
        assertEquals("Rich to lean sensor threshold voltage\nSensor voltage : 0.450 V",
                runMenuItem(test, "Rich to lean sensor threshold voltage", PromptActivity.class));
        // The switch time test adds a line with its minimum and maximum.
        assertEquals("Rich to lean sensor switch time\nSwitch time : 100 ms\nMin 80  Max 120",
                runMenuItem(test, "Rich to lean sensor switch time", PromptActivity.class));
    }

    @Test
    public void vehicleInformationOffersTheSupportedTypesAndShowsTheVin() {
        OBDIIActivity obd = enterObd();
        click(obd, R.id.obd_read_id);
        EcuInfoActivity info = launch(EcuInfoActivity.class, awaitStarted(EcuInfoActivity.class));
        idle(500);
        // Only the two supported info types are offered, and each prompt contains the car's value.
        assertEquals(Arrays.asList("Vehicle identification number (VIN)", "Calibration ID"), texts(info.findViewById(R.id.menuLayout)));
        assertTrue(runMenuItem(info, "Vehicle identification number (VIN)", PromptActivity.class).contains("1GALTAREX0B344001"));
        assertTrue(runMenuItem(info, "Calibration ID", PromptActivity.class).contains("CAL-ENGINE-00001"));
    }

    @Test
    public void monitorResultsOnlyForCanProtocols() {
        OBDIIActivity obd = enterObd();
        click(obd, R.id.obd_monitor);
        MonitorActivity monitor = launch(MonitorActivity.class, awaitStarted(MonitorActivity.class));
        idle(500);
        String result = runMenuItem(monitor, "O2 sensor monitor bank 1 sensor 1", PromptActivity.class);
        // The monitor result lists the test name, then the test value, minimum and maximum in mV.
        assertTrue(result, result.contains("Rich to lean sensor threshold voltage\n\nTest value  451 mV\nMinimum  366 mV\nMaximum  549 mV"));

        // Changing the protocol after entering makes the monitor button show msg_not_support in a
        // popup instead of opening MonitorActivity.
        MyConstants.obdProtocol = 3;
        click(obd, R.id.obd_monitor);
        Intent popup = nextStarted(PopWindowActivity.class);
        assertNotNull(popup);
        assertEquals(app.getString(R.string.msg_not_support), popup.getStringExtra(PopWindowActivity.PARAM_MESSAGE));
        // nextStarted skips intents of other classes, so null here means that no MonitorActivity
        // was started.
        assertEquals(null, nextStarted(MonitorActivity.class));
    }

    /**
     * Kept so that the next hud() call finishes the previous HUD screen before it opens another.
     */
    private HUDActivity hud;

    /**
     * Each call starts a fresh MainActivity and opens the HUD from its button, so settings changed
     * between calls apply to the new screen.
     */
    private HUDView hud() {
        if (hud != null) hud.finish();
        main = startConnected();
        main.findViewById(R.id.cbtHud).performClick();
        // Not made visible: a laid-out HUD animates its arc on every sample, and Robolectric's
        // frames then never let the looper idle.
        hud = Robolectric.buildActivity(HUDActivity.class, awaitStarted(HUDActivity.class)).create().start().resume().get();
        // Three seconds let several samples arrive before the view is read.
        idle(3000);
        return hud.findViewById(R.id.hudView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads a field declared on the target's own class only; a field inherited from a superclass
     * is not found.
     */
    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void hudShowsSpeedRpmFuelTemperatureFaultAndTimeInBothUnitSets() throws Exception {
        dongle.car.storedDtcs.add(0x0300);
        // Speed reads 100 in metric units and 62 in MPH; 0x04B0 = 1200, which is the 12.00 g/s of
        // MAF.
        dongle.car.liveData.put(0x0D, new byte[]{100});
        dongle.car.liveData.put(0x10, new byte[]{0x04, (byte) 0xB0});    // MAF 12.00 g/s
        HUDView metric = hud();
        assertEquals(100, field(metric, "vehicleSpeed"));
        // Coolant reads 90 °C, and in Fahrenheit 90 × 9 / 5 + 32 = 194.
        assertEquals("90°C", text(metric, R.id.tvTemperature));
        assertEquals("4.0L/100km", text(metric, R.id.tvFuelConsume));
        // The trip time starts at "0 : 00".
        assertEquals("0 : 00", text(metric, R.id.tvTime));
        // A stored code shows the abnormal engine icon; once the codes are cleared, the normal one
        // returns.
        assertEquals(R.mipmap.hud_engine_abnormal,
                shadowOf(((ImageView) metric.findViewById(R.id.ivEngine)).getDrawable()).getCreatedFromResId());

        MyConstants.globalSet.unitSpeed = "MPH";
        MyConstants.globalSet.unitFcc = "MPG";
        MyConstants.globalSet.unitTemp = "°F";
        dongle.car.storedDtcs.clear();
        HUDView imperial = hud();
        assertEquals(62, field(imperial, "vehicleSpeed"));
        assertEquals("194°F", text(imperial, R.id.tvTemperature));
        assertEquals("71.1MPG", text(imperial, R.id.tvFuelConsume));
        assertEquals(R.mipmap.hud_engine_normal,
                shadowOf(((ImageView) imperial.findViewById(R.id.ivEngine)).getDrawable()).getCreatedFromResId());
        // The projection button mirrors the HUD view vertically, which sets scaleY to -1.
        hud.findViewById(R.id.tvProjection).performClick();
        assertEquals(-1f, imperial.getScaleY(), 0f);
        // A HUDActivity destroyed without finish must leave the EventBus as well.
        assertFalse(EventBus.getDefault().isRegistered(destroyedWithoutFinish(HUDActivity.class, hud.getIntent())));
    }
}
