// Stand-in for MPAndroidChart (v3.0 API): the data sets of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> mDataSets;

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public List<ILineDataSet> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    /**
     * An index out of range throws here; MPAndroidChart's ChartData returns null instead.
     */
    public ILineDataSet getDataSetByIndex(int i) { return mDataSets.get(i); }

    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet s : mDataSets) n += s.getEntryCount();
        return n;
    }
}
