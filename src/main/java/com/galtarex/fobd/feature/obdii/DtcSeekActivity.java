/*
 * Looks up a DTC typed by the user and lists its descriptions, with a few keywords acting as
 * commands instead. onViewClicked upper-cases the input, handles the keywords and checks the
 * code's shape. It then packs the letter and hex digits into an int and prints every text that
 * ObdUtil.DtcItem gives for it.
 */
package com.galtarex.fobd.feature.obdii;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.utils.ObdUtil;

import java.util.Stack;

public class DtcSeekActivity extends FOBDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dtc_seek_activity);
        ButterKnife.bind(this);

    }

    @OnClick(R.id.button_seek)
    public void onViewClicked(View view) {
        String strCode = ((EditText) findViewById(R.id.edtDTC)).getText().toString().toUpperCase();
        // Upper-casing lets "debug" match too; these codes set MyConstants.debug and return before
        // any lookup.
        if ((strCode.equals("888888")) || strCode.equals("DEBUG")) {
            MyConstants.debug = true;
            popWindow("Debug mode opened.", "OK", "");
            return;
        } else if (strCode.equals("RESET")) {
            MyConstants.globalSet.loadDefaultSet();
            MyConstants.globalSet.saveAppSet();
            // Settings are saved only after loadDefaultSet, and the process exits only when the
            // popup's button is pressed.
            popWindow("Parameters resetted.", "OK", "", new PopWindowClick() {
                @Override
                public void buttonClicked(int i) {
                    ActivityUtils.finishAllActivities();
                    System.exit(0);
                }
            });
            return;
        }

        // Only the length and the last four characters are checked, so any first letter passes;
        // letters other than P, C, B or U keep category 0, the same as P.
        if (!((strCode.length() == 5) && ByteUtil.isHexadecimal(strCode.substring(1)))) {
            popWindow(getString(R.string.msg_dtc_not_found), getString(R.string.button_confirm), "");
            return;
        }

        int dtcCategory = 0;
        String dtcCatStr = strCode.substring(0, 1);
        String dtcValueStr = strCode.substring(1);
        switch (dtcCatStr) {
            case "P":
                dtcCategory = 0;
                break;
            case "C":
                dtcCategory = 1;
                break;
            case "B":
                dtcCategory = 2;
                break;
            case "U":
                dtcCategory = 3;
                break;
            default:
                break;
        }
        // The category goes at bit 14: "C0123" gives 1 << 14 = 0x4000, OR 0x0123 = 0x4123.
        int dtcInt = dtcCategory << 14;
        dtcInt |= ByteUtil.hexStringToInt(dtcValueStr);

        ObdUtil.DtcItem dtcItem = new ObdUtil.DtcItem(dtcInt, 0);
        TextView tvDtcContent = (TextView) findViewById(R.id.tvDtcContent);
        String strResult = "";
        // Each DtcBean adds its code, then " -- " and the brand if the brand is non-empty, then
        // its content line.
        for (ObdUtil.DtcBean c : dtcItem.getAllDtcText()) {
            strResult += "\n" + c.strCode;
            if (!c.strBrand.equals(""))
                strResult += " -- " + c.strBrand;
            strResult += "\n" + c.strContent + "\n";
        }
        tvDtcContent.setText(strResult);
    }

    /**
     * Standalone demo of java.util.Stack: get(0) to get(2) print 0000, 1111, 2222 from the bottom,
     * while pop prints them top first, 2222 down to 0000.
     */
    public static void main(String at[]) {

        Stack<String> myStack = new Stack<String>();
        myStack.push("0000");
        myStack.push("1111");
        myStack.push("2222");
        System.out.println("get 0 : " + myStack.get(0));
        System.out.println("get 1 : " + myStack.get(1));
        System.out.println("get 2 : " + myStack.get(2));

        System.out.println("------ Data pop -------");
        System.out.println(myStack.pop());
        System.out.println(myStack.pop());
        System.out.println(myStack.pop());
    }
}
