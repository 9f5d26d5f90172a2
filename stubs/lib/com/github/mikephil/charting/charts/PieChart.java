// Stand-in for MPAndroidChart's PieChart: a View that keeps its pie data and settings and
// draws the slices, the hole and the centre text in a simple way.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {
    private PieData mData;
    private boolean mDrawHole = true;
    private boolean mUsePercentValues;
    private float mEntryLabelTextSize = 13f;
    private int mEntryLabelColor = Color.WHITE;
    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private int mAnimationDuration;
    private Easing.EasingFunction mEasing;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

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

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    public float getEntryLabelTextSize() {
        return mEntryLabelTextSize;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public int getEntryLabelColor() {
        return mEntryLabelColor;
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

    public float getCenterTextSize() {
        return mCenterTextSize;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Records the animation and redraws; the stand-in draws the final state at once. */
    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        mAnimationDuration = durationMillis;
        mEasing = easing;
        invalidate();
    }

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    public Easing.EasingFunction getAnimationEasing() {
        return mEasing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = mData == null ? null : mData.getDataSet();
        float sum = set == null ? 0f : set.getYValueSum();
        if (sum <= 0f) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight()) * 0.9f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float angle = -90f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = value / sum * 360f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mRect, angle, sweep, true, mPaint);
            if (mData.isDrawValuesEnabled()) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float r = radius * (mDrawHole ? 0.75f : 0.6f);
                float shown = mUsePercentValues ? value / sum * 100f : value;
                String text = mData.getValueFormatter() != null
                        ? mData.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
                mPaint.setColor(mData.getValueTextColor());
                mPaint.setTextSize(mData.getValueTextSize() * density);
                canvas.drawText(text, cx + (float) (r * Math.cos(mid)), cy + (float) (r * Math.sin(mid)), mPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.5f, mPaint);
        }
        String[] lines = mCenterText.toString().split("\n");
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(mCenterTextSize * density);
        float lineHeight = mPaint.getFontSpacing();
        float y = cy - lineHeight * (lines.length - 1) / 2f;
        for (String line : lines) {
            canvas.drawText(line.trim(), cx, y, mPaint);
            y += lineHeight;
        }
    }
}
