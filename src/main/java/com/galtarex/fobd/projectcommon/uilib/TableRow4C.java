/*
 * A four-column row built on TableRow2C. It keeps the parent's three constructors unchanged and
 * differs only in returning uilib_tab_4c from getLayoutId.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galtarex.fobd.R;

/**
 * 4栏文本显示控件
 */
public class TableRow4C extends TableRow2C {
    public TableRow4C(@NonNull Context context) {
        super(context);
    }

    public TableRow4C(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TableRow4C(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.uilib_tab_4c;
    }
}
