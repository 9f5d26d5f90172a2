// Stand-in for MPAndroidChart's PercentFormatter: formats slice values as percentages of the
// chart; the stand-in chart draws no values, so it only holds its chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

public class PercentFormatter {
    private final PieChart mChart;

    public PercentFormatter(PieChart chart) {
        mChart = chart;
    }
}
