/*
 * Draws a half-circle RPM gauge, with scale labels 0 to 8 and a large speed number, on top of
 * child views that are found by id and updated through setters. All geometry and paints are built
 * in onSizeChanged, so onDraw and setPercent do nothing until the first layout. setPercent
 * animates the drawn value from where the last animation stopped, invalidating on each frame.
 * setVehicleSpeed only stores its value; it appears at the next redraw, such as the next animation
 * frame.
 */
package com.galtarex.fobd.feature.hud;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;

public class HUDView extends RelativeLayout {

    private static final String TAG = HUDView.class.getName();

    /**
     * The arc is green up to 70 percent and red above that.
     */
    private int colorArcGreen = Color.parseColor("#21F46C");
    private int colorArcRed = Color.RED;
    private Paint paintArcBackground;
    private Paint paintArc;
    private Paint paintArcText;
    private Paint paintCenterBigText;
    private int mWidth;
    private int mHeight;
    private int arcLineWidth;
    private int arcHeight;
    private int arcWidth;
    private RectF arcRect;
    private PointF arcCenterPoint;
    private TimeInterpolator interpolator;
    private int vehicleSpeed;
    /**
     * The x where the right-aligned speed text ends; set in onSizeChanged.
     */
    private int speed_X;
    /**
     * percent is the value being drawn now; oldPercent is where the next animation starts.
     */
    private float percent = 0;
    private float oldPercent = 0;

    public HUDView(Context context) {
        super(context);
        init(null);
    }

