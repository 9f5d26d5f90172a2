// Stand-in for MPAndroidChart's PieData: a pie chart's data set and how its values are drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet mDataSet;
    private boolean mDrawValues = true;
    private PercentFormatter mFormatter;
    private float mValueTextSize = 10f;
    private int mValueTextColor = 0xFF000000;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    /**
     * This stub only stores the value, unlike MPAndroidChart, which passes it on to the data set.
     */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        mFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }
}
