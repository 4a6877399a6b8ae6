/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. The data sets of a line chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... sets) {
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }

    /** Values are not drawn as text here. */
    public void setValueTextColor(int color) {
    }

    /** Bounds are taken from the entries when drawn, so nothing is cached to refresh. */
    public void notifyDataChanged() {
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
