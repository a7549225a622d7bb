// Stand-in for MPAndroidChart (v3.0 API): one line: its entries, label and style.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor = 0xff8cead4, mCircleColor = 0xff8cead4, mHighLightColor = 0xffbb7373;
    /**
     * The default is 1 here; MPAndroidChart starts line width at 2.5.
     */
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true, mDrawValues = true, mVerticalHighlight = true, mHorizontalHighlight = true;
    private Mode mMode = Mode.LINEAR;
    private YAxis.AxisDependency mDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : entries;
        mLabel = label;
    }

    /**
     * The width is stored raw here; MPAndroidChart clamps it to between 0.2 and 10 and converts it
     * from dp to pixels.
     */
    public void setLineWidth(float w) { mLineWidth = w; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setMode(Mode mode) { mMode = mode; }
    public void setColor(int color) { mColor = color; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { mVerticalHighlight = enabled; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { mHorizontalHighlight = enabled; }
    public void setAxisDependency(YAxis.AxisDependency d) { mDependency = d; }

    @Override public String getLabel() { return mLabel; }
    @Override public int getEntryCount() { return mEntries.size(); }
    @Override public Entry getEntryForIndex(int i) { return mEntries.get(i); }
    @Override public int getColor() { return mColor; }
    @Override public int getCircleColor() { return mCircleColor; }
    @Override public float getLineWidth() { return mLineWidth; }
    @Override public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override public boolean isVerticalHighlightIndicatorEnabled() { return mVerticalHighlight; }
    @Override public boolean isHorizontalHighlightIndicatorEnabled() { return mHorizontalHighlight; }
    @Override public int getHighLightColor() { return mHighLightColor; }
    @Override public Mode getMode() { return mMode; }
    @Override public YAxis.AxisDependency getAxisDependency() { return mDependency; }
}
