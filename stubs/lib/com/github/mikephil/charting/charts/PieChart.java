// Stand-in for MPAndroidChart's PieChart: a plain View that holds the pie data and the settings it
// is given; it draws nothing of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

/**
 * Draws nothing in this stub, unlike MPAndroidChart, whose PieChart renders the slices.
 */
public class PieChart extends View {
    private PieData mData;
    private boolean mDrawHole = true;
    private boolean mUsePercentValues;
    private float mEntryLabelTextSize = 13f;
    private int mEntryLabelColor;
    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
    }

    public PieData getData() {
        return mData;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** The stand-in shows the final state at once. */
    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        // This stub only invalidates, unlike MPAndroidChart, which animates along the easing curve
        // over durationMillis.
        invalidate();
    }
}
