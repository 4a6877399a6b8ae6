/*
 * Drives the settings screens and the trouble-code lookup through Robolectric, starting from the
 * main screen and clicking down to each child activity. Each test taps the real buttons, then
 * turns the started intent into a live activity with awaitStarted and launch. Results come back
 * through the "settings" shared preferences, the static MyConstants.globalSet, started intents and
 * popup results, and the asserts check those. Work that runs after a click is waited for with idle
 * or waitFor before it is checked.
 */
package com.galtarex.fobd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtarex.fobd.feature.main.MainActivity;
import com.galtarex.fobd.feature.obdii.ChartsActivity;
import com.galtarex.fobd.feature.obdii.DtcSeekActivity;
import com.galtarex.fobd.feature.restart.killSelfService;
import com.galtarex.fobd.feature.set.LanguageActivity;
import com.galtarex.fobd.feature.set.ManualActivity;
import com.galtarex.fobd.feature.set.PlaybackActivity;
import com.galtarex.fobd.feature.set.SetActivity;
import com.galtarex.fobd.feature.set.UnitsActivity;
import com.galtarex.fobd.feature.set.UpgradeActivity;
import com.galtarex.fobd.projectcommon.uilib.DataGraphChart;
import com.galtarex.fobd.projectcommon.uilib.MessageActivity;
import com.galtarex.fobd.projectcommon.uilib.PopWindowActivity;
import com.galtarex.fobd.projectcommon.uilib.TabSingleSelect;
import com.galtarex.fobd.utils.ObdUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ObjectOutputStream;
import java.util.Arrays;

public class SettingsTest extends AppTestBase {

    /**
     * Starts the app already connected, taps the settings button on the main screen and returns
     * the SetActivity built from the intent that tap started. Every test except the code look-up
     * begins here.
     */
    private SetActivity settings() {
        MainActivity main = startConnected();
        main.findViewById(R.id.cbtSet).performClick();
        return launch(SetActivity.class, awaitStarted(SetActivity.class));
    }

    /**
     * Reads a TextView's text as a String. The cast fails if the id names another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the popup that the activity opened for a result, as a tap on the button would. */
    private void answerPopup(Activity activity, int button) {
        // nextStarted gives null when no popup was started, so the assert fails here before any
        // result is sent.
        Intent popup = nextStarted(PopWindowActivity.class);
        assertNotNull(popup);
        // receiveResult hands the result to the activity's onActivityResult under the request code
        // it used. The activity sees the button number under PARAM_RESULT, just as it would after
        // a real tap.
        shadowOf(activity).receiveResult(popup, Activity.RESULT_OK, new Intent().putExtra(PopWindowActivity.PARAM_RESULT, button));
    }

