/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. A y axis; its zero line and label position are accepted and not drawn.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public void setDrawZeroLine(boolean draw) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }
}
