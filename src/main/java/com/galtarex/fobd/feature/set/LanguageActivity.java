/*
 * Lets the user pick the app language from a column of TabSingleSelect rows, each row's tag
 * holding a language code. onCreate loads a private copy of the settings, wires each such row to
 * one shared click callback and marks the row whose tag equals the stored language. Clicks only
 * change the copy's lan field, and nothing is saved while the screen is open. When the choice
 * differs from the starting one, finish asks the user either to return without saving or to save
 * and restart the whole app.
 */
package com.galtarex.fobd.feature.set;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ActivityUtils;
import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.restart.RestartAPPTool;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.TabSingleSelect;

import java.util.ArrayList;

public class LanguageActivity extends FOBDBaseActivity {

    /**
     * Language code of the row that matched the stored setting at start; finish compares the
     * current choice against it to decide whether anything changed.
     */
    private String lastLan;
    /**
     * Working copy of the settings loaded in onCreate; it is written to storage only from the
     * confirm branch of finish.
     */
    private MyConstants.GlobalSet setting;
    private ArrayList<TabSingleSelect> selectList;
    /**
     * Shared by all rows: it selects exactly the clicked row, clears every other one, and copies
     * the clicked row's tag into setting.lan, so each tag must be a String.
     */
    private TabSingleSelect.selectClick clickCB = new TabSingleSelect.selectClick() {
        @Override
        public void selectClicked(TabSingleSelect tabSingleSelect) {
            for (TabSingleSelect curItem: selectList) {
                if (tabSingleSelect == curItem) {
                    curItem.setSelect(true);
                } else {
                    curItem.setSelect(false);
                }
            }
            setting.lan = (String)(tabSingleSelect.getTag());
        }
    };
    /**
     * Set just before the restart is scheduled, so the later finish call from the delayed task
     * closes directly instead of showing the dialog again.
     */
    private boolean exitFlag = false;

    //=== Methods ===============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_activity);
        ButterKnife.bind(this);

        setting = new MyConstants.GlobalSet();
        setting.loadAppSet();
        LinearLayout mLayout = (LinearLayout)findViewById(R.id.tableLayout);
        int childCount = mLayout.getChildCount(), i;
        selectList = new ArrayList<>();
        for (i = 0; i<childCount; i++) {
            View curView = mLayout.getChildAt(i);
            // Children that are not TabSingleSelect get no callback and are not added to
            // selectList.
            if (!(curView instanceof TabSingleSelect)) continue;

            TabSingleSelect curSelect = (TabSingleSelect)curView;
            // set select callback
            curSelect.setClickCallBack(clickCB);

            // if match the local setting, initiate it and select it
            if (curSelect.getTag().equals(setting.lan)) {
                lastLan = setting.lan;
                curSelect.setSelect(true);
            } else {
                curSelect.setSelect(false);
            }
            selectList.add(curSelect);
        }

        // The lan_zh row is made visible only when MyConstants.debug is set; otherwise it keeps
        // the visibility the layout gives it.
        if (MyConstants.debug) {
            TabSingleSelect tab_zh = (TabSingleSelect)findViewById(R.id.lan_zh);
            tab_zh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        if (exitFlag) {
            super.finish();
            return;
        }

        // With no change the activity closes at once and the settings are not written.
        if (lastLan.equals(setting.lan)) {
            super.finish();
        } else {
            popWindow(
                    getString(R.string.hint_restart_app),
                    getString(R.string.button_return),
                    getString(R.string.button_confirm),
                    new PopWindowClick() {
                        @Override
                        public void buttonClicked(int btnID) {
                            switch (btnID) {
                                // Button 1 closes this screen without saving, so the new choice is
                                // dropped.
                                case 1:
                                    LanguageActivity.super.finish();
                                    break;
                                case 2:
                                    // save setting
                                    exitFlag = true;
                                    setting.saveAppSet();
                                    // restart app
                                    Handler handler = new Handler();
                                    // After 500 ms on this thread's looper, RestartAPPTool is
                                    // called with 500 as well, then every activity is finished and
                                    // the process exits.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RestartAPPTool.restartAPP(getApplicationContext(), 500);
                                            ActivityUtils.finishAllActivities();
                                            System.exit(0);
                                            finish();
                                        }
                                    }, 500);

                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

}
