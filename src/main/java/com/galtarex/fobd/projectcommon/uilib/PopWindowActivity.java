/*
 * Shows a message window with zero, one or two buttons and reports which button closed it.
 * popWindow puts the message and labels in an intent, choosing the dialog type from which labels
 * are non-empty. onCreate reads those extras, hides lines and buttons by type and presets a
 * CLICK_NONE result. It also registers a local receiver that finishes the window on a CLOSE_WINDOW
 * control message. The button handlers overwrite the result with the tapped button before
 * finishing.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;

public class PopWindowActivity extends FOBDBaseActivity {

    @Bind(R.id.message) TextView message;
    @Bind(R.id.hLine) View hLine;
    @Bind(R.id.vLine) View vLine;
    @Bind(R.id.button1) TextView button1;
    @Bind(R.id.button2) TextView button2;
    @Bind(R.id.buttonLayout) LinearLayout buttonLayout;

    /**
     * Default request code used by the four-argument popWindow; callers match it in
     * onActivityResult.
     */
    public static final int ACTIVITY_SN = 100;

    public static final String PARAM_TYPE = "dialog_type";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_BUTTON1 = "button1";
    public static final String PARAM_BUTTON2 = "button2";
    public static final String PARAM_RESULT = "result";

    /**
     * Values for the PARAM_RESULT extra; CLICK_NONE means the window closed without a button tap.
     */
    public static final int CLICK_NONE = 0;
    public static final int CLICK_BUTTON1 = 1;
    public static final int CLICK_BUTTON2 = 2;

    /**
     * Values for PARAM_TYPE, chosen by popWindow from which button labels are non-empty.
     */
    public static final int DIALOG_MESSAGE = 1;
    public static final int DIALOG_ONE_BUTTON = 2;
    public static final int DIALOG_TWO_BUTTON = 3;

    /**
     * Registered in onCreate and unregistered in finish and onDestroy.
     */
    private BroadcastReceiver receiver;

    public static void popWindow(Context context, String message,
                                 String button1, String button2){
        popWindow(context, message, button1, button2, ACTIVITY_SN);
    }

    /**
     * Example of the type choice: button1 "OK" with button2 null gives DIALOG_ONE_BUTTON, and both
     * set gives DIALOG_TWO_BUTTON. An empty button1 gives DIALOG_MESSAGE, and button2 is then not
     * passed even if it is set.
     */
    public static void popWindow(Context context, String message,
                                 String button1, String button2, int activity_sn){
        // 先关闭已弹出的窗口
        PopWindowActivity.closePopWindow();

        Intent intent = new Intent(context, PopWindowActivity.class);

        intent.putExtra(PARAM_MESSAGE, message);
        if(TextUtils.isEmpty(button1)) {
            intent.putExtra(PARAM_TYPE, DIALOG_MESSAGE);
        } else {
            intent.putExtra(PARAM_BUTTON1, button1);
            if(TextUtils.isEmpty(button2)) {
                intent.putExtra(PARAM_TYPE, DIALOG_ONE_BUTTON);
            } else {
                intent.putExtra(PARAM_BUTTON2, button2);
                intent.putExtra(PARAM_TYPE, DIALOG_TWO_BUTTON);
            }
        }


        // An Activity context starts the window for a result under activity_sn. An Application
        // context needs FLAG_ACTIVITY_NEW_TASK and gets no result back. Any other Context type
        // starts nothing.
        if(context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, activity_sn);
        } else if(context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_window_activity);
        ButterKnife.bind(this);

        //Get message from intent.
        Intent intent = getIntent();
        String title = intent.getStringExtra(PARAM_MESSAGE);
        String btn1Text = intent.getStringExtra(PARAM_BUTTON1);
        String btn2Text = intent.getStringExtra(PARAM_BUTTON2);
        message.setText(title);
        button1.setText(btn1Text);
        button2.setText(btn2Text);

        // A missing type is read as DIALOG_MESSAGE. DIALOG_TWO_BUTTON falls to default and keeps
        // every line and button shown.
        int dialogType = intent.getIntExtra(PARAM_TYPE, DIALOG_MESSAGE);
        switch (dialogType) {
            case DIALOG_MESSAGE:
                hLine.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                break;
            case DIALOG_ONE_BUTTON:
                vLine.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Presetting CLICK_NONE means that closing by the back key or by broadcast still returns
        // RESULT_OK with a defined PARAM_RESULT.
        Intent result = new Intent();
        result.putExtra(PARAM_RESULT, CLICK_NONE);
        setResult(RESULT_OK, result);

        //向本窗口注册消息广播，并在收到"CLOSE_WINDOW"时关闭窗口。
        IntentFilter intentFilter = new IntentFilter();
        // Senders broadcast the POP_WINDOW action locally, with the ctrl_msg extra naming the
        // command.
        intentFilter.addAction("POP_WINDOW");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //intent为关闭本窗口的消息。

                String tag_msg = intent.getStringExtra("ctrl_msg");
                // Only the exact text CLOSE_WINDOW closes the window; any other ctrl_msg value
                // leaves it open.
                if(tag_msg.equals("CLOSE_WINDOW"))
                    finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,intentFilter);
    }

    @Override
    public void finish() {
        // Unregistering here stops later POP_WINDOW broadcasts from reaching a closing window. The
        // zero transitions remove the exit animation.
        super.finish();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        overridePendingTransition(0,0);
    }

    /**
     * Also unregisters when the window is destroyed without finish, such as on a rotation.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @OnClick(R.id.button1)
    public void button1_clicked() {
        // Overwrites the preset CLICK_NONE result before closing.
        Intent result = new Intent();
        result.putExtra(PARAM_RESULT, CLICK_BUTTON1);
        setResult(RESULT_OK, result);
        finish();
    }

    @OnClick(R.id.button2)
    public void button2_clicked() {
        // Same as button1_clicked, but reports CLICK_BUTTON2.
        Intent result = new Intent();
        result.putExtra(PARAM_RESULT, CLICK_BUTTON2);
        setResult(RESULT_OK, result);
        finish();

    }
}
