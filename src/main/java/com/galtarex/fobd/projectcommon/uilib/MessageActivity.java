/*
 * Shows a read-only table of name and value pairs passed in the launching intent. The title bar's
 * text and background color also come from extras. One row view is added per name, paired by index
 * with the value list.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends FOBDBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_activity);

        ButterKnife.bind(this);

        Intent intent = getIntent();

        // Without the extra, this fixed ARGB default is used.
        int titleColor = intent.getIntExtra("titleColor", 0xffb1b1b1);
        LinearLayout titleBar = (LinearLayout) findViewById(R.id.layoutTitleBar);
        titleBar.setBackgroundColor(titleColor);

        String title = intent.getStringExtra("titleText");
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(title);

        List<String> data = new ArrayList<String>();
        List<String> nameList = new ArrayList<String>();
        List<String> valueList = new ArrayList<String>();

        // Both lists must be present, and valueList must hold at least as many items as nameList,
        // since the loop indexes valueList by the nameList position.
        nameList = intent.getStringArrayListExtra("nameList");
        valueList = intent.getStringArrayListExtra("valueList");

        // Holds row indices as decimal strings; for example, "2" selects TableRow4C for the third
        // row. When the extra is absent, every row is a TableRow2C.
        ArrayList<String> largeItems = intent.getStringArrayListExtra("largeItems");

        TableRow2C row2;
        LinearLayout tablayout = (LinearLayout) findViewById(R.id.tablayout);
        for (int i = 0; i < nameList.size(); i++) {
            // Rows listed in largeItems use the wider layout
            if (largeItems != null && largeItems.contains(String.valueOf(i))) {
                // TableRow4C is assigned to a TableRow2C variable, so it is a subclass and takes
                // the same setRowText call.
                row2 = new TableRow4C(this);
            } else {
                row2 = new TableRow2C(this);
            }

            row2.setRowText(nameList.get(i), valueList.get(i));
            tablayout.addView(row2);
        }
    }
}
