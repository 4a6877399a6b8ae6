/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. A plain view that keeps the data and draws the
 * visible x window of each data set as a line, scaled to that window's values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float visibleXRange = Float.MAX_VALUE;
    private float viewLeftX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Touch gestures and highlighting are not offered by this stand-in; the switches are accepted.
    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** The y range always follows the visible values here. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setDescription(Description description) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Draws again with the changed data. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
    }


    /** Puts the window's left edge at x, kept so that the window ends at the last entry at most. */
    public void moveViewToX(float x) {
        float maxX = 0;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (!entries.isEmpty()) maxX = Math.max(maxX, entries.get(entries.size() - 1).getX());
        }
        viewLeftX = Math.max(0, Math.min(x, maxX - visibleXRange));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float right = viewLeftX + Math.min(visibleXRange, 1e6f);
        for (LineDataSet set : data.getDataSets()) {
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (Entry e : set.getEntries()) {
                if (e.getX() < viewLeftX || e.getX() > right) continue;
                min = Math.min(min, e.getY());
                max = Math.max(max, e.getY());
            }
            if (min > max) continue;
            if (max == min) max = min + 1;
            float w = getWidth(), h = getHeight(), span = Math.max(right - viewLeftX, 1);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(3);
            Entry last = null;
            for (Entry e : set.getEntries()) {
                if (e.getX() < viewLeftX || e.getX() > right) continue;
                if (last != null) {
                    canvas.drawLine((last.getX() - viewLeftX) / span * w, h - (last.getY() - min) / (max - min) * h,
                            (e.getX() - viewLeftX) / span * w, h - (e.getY() - min) / (max - min) * h, paint);
                }
                last = e;
            }
        }
    }
}
