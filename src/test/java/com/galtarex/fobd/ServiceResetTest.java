/*
 * Walks the service reset menus and the InputActivity dialog. Top-level items open
 * ServiceResetActivity screens one level down, and leaf items either show numbered manual steps in
 * a PromptActivity or start ProgramResetActivity. ProgramResetActivity runs its steps on the
 * simulated car's routines as it opens and ends in a success or failure text. The dialog test
 * checks that InputActivity sets its result before any typing and again on confirm.
 */
package com.galtarex.fobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarex.fobd.feature.main.MainActivity;
import com.galtarex.fobd.feature.servicereset.ProgramResetActivity;
import com.galtarex.fobd.feature.servicereset.ServiceResetActivity;
import com.galtarex.fobd.projectcommon.uilib.InputActivity;
import com.galtarex.fobd.projectcommon.uilib.PromptActivity;

import org.junit.Test;

public class ServiceResetTest extends AppTestBase {

    /**
     * Finds a menu item by its exact text; every child must be a TextView. It idles 200
     * milliseconds after the tap, and a missing text fails with an AssertionError that names it.
     */
    private static void tap(Activity menu, String text) {
        LinearLayout items = menu.findViewById(R.id.menuLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(text)) {
                items.getChildAt(i).performClick();
                idle(200);
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void menuTreeManualStepsAndProgram() {
        MainActivity main = startConnected();
        main.findViewById(R.id.cbtRst).performClick();
        ServiceResetActivity top = launch(ServiceResetActivity.class, awaitStarted(ServiceResetActivity.class));
        tap(top, "Oil service");
        // A top-level item opens another ServiceResetActivity one level down, and selectPath shows
        // the path chosen so far.
        ServiceResetActivity oil = launch(ServiceResetActivity.class, awaitStarted(ServiceResetActivity.class));
        assertEquals("Oil service", ((TextView) oil.findViewById(R.id.selectPath)).getText().toString());

        tap(oil, "Sedan 2015-2020 (manual)");
        // The manual steps are numbered with a blank line between them, and a closing line says
        // what was reset.
        assertEquals("1. Switch the ignition on.\n\n2. Press and hold the trip reset button.\n\n"
                        + "3. Hold it until the service display shows ---.\n\n4. Switch the ignition off.\n\n"
                        + "The service reminder is reset.",
                awaitStarted(PromptActivity.class).getStringExtra("message"));

        tap(oil, "Wagon 2018- (program)");
        Intent program = awaitStarted(ProgramResetActivity.class);
        // The program screen runs its steps as it opens; each step is listed with OK before the
        // success text and image.
        ProgramResetActivity done = launch(ProgramResetActivity.class, program);
        idle(500);
        String result = ((TextView) done.findViewById(R.id.tvPrompt)).getText().toString();
        assertTrue(result, result.endsWith("2. Reset the oil service interval  OK\n\n" + app.getString(R.string.msg_test_success)));
        assertEquals(R.mipmap.erase_sucess, shadowOf(((android.widget.ImageView) done.findViewById(R.id.ivPrompt)).getDrawable()).getCreatedFromResId());

        // With the car's routines cleared, the same intent ends in the failure text.
        dongle.car.routines.clear();
        ProgramResetActivity refused = launch(ProgramResetActivity.class, program);
        idle(500);
        assertTrue(((TextView) refused.findViewById(R.id.tvPrompt)).getText().toString().endsWith(app.getString(R.string.msg_test_fail)));

        // A top-level item can also be a leaf that shows its steps directly.
        tap(top, "Brake pad service");
        String steps = awaitStarted(PromptActivity.class).getStringExtra("message");
        assertTrue(steps, steps.startsWith("1. Fit the new brake pads") && steps.endsWith("4. Switch the ignition off.\n\nThe brake pad warning is reset."));
    }

    @Test
    public void inputDialogReturnsTheTypedTextOrTheDefault() {
        Intent ask = new Intent(app, InputActivity.class).putExtra("message", "Name?").putExtra("default", "FOBD").putExtra("position", 5);
        InputActivity input = launch(InputActivity.class, ask);
        assertEquals("Name?", ((TextView) input.findViewById(R.id.message)).getText().toString());
        // The position extra becomes the result code, and the default is already set as the result
        // before any typing, so leaving without confirming returns "FOBD".
        assertEquals(5, shadowOf(input).getResultCode());
        assertEquals("FOBD", shadowOf(input).getResultIntent().getStringExtra("inputStr"));
        ((EditText) input.findViewById(R.id.edtInput)).setText("My car");
        // Confirming returns the typed text with the same result code and finishes the dialog.
        input.findViewById(R.id.btnConfim).performClick();
        assertTrue(input.isFinishing());
        assertEquals(5, shadowOf(input).getResultCode());
        assertEquals("My car", shadowOf(input).getResultIntent().getStringExtra("inputStr"));
    }
}
