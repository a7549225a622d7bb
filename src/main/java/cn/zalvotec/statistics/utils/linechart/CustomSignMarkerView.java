package cn.zalvotec.statistics.utils.linechart;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The vital-sign chart's marker. That chart shifts its series (HR +50, systolic -30, diastolic
 * -10, BO -50, BT -8, RR as is) to share one axis; the marker shows the readings themselves.
 */
public class CustomSignMarkerView extends CustomMarkerView {
    private static final float[] OFFSETS = {50, -30, -10, -50, -8, 0};

    public CustomSignMarkerView(Context context, List<ILineDataSet> dataSets, int[] colors, ArrayList<String> xLabels) {
        super(context, dataSets, colors, xLabels);
    }

    @Override
    protected float value(int dataSet, Entry entry) {
        return entry.getY() - OFFSETS[dataSet];
    }
}
