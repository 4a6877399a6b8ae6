/*
 * Shows a one-screen prompt with a title bar, an image and a text, all taken from intent extras
 * read once in onCreate. The content's alignment and top padding follow the centerStyle flag. The
 * title bar color comes from a color resource id.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SizeUtils;
import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;

/**
 * 提示窗口
 * 界面结构：标题栏
 *         图像一个
 *         提示文字
 *
 * Intent参数：imageID、message、title、centerStyle、titleColor
 */
public class PromptActivity extends FOBDBaseActivity {

    @Bind(R.id.ivPrompt) public ImageView iv;
    @Bind(R.id.tvPrompt) public TextView tv;
    @Bind(R.id.tvTitle) public TextView title;

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prompt_activity);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        //获取图像ID
        int imageID = intent.getIntExtra("imageID", R.mipmap.erase_sucess);
        iv.setImageResource(imageID);

        //获取文字信息
        String message = intent.getStringExtra("message");
        // A missing message extra yields null, which the TextView shows as empty text.
        tv.setText(message);

        //获取标题信息
        String titleMessage = intent.getStringExtra("title");
        title.setText(titleMessage);

        //获取对齐方式
        boolean centerStyle = intent.getBooleanExtra("centerStyle",true);
        // centerStyle defaults to true. True centers the text horizontally and gives layoutContent
        // 20 dp of top padding; false left-aligns it with no padding.
        tv.setGravity(centerStyle ?  Gravity.CENTER_HORIZONTAL : Gravity.LEFT);

        //设置布局边界
        LinearLayout layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        if (centerStyle) {
            layoutContent.setPadding(0, SizeUtils.dp2px(20), 0, 0);
        } else {
            layoutContent.setPadding(0, 0, 0, 0);
        }

        //获取标题颜色
        int titleColor = intent.getIntExtra("titleColor",R.color.cl_obd);
        TitleBar titleView = (TitleBar) findViewById(R.id.titleBar);
        titleView.setColor(ContextCompat.getColor(this.getApplicationContext(), titleColor));
    }
}
