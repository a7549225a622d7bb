/*
 * Shows one health reading of a device for a chosen day: a summary of the latest reading and a
 * line chart of that day's readings. onCreate reads the metric code, device id and name from the
 * intent, builds the views and the date picker, wires the listeners, and then subscribeUI creates
 * the DateViewModel and observes the first getSignList call. Each later trigger (a metric switch,
 * Today, Yesterday, a custom day or pull-to-refresh) updates mFieldName, queryDate and checkTime
 * and calls getSignList again. Every response lands in one observer. It rewrites the DT strings,
 * fills the summary only while summaryPending is set, and passes the readings to drawLineChart.
 */
package cn.zalvotec.shouhu.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.bean.StatisticSignBean;
import cn.zalvotec.shouhu.data.ShouHuRepository;
import cn.zalvotec.shouhu.utils.linechart.CustomSignMarkerView;
import cn.zalvotec.shouhu.viewmodel.DateViewModel;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All screen state lives in fields. Every getSignList call reads the request parameters
 * mFieldName, imei and queryDate, so a handler that changes one must set it before it sends the
 * request.
 */
public class PhysicalSignActivity extends BaseActivity {
    private RadioGroup rg_all;
    private LineChart lc_sign_situation;
    private ImageView image_sign;
    private TextView tv_sign_number;
    private TextView tv_sign_time;
    private TextView tv_sign_unit;
    private TextView tv_today;
    private TextView tv_yesterday;
    private TextView tv_custom;
    private TimePickerView pvTime;
    private TextView btn_check_time;
    private TextView tv_sign_number_unit;
    private String queryDate;//查询的时间
    private String checkTime;//展示在Button上的时间

    private DateViewModel mDateViewModel;

    private Observer<BaseModel<List<StatisticSignBean>>> mDateViewModelObserver;
    /**
     * Mirrors the view model's loading flag so that pull-to-refresh can skip a second request
     * while one is running.
     */
    private boolean mIsLoading;

    /**
     * Holds only the latest response's readings. The observer clears it before adding, so an empty
     * or failed response leaves it empty and the chart then shows its no-data text.
     */
    private List<StatisticSignBean> listSignStatistic = new ArrayList<>();//保存状态数据
    private ImageView iv_help;
    private TextView tv_help;

    private TextView tv_sign_descripe;
    private SwipeRefreshLayout mRefresh;

    private String mFieldName = "";//默认体温
    private String imei;//设备 id
    private String mTerName;
    private ImageView iv_arrow;
    /**
     * True means the next response rewrites the summary area. It is set at start and on each
     * metric switch, and the first response to arrive clears it, whether or not that response has
     * data.
     */
    private boolean summaryPending = true;//用户点击事件，刷新title

