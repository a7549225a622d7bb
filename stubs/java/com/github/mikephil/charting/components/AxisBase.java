// Stand-in for MPAndroidChart (v3.0 API): an axis: range, step, lines and label formatting.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected float mGranularity = 1f, mAxisLineWidth = 1f, mMin, mMax;
    protected boolean mCustomMin, mCustomMax, mDrawGridLines = true, mDrawAxisLine = true, mDrawLabels = true;
    protected int mLabelCount = 6;
    protected boolean mForceLabels;
    protected float[] mGridDash;
    protected IAxisValueFormatter mFormatter;

    /**
     * MPAndroidChart also turns granularity on when this is called; this stub only stores the
     * value and has no on/off switch for it.
     */
    public void setGranularity(float g) { mGranularity = g; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public void setAxisLineWidth(float w) { mAxisLineWidth = w; }
    public void setAxisMinimum(float min) { mCustomMin = true; mMin = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mMax = max; }
    /**
     * The count is stored as given here, while MPAndroidChart clamps it to between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) { mLabelCount = count; mForceLabels = force; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { mGridDash = new float[]{lineLength, spaceLength, phase}; }
    public void setValueFormatter(IAxisValueFormatter f) { mFormatter = f; }
    public IAxisValueFormatter getValueFormatter() { return mFormatter; }
    public float getGranularity() { return mGranularity; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public float getAxisLineWidth() { return mAxisLineWidth; }
    public int getLabelCount() { return mLabelCount; }
    public float[] getGridDash() { return mGridDash; }

    /** The axis range: the set bounds, or else the data's. */
    public float getAxisMinimum(float dataMin) { return mCustomMin ? mMin : dataMin; }
    public float getAxisMaximum(float dataMax) { return mCustomMax ? mMax : dataMax; }

    public String getFormattedLabel(float value) {
        if (mFormatter != null) return mFormatter.getFormattedValue(value, this);
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