    public HUDView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HUDView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * In the layout editor the interpolator is not created. The styled attributes are obtained and
     * recycled without any value being read.
     */
    private void init(@Nullable AttributeSet attrs) {
        if (isInEditMode()) return;
        interpolator = new AccelerateInterpolator(1f);
        if (attrs == null) return;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HUDView);
        ta.recycle();
    }

    /**
     * Uses arcLineWidth, so it must run after onSizeChanged computes it; paintArc copies the
     * background style and changes only the color.
     */
    private void initPaint() {
        paintArcBackground = new Paint();
        paintArcBackground.setAntiAlias(true);
        paintArcBackground.setStrokeWidth(arcLineWidth);
        paintArcBackground.setStyle(Paint.Style.STROKE);
        paintArcBackground.setStrokeCap(Paint.Cap.SQUARE);
        paintArcBackground.setColor(0xFF888888);
        paintArcBackground.setDither(true);

        paintArc = new Paint(paintArcBackground);
        paintArc.setColor(colorArcGreen);

        paintArcText = new Paint();
        paintArcText.setColor(0xffffffff);
        paintArcText.setTextSize(SizeUtils.sp2px(20));

        paintCenterBigText = new Paint();
        paintCenterBigText.setColor(0xffffffff);
        paintCenterBigText.setTextSize(SizeUtils.sp2px(82));
        // Right alignment makes the speed digits end at speed_X however many there are.
        paintCenterBigText.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Each setter looks up its child by id on every call, so the inflated content must contain
     * that id.
     */
    public void setEngineDtc(boolean isDtc) {
        ImageView imageView = (ImageView)findViewById(R.id.ivEngine);
        if (isDtc) {
            imageView.setImageResource(R.mipmap.hud_engine_abnormal);
        } else {
            imageView.setImageResource(R.mipmap.hud_engine_normal);
        }
    }

    public void setVehicleSpeed(int speed) {
        vehicleSpeed = speed;
    }

    public void setFuelConsume(String fuelConsume) {
        TextView text = (TextView) findViewById(R.id.tvFuelConsume);
        text.setText(fuelConsume);
    }

    public void setTempature(String temp) {
        TextView text = (TextView) findViewById(R.id.tvTemperature);
        text.setText(temp);
    }

    public void setDriveTime(String time) {
        TextView text = (TextView) findViewById(R.id.tvTime);
        text.setText(time);
    }

    public void setPercent(float percent) {
        // Clamp to the 0..100 range of the arc
        percent = Math.min(100, percent);
        percent = Math.max(0, percent);
        final float p = percent;

        // Before the first layout the value is dropped rather than stored.
        if (paintArc == null) return;

        // With the activity's 8000 RPM scale, red starts above 5600 RPM.
        if (percent > 70) {
            paintArc.setColor(colorArcRed);
        } else {
            paintArc.setColor(colorArcGreen);
        }

        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        // 5 ms per percent, at least 200 ms. The cast truncates before multiplying: a move from 10
        // to 90 takes 400 ms, and a move of 12.7 counts as 12, giving 60 and so 200 ms.
        long duration = (long) Math.abs(p - oldPercent) * 5;
        if (duration < 200) {
            duration = 200;
        }
        valueAnimator = ValueAnimator
                .ofFloat(oldPercent, p)
                .setDuration(duration);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                HUDView.this.percent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Cancelling also calls onAnimationEnd, so oldPercent takes the drawn value, and the next
        // animation starts from there.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                oldPercent = HUDView.this.percent;
            }
        });
        valueAnimator.start();
    }

    private ValueAnimator valueAnimator;

    public float getPercent() {

        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;
        if (paintArcBackground == null) return;

        // Android angles run clockwise from 3 o'clock, so a start of 180 with a sweep of 180
        // covers the top half of the circle.
        canvas.drawArc(arcRect, 180, 180, false, paintArcBackground);
        // Example: percent 50 gives a 90-degree sweep, half the gauge.
        int a = (int) (180 * percent / 100f);
        canvas.drawArc(arcRect, 180, a, false, paintArc);

        PointF pointF;
        // Nine labels at 22.5-degree steps cover the same half circle, from 180 to 360 degrees.
        for (int i = 0; i < 9; i++) {
            pointF = getTextPointOnArc(22.5f * i + 180);
            // The quarter-text-size shifts roughly center each digit on its point.
            canvas.drawText(""+i, pointF.x - (paintArcText.getTextSize() / 4), pointF.y + (paintArcText.getTextSize() / 4), paintArcText);
            if (i == 8) {
                canvas.drawText("RPM ", pointF.x + (paintArcText.getTextSize() / 2), pointF.y + (paintArcText.getTextSize() / 4), paintArcText);
            }
        }
        // The baseline sits at the arc center's height, so the number rests on the gauge's
        // diameter line.
        canvas.drawText(""+vehicleSpeed, speed_X, arcCenterPoint.y, paintCenterBigText);
        canvas.drawText(MyConstants.globalSet.unitSpeed, arcCenterPoint.x + (paintCenterBigText.getTextSize() / 2), arcCenterPoint.y, paintArcText);



    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) return;

        mWidth = getWidth();
        mHeight = getHeight();

        // Scaled from the screen height, not this view's height. Example: a 750 px screen gives
        // arcHeight 280, arcWidth 560 and a line width of 28.
        arcHeight = 140;
        arcHeight = arcHeight * ScreenUtils.getScreenHeight() / 375;
        arcWidth = arcHeight * 2;
        arcLineWidth = arcHeight / 10;
        // Integer division runs before the multiply: a 750 px height gives 750 / 5 * 3 = 450.
        arcCenterPoint = new PointF(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 5 * 3);
        // The same radius in both directions keeps the arc circular.
        arcRect = new RectF(arcCenterPoint.x - arcWidth / 2,
                arcCenterPoint.y - arcHeight,
                arcCenterPoint.x + arcWidth / 2,
                arcCenterPoint.y + arcHeight);

        initPaint();

        Rect bounds = new Rect();
        String str = "0";
        paintCenterBigText.getTextBounds(str, 0, str.length(), bounds);
        // The speed text ends one "0" width to the right of the center.
        speed_X = (int) arcCenterPoint.x + bounds.width();

        postInvalidate();

    }

    private PointF getTextPointOnArc(float angle) {
        // Labels sit 20 dp outside the arc; 3.14 is used for pi, which shifts each label slightly.
        int textR = arcHeight + SizeUtils.dp2px(20);
        double x = arcCenterPoint.x + textR * Math.cos(angle * 3.14 / 180);
        double y = arcCenterPoint.y + textR * Math.sin(angle * 3.14 / 180);
        return new PointF((float) x, (float) y);
    }


}
