/*
 * Chart marker that rebuilds its text for each touched entry. It uses the touched x as an index
 * into the label list and into every data set, with mColors giving each set's colour by the same
 * index. Subclasses change only the value shown, through value.
 */
package cn.zalvotec.statistics.utils.linechart;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.statistics.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Shows, at the touched x, its label and every line's value there, each in its line's colour.
 */
public class CustomMarkerView extends MarkerView {
    private final TextView mTvContent;
    private final List<ILineDataSet> mDataSets;
    /**
     * Indexed like mDataSets and must be at least as long.
     */
    private final int[] mColors;
    private final List<String> mXLabels;

    public CustomMarkerView(Context context, List<ILineDataSet> dataSets, int[] colors, List<String> xLabels) {
        super(context, R.layout.layout_statistics_marker);
        mTvContent = findViewById(R.id.tv_marker_content);
        mDataSets = dataSets;
        mColors = colors;
        mXLabels = xLabels;
    }

    /** The value a line shows for its entry; the sign marker takes its offset back off. */
    protected float value(int dataSet, Entry entry) {
        return entry.getY();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entries are assumed to sit at x = 0, 1, 2 and so on, so the truncated x doubles as the
        // index for getEntryForIndex and for the labels.
        int x = (int) e.getX();
        // An x beyond the labels gives an empty first line, and the values still follow.
        SpannableStringBuilder text = new SpannableStringBuilder(x < mXLabels.size() ? mXLabels.get(x) : "");
        for (int i = 0; i < mDataSets.size(); i++) {
            ILineDataSet set = mDataSets.get(i);
            // Shorter sets are skipped rather than indexed past their end.
            if (x >= set.getEntryCount()) {
                continue;
            }
            // The span starts before the newline and covers the whole "label: value" line in the
            // set's colour.
            int start = text.length();
            text.append("\n").append(set.getLabel()).append(": ")
                    .append(String.valueOf(NumberUtil.format(1, value(i, set.getEntryForIndex(x)))));
            text.setSpan(new ForegroundColorSpan(mColors[i]), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvContent.setText(text);
        // Called after the text is set, so the marker is measured with its new content.
        super.refreshContent(e, highlight);
    }
}
