// Stand-in for MPAndroidChart (v3.0 API): the chart's zoom limits (this stand-in does not zoom; it keeps the limits).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float mMinScaleX = 1f, mMaxScaleX = Float.MAX_VALUE;

    public void setMinMaxScaleX(float min, float max) { mMinScaleX = Math.max(1f, min); mMaxScaleX = max; }
    public float getMinScaleX() { return mMinScaleX; }
    public float getMaxScaleX() { return mMaxScaleX; }
}
