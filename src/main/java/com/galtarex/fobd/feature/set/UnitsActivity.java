/*
 * Edits the three measurement-unit settings, one spinner each. onCreate loads a fresh copy of the
 * saved settings and moves each spinner to the entry whose text equals the stored unit. finish
 * writes the three selected texts back, saves them, and reloads MyConstants.globalSet so code
 * reading the global settings gets the new units.
 */
package com.galtarex.fobd.feature.set;

import android.os.Bundle;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;

public class UnitsActivity extends FOBDBaseActivity {

    @Bind(R.id.selFCC)
    Spinner mSelFCC;
    @Bind(R.id.selTemp)
    Spinner mSelTemp;
    @Bind(R.id.selSpeed)
    Spinner mSelSpeed;

    /**
     * Private copy of the settings; changes reach MyConstants.globalSet only through the save and
     * reload in finish.
     */
    private MyConstants.GlobalSet curSetting;
    //=== Methods ===============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.units_activity);
        ButterKnife.bind(this);

        curSetting = new MyConstants.GlobalSet();
        curSetting.loadAppSet();

        // step through the items until the saved unit is selected
        int i;
        // The stored text is expected to be one of the spinner's entries; if it matches the third
        // entry, positions 0, 1 and 2 are set in turn and the loop stops at 2.
        for (i=0; ; i++) {
            mSelFCC.setSelection(i, true);
            if (mSelFCC.getSelectedItem().toString().equals(curSetting.unitFcc)) {
                break;
            }
        }

        for (i=0; ; i++) {
            mSelTemp.setSelection(i, true);
            if (mSelTemp.getSelectedItem().toString().equals(curSetting.unitTemp)) {
                break;
            }
        }

        for (i=0; ; i++) {
            mSelSpeed.setSelection(i, true);
            if (mSelSpeed.getSelectedItem().toString().equals(curSetting.unitSpeed)) {
                break;
            }
        }
    }

    @Override
    public void finish() {
        // The spinner texts are stored as displayed, which is why onCreate can match them back by
        // string.
        curSetting.unitFcc = mSelFCC.getSelectedItem().toString();
        curSetting.unitTemp = mSelTemp.getSelectedItem().toString();
        curSetting.unitSpeed = mSelSpeed.getSelectedItem().toString();

        curSetting.saveAppSet();
        MyConstants.globalSet.loadAppSet();

        super.finish();
    }

}
