/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. An axis: labels, grid lines and label count.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    protected boolean drawLabels = true;
    protected boolean drawGridLines = true;
    protected int labelCount = 6;

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }
}