    /**
     * X-axis labels, one HH:mm string per reading, rebuilt by each drawLineChart call. The axis
     * formatter and the marker read them by entry index.
     */
    private final ArrayList<String> timeStr = new ArrayList<>();
    /**
     * Line names, in the same order as the lines built in drawLineChart: one name for single-value
     * metrics, and systolic then diastolic for BP.
     */
    private final ArrayList<String> titles = new ArrayList<>(); //数据名称
    /**
     * Line colours, indexed by line number. The two entries cover the two BP lines, and every
     * other metric uses only the first.
     */
    private final int[] colors = new int[]{
            Color.parseColor("#1DBFC0"),
            Color.parseColor("#FDB840"),
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_sign);
        // When extras exist, imei becomes the decimal text of the long extra, and a missing IMEI
        // gives "0". Without extras, mFieldName stays empty and imei stays null.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mFieldName = intent.getStringExtra("FieldName");
            imei = String.valueOf(intent.getLongExtra("IMEI", 0));
            mTerName = intent.getStringExtra("TerName");
        }

        // Both date strings start at today. They always change together, so the day requested and
        // the day shown on the button match.
        queryDate = TimeUtil.getCurrentTime("yyyyMMdd");
        checkTime = TimeUtil.getCurrentTime("yyyy-MM-dd");
        // Order matters here. initView checks a radio button before initListener attaches the
        // change listener, so that check sends no request. subscribeUI runs last; it creates
        // mDateViewModel and makes the first request itself.
        initView();
        intTimePicker();
        // These ids are the ones that onClick branches on.
        addListener(R.id.rl_return, R.id.tv_custom, R.id.tv_today, R.id.tv_yesterday,R.id.iv_help);
        initListener();
        subscribeUI();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        // The title keeps its layout text only when the name is the literal string "null". Any
        // other value, a real null included, replaces it.
        if (!TextUtils.equals("null",mTerName)) {
            tv_title.setText(mTerName);
        }
        rg_all = findViewById(R.id.rg_all);
        lc_sign_situation = findViewById(R.id.lc_sign_situation);
        image_sign = findViewById(R.id.image_sign);
        tv_sign_number = findViewById(R.id.tv_sign_number);
        tv_sign_time = findViewById(R.id.tv_sign_time);
        tv_sign_unit = findViewById(R.id.tv_sign_unit);
        tv_today = findViewById(R.id.tv_today);
        tv_yesterday = findViewById(R.id.tv_yesterday);
        tv_custom = findViewById(R.id.tv_custom);
        btn_check_time = findViewById(R.id.btn_check_time);
        tv_sign_number_unit = findViewById(R.id.tv_sign_number_unit);
        iv_help = findViewById(R.id.iv_help);
        tv_help = findViewById(R.id.tv_help);
        tv_sign_descripe = findViewById(R.id.tv_sign_descripe);
        iv_arrow = findViewById(R.id.iv_arrow);
        mRefresh = findViewById(R.id.mRefresh);
        mRefresh.setColorSchemeResources(R.color.shouhu_main_theme_color,
                R.color.refresh,
                R.color.shouhu_main_theme_color,
                R.color.refresh);
        mRefresh.setProgressViewOffset(true, -20, 100);
        iv_help.setVisibility(View.VISIBLE);//默认体温，体温是需要显示的

        // Checks the radio button for the incoming metric by child position and sets the matching
        // icon and units. An unknown or empty code falls to the body-temperature layout. The
        // positions used here must follow the radio order in the layout, while the listener
        // matches buttons by id.
        switch (mFieldName) {
            case "HR"://心率
                ((RadioButton) rg_all.getChildAt(1)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_bpm);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "bpm");
                tv_sign_number_unit.setText("bpm");
                break;
            case "BP"://血压
                ((RadioButton) rg_all.getChildAt(2)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_mmhg);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "mmhg");
                tv_sign_number_unit.setText("mmhg");
                break;
            case "BO"://血氧
                ((RadioButton) rg_all.getChildAt(3)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_oxy);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "%");
                tv_sign_number_unit.setText("%");
                break;
            case "RR"://呼吸
                ((RadioButton) rg_all.getChildAt(4)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_cpm);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "cpm");
                tv_sign_number_unit.setText("cpm");
                break;
            case "CO"://咳嗽
                ((RadioButton) rg_all.getChildAt(5)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_cough);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + getResources().getString(R.string.shouhu_sign_times_unit));
                tv_sign_number_unit.setText(getResources().getString(R.string.shouhu_sign_times_unit));
                iv_help.setVisibility(View.GONE);//咳嗽没有帮助说明，隐藏帮助按钮
                break;
            case "BT"://体温
            default:
                ((RadioButton) rg_all.getChildAt(0)).setChecked(true);
                image_sign.setImageResource(R.mipmap.icon_fragment_tp);
                tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "℃");
                tv_sign_number_unit.setText("℃");
                break;
        }

        // The date button starts at today's yyyy-MM-dd and the Today tab is selected, matching
        // queryDate.
        btn_check_time.setText(checkTime);
        tv_today.setSelected(true);
    }

    private void initListener() {
        rg_all.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A metric switch resets the date to today and re-arms the summary, so the next
                // response rewrites the header from today's data for the new metric.
                summaryPending = true;//按钮操作给默认赋值
                tv_today.setSelected(true);
                tv_yesterday.setSelected(false);
                tv_custom.setSelected(false);
                iv_arrow.setSelected(false);
                queryDate = TimeUtil.getCurrentTime("yyyyMMdd");
                checkTime = TimeUtil.getCurrentTime("yyyy-MM-dd");
                //切换时显示帮助按钮，隐藏帮助气泡
                iv_help.setVisibility(View.VISIBLE);
                if (tv_help.getVisibility() == View.VISIBLE) {
                    tv_help.setVisibility(View.GONE);
                }
                // mFieldName is set before the request below, so the query, the summary branch and
                // the chart all use the new code.
                if (checkedId == R.id.rb_bt) {//体温
                    mFieldName = "BT";
                    image_sign.setImageResource(R.mipmap.icon_fragment_tp);
                    tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "℃");
                    tv_sign_number_unit.setText("℃");
                } else if (checkedId == R.id.rb_hr) {//心率
                    mFieldName = "HR";
                    image_sign.setImageResource(R.mipmap.icon_fragment_bpm);
                    tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "bpm");
                    tv_sign_number_unit.setText("bpm");
                } else if (checkedId == R.id.rb_bp) {//血压
                    mFieldName = "BP";
                    image_sign.setImageResource(R.mipmap.icon_fragment_mmhg);
                    tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "mmhg");
                    tv_sign_number_unit.setText("mmhg");
                } else if (checkedId == R.id.rb_bo) {//血氧
                    mFieldName = "BO";
                    image_sign.setImageResource(R.mipmap.icon_fragment_oxy);
                    tv_sign_number_unit.setText("%");
                    tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "%");
                } else if (checkedId == R.id.rb_co) {//咳嗽
                    mFieldName = "CO";
                    image_sign.setImageResource(R.mipmap.icon_fragment_cough);
                    tv_sign_number_unit.setText(getResources().getString(R.string.shouhu_sign_times_unit));
                    tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + getResources().getString(R.string.shouhu_sign_times_unit));
                    iv_help.setVisibility(View.GONE);//咳嗽没有帮助说明，隐藏帮助按钮
                } else if (checkedId == R.id.rb_rr) {//呼吸
                    mFieldName = "RR";
                    image_sign.setImageResource(R.mipmap.icon_fragment_cpm);
                    tv_sign_number_unit.setText("cpm");
                    tv_sign_unit.setText(getResources().getString(R.string.shouhu_sign_text_unit) + "cpm");
                }
                // Sent without checking mIsLoading, unlike pull-to-refresh.
                mDateViewModel.getSignList(mFieldName, imei, queryDate);
            }
        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; the loading dialog driven from getIsLoading
                // shows progress instead.
                mRefresh.setRefreshing(false);//隐藏转圈
                if (mIsLoading) {//正在加载中，重复点击不处理
                    return;
                }
                // Repeats the current metric and date. summaryPending stays false, so only the
                // chart and the date label refresh.
                mDateViewModel.getSignList(mFieldName, imei, queryDate);
            }
        });


    }

    /**
     * Builds a year-month-day picker whose range runs from a fixed start to today, so no future
     * day can be chosen. Confirming a day sends a new request.
     */
    private void intTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Calendar.set replaces only the year, month and day, and keeps the current time of day.
        startDate.set(2020, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // The end day is rebuilt from today's yyyyMMdd text. Characters 0-3 give the year, 4-5 the
        // month minus one because Calendar months start at 0, and 6-7 the day. For example, month
        // text 03 becomes Calendar index 2.
        String endTime = TimeUtil.getCurrentTime("yyyyMMdd");
        int endYear = Integer.parseInt(endTime.substring(0, 4));
        int endMonth = Integer.parseInt(endTime.substring(4, 6)) - 1;
        int endDay = Integer.parseInt(endTime.substring(6));
        endDate.set(endYear, endMonth, endDay);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // queryDate ("yyyyMMdd") is what gets sent to the server. checkTime
                // ("yyyy-MM-dd") is only shown on the button.
                queryDate = getTime(date);
                checkTime = getDateTime(date);
                // Unlike a metric switch, picking a date leaves summaryPending as it is, so the
                // header is not rewritten for the chosen day.
                mDateViewModel.getSignList(mFieldName, imei, queryDate);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText(getResources().getString(R.string.playback_cancel))//取消按钮文字
                .setSubmitText(getResources().getString(R.string.playback_confirm))//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleText("")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动

                .setSubmitColor(ContextCompat.getColor(this, R.color.shouhu_main_theme_color))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(this, R.color.shouhu_main_theme_color))//取消按钮文字颜色

                .setDate(endDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")//不显示年月日时分秒的单位
                .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。是否居中标签文字
                .isDialog(false)//是否显示为对话框样式
                .setLineSpacingMultiplier(2.0f)
                .build();
    }

    private void subscribeUI() {
        // The factory gives the view model a new ShouHuRepository. ViewModelProviders returns the
        // same instance for this activity on later calls.
        mDateViewModel = ViewModelProviders.of(this, new DateViewModel.Factory(new ShouHuRepository())).get(DateViewModel.class);

        // The loading state drives both the dialog and mIsLoading, which pull-to-refresh reads.
        mDateViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                mIsLoading = isLoading;
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mDateViewModelObserver = new Observer<BaseModel<List<StatisticSignBean>>>() {
            @Override
            public void onChanged(BaseModel<List<StatisticSignBean>> baseModel) {
                // checkTime was set when the request started, so the date label changes only once
                // a response arrives.
                btn_check_time.setText(checkTime);//刷新设置时间
                mRefresh.setRefreshing(false);
                // Cleared first so that readings from the previous query never mix into this
                // query's chart.
                listSignStatistic.clear();
                int alarmColor = ContextCompat.getColor(PhysicalSignActivity.this, R.color.text_sign_alarm);
                int normalColor = ContextCompat.getColor(PhysicalSignActivity.this, R.color.text_sign_color);
                if (baseModel.Data != null && baseModel.Data.size() > 0) { // a failed request has no Data
                    List<StatisticSignBean> listSign = baseModel.Data;

                    // Each DT is rewritten in place. 'T' becomes a space and the text is cut to 19
                    // characters, so a value shaped like yyyy-MM-ddTHH:mm:ss.SSS becomes
                    // yyyy-MM-dd HH:mm:ss before it passes through TimeZoneUtil. A DT shorter than
                    // 19 characters makes substring throw. drawLineChart later parses the result
                    // with that same pattern.
                    for (StatisticSignBean bean : listSign) {//对时间进行处理
                        String concertTime = bean.DT.replace("T", " ").substring(0, 19);
                        bean.DT = TimeZoneUtil.GetGMTStrFromUTCStr(concertTime, "");
                    }

                    // The list stores the rewritten bean references, so the chart labels come from
                    // the converted DT values.
                    listSignStatistic.addAll(listSign);
                    int endIndex = listSign.size() - 1;
                    // The summary always describes the last element of the response.
                    StatisticSignBean itemSign = listSign.get(endIndex);
                    // The summary (number, description, colour, last time) is filled only for the
                    // first response after summaryPending is set. summaryPending is set at start and on a
                    // metric switch. Later refreshes and date changes redraw only the chart and
                    // the date label.
                    if (summaryPending) {
                        summaryPending = false;//只需要执行一次就取消不在改变状态
                        // Worked cases: 37.8 gets the alarm colour and the low-fever text, 38.5
                        // the middle text, 39.5 the high text, and 36.5 the normal text in the
                        // normal colour. For 0, the normal text is set first and then replaced by
                        // "--", because the zero check comes last.
                        if (mFieldName.equals("BT")) {//体温
                            tv_sign_number.setText(String.valueOf(itemSign.BT).equals("0") ? "--" : String.valueOf(itemSign.BT));
                            if (itemSign.BT != 0 && itemSign.BT >= 37.4) setSignTextColor(alarmColor);
                            else setSignTextColor(normalColor);
                            if (itemSign.BT < 37.4) {//正常
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                            }
                            if (itemSign.BT >= 37.4 && itemSign.BT < 38.0)//低烧
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_tp_low));
                            if (itemSign.BT >= 38.0 && itemSign.BT <= 39.0)//中烧
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_tp_mid));
                            if (itemSign.BT > 39.0 && itemSign.BT <= 41.0)//高烧
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_tp_high));
                            if (itemSign.BT > 41.0) //超高烧
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_tp_high_max));
                            if (itemSign.BT == 0) //无数据
                                tv_sign_descripe.setText("--");
                        }
                        if (mFieldName.equals("HR")) {//心率
                            tv_sign_number.setText(String.valueOf((int) itemSign.HR).equals("0") ? "--" : String.valueOf((int) itemSign.HR));
                            // The alarm bounds are inclusive. 60 counts as slow and 100 as fast,
                            // and only values strictly between them are normal. A 0 reading keeps
                            // the normal colour and shows "--", because that check runs last.
                            // Display truncates to int, so 72.9 shows 72.
                            if (itemSign.HR != 0 && (itemSign.HR <= 60 || itemSign.HR >= 100))
                                setSignTextColor(alarmColor);
                            else setSignTextColor(normalColor);
                            if (itemSign.HR > 60 && itemSign.HR < 100)//正常
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                            if (itemSign.HR <= 60) //偏慢
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_bpm_slow));
                            if (itemSign.HR >= 100) //偏快
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_bpm_fast));
                            if (itemSign.HR == 0) //无数据
                                tv_sign_descripe.setText("--");
                        }
                        if (mFieldName.equals("BP")) {//血压
                            // BP is text in the form systolic/diastolic, and both halves must
                            // parse as integers or parseInt throws. The description checks run in
                            // order and the last match wins. "120/80" reads normal. "150/50" first
                            // sets the high text and then the low text overrides it, while the
                            // colour is alarm in either case.
                            if (!TextUtils.isEmpty(itemSign.BP)) {
                                tv_sign_number.setText(String.valueOf(itemSign.BP).equals("0") ? "--" : String.valueOf(itemSign.BP));
                                String[] bp = itemSign.BP.split("/");
                                int sbp = Integer.parseInt(bp[0]);
                                int dbp = Integer.parseInt(bp[1]);
                                if (sbp > 140 || dbp < 60) setSignTextColor(alarmColor);
                                else setSignTextColor(normalColor);
                                if (sbp <= 140) //正常
                                    tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                                if (dbp >= 60) //正常
                                    tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                                if (sbp > 140) //偏高
                                    tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_mmhg_high));
                                if (dbp < 60) //偏低
                                    tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_mmhg_low));
                            } else {
                                tv_sign_number.setText("--");
                                tv_sign_descripe.setText("--");
                                setSignTextColor(normalColor);
                            }

                        }
                        // Thresholds: 95 and above is normal, 90 to below 95 mild, 85 to below 90
                        // moderate, and below 85 severe. For example, 87 fails the first three
                        // tests and lands on the else branch. Any non-zero value below 95 gets the
                        // alarm colour. For 0, the below-85 text is overwritten by "--".
                        if (mFieldName.equals("BO")) {//血氧
                            tv_sign_number.setText(String.valueOf((int) itemSign.BO).equals("0") ? "--" : String.valueOf((int) itemSign.BO));
                            if (itemSign.BO != 0 && itemSign.BO < 95) setSignTextColor(alarmColor);
                            else setSignTextColor(normalColor);
                            if (itemSign.BO >= 95)//正常
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                            if (itemSign.BO >= 90 && itemSign.BO < 95) //轻度缺氧
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_oxy_low));
                            if (itemSign.BO < 85) //高度缺氧
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_oxy_low_high));
                            else if (itemSign.BO < 90) //中度缺氧
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_oxy_low_mid));
                            if (itemSign.BO == 0) //无数据
                                tv_sign_descripe.setText("--");
                        }
                        // Normal is 12 to 24 inclusive. 11 gives the slow text, and 25 gives the
                        // fast text, which uses the same string as heart rate. 0 keeps the normal
                        // colour and ends as "--".
                        if (mFieldName.equals("RR")) {//呼吸
                            tv_sign_number.setText(String.valueOf((int) itemSign.RR).equals("0") ? "--" : String.valueOf((int) itemSign.RR));
                            if (itemSign.RR != 0 && (itemSign.RR < 12 || itemSign.RR > 24))
                                setSignTextColor(alarmColor);
                            else setSignTextColor(normalColor);
                            if (itemSign.RR >= 12 && itemSign.RR <= 24)//正常
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_normal));
                            if (itemSign.RR < 12)//偏慢
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_cpm_low));
                            if (itemSign.RR > 24)//偏快
                                tv_sign_descripe.setText(getString(R.string.shouhu_sign_text_bpm_fast));
                            if (itemSign.RR == 0) //无数据
                                tv_sign_descripe.setText("--");
                        }
                        // Cough has no thresholds: the count is shown as is and the description is
                        // always "--".
                        if (mFieldName.equals("CO")) {//咳嗽
                            tv_sign_number.setText(String.valueOf(itemSign.CO).equals("0") ? "--" : String.valueOf(itemSign.CO)); //咳嗽没有报警因素，直接黑色
                            tv_sign_descripe.setText("--");
                            setSignTextColor(normalColor);
                        }
                        // Shows the rewritten DT of the last reading.
                        tv_sign_time.setText(getString(R.string.shouhu_sign_text_last_time) + itemSign.DT);
                    }

                } else {//没有拿到数据
                    // A response without data also clears summaryPending. A later refresh of the
                    // same metric that does bring data leaves these dashes in place until the
                    // metric is switched.
                    if (summaryPending) {
                        summaryPending = false;//只需要执行一次就取消不在改变状态
                        tv_sign_time.setText("--");
                        tv_sign_descripe.setText("--");
                        tv_sign_number.setText("--");
                        tv_sign_descripe.setTextColor(normalColor);
                        tv_sign_number.setTextColor(normalColor);
                        tv_sign_number_unit.setTextColor(normalColor);
                    }
                }

                //画折线图
                drawLineChart(listSignStatistic);
            }
        };

        //获取数据
        mDateViewModel.getSignList(mFieldName, imei, queryDate).observe(this, mDateViewModelObserver);
    }

    /**
     * The number, description and unit share one colour, so the whole reading shows as either
     * normal or alarming.
     */
    private void setSignTextColor(int color) {
        tv_sign_number.setTextColor(color);
        tv_sign_descripe.setTextColor(color);
        tv_sign_number_unit.setTextColor(color);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_custom) {
            tv_custom.setSelected(true);
            iv_arrow.setSelected(true);
            tv_today.setSelected(false);
            tv_yesterday.setSelected(false);
            pvTime.show();
        } else if (id == R.id.tv_today) {
            // Today and Yesterday reset both date strings together and send a request, but leave
            // summaryPending alone. The header therefore keeps describing the earlier reading.
            queryDate = TimeUtil.getCurrentTime("yyyyMMdd");
            checkTime = TimeUtil.getCurrentTime("yyyy-MM-dd");
            mDateViewModel.getSignList(mFieldName, imei, queryDate);
            tv_custom.setSelected(false);
            tv_today.setSelected(true);
            tv_yesterday.setSelected(false);
            iv_arrow.setSelected(false);
        } else if (id == R.id.tv_yesterday) {
            queryDate = getYestodayTime();
            checkTime = getYestodayDateTime();
            tv_custom.setSelected(false);
            tv_today.setSelected(false);
            iv_arrow.setSelected(false);
            tv_yesterday.setSelected(true);
            mDateViewModel.getSignList(mFieldName, imei, queryDate);
        } else if (id == R.id.iv_help) {//点击帮助
            // The bubble toggles, and its text follows the current metric. CO sets no text, but
            // its help button is GONE, so it cannot be tapped for that metric.
            if (tv_help.getVisibility() == View.VISIBLE) {
                tv_help.setVisibility(View.GONE);
            } else {
                tv_help.setVisibility(View.VISIBLE);
            }
            if (mFieldName.equals("BT")) tv_help.setText(getString(R.string.shouhu_text_help_text_tp_c));
            if (mFieldName.equals("HR")) tv_help.setText(getString(R.string.shouhu_text_help_text_bpm));
            if (mFieldName.equals("BP")) tv_help.setText(getString(R.string.shouhu_text_help_text_mmhg));
            if (mFieldName.equals("BO")) tv_help.setText(getString(R.string.shouhu_text_help_text_oxy));
            if (mFieldName.equals("RR")) tv_help.setText(getString(R.string.shouhu_text_help_text_cpm));
        }
    }

    /**
     * 画折线图
     *
     * @param list
     */
    private void drawLineChart(List<StatisticSignBean> list) {
        // Cleared first, so a list rejected below leaves a blank chart showing the no-data text.
        lc_sign_situation.clear();
        // Fewer than two readings cannot form a line. An empty response and a single reading both
        // end here with a toast, while the summary may still show that single reading.
        if (list.size() == 0 || list.size() == 1) {//只有一个数据的时候，不画图分析
            ToastHelper.showToast(getString(R.string.shouhu_sign_text_no_data));
            lc_sign_situation.setNoDataText(getString(R.string.shouhu_sign_text_no_data));
            lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(PhysicalSignActivity.this, R.color.text_trajectory));
            return; //数据不显示
        }

        // Both are final fields read by the axis formatter, so they are emptied and refilled in
        // place.
        timeStr.clear(); //X轴数据清空
        titles.clear();//描述清空
        // format must match the DT shape produced in the observer. timeFormat keeps only hours and
        // minutes for the axis.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        if (mFieldName.equals("BT")) titles.add(getString(R.string.shouhu_sign_text_tp));
        if (mFieldName.equals("HR")) titles.add(getString(R.string.shouhu_sign_text_bpm));
        if (mFieldName.equals("BP")) {
            titles.add(getString(R.string.shouhu_sign_text_sbp));
            titles.add(getString(R.string.shouhu_sign_text_dbp));
        }
        if (mFieldName.equals("BO")) titles.add(getString(R.string.shouhu_sign_text_oxy));
        if (mFieldName.equals("RR")) titles.add(getString(R.string.shouhu_sign_text_cpm));
        if (mFieldName.equals("CO")) titles.add(getString(R.string.shouhu_sign_text_cough));

        String showDate = "";
        // One label per reading keeps timeStr the same length as the entry list. When a DT fails
        // to parse, the previous label (or "" for the first) is reused rather than skipped, so the
        // indices stay aligned.
        for (int i = 0; i < list.size(); i++) {//描述横轴数据
            try {
                showDate = timeFormat.format(format.parse(list.get(i).DT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeStr.add(showDate);
        }

        /**
         * 数据点击回调
         */
        lc_sign_situation.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });

        /**
         * 折线图样式定制以及各种参数定制
         */
        lc_sign_situation.getDescription().setEnabled(false);//不显示描述
        lc_sign_situation.setDrawBorders(false);//不绘制最外面的边框线
        //右侧Y轴
        lc_sign_situation.getAxisRight().setEnabled(false);//是否绘制右侧Y轴
        //X轴
        XAxis xAxis = lc_sign_situation.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //X轴线的位置
        xAxis.setGranularity(1f); //设置坐标轴步长  这里就是x方向每跳一个坐标值的间隔距离
        // Entries are placed at x = 0..n-1 by index, so the axis ends at the last index. For
        // example, 24 readings give a maximum of 23.
        xAxis.setAxisMaximum(timeStr.size() - 1);
        xAxis.setDrawGridLines(false);//不绘制网格线  false不显示Y轴的平行线
        xAxis.setDrawAxisLine(true); //绘制线条 true 显示 X轴.
        xAxis.setTextSize(11f);//设置字体大小
        xAxis.setTextColor(0xFF666666);//字体颜色
        xAxis.setAxisLineWidth(0.5f);//X轴的粗细
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps an axis position back to its reading's HH:mm label. Positions past the last
                // index get an empty label.
                if (value >= timeStr.size() || timeStr.get((int) value) == null) return "";

                return timeStr.get((int) value);
            }
        });

        //左侧Y轴
        double sbpMax = 0f;
        double btMax = 0f;
        double hrMax = 0f;
        double boMax = 0f;
        double rrMax = 0f;

        //取各项的最大值，超出默认范围时作为Y轴最大值
        for (StatisticSignBean item : list) {
            if (!TextUtils.isEmpty(item.BP) && Integer.parseInt(item.BP.split("/")[0]) > sbpMax) {
                sbpMax = Integer.parseInt(item.BP.split("/")[0]);
            }
            if (item.BT > btMax) {
                btMax = item.BT;
            }
            if (item.HR > hrMax) {
                hrMax = item.HR;
            }
            if (item.BO > boMax) {
                boMax = item.BO;
            }
            if (item.RR > rrMax) {
                rrMax = item.RR;
            }
        }
        YAxis yAxisLeft = lc_sign_situation.getAxisLeft();
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setTextSize(11f);//设置字体大小
        yAxisLeft.setTextColor(0xFF666666);//字体颜色
        yAxisLeft.enableGridDashedLine(10f, 10f, 0f);//虚线
        yAxisLeft.setDrawZeroLine(false); //是否绘制0所在的网格线

        yAxisLeft.setAxisLineWidth(0.5f);//Y轴的粗细
        yAxisLeft.setGranularity(1f); //设置坐标轴步长  这里就是y方向每跳一个坐标值的间隔距离
        // With force set to true, exactly seven labels are spread evenly between the minimum and
        // the maximum chosen below.
        yAxisLeft.setLabelCount(7, true);//左侧坐标轴最大显示数目
        // Each metric has a fixed minimum and a default maximum, which grows to the largest
        // reading when a reading exceeds it. For BT, a day peaking at 38.6 gives an axis of 34.5
        // to 38.6, while a day peaking at 37.0 keeps 34.5 to 37.5. CO is fixed at 0 to 60.
        if ("BP".equals(mFieldName)) {
            yAxisLeft.setAxisMinimum(48);
            yAxisLeft.setAxisMaximum((float) ((sbpMax > 145) ? sbpMax : 145f));
        } else if ("BT".equals(mFieldName)) {
            yAxisLeft.setAxisMinimum(34.5f);
            yAxisLeft.setAxisMaximum((float) ((btMax > 37.4) ? btMax : 37.5f));
        } else if ("HR".equals(mFieldName)) {
            yAxisLeft.setAxisMinimum(55);
            yAxisLeft.setAxisMaximum((float) ((hrMax > 120) ? hrMax : 120));
        } else if ("BO".equals(mFieldName)) {
            yAxisLeft.setAxisMinimum(93);
            yAxisLeft.setAxisMaximum((float) (boMax > 98.5 ? boMax : 98.5f));
        } else if ("RR".equals(mFieldName)) {
            yAxisLeft.setAxisMinimum(12);
            yAxisLeft.setAxisMaximum((float) ((rrMax > 24) ? rrMax : 24));//左侧Y轴最大24 最小12
        } else if ("CO".equals(mFieldName)) {
            yAxisLeft.setAxisMinimum(0);
            yAxisLeft.setAxisMaximum(60);//左侧Y轴最大60 最小0
        }

        lc_sign_situation.setTouchEnabled(true); // 设置是否可以触摸
        lc_sign_situation.setDragEnabled(true);// 是否可以拖拽
        lc_sign_situation.setScaleEnabled(true);// 是否可以缩放  x轴和y轴  默认是true
        lc_sign_situation.setDoubleTapToZoomEnabled(false);//设置双击缩放
        // Only horizontal zoom is allowed, from 1x up to 20x, so the Y range chosen above stays in
        // place.
        lc_sign_situation.setScaleYEnabled(false); // 能否只有横轴缩放
        lc_sign_situation.getViewPortHandler().setMinMaxScaleX(1f, 20f);//横向缩放的最大值和最小值

        Legend legend = lc_sign_situation.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);//标示样式
        legend.setWordWrapEnabled(true);

        //体温 心率 咳嗽 呼吸 血氧不显示
        if (mFieldName.equals("BT") || mFieldName.equals("HR")
                || mFieldName.equals("CO") || mFieldName.equals("RR")
                || mFieldName.equals("BO")) {
            legend.setEnabled(false);
        } else {
            legend.setEnabled(true);
        }

        lc_sign_situation.resetTracking();
        // ylist holds one list of Y values per line, and lineValues points at the list being
        // filled.
        List<ArrayList<Float>> ylist = new ArrayList<>();
        ArrayList<Float> lineValues = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            StatisticSignBean reading = list.get(i);
            // For BP, the first reading creates both lists, systolic at index 0 and diastolic at
            // index 1, and later readings fetch them back by index to append. An empty BP adds 0
            // to each line, so both lines stay the same length as timeStr.
            if (mFieldName.equals("BP")) {
                float sbp = 0f;
                float dbp = 0f;
                if (!TextUtils.isEmpty(reading.BP)) {
                    String[] bp = reading.BP.split("/");
                    sbp = Float.valueOf(bp[0]);
                    dbp = Float.valueOf(bp[1]);
                }
                //收缩压和舒张压两条线
                for (int j = 0; j < 2; j++) {
                    if (i == 0) {
                        lineValues = new ArrayList<>();
                        ylist.add(lineValues);
                    } else {
                        lineValues = ylist.get(j);
                    }
                    lineValues.add(j == 0 ? sbp : j == 1 ? dbp : 0f);
                }
            } else if (mFieldName.equals("BT")) {
                // Single-line metrics create their one list on the first item and append to lineValues
                // for every later item.
                if (i == 0) {
                    lineValues = new ArrayList<>();
                    ylist.add(lineValues);
                }
                lineValues.add((float) reading.BT);
            } else if (mFieldName.equals("HR")) {
                if (i == 0) {
                    lineValues = new ArrayList<>();
                    ylist.add(lineValues);
                }
                lineValues.add((float) reading.HR);
            } else if (mFieldName.equals("BO")) {
                if (i == 0) {
                    lineValues = new ArrayList<>();
                    ylist.add(lineValues);
                }
                lineValues.add((float) reading.BO);
            } else if (mFieldName.equals("CO")) {
                if (i == 0) {
                    lineValues = new ArrayList<>();
                    ylist.add(lineValues);
                }
                lineValues.add((float) reading.CO);
            } else if (mFieldName.equals("RR")) {
                if (i == 0) {
                    lineValues = new ArrayList<>();
                    ylist.add(lineValues);
                }
                lineValues.add((float) reading.RR);
            }
        }

        //初始化集合
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Each Y list becomes one data set with x equal to its index, so point k lines up with
        // timeStr at k. titles and colors are read with the same line index l, which is why BP's
        // two lines need two names and two colours.
        for (int l = 0; l < ylist.size(); l++) {
            ArrayList<Entry> values = new ArrayList<>();
            List<Float> yList = ylist.get(l);
            for (int k = 0; k < yList.size(); k++) {
                float val = yList.get(k);
                values.add(new Entry(k, val));//为折线图数据赋值
            }
            //  配置 定制数据显示
            LineDataSet mLineDataSet = new LineDataSet(values, titles.get(l));//values是y轴数据源数据，里面保存的是折线点的数据，默认是折线点,titles是标签名数据
            mLineDataSet.setLineWidth(2f);//设置线宽
            mLineDataSet.setDrawValues(false);//不显示点的值
            mLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER); //设置优化线条

            //设置高亮线
            mLineDataSet.setDrawVerticalHighlightIndicator(true);//是否绘制高亮的线
            mLineDataSet.setHighLightColor(0xFF51CECF);//高亮的线的颜色

            int color = colors[l];
            mLineDataSet.setColor(color);//设置折线的颜色，线的底色
            mLineDataSet.setCircleColor(color);//设置每条数据（点）的折线显示的颜色
            mLineDataSet.setDrawHorizontalHighlightIndicator(false);//是否绘制高亮的线横向线，（坐标水平的线）
            mLineDataSet.setDrawVerticalHighlightIndicator(true);//是否绘制高亮的线竖向线 (坐标的竖线占满全部)
            dataSets.add(mLineDataSet);
        }

        // 自定义可以显示的信息布局内容CustomSignMarkerView
        CustomSignMarkerView mv = new CustomSignMarkerView(this, dataSets, colors, timeStr, titles, mFieldName);//马克笔
        // 设置显示的视图
        mv.setChartView(lc_sign_situation);
        // 为chart的标记
        lc_sign_situation.setMarker(mv);

        // The data is set after the axes, legend and marker are configured, so the chart draws
        // with this setup.
        LineData data = new LineData(dataSets); //获取所有的lineDataSet集合
        // 设置数据
        lc_sign_situation.setData(data);
    }

    /***
     *获取昨天的日期
     * @return
     */
    public String getYestodayTime() {
        // Calendar.add rolls across month and year ends, so on the first day of a month this gives
        // the last day of the previous month. The pattern matches queryDate.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return df.format(c.getTime());
    }

    /***
     * 获取昨天带 ‘-’的时间:
     * @return
     */
    public String getYestodayDateTime() {
        // Gives the same day as getYestodayTime, but in the button's yyyy-MM-dd pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return df.format(c.getTime());
    }

    /**
     * Formats a picked date in the pattern shown on the date button.
     */
    public String getDateTime(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return df.format(date);
    }

    /**
     * Formats a picked date in the yyyyMMdd pattern used by queryDate for requests.
     */
    public String getTime(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return df.format(date);
    }

}
