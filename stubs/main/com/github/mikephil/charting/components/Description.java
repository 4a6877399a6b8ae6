/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. The chart's description text; this stand-in draws none.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
