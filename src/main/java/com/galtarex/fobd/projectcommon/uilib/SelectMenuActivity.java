/*
 * Lets the user pick one entry from a list of strings passed in the intent, and returns the chosen
 * text and index. onCreate fills the path line, the title and the title bar color. It then builds
 * one full-width TextView row per string, tagging each row with its position and giving all rows a
 * single click listener. That listener returns menuText and menuIndex with RESULT_OK and finishes.
 * Leaving by back returns the default canceled result.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;

import java.util.ArrayList;

/**
 * 从清单中选择子项
 * 界面格式
 *             --------------------
 *             信息标题行 '如'选择'
 *             --------------------
 *             选择路径行 '如'品牌--》系列'
 *             --------------------
 *             选择列表1
 *             选择列表2
 *             .
 *             .
 *             选择列表N
 *             --------------------
 * 返回参数：
 *             menuText : 选中的菜单文字
 *             menuIndex : 选中的菜单序号
 *             resultCode : RESULT_OK
 * 使用注意：
 *      1、需要在AndroidManifest.xml中申明此Activity
 */

public class SelectMenuActivity extends FOBDBaseActivity {

    /**
     * Stays non-null, since a missing selectPath extra is replaced by an empty string.
     */
    private String menuPath = "";
    /**
     * The rows built in onCreate, in list order; the click listener only accepts views held here.
     */
    private ArrayList<TextView> menuItems;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent();
            if(!(v instanceof TextView)){
                return;
            }
            TextView curItem = (TextView)v;
            // Rejects any view that onCreate did not create for this list.
            if(!menuItems.contains(curItem)) 
                return;

            // The tag holds the row's position as an Integer, unboxed here; it equals the row's
            // index in menuLines.
            int selectItem = (int)curItem.getTag();

            // menuText carries the row text as shown, and menuIndex carries its position.
            in.putExtra("menuText", ((TextView) v).getText());
            in.putExtra("menuIndex", selectItem);
            setResult(RESULT_OK, in);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_reset_activity);

        Intent intent = getIntent();

        menuPath = intent.getStringExtra("selectPath");
        if(menuPath == null)
            menuPath = "";
        TextView textPath = (TextView) findViewById(R.id.selectPath);
        textPath.setText(menuPath);

        //设置Title行文字
        String titleText = intent.getStringExtra("titleText");
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(titleText);

        //设置标题颜色
        int titleColor = intent.getIntExtra("titleColor",0xffb1b1b1);
        TitleBar titleBar = (TitleBar) findViewById(R.id.selectTitle);
        titleBar.setColor(titleColor);

        // The caller must supply menuLines; each string becomes one row, in order.
        ArrayList<String> menuLines = intent.getStringArrayListExtra("menuLines");

        menuItems = new ArrayList<>();
        LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menuLayout);
        // One LayoutParams object is shared by every row: 50 dp tall, with 15 dp side margins and
        // half that above and below. For example, with dp2px(15) = 45, the vertical margins are 22
        // px after integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50));
        int margin = SizeUtils.dp2px(15);
        params.setMargins(margin, margin / 2, margin, margin / 2);
        // Index of the row to highlight. The default -1 matches no row, so every row gets the
        // plain color; with curItem 2, the third row gets the highlight color.
        int curItem = intent.getIntExtra("curItem", -1);

        int i = 0;
        for(String item: menuLines) {
            TextView menuItem = new TextView(this);
            menuItem.setText(item);
            if(i == curItem)
                menuItem.setBackgroundColor(0xff2c81ea);
            else
                menuItem.setBackgroundColor(0xff808080);

            //设置文字大小及样式
            menuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            menuItem.setGravity(Gravity.CENTER);
            menuItem.setHeight(SizeUtils.dp2px(50));
            menuItem.setLayoutParams(params);
            menuItem.setTextColor(Color.WHITE);

            menuItem.setOnClickListener(onClickListener);
            // Position i is stored as the tag and read back by the click listener as menuIndex.
            menuItem.setTag(i);
            menuItems.add(menuItem);
            menuLayout.addView(menuItem);
            i++;
        }
    }

    @Override
    public void finish() {
        // The zero transitions remove the closing animation, both after a selection and on the
        // back key.
        super.finish();
        overridePendingTransition(0,0);
    }
}