    @Test
    public void codeLookUpShowsDescriptionsOrNotFoundAndTakesDebugAndReset() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnSkip).performClick();
        main.findViewById(R.id.cbtDtc).performClick();
        DtcSeekActivity seek = launch(DtcSeekActivity.class, awaitStarted(DtcSeekActivity.class));
        EditText code = seek.findViewById(R.id.edtDTC);
        // Lower case input is accepted. The text shown starts with the code in upper case, P0133,
        // then adds a second block with a maker-specific meaning.
        code.setText("p0133");
        seek.findViewById(R.id.button_seek).performClick();
        idle(500);
        assertEquals("\nP0133\nO2 sensor circuit slow response (bank 1 sensor 1)\n"
                + "\nP0133 -- Volkswagen\nFront O2 sensor signal too slow\n", text(seek, R.id.tvDtcContent));

        // A letter among the digits finds no entry. Instead of filling the text, the lookup opens
        // a popup carrying msg_dtc_not_found.
        code.setText("P01X3");
        seek.findViewById(R.id.button_seek).performClick();
        idle(500);
        Intent notFound = nextStarted(PopWindowActivity.class);
        assertEquals(app.getString(R.string.msg_dtc_not_found), notFound.getStringExtra("message"));
        PopWindowActivity popup = destroyedWithoutFinish(PopWindowActivity.class, notFound);
        // The popup has already been destroyed without finish when the close broadcast is sent.
        // The assert shows it does not start finishing in response.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("POP_WINDOW").putExtra("ctrl_msg", "CLOSE_WINDOW"));
        idle(100);
        assertFalse(popup.isFinishing());

        // The word debug is taken as a command, not as a code, and it switches the static
        // MyConstants.debug on.
        code.setText("debug");
        seek.findViewById(R.id.button_seek).performClick();
        idle(500);
        assertTrue(MyConstants.debug);

        // MPH is saved first so that the reset has a non-default value to undo.
        MyConstants.globalSet.unitSpeed = "MPH";
        MyConstants.globalSet.saveAppSet();
        // RESET puts the saved settings back to their defaults. This is checked through unitSpeed,
        // which returns to km/h, and matchBtMac, which returns to --.
        code.setText("RESET");
        seek.findViewById(R.id.button_seek).performClick();
        idle(500);
        assertEquals("km/h", app.getSharedPreferences("settings", 0).getString("unitSpeed", null));
        assertEquals("--", app.getSharedPreferences("settings", 0).getString("matchBtMac", null));
    }

    @Test
    public void manualLoadsTheHelpPageFromAssets() {
        SetActivity set = settings();
        set.findViewById(R.id.set_manual).performClick();
        ManualActivity manual = launch(ManualActivity.class, awaitStarted(ManualActivity.class));
        android.webkit.WebView web = manual.findViewById(R.id.webView);
        assertEquals("file:///android_asset/Lan/manual.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void deviceInformationAsksTheDongleAndLeavesABlankWhenItIsSilent() {
        SetActivity set = settings();
        set.findViewById(R.id.set_info).performClick();
        // The device data reaches MessageActivity as six strings in valueList. The next lines
        // check that each string becomes one row of tablayout.
        Intent info = awaitStarted(MessageActivity.class);
        assertEquals(Arrays.asList("---", "English, Deutsch", "1.0.1", "B344A1B2C3D4", "FOBDB344_H2.0", "FOBDB344_V1.0"),
                info.getStringArrayListExtra("valueList"));
        MessageActivity shown = launch(MessageActivity.class, info);
        assertEquals(6, ((LinearLayout) shown.findViewById(R.id.tablayout)).getChildCount());

        // 0x1002 is added to dongle.silent and the information screen is opened again. After the
        // long idle, index 4 of valueList, which held a version string above, comes back as a
        // single space.
        dongle.silent.add(0x1002);
        idle(500);
        set.findViewById(R.id.set_info).performClick();
        idle(6000);
        assertEquals(" ", awaitStarted(MessageActivity.class).getStringArrayListExtra("valueList").get(4));
    }

    @Test
    public void languageIsSavedOnConfirmAndTheAppRestartsInIt() {
        SetActivity set = settings();
        set.findViewById(R.id.set_language).performClick();
        Intent open = awaitStarted(LanguageActivity.class);
        // Finishing with no language picked closes the screen at once: isFinishing is true and no
        // confirm popup was started.
        LanguageActivity unchanged = launch(LanguageActivity.class, open);
        unchanged.finish();
        assertTrue(unchanged.isFinishing());
        assertNull(nextStarted(PopWindowActivity.class));

        // The same intent is launched again to get a fresh LanguageActivity for the change.
        LanguageActivity language = launch(LanguageActivity.class, open);
        LinearLayout rows = language.findViewById(R.id.tableLayout);
        assertEquals(View.GONE, language.findViewById(R.id.lan_zh).getVisibility());
        // Child 2 of tableLayout is the row the test picks. The later check that lan is de depends
        // on that position.
        TabSingleSelect german = (TabSingleSelect) rows.getChildAt(2);
        german.findViewById(R.id.ivSelect).performClick();
        // After a change, finish is held back and isFinishing stays false until the confirm popup
        // is answered. CLICK_BUTTON2 is the answer that saves.
        language.finish();
        assertFalse(language.isFinishing());
        answerPopup(language, PopWindowActivity.CLICK_BUTTON2);
        assertEquals("de", app.getSharedPreferences("settings", 0).getString("lan", null));

        // The confirm posts the restart for 500 ms later; its System.exit is trapped so that the
        // test JVM lives on. The service then restarts the app after its own delay.
        System.setSecurityManager(new SecurityManager() {
            // checkPermission is left empty so that every other check passes, including the one
            // setSecurityManager(null) makes in finally. Only checkExit refuses.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            idle(600);
            // This line is reached only if 600 ms pass with no exit, meaning the restart never
            // called System.exit in that time.
            fail("the restart did not exit");
        } catch (SecurityException exited) {
            // System.exit was reached.
        } finally {
            System.setSecurityManager(null);
        }
        // The restart started killSelfService before exiting. Robolectric does not run started
        // services by itself, so the test builds and starts it by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(killSelfService.class.getName(), service.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1. idle(600) then lets the service's delay pass
        // so that MainActivity is started again.
        Robolectric.buildService(killSelfService.class, service).create().startCommand(0, 1);
        idle(600);
        Intent restart = nextStarted(MainActivity.class);
        assertNotNull(restart);
        // loadAppSet reads the saved settings back into the static globalSet, as a fresh process
        // would, before the restarted MainActivity is built.
        MyConstants.globalSet.loadAppSet();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // main_set resolving to German text shows that the activity applies the saved lan of de.
        assertEquals("Einstellungen", main.getString(R.string.main_set));
    }

    @Test
    public void unitsShowTheSavedChoiceAndSaveOnLeaving() {
        // MPG is saved before the screen opens, so the fuel spinner must show the stored choice.
        // Temperature is not set by the test and shows °C.
        MyConstants.globalSet.unitFcc = "MPG";
        MyConstants.globalSet.saveAppSet();
        SetActivity set = settings();
        set.findViewById(R.id.set_units).performClick();
        UnitsActivity units = launch(UnitsActivity.class, awaitStarted(UnitsActivity.class));
        assertEquals("MPG", ((Spinner) units.findViewById(R.id.selFCC)).getSelectedItem());
        assertEquals("°C", ((Spinner) units.findViewById(R.id.selTemp)).getSelectedItem());
        ((Spinner) units.findViewById(R.id.selSpeed)).setSelection(1);
        units.finish();
        assertEquals("MPH", MyConstants.globalSet.unitSpeed);
        assertEquals("MPH", app.getSharedPreferences("settings", 0).getString("unitSpeed", null));
    }

    @Test
    public void dongleUpgradeRunsToTheEndOrFailsOnARejectedStep() throws Exception {
        SetActivity set = settings();
        set.findViewById(R.id.set_upgrade).performClick();
        Intent open = awaitStarted(UpgradeActivity.class);
        UpgradeActivity upgrade = launch(UpgradeActivity.class, open);
        idle(500);
        assertEquals("V1.1", ((TextView) upgrade.findViewById(R.id.trNewestVersion).findViewById(R.id.rowtext2)).getText().toString());
        assertEquals("B344 V1.0", ((TextView) upgrade.findViewById(R.id.trCurrentVersion).findViewById(R.id.rowtext2)).getText().toString());
        // With V1.1 newer than the current B344 V1.0, the upgrade button is visible.
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.btnUpgrade).getVisibility());

        upgrade.findViewById(R.id.btnUpgrade).performClick();
        // waitFor polls until dongle.otaDone is set. idle then lets the UI catch up with the final
        // progress text and the popup.
        waitFor(() -> dongle.otaDone);
        idle(500);
        assertEquals("100%", text(upgrade, R.id.tvUpgradeInfo));
        assertEquals(app.getString(R.string.msg_upgrade_success), nextStarted(PopWindowActivity.class).getStringExtra("message"));
        byte[] pkg = new byte[32];
        // The first block written, starting at otaBlocks[0][0], must match the first 32 bytes of
        // the PKG asset. Requiring read to return 32 checks that the asset filled the whole
        // buffer.
        for (int i = 0; i < pkg.length; i++) pkg[i] = dongle.flash.get(dongle.otaBlocks[0][0] + i);
        byte[] expected = new byte[32];
        assertEquals(32, app.getAssets().open("ota/B344_V1.1.PKG").read(expected));
        assertArrayEquals(expected, pkg);
        // The image's 73 bytes end in a packet of 9, padded with 3 zeros to a multiple of 4.
        byte[] bin = new byte[76];
        for (int i = 0; i < bin.length; i++) bin[i] = dongle.flash.get(dongle.otaBlocks[1][0] + i);
        expected = Arrays.copyOf(app.getAssets().open("ota/B344_V1.1.BIN").readAllBytes(), 76);
        assertArrayEquals(expected, bin);
        // flash holds exactly 32 + 76 = 108 bytes, the two blocks, so nothing else was written.
        assertEquals(32 + 76, dongle.flash.size());
        // isRegistered being false after the destroy shows that the activity leaves the default
        // EventBus in its teardown.
        assertFalse(EventBus.getDefault().isRegistered(destroyedWithoutFinish(UpgradeActivity.class, open)));

        // With 8160 in dongle.rejected, the upgrade runs again on a new activity. The wait ends
        // once 8160 appears at least twice in dongle.received, since only then does lastIndexOf
        // exceed indexOf. The failure popup follows.
        dongle.rejected.add(8160);
        UpgradeActivity again = launch(UpgradeActivity.class, open);
        idle(500);
        again.findViewById(R.id.btnUpgrade).performClick();
        waitFor(() -> dongle.received.lastIndexOf(8160) > dongle.received.indexOf(8160));
        idle(500);
        assertEquals(app.getString(R.string.msg_upgrade_fail), nextStarted(PopWindowActivity.class).getStringExtra("message"));
    }

    @Test
    public void playbackListsReplaysAndDeletesRecordings() throws Exception {
        SetActivity set = settings();
        set.findViewById(R.id.set_playback).performClick();
        PlaybackActivity empty = launch(PlaybackActivity.class, awaitStarted(PlaybackActivity.class));
        // With no recording files present, the list shows msg_no_useful_item.
        assertEquals(app.getString(R.string.msg_no_useful_item), text(empty, R.id.textHint));

        ObdUtil.DsItem rpm = ObdUtil.DsItem.createDsItem(0x0C00, 0x30000, 0);
        // The recording is written as a stream of serialized DsBean objects, two samples of one
        // item.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("2026-12-17 10:00:00.ds", 0))) {
            for (int raw : new int[]{3000, 4000}) {
                // Each raw value fills the first two of four bytes, high byte first. 3000 gives
                // 0x0B and 0xB8, and 4000 gives 0x0F and 0xA0.
                ObdUtil.DsBean bean = ObdUtil.calcDsValue(rpm.calc, new byte[]{(byte) (raw >> 8), (byte) raw, 0, 0});
                // calcDsValue takes only the item's formula, so the id is set on the bean by hand.
                bean.dsID = rpm.id;
                out.writeObject(bean);
            }
        }
        set.findViewById(R.id.set_playback).performClick();
        // A new PlaybackActivity is launched after the file exists, and its list then has one row.
        PlaybackActivity playback = launch(PlaybackActivity.class, awaitStarted(PlaybackActivity.class));
        LinearLayout list = playback.findViewById(R.id.layoutList);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.layoutItem).performClick();
        ChartsActivity charts;
        // The replay posts from a timer 500 ms after the tap, and only listeners then registered
        // get the samples: holding the bus keeps the posts waiting until the chart screen listens.
        synchronized (EventBus.getDefault()) {
            playback.findViewById(R.id.button_return).performClick();
            charts = launch(ChartsActivity.class, nextStarted(ChartsActivity.class));
        }
        // The first child of layout is the graph for the replayed item, labelled Engine speed.
        // waitFor then polls until its value reads 1000.
        DataGraphChart graph = (DataGraphChart) ((LinearLayout) charts.findViewById(R.id.layout)).getChildAt(0);
        assertEquals("Engine speed", ((TextView) graph.findViewById(R.id.dsText)).getText().toString());
        waitFor(() -> ((TextView) graph.findViewById(R.id.dsValue)).getText().toString().equals("1000"));

        idle(500);
        playback.findViewById(R.id.button_erase).performClick();
        // The erase asks for confirmation first; BUTTON2 confirms. After that both the row and the
        // file are gone, and fileList is empty.
        answerPopup(playback, PopWindowActivity.CLICK_BUTTON2);
        assertEquals(0, list.getChildCount());
        assertEquals(0, app.fileList().length);
    }
}
