/*
 * Builds the marker's text from the data sets, colours and labels the chart code passes in.
 * Entries are looked up by an index equal to the touched x, which works because each line holds
 * one entry per reading at x = 0, 1, 2 and so on, in the same order as the labels.
 */
package com.zalvotec.indiamarket.ytmb.utils.linechart;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zalvotec.indiamarket.ytmb.R;

import java.util.List;

/**
 * The chart's marker: the touched point's x label, then each line's label and value at that point,
 * in the line's colour.
 */
public class CustomMarkerView extends MarkerView {
    private final List<ILineDataSet> mDataSets;
    private final int[] mColors;
    private final List<String> mXLabels;
    private final TextView mTvContent;

    public CustomMarkerView(Context context, List<ILineDataSet> dataSets, int[] colors, List<String> xLabels) {
        super(context, R.layout.layout_marker_view);
        mDataSets = dataSets;
        mColors = colors;
        mXLabels = xLabels;
        mTvContent = findViewById(R.id.tv_marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int x = (int) e.getX();
        SpannableStringBuilder text = new SpannableStringBuilder(x >= 0 && x < mXLabels.size() ? mXLabels.get(x) : "");
        for (int i = 0; i < mDataSets.size(); i++) {
            ILineDataSet set = mDataSets.get(i);
            // A line with fewer entries than x is skipped, so one short line cannot throw.
            if (x < 0 || x >= set.getEntryCount()) continue;
            int start = text.length();
            text.append("\n").append(set.getLabel()).append(": ").append(String.valueOf(set.getEntryForIndex(x).getY()));
            // The span covers the line break too; colours repeat if there are more lines than
            // colours.
            text.setSpan(new ForegroundColorSpan(mColors[i % mColors.length]), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvContent.setText(text);
        // Called after the text is set, since MarkerView measures and lays out its view here and
        // must see the new text.
        super.refreshContent(e, highlight);
    }
}
