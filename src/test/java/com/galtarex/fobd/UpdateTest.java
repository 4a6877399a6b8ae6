/*
 * Runs the app's update check against a local UpdateServer that serves the apk files placed in a
 * temporary folder. Before each test the server starts and its query URL goes into the static
 * MyConstants.UPDATE_SERVER_URL; after each test it is stopped. The tests start the main screen,
 * wait for a fresh query and check whether UpdateAppActivity was started, then drive its ignore,
 * upgrade and cancel buttons.
 */
package com.galtarex.fobd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.galtarex.fobd.feature.set.UpdateAppActivity;
import com.galtarex.fobd.standin.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class UpdateTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    /**
     * Content of the newer apk. The install check compares the downloaded file against these
     * bytes.
     */
    private final byte[] apk = "a newer FOBD apk".getBytes();

    @Before
    public void startServer() throws Exception {
        server = new UpdateServer(folder.getRoot());
        MyConstants.UPDATE_SERVER_URL = server.queryUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Intent promptAfterStart() {
        // Counting queries before the start lets the wait tell this start's query apart from
        // earlier ones. The result is null when no prompt was started.
        int before = server.queries;
        startMain();
        waitFor(() -> server.queries > before);
        idle(500);
        return nextStarted(UpdateAppActivity.class);
    }

    @Test
    public void newerVersionPromptsIgnoreSticksAndUpgradeHandsTheApkToTheInstaller() throws Exception {
        Files.write(new File(folder.getRoot(), "fobd_1.0.0.apk").toPath(), "old".getBytes());
        Files.write(new File(folder.getRoot(), "fobd_1.0.2.apk").toPath(), apk);
        Intent prompt = promptAfterStart();
        // fobd_1.0.2.apk, the higher of the two files, is offered with version code 102.
        assertEquals(102, prompt.getIntExtra("ver_code", 0));

        UpdateAppActivity update = launch(UpdateAppActivity.class, prompt);
        update.findViewById(R.id.btnIgnore).performClick();
        assertTrue(update.isFinishing());
        // Ignore stores 102 under ignore_ver_code, so the next start, with the same files, gives
        // no prompt.
        assertEquals(102, app.getSharedPreferences("settings", 0).getInt("ignore_ver_code", 0));
        assertNull(promptAfterStart());

        update = launch(UpdateAppActivity.class, prompt);
        File newest = new File(folder.getRoot(), "fobd_1.0.2.apk");
        // Deleting the file makes the first download fail, which is shown only by a toast. Writing
        // the file back lets the second tap succeed.
        assertTrue(newest.delete());
        update.findViewById(R.id.btnUpgrade).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        Files.write(newest.toPath(), apk);
        update.findViewById(R.id.btnUpgrade).performClick();
        // A one-slot array lets the lambda store the started intent, since a lambda cannot assign
        // a local variable.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file the install intent points at holds the served apk bytes, and the progress bar
        // ends at 100.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.progress)).getProgress());

        update = launch(UpdateAppActivity.class, prompt);
        update.findViewById(R.id.btnCancel).performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void noPromptForAnOlderVersionAFailedAnswerOrAServerThatIsDown() throws Exception {
        Files.write(new File(folder.getRoot(), "fobd_1.0.1.apk").toPath(), apk);
        // With only 1.0.1 served, there is no prompt. A 2.0.0 file gives no prompt either while
        // the server answers with failure.
        assertNull(promptAfterStart());
        Files.write(new File(folder.getRoot(), "fobd_2.0.0.apk").toPath(), apk);
        server.answerSuccess = false;
        assertNull(promptAfterStart());
        server.stop();
        // With the server stopped, no query count can rise, so the test waits a fixed idle before
        // checking that no prompt was started.
        startMain();
        idle(1000);
        assertNull(nextStarted(UpdateAppActivity.class));
    }
}
