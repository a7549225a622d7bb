/*
 * Fills a RecyclerView with one row per RunningStatusModel. Each row shows an icon chosen from the
 * model's Icon string and RS value, its duration, distance, speed and trip figures, and a
 * LineChart. onBindViewHolder fills the text views, tags the chart with its model and calls
 * getGraphList. getGraphList requests six fields of graph data for that device and period, and
 * hands a successful result to drawLineChart on the main thread. drawLineChart rebuilds the shared
 * timeStr axis labels from mDateType and date, turns the records into six series and installs them
 * with a marker. SetDate must run before rows are bound, because both the request and the month
 * labels read date.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.StatisticGraphBean;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.StatisGraphListRequest;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;
import cn.zalvotec.statistics.ui.RunSituationFragment;
import cn.zalvotec.statistics.utils.linechart.CustomMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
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

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RunSituationAdapter extends RecyclerView.Adapter<RunSituationAdapter.ViewHolder>{
    private List<RunningStatusModel> mRunningStatusModels;
    private Context mContext;
    /**
     * Period selector compared against RunSituationFragment.WEEK and MONTH. Any other value is
     * treated as a day period, both for the request Tag and for the axis labels.
     */
    private int mDateType;
    /**
     * Sent as Date in every request. For a month period, its first six characters are parsed as a
     * four-digit year and a two-digit month. It stays null until SetDate is called.
     */
    private String date;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Each icon array is indexed by status: 0 for RS 1, 1 for RS 2 and 4, 2 for RS 3 and 3 for any
     * other RS, so every array needs these four entries in this order.
     */
    private int[] mElectrombileIconIds = new int[] {R.mipmap.ev_move, R.mipmap.ev_stop, R.mipmap.ev_offline, R.mipmap.ev_unused};
    private int[] mCarIconIds = new int[] {R.mipmap.car_move, R.mipmap.car_stop, R.mipmap.car_offline, R.mipmap.car_unused};
    private int[] mTruckIconIds = new int[] {R.mipmap.truck_move, R.mipmap.truck_stop, R.mipmap.truck_offline, R.mipmap.truck_unused};
    private int[] mBusIconIds = new int[] {R.mipmap.bus_move, R.mipmap.bus_stop, R.mipmap.bus_offline, R.mipmap.bus_unused};
    private int[] mManIconIds = new int[] {R.mipmap.people_move, R.mipmap.people_stop, R.mipmap.people_offline, R.mipmap.people_unused};
    private int[] mOtherIconIds = new int[] {R.mipmap.other_move, R.mipmap.other_stop, R.mipmap.other_offline, R.mipmap.other_unused};
    /**
     * Axis labels, rebuilt by every drawLineChart call. The same list instance is handed to each
     * chart's value formatter and marker, so every chart reads the labels of the latest draw.
     */
    private final ArrayList<String> timeStr =new ArrayList<>();
    /**
     * Legend titles for the six series, loaded from resources on the first draw. Index i matches
     * field i of the requested Fields list and colors[i].
     */
    private final String[] titles =new String[6];
    /**
     * One color per series, indexed like titles. drawLineChart reads colors[i] for i from 0 to 5,
     * so the array needs six entries.
     */
    private final int[] colors = new int[]{Color.parseColor("#1f7efb"),Color.parseColor("#7dc91f"),Color.parseColor("#fc7320"),Color.parseColor("#895be8"),Color.parseColor("#f62929"),Color.parseColor("#ffdb00")};


    public RunSituationAdapter(Context context, List<RunningStatusModel> runningStatusModels,int Date_type) {
        mContext = context;
        mRunningStatusModels = runningStatusModels;
        mDateType=Date_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_item_run_situation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] iconIds = null;
        final RunningStatusModel runningStatusModel = mRunningStatusModels.get(position);
        // Picks the icon family from the model's Icon string. Several Icon values share one
        // family, and any value not listed falls to the other icons. A null Icon throws
        // NullPointerException in this string switch.
        switch (runningStatusModel.Icon){
            case "car":
            case "policecar":
            case "policeCarCD":
            case "machineshoptruck":
                iconIds = mCarIconIds;
                break;
            case "bus":
                iconIds = mBusIconIds;
                break;
            case "truck":
                iconIds = mTruckIconIds;
                break;
            case "electricbicycle":
            case "motorcycle":
            case "policemotorcycle":
                iconIds = mElectrombileIconIds;
                break;
            case "youngpeople":
            case "oldman":
            case "student":
            case "baby":
            case "police":
            case "people":
            case "card":
            case "thief":
                iconIds = mManIconIds;
                break;
            default:
                iconIds = mOtherIconIds;
                break;
        }
        int iconId;
        // RS 2 and RS 4 both map to index 1, and RS values outside 1 to 4 use index 3.
        switch (runningStatusModel.RS){
            case 1:
                iconId = iconIds[0];
                break;
            case 2:
                iconId = iconIds[1];
                break;
            case 3:
                iconId = iconIds[2];
                break;
            case 4:
                iconId = iconIds[1];
                break;
            default:
                iconId = iconIds[3];
                break;
        }
        holder.iv_device_icon.setImageResource(iconId);
        holder.tv_device_name.setText(runningStatusModel.TN);
        // TD, SD and OD are second counts, shown as hours:minutes by getTime.
        holder.tv_running.setText(getTime(runningStatusModel.TD));
        holder.tv_stop.setText(getTime(runningStatusModel.SD));
        holder.tv_offline.setText(getTime(runningStatusModel.OD));
        holder.tv_distance.setText((NumberUtil.format(1, runningStatusModel.TM)) + "");
        holder.tv_avg_speed.setText((NumberUtil.format(1, runningStatusModel.AS)) + "");
        holder.tv_total_trips.setText( String.valueOf(runningStatusModel.TT));
        // The listener field is read at click time, so setItemClickListener can be called after
        // rows are bound. The model's II value is passed on as the IMEI.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(runningStatusModel.II);
                }
            }
        });
        if (runningStatusModel.CarParaInfos != null){
            runningStatusModel.CarParaInfos.size();
        }
        // Every bind, including a rebind of a recycled holder, clears the chart and sends a new
        // request. The chart is drawn only when the response for the model it is still bound to
        // arrives. date must be set with SetDate first.
        holder.lc_run_situation.clear();
        // The tag records which model the chart currently belongs to. getGraphList compares it by
        // reference when the response arrives, so a late reply for a recycled row is dropped.
        holder.lc_run_situation.setTag(runningStatusModel);
        getGraphList(holder.lc_run_situation,runningStatusModel,date);
    }

    /**
     * Builds a StatisGraphListRequest from the device's II, the period Tag and currentDate. The
     * request runs on the computation scheduler and its result is handled on the main thread,
     * where drawLineChart can touch the chart's views.
     */
    public void getGraphList(final LineChart lineChart, final RunningStatusModel runningStatusModel, String currentDate){

        // Tag is 1 for WEEK, 2 for MONTH and 0 for any other mDateType.
        int tag = 0;
        if (mDateType == RunSituationFragment.WEEK){
            tag=1;
        }else if (mDateType == RunSituationFragment.MONTH)
            tag=2;
        StatisGraphListRequest request = new StatisGraphListRequest();
        request.addParams("IMEI", String.valueOf(runningStatusModel.II));
        request.addParams("Tag",String.valueOf(tag));//0 day 1week 2month
        request.addParams("Date", currentDate);
        // This field order sets the series order. drawLineChart reads TM, SP, GSM, OV, CLT and ROL
        // in this sequence and pairs each with titles and colors by the same index.
        request.addParams("Fields", "TM,SP,GSM,OV,CLT,ROL");//数据类型
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<StatisticGraphBean>>>() {
                    @Override
                    public void accept(BaseModel<List<StatisticGraphBean>> listbaseModel) throws Exception {
                        // Only Code 1 is drawn, and only while the chart is still bound to this
                        // model. Any other code or an empty list leaves the chart cleared.
                        if(listbaseModel.Code==1 && lineChart.getTag()==runningStatusModel) {
                            List<StatisticGraphBean> statisticGraphBeanList = listbaseModel.Data;
                            if(statisticGraphBeanList.size()>0){
                                drawLineChart(lineChart,statisticGraphBeanList);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, and the chart stays cleared.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Formats a second count as zero-padded hours and minutes, dropping leftover seconds. Example:
     * 3725 gives h = 1 and m = 125 / 60 = 2, so "01:02". Hours are not wrapped at 24, so 360000
     * gives "100:00".
     */
    private String getTime(int second){
        int m = second % 3600/60;
        String hour;
        int h = second / 3600;
        hour = h < 10? "0" + h : h + "";
        String minute;
        minute = m < 10 ? "0" + m : m + "";
        return hour + ":" + minute;
    }

    @Override
    public int getItemCount() {
        return mRunningStatusModels.size();
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }
    /**
     * Call this before rows are bound, because both the request Date and the month label count
     * read this value.
     */
    public void SetDate(String date){
        this.date=date;
    }
    public interface OnItemClickListener{
        void onItemClick(long imei);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private final ImageView iv_device_icon;
        private final TextView tv_device_name;
        private final TextView tv_running;
        private final TextView tv_stop;
        private final TextView tv_offline;
        private final TextView tv_distance;
        private final TextView tv_avg_speed;
        private final TextView tv_total_trips;
        private LineChart lc_run_situation;

        public ViewHolder(View itemView){
            super(itemView);
            iv_device_icon = itemView.findViewById(R.id.iv_device_icon);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_running = itemView.findViewById(R.id.tv_running);
            tv_stop = itemView.findViewById(R.id.tv_stop);
            tv_offline = itemView.findViewById(R.id.tv_offline);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_avg_speed = itemView.findViewById(R.id.tv_avg_speed);
            tv_total_trips = itemView.findViewById(R.id.tv_total_trips);
            lc_run_situation= itemView.findViewById(R.id.lc_run_situation);

        }
    }
    /**
     * Rebuilds the axis labels for the current period, styles the chart, converts the records into
     * six series and installs them with a CustomMarkerView. Record i is plotted at x = i, so it
     * takes label timeStr[i].
     */
    private void drawLineChart(LineChart lineChart, List<StatisticGraphBean> statisticGraphBeanList) {
        // Titles need a Context lookup, so they are filled once on the first draw and reused after
        // that.
        if (titles[0]==null) {
            titles[0] = mContext.getString(R.string.statistics_title_distance);
            titles[1] = mContext.getString(R.string.statistics_title_speed);
            titles[2] = mContext.getString(R.string.statistics_title_gsmrate);
            titles[3] = mContext.getString(R.string.statistics_title_outvoltage);
            titles[4] = mContext.getString(R.string.statistics_title_coolanttemp);
            titles[5] = mContext.getString(R.string.statistics_title_remainoil);
        }
        timeStr.clear();
        if (mDateType==RunSituationFragment.MONTH) {
            // The year is characters 0 to 3 of date and the month is characters 4 to 5. A month
            // that TimeUtil.getMonthDays reports as 30 days gives the labels "1" to "30".
            String str_year=date.substring(0,4);
            String str_month=date.substring(4,6);
            int year= Integer.parseInt(str_year);
            int month=Integer.parseInt(str_month);
            int days=TimeUtil.getMonthDays(year,month);
            for (int j = 1; j <= days; j++) {
                timeStr.add(String.valueOf(j));
            }
        }else if (mDateType==RunSituationFragment.WEEK) {
            // Week labels start at Sunday, so record 0 is labelled Sunday and record 6 Saturday.
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_sunday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_monday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_tuesday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_wednesday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_thurday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_friday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_saturday));

        }else {
            // 96 quarter-hour labels: the hour is j / 4 and the minute suffix comes from j % 4.
            // Example: j = 37 gives hour 9 with remainder 1, so "9:15". The hour is not
            // zero-padded.
            for (int j = 0; j < 96; j++) {//0-95
                String time = "";
                switch (j % 4) {
                    case 1:
                        time = ":15";
                        break;
                    case 2:
                        time = ":30";
                        break;
                    case 3:
                        time = ":45";
                        break;
                    case 0:
                        time = ":00";
                        break;
                }
                timeStr.add(j / 4 + time);
            }
        }
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }
            @Override
            public void onNothingSelected() {
            }
        });
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);

        lineChart.setDrawBorders(false);

        // Both Y axes are hidden but still floor at 0, so the series draw from a zero baseline.
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setAxisMinimum(0f);
        lineChart.getAxisRight().setAxisMinimum(0f);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Set to the last label index, for example 95 for a day or 6 for a week. The formatter
        // returns an empty label for any value past the end of the list.
        xAxis.setAxisMaximum(timeStr.size() - 1);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value >= timeStr.size() || timeStr.get((int) value) == null) {
                    return "";
                }
                return timeStr.get((int) value);
            }
        });
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleYEnabled(false);
        // X zoom is limited to between 1x and 20x, and Y zoom is off, so only the time axis
        // stretches.
        lineChart.getViewPortHandler().setMinMaxScaleX(1f, 20f);
        Legend l = lineChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setWordWrapEnabled(true);

        lineChart.resetTracking();
        // one value list per field, in the order of the requested fields
        List<List<Float>> data=new ArrayList<>();
        // Transposes the records. The first record creates the six field lists and each later
        // record appends one value to each, so data.get(j).get(i) is field j of record i. Example:
        // three records give six lists of three values.
        for (int i =0 ;i<statisticGraphBeanList.size();i++) {
            StatisticGraphBean bean=statisticGraphBeanList.get(i);
            float value;
            for (int j=0;j<6;j++){
                List<Float> fieldValues;
                if (i==0){
                    fieldValues=new ArrayList<>();
                    data.add(fieldValues);
                }else {
                    fieldValues=data.get(j);
                }
                switch (j){
                    case 0:
                        value=(float) bean.TM;
                        break;
                    case 1:
                        value=(float) bean.SP;
                        break;
                    case 2:
                        value= bean.GSM;
                        break;
                    case 3:
                        value=(float) bean.OV;
                        break;
                    case 4:
                        value=bean.CLT;
                        break;
                    case 5:
                        value=(float) bean.ROL;
                        break;
                    default:
                        value=0;
                        break;
                }
                fieldValues.add(value);

            }
        }


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // One LineDataSet per field list, with each entry's x equal to the record index.
        for (int i =0 ;i<data.size();i++) {
            ArrayList<Entry> values = new ArrayList<>();
            List<Float> fieldValues=data.get(i);
            for (int j = 0; j < fieldValues.size(); j++) {
                values.add(new Entry(j, fieldValues.get(j)));
            }
            LineDataSet dataSet;
            dataSet = new LineDataSet(values, titles[i]);
            dataSet.setLineWidth(2f);
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            // Only series 0 (TM) scales on the left axis. The other five share the right axis, so
            // their heights are relative to one another.
            switch (i){
                case 0:
                    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    break;
            }
            int color = colors[i];
            dataSet.setColor(color);
            dataSet.setCircleColor(color);

            dataSets.add(dataSet);
        }
        // The marker receives the same data sets, colors and timeStr instance, so it labels the
        // highlighted x from the shared list.
        CustomMarkerView mv = new CustomMarkerView(mContext, dataSets, colors, timeStr);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart
        // setData replaces any earlier data, and invalidate redraws the chart with the new series.
        lineChart.setData(new LineData(dataSets));
        lineChart.invalidate();
    }
}
