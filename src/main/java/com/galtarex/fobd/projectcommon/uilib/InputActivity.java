/*
 * Collects one line of text. The screen shows the message extra, prefills the default extra, and
 * returns the text in inputStr with the position extra as the result code.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;

public class InputActivity extends FOBDBaseActivity {

    public static final int REQUEST_CODE = 10;

    @Bind(R.id.message)
    TextView message;

    @Bind(R.id.edtInput)
    EditText input;

    private int savePos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.input_activity);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        String msg = intent.getStringExtra("message");
        String def = intent.getStringExtra("default");
        // Used as the result code rather than a RESULT_ constant, so the caller tells entries
        // apart by resultCode; it defaults to 0.
        savePos = intent.getIntExtra("position", 0);
        message.setText(msg);
        input.setText(def);

        // Set up front so that leaving without confirming still returns the default. Launched with
        // position 3 and default "abc", pressing back yields result code 3 and inputStr "abc".
        Intent back = new Intent();
        back.putExtra("inputStr", def);
        setResult(savePos, back);
    }

    @OnClick(R.id.btnConfim)
    public void button1_clicked() {
        Intent intent =  new Intent();
        intent.putExtra("inputStr", input.getText().toString());
        // Replaces the earlier result with the typed text, under the same code, before the screen
        // closes.
        setResult(savePos, intent);
        finish();
    }


}
