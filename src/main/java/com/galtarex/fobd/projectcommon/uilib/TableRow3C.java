/*
 * Shows three strings side by side in a row inflated from uilib_tab_3c. Every constructor runs
 * init, which inflates the layout, adds it as the only child and binds the three TextViews.
 * setRowText can be used once construction returns.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galtarex.fobd.R;

/**
 * 3栏文本显示自定义控件
 */

public class TableRow3C extends FrameLayout {

    @Bind(R.id.rowtext1)
    TextView rowtext1;
    @Bind(R.id.rowtext2)
    TextView rowtext2;
    @Bind(R.id.rowtext3)
    TextView rowtext3;

    public TableRow3C(@NonNull Context context) {
        super(context);
        init(null);
    }

    public TableRow3C(@NonNull Context context,
                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TableRow3C(@NonNull Context context,
                      @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Inflating with a null root drops the layout root's own XML layout params, so addView
        // applies FrameLayout's default params. The attrs argument is not read.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.uilib_tab_3c, null);
        addView(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Each argument goes to the column in the same position; no checks are made on the strings.
     */
    public void setRowText(String rt1, String rt2, String rt3) {
        rowtext1.setText(rt1);
        rowtext2.setText(rt2);
        rowtext3.setText(rt3);
    }
}
