/*
 * Stand-in for MPAndroidChart (not served by the registries here): only what FOBDLineChartView
 * calls. The legend; this stand-in draws none.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
