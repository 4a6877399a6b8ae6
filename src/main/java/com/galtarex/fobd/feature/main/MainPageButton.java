/*
 * Draws a button whose background is a rounded rectangle filled with a colour from XML attributes.
 * The colour darkens while the button is pressed and returns on release or cancel; Button draws
 * the text on top.
 */
package com.galtarex.fobd.feature.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

import com.blankj.utilcode.util.SizeUtils;
import com.galtarex.fobd.R;
import com.galtarex.fobd.utils.DataTypeConvertUtils;

public class MainPageButton extends Button {

    public int position;
    public int backColor;
    /**
     * Unpressed colour, kept so that onTouchEvent can restore backColor after darkening it.
     */
    private int saveColor;

    public MainPageButton(@NonNull Context context) {
        super(context);
        init(null);
    }

    public MainPageButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MainPageButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Without attributes, as from the one-argument constructor, backColor stays 0 and the
        // default padding and text size are kept.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MainPageButton);
            // Indexes 0 and 1 follow the order of the attributes in R.styleable.MainPageButton.
            backColor = a.getColor(0, 0x00000000);  //背景色属性
            position = a.getInt(1, 0);  //位置属性
            a.recycle();
            int margin = SizeUtils.dp2px(20);
            setPadding(margin, margin, margin, 0);
            getText().length();
            saveColor = backColor;
            setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("MainPageButton:", "Enter onTouchEvent...");
        // Press darkens the saved colour by a factor of 0.8. Other actions such as moves keep the
        // current colour, and the super call keeps normal press and click handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            backColor = DataTypeConvertUtils.light2dark(saveColor, 0.8f);
            postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            backColor = saveColor;
            postInvalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is filled first with a 15dp corner radius, and then super.onDraw paints
        // the text over it.
        Paint backPaint = new Paint();

        backPaint.setColor(backColor);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setAntiAlias(true); //设置是否抗锯齿

        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        float cornerWidth = SizeUtils.dp2px(15);
        canvas.drawRoundRect(rectF, cornerWidth, cornerWidth, backPaint);

        super.onDraw(canvas);
    }
}
