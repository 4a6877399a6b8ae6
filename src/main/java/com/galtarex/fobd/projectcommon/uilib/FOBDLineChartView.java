/*
 * Configures an MPAndroidChart line chart as a non-interactive live plot. Zoom and highlighting
 * are off, labels show only on the left axis, and the y range rescales to what is visible. Samples
 * arrive one at a time through addPoint. The first call builds a single red data set, and later
 * calls append to it. The view keeps at most X_COUNT x units visible and scrolls to the newest
 * sample.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class FOBDLineChartView extends LineChart {

    /**
     * Width of the visible x window and the x-axis label count.
     */
    private static final int X_COUNT = 15;

    private int baseChartColor = 0xffffffff;

    /**
     * False until the first addPoint has installed the data set; later calls rely on that set
     * being at index 0.
     */
    private boolean initFinished = false;

    public FOBDLineChartView(Context context) {
        super(context);
        commonInit();
    }

    public FOBDLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public FOBDLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {

        setScaleYEnabled(false);
        setScaleXEnabled(false);
        setPinchZoom(false);
        setDoubleTapToZoomEnabled(false);
        setDescription(null);

        getLegend().setEnabled(false);
        getAxisRight().setEnabled(true);
        getAxisLeft().setEnabled(true);
        getXAxis().setEnabled(true);

        setHighlightPerDragEnabled(false);
        setHighlightPerTapEnabled(false);
        // Rescales the y axis to the minimum and maximum of the entries currently visible.
        setAutoScaleMinMaxEnabled(true);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(baseChartColor); // left y-axis
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setLabelCount(5);

        YAxis rightAxis = getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);

        getXAxis().setLabelCount(X_COUNT);

        initFinished = false;
    }

    public void addPoint(float point) {

        // The first call seeds the data set with its entry at x=0; later calls append below.
        if (!initFinished) {
            ArrayList<Entry> l = new ArrayList<>();
            l.add(new Entry(0, point));

            LineDataSet set = new LineDataSet(l, "");
            set.setColor(Color.RED);
            set.setCircleColor(Color.RED);

            LineData data = new LineData(set);
            data.setValueTextColor(baseChartColor);

            setData(data);

            setVisibleXRangeMaximum(X_COUNT);

            initFinished = true;
            return;
        }

        LineData lineData = getData();
        LineDataSet set = (LineDataSet)lineData.getDataSets().get(0);

        // The x value is the entry count before adding, so x runs 0, 1, 2 without gaps. The seed
        // is x=0, the second call adds x=1 and the third adds x=2.
        set.addEntry(new Entry(set.getEntryCount(), point));
        set.notifyDataSetChanged();
        // The data and the chart recompute their bounds from the new entry.
        lineData.notifyDataChanged();
        notifyDataSetChanged();

        // Reapplied after the chart recomputes its bounds, keeping the window at X_COUNT x units
        // as the data grows.
        setVisibleXRangeMaximum(X_COUNT);

        // With 20 entries this targets x=19, the newest sample.
        moveViewToX(set.getEntryCount() - 1);
    }
}
