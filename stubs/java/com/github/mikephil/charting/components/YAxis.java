// Stand-in for MPAndroidChart (v3.0 API): a vertical axis (left or right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private boolean mDrawZeroLine;
    private final AxisDependency mSide;

    public YAxis(AxisDependency side) { mSide = side; }

    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
    public boolean isDrawZeroLineEnabled() { return mDrawZeroLine; }
    public AxisDependency getAxisDependency() { return mSide; }
}
