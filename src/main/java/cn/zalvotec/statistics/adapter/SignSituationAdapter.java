/*
 * Binds a list of SignStatusModel records into RecyclerView rows. Each row shows device identity,
 * status and battery, the latest readings colored normal or alarm by fixed thresholds, and a
 * multi-series line chart of the record's Data points. onBindViewHolder fills the text views and,
 * when Data has at least two points, passes the holder's chart to drawLineChart. drawLineChart
 * turns each point into six shifted series, labels the x axis with per-point times and attaches a
 * marker view. The titles list is filled on the first chart draw and then shared by every row,
 * indexed in step with the colors array.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.model.SignStatusModel;
import cn.zalvotec.statistics.utils.linechart.CustomSignMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignSituationAdapter extends RecyclerView.Adapter<SignSituationAdapter.ViewHolder> {
    private final Context mContext;
    private final List<SignStatusModel> signStatusModelList;
    /**
     * Stays null until setOnItemClickListener is called; the click handler checks for null before
     * forwarding, so rows work without a listener.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Legend labels for the six chart series, filled once by drawLineChart and reused for every
     * row afterwards; entry i names series i.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    /**
     * One color per chart series, six entries matching the six series drawLineChart builds; the
     * same array is also handed to the marker view.
     */
    private final int[] colors = {Color.parseColor("#7DC91F"), Color.parseColor("#91BFFE"), Color.parseColor("#337BFF"), Color.parseColor("#FE5EF9"),
            Color.parseColor("#A531FF"), Color.parseColor("#05D2C9")};

    public SignSituationAdapter(Context context, List<SignStatusModel> signStatusModelList) {
        this.mContext = context;
        this.signStatusModelList = signStatusModelList;
    }

    @Override
    public SignSituationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_item_sign_situation, parent, false);
        return new SignSituationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each color variable below is assigned in both branches of its check before use;
        // tempCorlor is reused for the RR color after BT.
        final SignStatusModel signStatusModel = signStatusModelList.get(position);
        int tempCorlor = 0;
        int bloodPreColor = 0;//血压颜色
        int bloodOxyColor = 0;//血氧颜色
        int heartRateColor = 0;//心率颜色
        // The address is shown only when it is non-empty and the device's II equals the record's
        // IMEI; otherwise the text is cleared so a recycled holder does not keep a previous row's
        // address.
        if (!TextUtils.isEmpty(signStatusModel.getAddress()) && signStatusModel.getDevice().II == signStatusModel.IMEI) {
            holder.tv_address.setText(signStatusModel.getAddress());
        } else {
            holder.tv_address.setText("");
        }
        // The listener receives the record's Device only when the device is non-null, its
        // toString() is non-empty, its II matches IMEI and a listener has been set; in any other
        // case the click does nothing.
        holder.sign_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signStatusModel.getDevice() != null && !TextUtils.isEmpty(signStatusModel.getDevice().toString())  && signStatusModel.getDevice().II == signStatusModel.IMEI)
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.OnItemClick(signStatusModel.getDevice());
            }
        });
        holder.tv_device_name.setText(signStatusModel.FullName);
        // An IMEI of 0 is treated as absent and shown as --.
        holder.tv_device_imei.setText("IMEI:" + (signStatusModel.IMEI == 0 ? "--" : signStatusModel.IMEI));
        // RS 3 takes precedence and shows Offline whatever WearStatus is; otherwise WearStatus 0,
        // 1 and 2 map to Take off, Wear and Charging.
        if (signStatusModel.RS == 3) {
            holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Offline");
        } else {
            if (signStatusModel.WearStatus == 0) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Take off");
            }
            if (signStatusModel.WearStatus == 1) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Wear");
            }
            if (signStatusModel.WearStatus == 2) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Charging");
            }
        }
        // The power rate is printed as-is with a percent sign appended; it has no alarm color.
        holder.tv_device_battery.setText(mContext.getString(R.string.statistics_sign_power) + signStatusModel.PowerRate+"%");//设备电量
        // BO alarms only when it is non-zero and below 95, so 93 alarms and 95 does not; 0 means
        // no reading, is shown as -- in the normal color, and other values are truncated to an int
        // for display.
        if (signStatusModel.BO != 0 && !(signStatusModel.BO >= 95)) {
            bloodOxyColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        } else {
            bloodOxyColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        }
        holder.tv_bo.setText(signStatusModel.BO == 0 ? "--" : String.valueOf((int) signStatusModel.BO));
        holder.tv_bo.setTextColor(bloodOxyColor);

        //高压高于140或低压低于60 血压异常
        if (!TextUtils.isEmpty(signStatusModel.BP) && !"0/0".equals(signStatusModel.BP)) {
            // BP must have the form "a/b" with integer parts. An alarm is raised when a is above
            // 140 or b is below 60. "0/0" is no reading and shows "--" in the normal color.
            String bpParts[] = signStatusModel.BP.split("/");
            int hight = Integer.parseInt(bpParts[0]);//高压
            int low = Integer.parseInt(bpParts[1]);//低压
            if (hight > 140 || low < 60) {
                bloodPreColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
            } else {
                bloodPreColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
            }
        } else {
            bloodPreColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        }
        // A null BP or 0/0 shows --; an empty string is not null, so it passes through and the
        // view shows empty text.
        holder.tv_bp.setText(signStatusModel.BP == null || "0/0".equals(signStatusModel.BP) ? "--" : signStatusModel.BP);
        holder.tv_bp.setTextColor(bloodPreColor);
        //体温
        if (signStatusModel.BT < 37.3) {
            tempCorlor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            tempCorlor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        // BT below 37.3 uses the normal color and 37.3 or above the alarm color; a BT of 0
        // therefore stays normal and is displayed as --, while other values print unrounded.
        holder.tv_bt.setText(signStatusModel.BT == 0 ? "--" : String.valueOf(signStatusModel.BT));
        holder.tv_bt.setTextColor(tempCorlor);
        //心率
        if (signStatusModel.HR == 0 || (signStatusModel.HR > 60 && signStatusModel.HR < 100)) {
            // HR is normal only for 0 or strictly between 60 and 100, so 60 and 100 themselves
            // alarm; 0 displays -- and other values are truncated to an int.
            heartRateColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            heartRateColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_hr.setText(signStatusModel.HR == 0 ? "--" : String.valueOf((int) signStatusModel.HR));
        holder.tv_hr.setTextColor(heartRateColor);

        // RR is normal for 0 or 12 to 24 inclusive, so 11 and 25 alarm while 12 and 24 do not; 0
        // displays --.
        if (signStatusModel.RR == 0 || (signStatusModel.RR >= 12 && signStatusModel.RR <= 24)) {
            tempCorlor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            tempCorlor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_rr.setText(signStatusModel.RR == 0 ? "--" : String.valueOf((int) signStatusModel.RR));
        holder.tv_rr.setTextColor(tempCorlor);

        // CO has no threshold and always uses the normal color; 0 shows -- and other values print
        // through String.valueOf without truncation.
        holder.tv_co.setText(signStatusModel.CO == 0 ? "--" : String.valueOf(signStatusModel.CO));
        holder.tv_co.setTextColor(ContextCompat.getColor(mContext, R.color.text_sign_color));
        // The latest reading is the last element of Data. Its DT has T replaced by a space and is
        // cut to 19 characters, matching yyyy-MM-dd HH:mm:ss, before TimeZoneUtil converts it; the
        // result is parsed with the seconds pattern and shown to the minute.
        if (signStatusModel.Data != null && signStatusModel.Data.size() > 0) {
            try {
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat timeFormatMinute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                String createtime = TimeZoneUtil.GetGMTStrFromUTCStr(signStatusModel.Data.get(signStatusModel.Data.size() - 1).DT.replace("T", " ").substring(0, 19), "");
                holder.tv_device_time.setText(timeFormatMinute.format(timeFormat.parse(createtime)));
                // A line needs at least two points, so a single reading shows only the no-data
                // text; clear() drops any chart a recycled holder drew for an earlier record.
                if (signStatusModel.Data.size() > 1) {
                    drawLineChart(holder.lc_sign_situation, signStatusModel.Data);
                } else {
                    holder.lc_sign_situation.clear();
                    holder.lc_sign_situation.setNoDataText(mContext.getString(R.string.text_no_data));
                    holder.lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(mContext, R.color.main_graw));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


        } else {
            // With null or empty Data there is no time and no chart, so both fall back to
            // placeholders.
            holder.tv_device_time.setText("--");
            holder.lc_sign_situation.clear();
            holder.lc_sign_situation.setNoDataText(mContext.getString(R.string.text_no_data));
            holder.lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(mContext, R.color.main_graw));
        }

    }

    /**
     * Looks up the row's views once per holder. The unit labels are the same for every row, so
     * they are set here rather than on each bind; being an inner class lets it read mContext for
     * the strings.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_device_name, tv_device_time, tv_device_imei, tv_device_state, tv_device_battery, tv_bt, tv_hr, tv_bp, tv_bo, tv_rr, tv_co, tv_address;
        private final LineChart lc_sign_situation;
        private final LinearLayout sign_description;

        public ViewHolder(View view) {
            super(view);
            tv_device_name = view.findViewById(R.id.tv_device_name);
            tv_device_time = view.findViewById(R.id.tv_device_time);
            tv_device_imei = view.findViewById(R.id.tv_device_imei);
            tv_device_state = view.findViewById(R.id.tv_device_state);
            tv_device_battery = view.findViewById(R.id.tv_device_battery);
            tv_bt = view.findViewById(R.id.tv_bt);
            tv_hr = view.findViewById(R.id.tv_hr);
            tv_bp = view.findViewById(R.id.tv_bp);
            tv_bo = view.findViewById(R.id.tv_bo);
            tv_rr = view.findViewById(R.id.tv_rr);
            tv_co = view.findViewById(R.id.tv_co);
            TextView tv_bt_text = view.findViewById(R.id.tv_bt_text);
            TextView tv_hr_text = view.findViewById(R.id.tv_hr_text);
            TextView tv_bp_text = view.findViewById(R.id.tv_bp_text);
            TextView tv_bo_text = view.findViewById(R.id.tv_bo_text);
            TextView tv_rr_text = view.findViewById(R.id.tv_rr_text);
            TextView tv_co_text = view.findViewById(R.id.tv_co_text);
            tv_bt_text.setText(mContext.getString(R.string.shouhu_sign_text_tp) + "(℃)");
            tv_hr_text.setText(mContext.getString(R.string.shouhu_sign_text_bpm) + "(bpm)");
            tv_bp_text.setText(mContext.getString(R.string.shouhu_sign_text_mmhg) + "(mmhg)");
            tv_bo_text.setText(mContext.getString(R.string.shouhu_sign_text_oxy) + "(%)");
            tv_rr_text.setText(mContext.getString(R.string.shouhu_sign_text_cpm) + "(cpm)");
            tv_co_text.setText(mContext.getString(R.string.shouhu_sign_text_cough) + "(" + mContext.getString(R.string.shouhu_sign_times_unit) + ")");
            tv_address = view.findViewById(R.id.tv_address);
            sign_description = view.findViewById(R.id.sign_description);
            lc_sign_situation = view.findViewById(R.id.lc_sign_situation);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    /**
     * Rebuilds one row's chart from scratch: clear() removes the previous data first, so a
     * recycled chart never mixes series from two records. Expects data to have at least two
     * entries, as onBindViewHolder guarantees.
     */
    private void drawLineChart(LineChart lineChart, List<SignStatusModel.SignModel> data) {

        final ArrayList<String> timeStr = new ArrayList<>();

        lineChart.clear();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat timeFormatMinute = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Filled only on the first call. Its order must stay in step with the cases of the series
        // switch below and with the colors array, since series i takes titles.get(i) and
        // colors[i].
        if (titles.size() == 0) {
            titles.add(mContext.getString(R.string.shouhu_sign_text_bpm));//心率
            titles.add(mContext.getString(R.string.shouhu_sign_text_sbp));//高压
            titles.add(mContext.getString(R.string.shouhu_sign_text_dbp));//低压
            titles.add(mContext.getString(R.string.shouhu_sign_text_oxy));//血氧
            titles.add(mContext.getString(R.string.shouhu_sign_text_tp));//体温
            titles.add(mContext.getString(R.string.shouhu_sign_text_cpm));///次/每分钟-----呼吸频率
        }
        // time lives outside the loop, so when a DT fails to parse, the previous point's label (or
        // empty text for the first point) is added instead. timeStr thus keeps exactly one label
        // per point, and index i stays aligned with x value i.
        String time = "";
        for (int i = 0; i < data.size(); i++) {
            try {
                String DT = data.get(i).DT.replace("T", " ").substring(0, 19);
                time = timeFormatMinute.format(timeFormat.parse(TimeZoneUtil.GetGMTStrFromUTCStr(DT, "")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeStr.add(time);
        }
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });


        // Description描述性文字，类似于描述
        Description description = lineChart.getDescription();
        description.setEnabled(false);

        lineChart.setDrawBorders(false);

        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setEnabled(false);

        // x,y坐标轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//控制坐标轴的文字显示在底部
        xAxis.setGranularity(1f);//设置这个属性之后：若轴范围内的值，小于granularity，则granularity自动设置为该值。
        xAxis.setDrawGridLines(false);//设置为false表示不绘制坐标轴网格线。
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(11);
        xAxis.setTextColor(0xff666666);
        xAxis.setAxisLineWidth(0.5f);


        // x values are point indices, so a label is timeStr at that index; an index at or past the
        // end gets an empty label instead of throwing.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                if (value >= timeStr.size() || timeStr.get((int) value) == null) {
                    return "";
                } else {
                    return timeStr.get((int) value);
                }

            }
        });

        // The left axis is hidden entirely; its settings still shape the value range the lines are
        // drawn in.
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setDrawLabels(false);
        axisLeft.setEnabled(false);
        axisLeft.setTextSize(11);
        axisLeft.setTextColor(0xff666666);
        axisLeft.enableGridDashedLine(10f, 10f, 0f);//启用此坐标轴的网格虚线类型（而不是实线）。
        axisLeft.setDrawZeroLine(false);
        axisLeft.setAxisLineWidth(0.5f);
        axisLeft.setGranularity(1f);//设置这个属性之后：若轴范围内的值，小于granularity，则granularity自动设置为该值。
        axisLeft.setLabelCount(8, true);//该坐标轴应等分为多少段，结合setForceLabelEnabled(boolean flage)使用

        // The y range is fixed at 0 to 175 instead of being fitted to the data, so the shifted
        // series values below are drawn against it; a value outside it, such as the -30 from an
        // empty BP, lies beyond the visible range.
        axisLeft.setAxisMinimum(0f);
        axisLeft.setAxisMaximum(175f);


        // 触摸手势
        lineChart.setTouchEnabled(true);
        //拖拽手势
        lineChart.setDragEnabled(true);
        //缩放手势
        lineChart.setScaleEnabled(true);
        // Only horizontal zoom is allowed, between 1x and 20x, and double-tap zoom is off, so
        // pinching stretches the time axis while the fixed y range stays put.
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.getViewPortHandler().setMinMaxScaleX(1, 20);//1-20 分别为最小值-最大缩放值


        //            图例
        Legend legend = lineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);//图例标示形状
        legend.setWordWrapEnabled(true);//图例是否自动换行
        legend.setEnabled(true);
        lineChart.resetTracking();
        // seriesLists.get(j) will hold the values of series j across all points; seriesValues
        // points at whichever series list is being appended to.
        List<List<Float>> seriesLists = new ArrayList<>();
        List<Float> seriesValues = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            SignStatusModel.SignModel entry = data.get(i);
            float hight = 0;
            float low = 0;
            // An empty BP leaves both parts at 0, which the offsets below turn into -30 and -10.
            if (!TextUtils.isEmpty(entry.BP)) {
                String bpParts[] = entry.BP.split("/");
                hight = Float.valueOf(bpParts[0]);//高压
                low = Float.valueOf(bpParts[1]);//低压
            }
            // The first point creates the six series lists and later points append to them, so
            // seriesLists.get(j) holds series j in point order and every series ends up with one value
            // per point.
            for (int j = 0; j < 6; j++) {
                float val = 0;
                if (i == 0) {
                    seriesValues = new ArrayList<>();
                    seriesLists.add(seriesValues);
                } else {
                    seriesValues = seriesLists.get(j);
                }
                // Each series is shifted by a fixed offset before plotting. For example HR 75, BP
                // 120/80, BO 98, BT 36.5 and RR 18 give 125, 90, 70, 48, 28.5 and 18.
                switch (j) {
                    case 0://心率
                        val = (float) entry.HR + 50;
                        break;
                    case 1://高压
                        val = hight - 30;
                        break;
                    case 2://低压
                        val = low - 10;
                        break;
                    case 3://氧气
                        val = (float) entry.BO - 50;
                        break;
                    case 4://体温
                        // BT minus 8 is computed with BigDecimal and converted back to float for
                        // the entry.
                        BigDecimal b1 = new BigDecimal(entry.BT);
                        BigDecimal b2 = new BigDecimal(8);
                        val = (float) b1.subtract(b2).doubleValue();
                        break;

                    case 5://呼吸频率
                        val = (float) entry.RR;
                        break;

                }
                seriesValues.add(val);
            }
        }
        List<ILineDataSet> dataSets = new ArrayList<>();
        // Each point's x is its index j, the same index the axis formatter uses into timeStr;
        // titles and colors are read at index i, so both need at least six entries.
        for (int i = 0; i < seriesLists.size(); i++) {
            List<Entry> graph = new ArrayList<>();
            List<Float> items = seriesLists.get(i);
            for (int j = 0; j < items.size(); j++) {
                graph.add(new Entry(j, items.get(j)));
            }
            LineDataSet dataSet = new LineDataSet(graph, titles.get(i));
            dataSet.setLineWidth(2f);
            // Lines are drawn as smoothed curves without point circles or value labels; selected
            // values are shown through the marker instead.
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            dataSet.setDrawVerticalHighlightIndicator(true);
            dataSet.setHighLightColor(0xff51cecf);
            int color = colors[i];
            dataSet.setColor(color);
            dataSet.setCircleColor(color);
            dataSets.add(dataSet);

        }
        // The marker receives the same data sets, colors and time labels as the chart, so it can
        // look up values by the same series index and point index.
        CustomSignMarkerView mv = new CustomSignMarkerView(mContext, dataSets, colors, timeStr);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart
        // setData replaces what clear() removed, and invalidate() triggers the redraw with the new
        // series.
        lineChart.setData(new LineData(dataSets));
        lineChart.invalidate();
    }

    @Override
    public int getItemCount() {
        // One row per record; the list is held by reference, so the caller must notify the adapter
        // after changing it.
        return signStatusModelList.size();
    }

    /**
     * Callback for a row's description click, given the record's Device once the checks in
     * onBindViewHolder pass.
     */
    public interface OnItemClickListener {
        void OnItemClick(Device device);
    }
}
