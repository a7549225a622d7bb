package cn.zalvotec.shouhu.utils.linechart;

import android.content.Context;

import cn.zalvotec.statistics.utils.linechart.CustomMarkerView;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

/**
 * The vital-sign history chart's marker: the touched time and each line's reading, under the
 * line's title, in its colour.
 */
public class CustomSignMarkerView extends CustomMarkerView {

    public CustomSignMarkerView(Context context, ArrayList<ILineDataSet> dataSets, int[] colors, ArrayList<String> xLabels, ArrayList<String> titles, String fieldName) {
        super(context, dataSets, colors, xLabels);
    }
}
