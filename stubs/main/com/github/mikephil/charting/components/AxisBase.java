/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. An axis; its labels and grid lines are not drawn here, so the settings are accepted.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    public void setDrawLabels(boolean draw) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setLabelCount(int count) {
    }
}
