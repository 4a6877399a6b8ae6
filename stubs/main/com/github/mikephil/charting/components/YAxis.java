/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. A y axis, with its zero line and label position.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    protected boolean drawZeroLine;
    protected YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setDrawZeroLine(boolean draw) {
        drawZeroLine = draw;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }
}
