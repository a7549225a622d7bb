// Stand-in for MPAndroidChart (v3.0 API): a line's values and style, as a chart reads them.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    String getLabel();
    int getEntryCount();
    Entry getEntryForIndex(int i);
    int getColor();
    int getCircleColor();
    float getLineWidth();
    boolean isDrawCirclesEnabled();
    boolean isDrawValuesEnabled();
    boolean isVerticalHighlightIndicatorEnabled();
    boolean isHorizontalHighlightIndicatorEnabled();
    int getHighLightColor();
    LineDataSet.Mode getMode();
    YAxis.AxisDependency getAxisDependency();
}
