/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. The x axis.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
