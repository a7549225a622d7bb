/*
 * Turns a list of vital-sign readings into seven parallel lists of chart entries, one per measure,
 * with reading i at x = i in every list, plus a matching list of time labels. It then resets the
 * chart, styles the axes and legend, wraps each list in a coloured data set and installs a marker
 * that reads the same data sets and labels.
 */
package com.zalvotec.indiamarket.ytmb.utils.linechart;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import cn.zalvotec.base.utils.TimeZoneUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The vital-sign line chart: one line each for temperature, heart rate, blood oxygen, systolic and
 * diastolic pressure, respiration and cough, over the readings' local times.
 */
public class ShowLineChartCustom {
    /**
     * Seven colours, one per title in order; the marker reuses the array so each line's tooltip
     * text matches its line.
     */
    private static final int[] COLORS = new int[]{
            Color.parseColor("#f62929"), Color.parseColor("#1f7efb"), Color.parseColor("#7dc91f"),
            Color.parseColor("#fc7320"), Color.parseColor("#ffdb00"), Color.parseColor("#895be8"),
            Color.parseColor("#36cbcb")};

    public static void drawLineChart(LineChart chart, List<StatisticSignModel> list, Activity activity) {
        final ArrayList<String> times = new ArrayList<>();
        String[] titles = {activity.getString(R.string.location_sign_text_tp), activity.getString(R.string.location_sign_text_bpm),
                activity.getString(R.string.location_sign_text_oxy), activity.getString(R.string.location_sign_text_mmhg) + " ↑",
                activity.getString(R.string.location_sign_text_mmhg) + " ↓", activity.getString(R.string.location_sign_text_cpm),
                activity.getString(R.string.location_sign_text_cough)};
        List<List<Entry>> lines = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) lines.add(new ArrayList<Entry>());
        for (int i = 0; i < list.size(); i++) {
            StatisticSignModel m = list.get(i);
            // DT must have at least 19 characters: the T separator becomes a space and the text is
            // cut after the seconds before the zone conversion.
            String local = TimeZoneUtil.GetGMTStrFromUTCStr(m.DT.replace("T", " ").substring(0, 19), "");
            // Keeps HH:mm, characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" result; a shorter result
            // is used whole.
            times.add(local.length() >= 16 ? local.substring(11, 16) : local);
            // Blood pressure arrives as systolic/diastolic text: "120/80" gives 120 and 80. Empty
            // text or text without a slash plots both as 0.
            String[] bp = TextUtils.isEmpty(m.BP) || !m.BP.contains("/") ? new String[]{"0", "0"} : m.BP.split("/");
            float[] values = {(float) m.BT, (float) m.HR, (float) m.BO, Float.parseFloat(bp[0]), Float.parseFloat(bp[1]), (float) m.RR, m.CO};
            for (int j = 0; j < values.length; j++) lines.get(j).add(new Entry(i, values[j]));
        }
        // Drops the previous data and highlight before the new set is installed.
        chart.clear();
        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0f);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        // Ends the axis at the last reading, so 12 readings give an axis up to 11 with no empty
        // space after it.
        xAxis.setAxisMaximum(times.size() - 1);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps an axis value back to its reading's time; values outside the readings get
                // no label.
                return value >= 0 && value < times.size() ? times.get((int) value) : "";
            }
        });
        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            LineDataSet set = new LineDataSet(lines.get(i), titles[i]);
            set.setLineWidth(2f);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set.setColor(COLORS[i]);
            set.setCircleColor(COLORS[i]);
            dataSets.add(set);
        }
        CustomMarkerView marker = new CustomMarkerView(activity, dataSets, COLORS, times);
        // Gives the marker the chart so it can keep itself inside the chart's bounds.
        marker.setChartView(chart);
        chart.setMarker(marker);
        chart.setData(new LineData(dataSets));
        chart.invalidate();
    }
}
