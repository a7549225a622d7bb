/*
 * Shows one selected tracking device over a map fragment obtained from the map component, with a
 * horizontal snapping strip of devices and a three-level bottom sheet holding status, a feature
 * menu and statistics. A selection comes from the strip's snap listener, from the search and list
 * screens, or from a dynamic CC component registered between onResume and onPause; each path sets
 * mSelectedDevice, and showMenu and refreshUI then redraw from it. The flags dragging, expandOne
 * and expandTwo, together with the peek height, record the sheet level. Reaching the top level
 * loads trip charts, or vital signs through HomeViewModel when IC is 17. setType must run before
 * onCreateView.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.bean.StatisticGraphBean;
import cn.zalvotec.base.bean.TrackStatisByDwmModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.BottomMenuAdapter;
import com.zalvotec.indiamarket.ytmb.adapter.DeviceChangeAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;
import com.zalvotec.indiamarket.ytmb.utils.ScalePagerSnapHelper;
import com.zalvotec.indiamarket.ytmb.utils.linechart.CustomMarkerView;
import com.zalvotec.indiamarket.ytmb.utils.linechart.ShowLineChartCustom;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;
import com.zalvotec.indiamarket.ytmb.widget.LocationDititalDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 定位界面
 */
public class LocationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Top status row: run state, speed, voltage, location-type text, last fix time, stay time,
     * battery percentage and ACC state. refreshUI fills all of them from mSelectedDevice.
     */
    private TextView mTvRunStatus,mTvSpeed, mTvVoltage,
            mTvLocationDescription, mTvLocationRefreshTime, mTvLocationStayTime,
            mTvBatteryPrecent, mTvACCSTatus;

    /**
     * Icons set by refreshUI: the location type from LOT, the signal level from gsmRes by GSM, and
     * the battery level from batteryRes by PR.
     */
    private ImageView mIvLocationType, mIvSignalIntensity, mIvBatteryIcon;

    //当前选中设备
    private Device mSelectedDevice;

    /**
     * Adapter for the horizontal device strip, built over mDeviceList; every change to that list
     * in this class is followed by a notify call on this adapter.
     */
    private DeviceChangeAdapter mDeviceChangeAdapter;
    /**
     * Adapter for the menu list inside the bottom sheet. refreshUI hands it the selected device,
     * mOnItemClickListener handles its taps, and onDestroy detaches that listener.
     */
    private BottomMenuAdapter mBottomMenuAdapter;

    //ScrollView bottom
    private TextView mTvDeviceAddress;
    private ImageView mIvTopArrow;

    /**
     * Created on the first WZXQ menu tap and reused afterwards; the current device is set on it
     * before every show.
     */
    private LocationDititalDialog mLocationDititalDialog;

    //一键围栏是否可操作
    boolean oneKeyFenceOperable = true;

    /**
     * Main-thread handler for the delayed runnables: the 201 ms strip reset in showMenu and the
     * 100 ms map notification in changeDevice.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Trip card inside root2, filled from the TrackStatisByDwmModel result in showTrackStatis. The
     * two address views are filled by separate asynchronous address lookups, so they can arrive
     * after the rest of the card.
     */
    private TextView mTvRouteStartTime, mTvRouteEndTime, mTvRouteStartAddr, mTvRouteEndAddr, mTvRouteMileage,
            mTvRouteDuration, mTvRouteSpeed;

    /**
     * Recomputed on every menu tap: true only when the stored is_map_available string is empty.
     */
    private boolean map_ok;

    /**
     * The stored is_map_available value. When it is non-empty it blocks the map-based menu actions
     * and is also the toast text shown to the user.
     */
    private String str_available_tip;

    /**
     * Behavior of the bottom sheet. The sheet level is encoded by its peek height: the top block
     * alone, top plus middle block, or top plus menu plus 10 dp for the statistics level.
     */
    private BottomSheetBehavior mBehavior;

    /**
     * Set while onSlide sees STATE_DRAGGING and cleared on the following EXPANDED or SETTLING
     * pass. Those branches therefore react only to a drag, not to state changes made in code.
     */
    private boolean dragging = false;
    /**
     * True while the sheet is shrunk to the top block alone, with the peek equal to its height and
     * hiding disabled.
     */
    private boolean expandOne = false;
    /**
     * True while the statistics level is open. It is set when the sheet reaches EXPANDED, and
     * cleared by a downward settle, by certain hides, or by showMenu. While it stays set, the
     * EXPANDED branches do not reload statistics.
     */
    private boolean expandTwo = false;

    /**
     * Read in initView, showMenu and onClick. Type 0 shows the search and list buttons and the
     * animated device strip; any other value makes the back area finish the activity. It is set
     * through setType before the view exists.
     */
    private int mType;  //0弹出DeviceList

    /**
     * root1 holds the period statistics and root2 the trip card; both are shown at the top level
     * for devices whose IC is not 17. root3 holds vital signs and is used for IC 17.
     */
    private View mRoot1, mRoot2, mRoot3;

    /**
     * Statistic and vital-sign value views, plus their captions; initView appends a unit to each
     * caption.
     */
    private TextView mTvRunning, mTvStop, mTvOffline, mTvDistance, mTvAvgSpeed, mTvTotalTrips,
            mTVSignTime, mTVbp, mTVbt, mTVbo, mTVhr, mTVrr, mTVco,mTVbpText,mTVbtText,mTVboText,mTVhrText,mTVrrText,mTVcoText;
    /**
     * lc_run_situation has no view of its own. drawLineChart points it at either the day chart or
     * the week chart before configuring it, and the other chart is hidden.
     */
    private LineChart lc_run_situation, mLcRunSituation, mLcRunSituationWeek,lc_sign_situation;
    /**
     * Horizontal device strip. It stays invisible until showMenu has a selected device.
     */
    private RecyclerView mRvDeviceStatus; //弹出 --> 自定义DeviceStatusDeviceList,
    /**
     * Vertical feature menu. Its height is part of the top-level peek height, and refreshUI may
     * cap it.
     */
    private RecyclerView mRvBottomSheetBottom;//底部部分

    /**
     * Day/week switch. A change rewrites QueryTag and Tag and reloads both track queries.
     */
    private RadioGroup mRgDateSelect;
    private RadioButton mRbDateDay, mRbDateWeek;


    /**
     * Snap helper for the strip. It reports the centred position, which reaches changeDevice, and
     * moves the strip when the selection is set from elsewhere.
     */
    private ScalePagerSnapHelper mPagerSnapHelper;

    /**
     * Devices shown in the strip. A pushed list keeps only devices with non-zero LA and LO, and a
     * selected device that is not in the list is appended.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    /**
     * Top block of the sheet. Its height is the smallest peek height and is part of every other
     * one.
     */
    private LinearLayout mLlBottomSheetTop;
    /**
     * Middle block. Its height is added to the top for the first-level peek and scales the hide
     * threshold in onSlide.
     */
    private View mVBottomSheetMiddle;
    /**
     * Created once in subscribeUI with an AppDataRepository-backed factory; it serves only the
     * vital-sign query.
     */
    private HomeViewModel mHomeViewModel;

    /**
     * Today's date as yyyyMMdd, refreshed on each subscribeUI call and used as the date of the
     * vital-sign query.
     */
    private String currentTime;
    
    /**
     * Start and end of the latest trip, each cut to 19 characters with T replaced by a space,
     * joined by a comma. It is null while a query runs or when the query returns nothing, and is
     * passed to trail replay when root2 is tapped.
     */
    private String trailReplayTime; //车辆轨迹回放时间段 起始时间,结束时间

    /**
     * Handles the sheet settling at EXPANDED, for example after an arrow tap, and the sheet being
     * hidden; changes driven by dragging are handled in onSlide.
     */
    BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED: {
                    break;
                }
                case BottomSheetBehavior.STATE_DRAGGING: {
                    break;
                }
                case BottomSheetBehavior.STATE_EXPANDED: {
                    //滑动到顶端到释放
                    if (mIvTopArrow.getRotation() == 180 && !expandTwo && !expandOne) {
                        // The rotation reaches 180 only when onSlide has just seen slideOffset 1,
                        // which is full expansion. With neither flag set the sheet came from the
                        // first level, so it moves up to the statistics level.
                        expandTwo = true;
                        // Posted so the peek height, state and hideable flag change after this
                        // callback returns and the block heights are read at that time. The new
                        // peek is top plus menu plus 10 dp, so with a 200 px top and a 400 px menu
                        // the sheet rests at 600 px plus 10 dp.
                        mLlBottomSheetTop.post(new Runnable() {
                            @Override
                            public void run() {
                                mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight() + ScreenUtil.dip2px(getContext(), 10));
                                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                mBehavior.setHideable(true);
                                //判断是否绑定手表设备
                                if (mSelectedDevice.IC != 17) {
                                    // Statistics matching the device type are reloaded every time
                                    // the top level opens. showRoot2 carries the trip card's
                                    // visibility over from the last track result.
                                    mRoot3.setVisibility(View.GONE);
                                    mRoot1.setVisibility(View.VISIBLE);
                                    if (showRoot2)
                                        mRoot2.setVisibility(View.VISIBLE);
                                    showTrackStatis();
                                } else {
                                    mRoot3.setVisibility(View.VISIBLE);
                                    showSignStatis();
                                }
                            }
                        });
                    }
                    break;
                }
                case BottomSheetBehavior.STATE_HIDDEN: {
                    // Hiding clears expandTwo only when expandOne is also set; any other hide
                    // leaves both flags unchanged.
                    if (expandTwo && expandOne) {
                        expandTwo = false;
                    }
                    break;
                }
                case BottomSheetBehavior.STATE_SETTLING: {
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            //由于在init里面就设置了监听，而mSelectedDevice此时为空，所以在这里判空处理
            if(mSelectedDevice==null)
                return;
            // slideOffset runs from -1 (hidden) through 0 (collapsed at the peek) to 1 (expanded).
            // The arrow therefore turns from 0 to 180 degrees on the way up and stays at 0 below
            // the peek.
            if (slideOffset >= 0) {
                mIvTopArrow.setRotation(slideOffset * 180);
            } else {
                mIvTopArrow.setRotation(0);
            }
            // The behavior's current state, not a callback argument, picks the branch: a drag
            // marks dragging, and the release is judged in the EXPANDED or SETTLING case.
            switch (mBehavior.getState()) {
                case BottomSheetBehavior.STATE_DRAGGING: {
                    dragging = true;
                    break;
                }
                case BottomSheetBehavior.STATE_EXPANDED: {
                    // A drag that reaches full expansion opens the statistics level, as the
                    // EXPANDED state callback does, but leaves the sheet EXPANDED rather than
                    // collapsing it to the new peek.
                    if (dragging && !expandTwo) {
                        dragging = false;
                        expandOne = false;
                        expandTwo = true;
                        mLlBottomSheetTop.post(new Runnable() {
                            @Override
                            public void run() {
                                mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight() + ScreenUtil.dip2px(getContext(), 10));
                                mBehavior.setHideable(true);
                                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                if (mSelectedDevice.IC != 17) {
                                    mRoot3.setVisibility(View.GONE);
                                    mRoot1.setVisibility(View.VISIBLE);
                                    if (showRoot2)
                                        mRoot2.setVisibility(View.VISIBLE);
                                    showTrackStatis();
                                } else {
                                    mRoot3.setVisibility(View.VISIBLE);
                                    showSignStatis();
                                }
                            }
                        });
                    }
                    break;
                }
                case BottomSheetBehavior.STATE_SETTLING: {
                    if (dragging) {
                        dragging = false;
                        if (!expandTwo) {
                            // The threshold is one third of the middle block's share of top plus
                            // menu height. With middle 300, top 200 and menu 400 px it is
                            // 300/600/3 = 0.1667. A release below -0.1667 drops to the top block
                            // alone, and from there a release above 0.333 returns to the first
                            // level.
                            float hideOffset = mVBottomSheetMiddle.getHeight() * 1.0f / (mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight()) * 1.0f / 3.0f;
                            if (slideOffset < -hideOffset && !expandOne) {
                                expandOne = true;
                                mLlBottomSheetTop.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The peek equals the top block alone and hiding is
                                        // disabled, so from this level the sheet cannot be dragged
                                        // out of sight.
                                        mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight());
                                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        mBehavior.setHideable(false);

                                    }
                                });
                            }
                            if (slideOffset > 2 * hideOffset && expandOne) {
                                expandOne = false;
                                mLlBottomSheetTop.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back to the first level: the peek is top plus middle,
                                        // and the sheet can be hidden again.
                                        mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        mBehavior.setHideable(true);
                                    }
                                });
                            }
                        } else {
                            // From the statistics level, a drop past the same threshold returns to
                            // the first level. Clearing expandTwo lets the next expansion reload
                            // statistics.
                            float hideOffset = mVBottomSheetMiddle.getHeight() * 1.0f / (mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight()) * 1.0f / 3.0f;
                            if (slideOffset < -hideOffset) {
                                if (expandTwo) {
                                    expandTwo = false;
                                }
                                mLlBottomSheetTop.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        mBehavior.setHideable(true);
                                    }
                                });
                            }

                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Query pair used by the track queries and kept in step by the radio listener: day gives
     * QueryTag 1 and Tag 0, week gives QueryTag 3 and Tag 1. Both start at the day values.
     */
    private String QueryTag = "1";
    private String Tag="0";

    /**
     * Whether the last track result had non-zero start coordinates. The sheet callbacks read it to
     * show root2 when the top level opens after that result arrived.
     */
    private boolean showRoot2=false;

    /**
     * Any checked id other than the day button maps to the week values. Every change reloads both
     * track queries for the chosen period.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            QueryTag = checkedId == R.id.rb_date_day ? "1" : "3";
            Tag = checkedId == R.id.rb_date_day ? "0" : "1";
            showTrackStatis();
        }
    };

    /**
     * Latest vital-sign list handed to the chart; it is cleared and refilled on every observer
     * update.
     */
    private List<StatisticSignModel> listSignStatistic =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        initView(view);
        ///点击listener
        addListener(view, R.id.iv_head_right, R.id.rl_return, R.id.tv_location_description, R.id.iv_top_arrow,
                R.id.root2, R.id.iv_location_type);
        // The map fragment is requested synchronously and added as a child. subscribeUI then
        // prepares the view model before any statistic is requested.
        getMapFragment();

        subscribeUI();
        return view;
    }

    /**
     * X-axis labels rebuilt by each drawLineChart call: seven weekday names starting Sunday, or 96
     * quarter-hour times. CustomMarkerView receives the same list.
     */
    private final ArrayList<String> timeStr = new ArrayList<>();
    /**
     * Series names, loaded from resources on the first draw. The index order matches the requested
     * fields TM, SP, GSM, OV, CLT, ROL and the colors array.
     */
    private final String[] titles = new String[6];
    /**
     * One color per series, in the same order as titles and the requested fields.
     */
    private final int[] colors = new int[]{
            Color.parseColor("#1f7efb"), Color.parseColor("#7dc91f"),
            Color.parseColor("#fc7320"), Color.parseColor("#895be8"),
            Color.parseColor("#f62929"), Color.parseColor("#ffdb00")};

    private void initView(View view) {
        // Below API 19 the header height is forced to 48 dp. Its layout params must be
        // LinearLayout.LayoutParams or the cast throws.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout head = view.findViewById(R.id.head);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
            params.height = ScreenUtil.dip2px(getActivity(), 48);
            head.setLayoutParams(params);
        }
        ImageView back = view.findViewById(R.id.head_iv_back);
        ImageView right = view.findViewById(R.id.iv_head_right);
        // Only type 0 puts the search icon on the back button and shows the list icon on the
        // right; other types keep the layout defaults.
        if (mType == 0) {
            back.setVisibility(View.VISIBLE);
            back.setImageResource(R.mipmap.nav_btn_search);
            right.setVisibility(View.VISIBLE);
            right.setImageResource(R.mipmap.icon_list);
        }
        TextView center = view.findViewById(R.id.tv_title);
        center.setText(R.string.location_title);

        //设备切换RecyclerView
        mRvDeviceStatus = view.findViewById(R.id.rv_device_status);
        mRvDeviceStatus.setHasFixedSize(true);
        ((SimpleItemAnimator) mRvDeviceStatus.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRvDeviceStatus.setLayoutManager(llm);
        mDeviceChangeAdapter = new DeviceChangeAdapter(getContext(), mDeviceList);
        mRvDeviceStatus.setAdapter(mDeviceChangeAdapter);
        // Kept invisible until showMenu has a device. showMenu animates the strip in only when it
        // is GONE or INVISIBLE.
        mRvDeviceStatus.setVisibility(View.INVISIBLE);
        //RecycleView 横向滚动
        mPagerSnapHelper = new ScalePagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(mRvDeviceStatus);
        mPagerSnapHelper.setOnSelectedPositionChangedListener(new ScalePagerSnapHelper.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int position) {
                // An empty list or an out-of-range position is ignored. A valid position selects
                // that device with moveToTarget false, since the snap has already placed the
                // strip.
                if (mDeviceList.size() == 0 || position < 0 || position > mDeviceList.size() - 1)
                    return;
                Device device = mDeviceList.get(position);
                changeDevice(device, false);
            }
        });

        //底部Sheet和列表
        mBehavior = BottomSheetBehavior.from(view.findViewById(R.id.ll_bottom_sheet));
        mLlBottomSheetTop = view.findViewById(R.id.ll_bottom_sheet_top);
        mVBottomSheetMiddle = view.findViewById(R.id.v_bottom_sheet_middle);
        // The sheet starts hidden; showMenu opens it once a device is selected.
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBehavior.setBottomSheetCallback(mBottomSheetCallback);
        //菜单列表
        mRvBottomSheetBottom = view.findViewById(R.id.rv_bottom_sheet_bottom);
        llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRvBottomSheetBottom.setLayoutManager(llm);
        mBottomMenuAdapter = new BottomMenuAdapter(getContext());
        mBottomMenuAdapter.setOnItemClickListener(mOnItemClickListener);
        mRvBottomSheetBottom.setAdapter(mBottomMenuAdapter);

        //顶部
        mTvRunStatus = view.findViewById(R.id.tv_run_status);
        mTvVoltage   = view.findViewById(R.id.tv_voltage);
        mTvSpeed = view.findViewById(R.id.tv_speed);
        mIvLocationType = view.findViewById(R.id.iv_location_type);
        mTvLocationDescription = view.findViewById(R.id.tv_location_description);
        mIvSignalIntensity = view.findViewById(R.id.iv_signal_intensity);
        mTvLocationRefreshTime = view.findViewById(R.id.tv_location_refresh_time);
        mTvLocationStayTime = view.findViewById(R.id.tv_location_stay_time);
        mTvBatteryPrecent = view.findViewById(R.id.tv_battery_precent);
        mTvACCSTatus = view.findViewById(R.id.tv_acc_status);
        mIvBatteryIcon = view.findViewById(R.id.iv_battery_icon);
        mTvDeviceAddress = view.findViewById(R.id.tv_device_address);

        // The arrow's drawable must be an AnimationDrawable, which is started here; onSlide
        // rotates the same view.
        mIvTopArrow = view.findViewById(R.id.iv_top_arrow);
        ((AnimationDrawable) mIvTopArrow.getDrawable()).start();

        //运动概况
        mRoot1 = view.findViewById(R.id.root1);
        mRoot2 = view.findViewById(R.id.root2);
        mRoot3 = view.findViewById(R.id.root3);//设备上传新增手表数据
        mTvRunning = view.findViewById(R.id.tv_running);
        mTvTotalTrips = view.findViewById(R.id.tv_total_trips);
        mTvDistance = view.findViewById(R.id.tv_distance);
        mTvOffline = view.findViewById(R.id.tv_offline);
        mTvAvgSpeed = view.findViewById(R.id.tv_avg_speed);
        mTvStop = view.findViewById(R.id.tv_stop);

        //行车轨迹相关
        mTvRouteStartTime = view.findViewById(R.id.tv_route_start_time);
        mTvRouteEndTime = view.findViewById(R.id.tv_route_end_time);
        mTvRouteStartAddr = view.findViewById(R.id.tv_route_start_addr);
        mTvRouteEndAddr = view.findViewById(R.id.tv_route_end_addr);
        mTvRouteMileage = view.findViewById(R.id.tv_route_mileage);
        mTvRouteDuration = view.findViewById(R.id.tv_route_duration);
        mTvRouteSpeed = view.findViewById(R.id.tv_route_speed);

        //运行态势
        mLcRunSituation = view.findViewById(R.id.lc_run_situation);
        mLcRunSituationWeek = view.findViewById(R.id.lc_run_situation_week);

        //生理体征
        mTVSignTime =  view.findViewById(R.id.text_sign_time);

        mTVbt =  view.findViewById(R.id.tv_bt);
        mTVbo =  view.findViewById(R.id.tv_bo);
        mTVbp =  view.findViewById(R.id.tv_bp);
        mTVhr =  view.findViewById(R.id.tv_hr);
        mTVrr =  view.findViewById(R.id.tv_rr);
        mTVco =  view.findViewById(R.id.tv_co);

        mTVbtText =  view.findViewById(R.id.tv_bt_text);
        mTVboText =  view.findViewById(R.id.tv_bo_text);
        mTVbpText =  view.findViewById(R.id.tv_bp_text);
        mTVhrText =  view.findViewById(R.id.tv_hr_text);
        mTVrrText =  view.findViewById(R.id.tv_rr_text);
        mTVcoText =  view.findViewById(R.id.tv_co_text);

        // Units are appended in code: degrees Celsius, percent, mmhg, bpm, cpm, and a localized
        // count unit for the last caption.
        mTVbtText.setText(getString(R.string.location_sign_text_tp)+"(℃)");
        mTVboText.setText(getString(R.string.location_sign_text_oxy)+"(%)");
        mTVbpText.setText(getString(R.string.location_sign_text_mmhg)+"(mmhg)");
        mTVhrText.setText(getString(R.string.location_sign_text_bpm)+"(bpm)");
        mTVrrText.setText(getString(R.string.location_sign_text_cpm)+"(cpm)");
        mTVcoText.setText(getString(R.string.location_sign_text_cough)+"("+getString(R.string.location_sign_times_unit)+")");

        lc_sign_situation = view.findViewById(R.id.lc_sign_situation);

        //选择日、周
        mRgDateSelect = view.findViewById(R.id.rg_date_select);
        mRbDateDay = view.findViewById(R.id.rb_date_day);
        mRbDateWeek = view.findViewById(R.id.rb_date_week);

        mRgDateSelect.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void subscribeUI(){
        // The date is refreshed on every call, while the guard below keeps a single view model for
        // the fragment.
        currentTime= TimeUtil.getCurrentTime("yyyyMMdd");
        
        if(mHomeViewModel!=null) return;
        HomeViewModel.Factory factory = new HomeViewModel.Factory(
                new AppDataRepository());
        mHomeViewModel =
                ViewModelProviders.of(this, factory).get(HomeViewModel.class);
        
    }

    /**
     * Requests the BT, HR, BO, BP, RR and CO series for the selected device's II and currentTime,
     * and observes the result under this fragment's lifecycle. Each update rewrites the number
     * views from the last element and charts the whole list.
     */
    private void showSignStatis(){
        mHomeViewModel.getSignList("BT,HR,BO,BP,RR,CO",String.valueOf(mSelectedDevice.II),currentTime).observe(this, new Observer<List<StatisticSignModel>>() {
            @Override
            public void onChanged(List<StatisticSignModel> signList) {
                listSignStatistic.clear();
                // The last element is treated as the latest reading for the number views; the
                // whole list goes to the chart.
                if(signList.size()>0){
                    listSignStatistic.addAll(signList);
                    StatisticSignModel item=signList.get(signList.size()-1);

                    // Zero readings of BO, HR, RR and CO show as --. Non-zero BO, HR and RR are
                    // truncated to whole numbers, so 97.6 shows 97, while BP and BT are shown
                    // unchanged.
                    mTVbo.setText(String.valueOf(item.BO==0.0?"--":(int)item.BO));
                    mTVbp.setText(String.valueOf(item.BP));
                    mTVbt.setText(String.valueOf(item.BT));
                    mTVhr.setText(String.valueOf(item.HR==0.0?"--":(int)item.HR));
                    mTVrr.setText(String.valueOf(item.RR==0.0?"--":(int)item.RR));
                    mTVco.setText(String.valueOf(item.CO==0?"--":item.CO));

                    // DT has its T replaced by a space and is cut to 19 characters before
                    // conversion from UTC, so DT must have at least 19 characters or substring
                    // throws.
                    String time=TimeZoneUtil.GetGMTStrFromUTCStr(item.DT.replace("T"," ").substring(0,19),"");

                    mTVSignTime.setText(String.valueOf(time));

                    // A line needs two points, so a single reading leaves the chart cleared and
                    // showing the no-data text in grey.
                    if(signList.size()>1)
                        ShowLineChartCustom.drawLineChart(lc_sign_situation,listSignStatistic,getActivity());
                    else{
                        lc_sign_situation.clear();
                        lc_sign_situation.setNoDataText(getString(R.string.text_no_data));
                        lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(getContext(),R.color.main_graw));
                    }

                }else {

                    // An empty list resets every value and the time to -- and clears the chart.
                    mTVbo.setText("--");
                    mTVbp.setText("--");
                    mTVbt.setText("--");
                    mTVhr.setText("--");
                    mTVrr.setText("--");
                    mTVco.setText("--");

                    mTVSignTime.setText("--");
                    lc_sign_situation.clear();
                    lc_sign_situation.setNoDataText(getString(R.string.text_no_data));
                    lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(getContext(),R.color.main_graw));
                }
            }
        });
    }
    
    /**
     * Issues two independent CC calls for the selected device. Track totals with QueryTag fill the
     * statistics and the trip card, and graph data with Tag feeds drawLineChart. Both use the same
     * yyyyMMdd date: today for the day view, or this week's Sunday for the week view. The loading
     * dialog covers only the first call.
     */
    private void showTrackStatis(){
        Calendar start = Calendar.getInstance();
        // DAY_OF_WEEK is 1 for Sunday, so stepping back DAY_OF_WEEK minus one days lands on
        // Sunday; a Wednesday (4) goes back 3 days.
        if (QueryTag.equals("3")||Tag.equals("1")) {//本周第一天
            start.add(Calendar.DATE, -start.get(Calendar.DAY_OF_WEEK) + 1);
        }
        int month = start.get(Calendar.MONTH) + 1;
        int day = start.get(Calendar.DATE);
        // Month and day are zero-padded to two digits, so month 3 and day 5 give the year followed
        // by 0305.
        String time = "" + start.get(Calendar.YEAR) + (month < 10 ? ("0" + month) : (month + "")) + (day < 10 ? ("0" + day) : (day + ""));

        // Cleared before the query so an earlier result cannot reopen the trip card; the callback
        // sets it again if the new trip has a start position.
        showRoot2=false;

        mLoadingDialog.show();
        // Reset so that a trip-card tap during the query passes no time range.
        trailReplayTime = null;
        CC.obtainBuilder("component_statistics")
                .setActionName("statistics_get_track_statis_by_dwm")
                .addParam("IMEI",String.valueOf(mSelectedDevice.II))
                .addParam("QueryTag",QueryTag)
                .addParam("Date",time)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();

                        BaseModel rst = result.getDataItem("statistics_key_track_statis");
                        // Only a result with Code 1 and non-null Data fills the views. Otherwise
                        // the previous values stay and trailReplayTime stays null.
                        if(rst!=null && rst.Code == 1 && rst.Data!=null ){

                            TrackStatisByDwmModel model = (TrackStatisByDwmModel) rst.Data;
                            // A zero start latitude or longitude hides the trip card. Otherwise
                            // the card appears at once only if the statistics level is still open,
                            // and later openings rely on showRoot2.
                            if(model.StartLatitude == 0 || model.StartLongitude ==0){
                                mRoot2.setVisibility(View.GONE);
                            }else{
                                showRoot2=true;
                                if(expandTwo)
                                    mRoot2.setVisibility(View.VISIBLE);
                            }
                            // TD is in seconds and is drawn as hh:mm through getTime; stop and
                            // offline times are always written as 00:00.
                            mTvRunning.setText(getTime(model.TD));
                            mTvStop.setText("00:00");
                            mTvOffline.setText("00:00");
                            mTvDistance.setText("" + NumberUtil.format(1,model.TM));
                            mTvAvgSpeed.setText("" + NumberUtil.format(1,model.AS));
                            mTvTotalTrips.setText(String.valueOf(model.TT));
                            //自定义装载车辆轨迹回放时间段始终时间
                            trailReplayTime=model.StartTime.replace("T"," ").substring(0,19)+","+model.EndTime.replace("T"," ").substring(0,19);
                            
                            // Here StartTime and EndTime are converted in full from UTC, whereas
                            // the replay range above needs at least 19 characters of each.
                            String startTime = TimeZoneUtil.GetGMTStrFromUTCStr(model.StartTime.replace("T"," "),"");
                            String endTime = TimeZoneUtil.GetGMTStrFromUTCStr(model.EndTime.replace("T"," "),"");
                            mTvRouteStartTime.setText(startTime);
                            // For two 10-character prefixes endsWith means equality. When start
                            // and end share their first ten characters, only the remainder of the
                            // end time is shown, including its leading space.
                            if(endTime.substring(0,10).endsWith(startTime.substring(0, 10))){
                                mTvRouteEndTime.setText(endTime.substring(10));
                            }else{
                                mTvRouteEndTime.setText(endTime);
                            }

                            // Start and end addresses come from two separate asynchronous lookups,
                            // each sent as latitude, longitude and the device's CA joined by
                            // commas. Each lookup fills its view only on success, and they may
                            // return in either order.
                            CC.obtainBuilder("component_device")
                                    .setActionName("device_get_address_by_latlng")
                                    .addParam("device_key_latlog",model.StartLatitude+","+model.StartLongitude+","+mSelectedDevice.CA)
                                    .cancelOnDestroyWith(LocationFragment.this)
                                    .build()
                                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                        @Override
                                        public void onResult(CC cc, CCResult result) {
                                            if(result.isSuccess()){
                                                String address = result.getDataItem("device_key_device_address");
                                                mTvRouteStartAddr.setText(address);
                                            }
                                        }
                                    });
                            CC.obtainBuilder("component_device")
                                    .setActionName("device_get_address_by_latlng")
                                    .addParam("device_key_latlog",model.EndLatitude+","+model.EndLongitude+","+mSelectedDevice.CA)
                                    .cancelOnDestroyWith(LocationFragment.this)
                                    .build()
                                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                        @Override
                                        public void onResult(CC cc, CCResult result) {
                                            if(result.isSuccess()){
                                                String address = result.getDataItem("device_key_device_address");
                                                mTvRouteEndAddr.setText(address);
                                            }
                                        }
                                    });

                            // Duration, speed and mileage repeat TD, AS and TM with the playback
                            // units appended.
                            mTvRouteDuration.setText(getTime(model.TD));
                            mTvRouteSpeed.setText(NumberUtil.format(1,model.AS)+getString(R.string.playback_item_speed_unit));
                            mTvRouteMileage.setText(NumberUtil.format(1,model.TM)+getString(R.string.playback_item_mileage_unit));
                        }
                    }
                });
        // Graph data for the same date and device, with the six fields in series order. Tag is
        // read again by drawLineChart to choose between 96 quarter-hour labels and 7 weekday
        // labels.
        CC.obtainBuilder("component_statistics")
                .setActionName("statistics_get_statis_graphlist")
                .addParam("IMEI", String.valueOf(mSelectedDevice.II))
                .addParam("Tag",Tag)
                .addParam("Date",time)
                .addParam("Fields","TM,SP,GSM,OV,CLT,ROL")
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        BaseModel rst = result.getDataItem("statistics_key_graph_statis");
                        if (rst == null || rst.Data == null) return; // no statistics module or no answer: the chart stays empty
                        List<StatisticGraphBean> data = (List<StatisticGraphBean>) rst.Data;
                        // An empty list leaves the previous chart as it was.
                        if(data.size()>0){
                            drawLineChart(data);
                        }
                    }
                });
    }

    /**
     * Formats seconds as hours:minutes, padding values below 10 and dropping leftover seconds:
     * 3725 gives 01:02, and 90000 gives 25:00.
     */
    private String getTime(int ss) {
        int hour = ss / (60 * 60);
        int minute = (ss - (60 * 60 * hour)) / 60;
        StringBuilder ts = new StringBuilder();
        ts.append(hour < 10 ? ("0" + hour + ":") : (hour + ":"));
        ts.append(minute < 10 ? ("0" + minute + "") : (minute + ""));
        return ts.toString();
    }

    /**
     * Rebuilds the labels, shows either the day or the week chart, configures axes, zoom and
     * legend, then turns the samples into six line series. Sample i is drawn at x = i and labelled
     * with timeStr at index i.
     */
    private void drawLineChart(List<StatisticGraphBean> data){

        timeStr.clear();

        // The titles need a Context, so they are filled on the first draw and kept afterwards.
        if(titles[0]==null){
            titles[0]=getContext().getString(R.string.statistics_title_distance);
            titles[1]=getContext().getString(R.string.statistics_title_speed);
            titles[2]=getContext().getString(R.string.statistics_title_gsmrate);
            titles[3]=getContext().getString(R.string.statistics_title_outvoltage);
            titles[4]=getContext().getString(R.string.statistics_title_coolanttemp);
            titles[5]=getContext().getString(R.string.statistics_title_remainoil);
        }
        // Week labels start at Sunday, the same day showTrackStatis sends as the week's date.
        if(Tag.equals("1")){
            //周
            timeStr.add(getString(R.string.text_battery_and_temp_sunday));
            timeStr.add(getString(R.string.text_battery_and_temp_monday));
            timeStr.add(getString(R.string.text_battery_and_temp_tuesday));
            timeStr.add(getString(R.string.text_battery_and_temp_wednesday));
            timeStr.add(getString(R.string.text_battery_and_temp_thurday));
            timeStr.add(getString(R.string.text_battery_and_temp_friday));
            timeStr.add(getString(R.string.text_battery_and_temp_saturday));

            lc_run_situation = mLcRunSituationWeek;
            mLcRunSituation.setVisibility(View.GONE);
            mLcRunSituationWeek.setVisibility(View.VISIBLE);
        }else {
            // i/4 gives the hour and i%4 the quarter, so i=0 gives 0:00, i=5 gives 1:15 and i=95
            // gives 23:45.
            for (int i = 0; i < 96; i++) {
                String suffix = "";
                switch (i%4)
                {
                    case 0:
                        suffix = ":00";
                        break;
                    case 1:
                        suffix = ":15";
                        break;
                    case 2:
                        suffix = ":30";
                        break;
                    case 3:
                        suffix = ":45";
                        break;
                }
                timeStr.add(i/4 + suffix);
            }

            lc_run_situation = mLcRunSituation;
            mLcRunSituation.setVisibility(View.VISIBLE);
            mLcRunSituationWeek.setVisibility(View.GONE);
        }

        lc_run_situation.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        lc_run_situation.setDrawGridBackground(false);
        lc_run_situation.getDescription().setEnabled(false);
        lc_run_situation.setDrawBorders(false);
        // Both y-axes are hidden but floored at 0, so the series are scaled from zero.
        lc_run_situation.getAxisLeft().setEnabled(false);
        lc_run_situation.getAxisRight().setEnabled(false);
        lc_run_situation.getAxisLeft().setAxisMinimum(0f);
        lc_run_situation.getAxisRight().setAxisMinimum(0f);
        XAxis xAxis = lc_run_situation.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps labels on whole indices, and the maximum ends the axis at the last
        // label: index 95 for a day or 6 for a week.
        xAxis.setGranularity(1f);
        xAxis.setAxisMaximum(timeStr.size() - 1);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // A value at or past the label count gets no text, for example 96 on the day
                // chart.
                if(!((value)>=timeStr.size()) && timeStr.get((int)value)!=null)
                    return timeStr.get((int)value);
                else
                    return "";
            }
        });

        // Only horizontal drag and pinch zoom are enabled, from 1x to 20x; double-tap zoom and
        // vertical scaling are off.
        lc_run_situation.setTouchEnabled(true);
        lc_run_situation.setDragEnabled(true);
        lc_run_situation.setScaleEnabled(true);
        lc_run_situation.setDoubleTapToZoomEnabled(false);
        lc_run_situation.setScaleYEnabled(false);

        lc_run_situation.getViewPortHandler().setMinMaxScaleX(1,20);

        Legend legend = lc_run_situation.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);
        lc_run_situation.resetTracking();

        // Transposes rows into columns. The first sample creates six lists, and every sample then
        // appends its TM, SP, GSM, OV, CLT and ROL to lists 0 to 5 in that order.
        List<List<Float>> sourceData = new ArrayList<>();
        for(int i=0;i<data.size();i++){
            StatisticGraphBean item = data.get(i);
            for(int ii = 0;ii < 6;ii++){
                List<Float> list ;
                if(i==0){
                    list = new ArrayList<>();
                    sourceData.add(list);
                }else{
                    list = sourceData.get(ii);
                }
                float value = 0;
                switch (ii){
                    case 0:
                        value = (float)item.TM;
                        break;
                    case 1:
                        value = (float)item.SP;
                        break;
                    case 2:
                        value = item.GSM;
                        break;
                    case 3:
                        value = (float)item.OV;
                        break;
                    case 4:
                        value = item.CLT;
                        break;
                    case 5:
                        value = (float)item.ROL;
                        break;
                }
                list.add(value);
            }
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // create a dataset and give it a type
        for(int i = 0;i < sourceData.size();i++){
            ArrayList<Entry> yVals = new ArrayList<>();
            List<Float> list = sourceData.get(i);
            for(int ii = 0;ii < list.size();ii++){
                yVals.add(new Entry(ii, list.get(ii)));
            }
            LineDataSet dataSet = new LineDataSet(yVals, titles[i]);
            dataSet.setLineWidth(2f);
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            dataSet.setColor(colors[i]);
            dataSet.setCircleColor(colors[i]);
            dataSets.add(dataSet);
        }

        // The marker view receives the same series, colors and labels, and setChartView ties it to
        // the chart being drawn.
        CustomMarkerView mv = new CustomMarkerView(getContext(), dataSets, colors, timeStr);
        mv.setChartView(lc_run_situation); // For bounds control
        lc_run_situation.setMarker(mv);

        // create a data object with the datasets
        LineData dataLine = new LineData(dataSets);

        // set data
        lc_run_situation.setData(dataLine);

        lc_run_situation.invalidate();
    }

    /**
     * 设置监听
     */
    protected void addListener(View view, int... viewIds) {
        // Each id must exist in view, since findViewById would return null; each found view gets
        // this fragment as its click listener.
        for (int viewId : viewIds) {
            view.findViewById(viewId).setOnClickListener(this);
        }
    }

    /**
     * Synchronous call to the map component. When it supplies no fragment the container stays
     * empty; otherwise the fragment is added through the child manager, under this fragment's
     * lifecycle.
     */
    private void getMapFragment() {
        CCResult ccResult = CC.obtainBuilder("component_map")
                .setActionName("map_get_agent_map_fragment")
                .build()
                .call();
        Fragment mapFragment = ccResult.getDataItem("map_key_agent_fragment");
        if (mapFragment != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_map_container, mapFragment)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        // Registered only while resumed, so device pushes from other components reach this screen
        // only then; onPause removes it.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
    }

    /**
     * Receives pushes under the name component_dynamic_main: a newly selected device, fresh data
     * for the selected device, or a new device list. Every call receives a success result before
     * onCall returns, so it returns false.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_main_action_device":
                    // This may be null, in which case showMenu hides the sheet and slides the
                    // strip away.
                    mSelectedDevice = cc.getParamItem("map_key_selected_device");
                    //  设备集合不为空
                    boolean hasSelectedDevice = mSelectedDevice != null && mDeviceList.size() > 0;
                    // Searches the strip by II and snaps to the match; the flag ends false when
                    // nothing matches.
                    if (hasSelectedDevice) {
                        //auto position
                        for (int i = 0; i < mDeviceList.size(); i++) {
                            Device device = mDeviceList.get(i);
                            if (device.II == mSelectedDevice.II) {
                                mPagerSnapHelper.moveToPosition(i);
                                hasSelectedDevice = true;
                                break;
                            }else {
                                hasSelectedDevice = false;
                            }
                        }
                    }

                    // A selected device that is not in the list is appended, and the strip moves
                    // to the new last position.
                    if (!hasSelectedDevice && mSelectedDevice != null) {
                        mDeviceList.add(mSelectedDevice);
                        mDeviceChangeAdapter.notifyDataSetChanged();
                        mPagerSnapHelper.moveToPosition(mDeviceList.size() - 1);
                    }

                    showMenu();
                    break;
                case "dynamic_main_receive_selected_device":
                    Device selectedDevice = cc.getParamItem("map_key_selected_device");
                    // Only an update for the current device counts. Matching list entries take its
                    // fields through copyDevice and redraw, then the pushed object becomes the
                    // selection and refreshUI redraws the panel.
                    if (selectedDevice != null && selectedDevice.II == mSelectedDevice.II) {
                        for (int i = 0; i < mDeviceList.size(); i++) {
                            Device device = mDeviceList.get(i);
                            if (selectedDevice.II == device.II) {
                                device.copyDevice(selectedDevice);
                                mDeviceChangeAdapter.notifyItemChanged(i);
                            }
                        }
                        mSelectedDevice = selectedDevice;
                        refreshUI();
                    }
                    break;
                case "dynamic_main_receive_device_list":
                    // Replaces the strip's content, leaving out devices whose LA or LO is zero; a
                    // null list leaves the strip unchanged.
                    List<Device> deviceList = cc.getParamItem("dynamic_main_key_device_list");
                    if (deviceList != null) {
                        mDeviceList.clear();
                        for (Device device : deviceList) {
                            if (device.LA != 0 && device.LO != 0)
                                mDeviceList.add(device);
                        }
                        mDeviceChangeAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_main";
        }
    };



    //Show BottomSheet Device info
    private void showMenu() {

        // With a device, the strip slides in and the sheet moves to the first level. Without one,
        // the sheet hides, the strip slides out, and after the animation it returns to position 0.
        if (mSelectedDevice != null) {
            //deviceStatus
            if (mRvDeviceStatus.getVisibility() == View.GONE || mRvDeviceStatus.getVisibility() == View.INVISIBLE) {
                if (mType == 0) {
                    // The strip moves from one of its own heights above its place down into place
                    // over 200 ms.
                    TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(200);
                    mRvDeviceStatus.startAnimation(animation);
                    mRvDeviceStatus.setVisibility(View.VISIBLE);
                }
            }

            // Leaving the statistics level hides root1 and root2 and clears expandTwo, so the next
            // expansion reloads data for the current device.
            if(expandTwo){
                expandTwo = false;
                LogUtil.e("隐藏底部运行概况");
                mRoot1.setVisibility(View.GONE);
                mRoot2.setVisibility(View.GONE);

            }

            // Posted so the block heights are read after layout. The peek is set to top plus
            // middle only when the current peek is larger, still automatic, or the sheet is hidden
            // or expanded; a sheet already collapsed at or below the first level keeps its peek.
            mLlBottomSheetTop.post(new Runnable() {
                @Override
                public void run() {
                    //Top 底部一级展开状态高度
                    int peekhight = mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight();
                    LogUtil.e("mBehavior.getPeekHeight() " + mBehavior.getPeekHeight() + " peekhight " + peekhight);
                    if (mBehavior.getPeekHeight() > peekhight || mBehavior.getPeekHeight() == BottomSheetBehavior.PEEK_HEIGHT_AUTO
                            || mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN
                            || mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        mBehavior.setPeekHeight(
                                peekhight
                        );
                        //重置底部状态
                        expandOne = false;
                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        mBehavior.setHideable(true);
                    }
                }
            });
        } else {
            mBehavior.setHideable(true);
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            if (mType == 0) {
                if (mRvDeviceStatus.getVisibility() == View.VISIBLE) {
                    TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
                    animation.setDuration(200);
                    mRvDeviceStatus.startAnimation(animation);
                    mRvDeviceStatus.setVisibility(View.GONE);
                }
            }
            // Waits 201 ms, just past the 200 ms slide-out, before resetting the strip to its
            // first item.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagerSnapHelper.moveToPosition(0);
                }
            },201);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head_right:
                openDeviceList();
                break;
            case R.id.rl_return:
                // With a type other than 0 the back area closes the activity. With type 0 it opens
                // device search and switches to the returned device, moving the strip to it.
                if (mType != 0) {
                    getActivity().finish();
                } else {
                    CC.obtainBuilder("component_device")
                            .setActionName("device_open_device_search")
                            .build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (result.isSuccess()) {
                                        Device searchDevice = result.getDataItem("map_key_selected_device");
                                        changeDevice(searchDevice, true);
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_location_description:
            case R.id.iv_location_type:
                // The location icon and its description both open LocTypeActivity.
                startActivity(new Intent(getContext(), LocTypeActivity.class));
                break;
            case R.id.iv_top_arrow:
                LogUtil.e(mBehavior.getState() + " dragging " + dragging + " expandOne " + expandOne + " expandTwo " + expandTwo);
                // Collapsed at the top-block-only level, a tap returns to the first level;
                // collapsed anywhere else, it expands. In any other state the tap collapses the
                // sheet.
                if (mBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if(expandOne) {
                        expandOne = false;
                        mLlBottomSheetTop.post(new Runnable() {
                            @Override
                            public void run() {
                                mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);//重置为一级默认状态
                                mBehavior.setHideable(true);
                            }
                        });
                    }
                    else
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case R.id.root2:
                // Opens trail replay with map_key_trail_model 10188 and the latest trip range,
                // which is null until track statistics arrive.
                if(mSelectedDevice==null) return;
                CC.obtainBuilder("component_map")
                        .setActionName("map_open_trail_replay")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("map_key_trail_model",10188)
                        .addParam("map_key_trail_model_time",trailReplayTime)//轨迹回放默认显示自定义时间段
                        .build()
                        .call();
                break;
        }
    }

    /**
     * Opens the device list and switches to the picked device with moveToTarget true, so the strip
     * follows. The callback is dropped if this fragment is destroyed first.
     */
    private void openDeviceList(){
        CC.obtainBuilder("component_device")
                .setActionName("device_open_device_list")
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            Device searchDevice = result.getDataItem("map_key_selected_device");
                            changeDevice(searchDevice, true);
                        }
                    }
                });
    }
    
    /**
     * Switches the selection unless the new device has the current II. It stores that II under
     * last_selected_IMEI, redraws through showMenu and refreshUI, optionally aligns the strip, and
     * notifies the map 100 ms later. Strip snaps pass false because the strip is already in place.
     */
    public void changeDevice(Device device, boolean moveToTarget) {
        if (mSelectedDevice == null || device.II != mSelectedDevice.II) {
            mSelectedDevice = device;
            SPUtil.putLong("last_selected_IMEI", mSelectedDevice.II);
            
            showMenu();
            refreshUI();

            // With moveToTarget, the list's own instance for that II becomes the selection, or the
            // device is appended. The strip moves only while the sheet is not hidden.
            if (moveToTarget) {
                boolean hasSelectedDevice = false;
                for (Device tempDevice : mDeviceList) {
                    if (tempDevice.II == device.II) {
                        mSelectedDevice = tempDevice;
                        hasSelectedDevice = true;
                        break;
                    }
                }
                if (!hasSelectedDevice) {
                    mDeviceList.add(device);
                    //add and position
                    mDeviceChangeAdapter.notifyDataSetChanged();
                }
                if(mSelectedDevice != null && mBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN){
                    for(int i= 0;i<mDeviceList.size();i++){
                        Device listedDevice = mDeviceList.get(i);
                        if(listedDevice.II == mSelectedDevice.II){
                            mPagerSnapHelper.moveToPosition(i);
                            break;
                        }
                    }
                }
            }

            // The map receives mSelectedDevice as it stands after 100 ms, which may be the list
            // instance chosen above.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CC.obtainBuilder("component_dynamic_main_map")
                            .setActionName("dynamic_main_map_refresh_selected_device")
                            .addParam("map_key_selected_device",mSelectedDevice)
                            .build()
                            .call();
                }
            },100);
        }
    }

    /**
     * Six signal icons, indexed 0 to 5 by the level that refreshUI derives from GSM.
     */
    private int[] gsmRes = new int[]{
            R.mipmap.gsm0,
            R.mipmap.gsm20,
            R.mipmap.gsm40,
            R.mipmap.gsm60,
            R.mipmap.gsm80,
            R.mipmap.gsm100
    };

    /**
     * Six battery icons, indexed 0 to 5 by thresholds on PR in refreshUI.
     */
    private int[] batteryRes = new int[]{
            R.mipmap.battery0,
            R.mipmap.battery20,
            R.mipmap.battery40,
            R.mipmap.battery60,
            R.mipmap.battery80,
            R.mipmap.battery100
    };

    /**
     * Redraws the strip item, status row, location, signal, battery, ACC, menu and voltage from
     * mSelectedDevice, which must be non-null. A null address is replaced with a fallback string
     * on the device object itself.
     */
    private void refreshUI() {
        mDeviceChangeAdapter.notifyItemChanged(mDeviceList.indexOf(mSelectedDevice));
        // Run-state color: RS 1 green, RS 2 or 4 blue, any other value grey.
        String rsColor = "#999999";
        switch (mSelectedDevice.RS) {
            case 1:
                rsColor = "#01B60A";
                break;
            case 2:
            case 4:
                rsColor = "#3385FF";
                break;
        }
        // An RSD holding the literal text null is shown as empty.
        mTvRunStatus.setText("null".equals(mSelectedDevice.RSD) ? "" : mSelectedDevice.RSD);
        mTvRunStatus.setTextColor(Color.parseColor(rsColor));

        //速度
        if(mSelectedDevice.IC==6){
            // Speed is hidden for IC 6, and otherwise shown only when RS is 1 and SP is non-zero;
            // its text is set either way.
            mTvSpeed.setVisibility(View.GONE);
        }else{
            if(mSelectedDevice.RS==1&&mSelectedDevice.SP!=0.0){
                mTvSpeed.setVisibility(View.VISIBLE);
            }else{
                mTvSpeed.setVisibility(View.GONE);
            }
        }

        mTvSpeed.setText(NumberUtil.format(1,mSelectedDevice.SP) + "km/h");
        //定位方式
        int locIcon = R.mipmap.icon_type_other;
        // LOT selects icon and text: 1 to 3, 16 and 32 give GPS; 4 gives the icon_type_jizan pair;
        // 8 and 12 give Wi-Fi; any other value gives the generic icon and empty text.
        switch (mSelectedDevice.LOT) {
            case 1:
            case 2:
            case 3:
                locIcon = R.mipmap.icon_type_gps;
                mTvLocationDescription.setText(R.string.gps_jingdu_description);
                break;
            case 4:
                locIcon = R.mipmap.icon_type_jizan;
                mTvLocationDescription.setText(R.string.jizan_jingdu_description);
                break;
            case 8:
            case 12:
                //wifi定位
                locIcon = R.mipmap.icon_type_wifi;
                mTvLocationDescription.setText(R.string.wifi_jingdu_description);
                break;
            case 16:
            case 32:
                //GPS定位
                locIcon = R.mipmap.icon_type_gps;
                mTvLocationDescription.setText(R.string.gps_jingdu_description);
                break;
            default:
                mTvLocationDescription.setText("");
                break;
        }
        mIvLocationType.setImageResource(locIcon);
        // The level is GSM/7, plus one when GSM is non-zero, and becomes 5 from 31 up: 0 gives 0,
        // 6 gives 1, 7 gives 2, 20 gives 3 and 30 gives 5.
        int signal = mSelectedDevice.GSM / 7;
        if (mSelectedDevice.GSM != 0) {
            signal = signal + 1;
        }
        if (mSelectedDevice.GSM >= 31) {
            signal = 5;
        }
        mIvSignalIntensity.setImageResource(gsmRes[signal]);
        if (mSelectedDevice.address == null) {
            mSelectedDevice.address = getString(R.string.address_is_null);
        }
        mTvDeviceAddress.setText(mSelectedDevice.address);

        mLlBottomSheetTop.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // TimeUtil.getShowTime turns LT into the refresh-time text.
        mTvLocationRefreshTime.setText(TimeUtil.getShowTime(getContext(), mSelectedDevice.LT));

        //停留处理
        if (mSelectedDevice.RS == 1 || mSelectedDevice.RS == 0) {
            // RS 1 or 0 shows a stay time of 0; other states show SID trimmed, or nothing when SID
            // is empty.
            mTvLocationStayTime.setText(String.format("%s  %s", getString(R.string.location_details_douliu_time_text), "0"));
        } else {
            String sid = "";
            if (!TextUtils.isEmpty(mSelectedDevice.SID))
                sid = mSelectedDevice.SID.trim();
            mTvLocationStayTime.setText(String.format("%s  %s", getString(R.string.location_details_douliu_time_text), sid));
        }

        //电量
        mTvBatteryPrecent.setText(mSelectedDevice.PR + "%");
        // Battery index: 0 at 0 percent, 1 up to 20, 2 up to 50, 3 up to 70, 4 up to 90, and 5
        // above; 65 percent gives 3.
        int batteryIndex = 0;
        if (mSelectedDevice.PR != 0) {
            batteryIndex = 1;
        }
        if (mSelectedDevice.PR > 20) {
            batteryIndex = 2;
        }
        if (mSelectedDevice.PR > 50) {
            batteryIndex = 3;
        }
        if (mSelectedDevice.PR > 70) {
            batteryIndex = 4;
        }
        if (mSelectedDevice.PR > 90) {
            batteryIndex = 5;
        }
        mIvBatteryIcon.setImageResource(batteryRes[batteryIndex]);

        //ACC状态
        if(mSelectedDevice.IC==1 || mSelectedDevice.IC == 3|| mSelectedDevice.IC== 4){
            // ACC is shown only for IC 1, 3 and 4: AS 1 shows the start text in green, and any
            // other AS shows the flameout text in grey.
            mTvACCSTatus.setVisibility(View.VISIBLE);
            if(mSelectedDevice.AS == 1){
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_start));
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_green));
            }else{
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_gray));
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_flameout));
            }
        }else{
            mTvACCSTatus.setVisibility(View.GONE);
        }

        if (mSelectedDevice.menu != null && mSelectedDevice.menu.size() > 0) {
            mBottomMenuAdapter.setData(mSelectedDevice);
            if (mBottomMenuAdapter.getItemCount() > 4 && mRvBottomSheetBottom.getChildCount() > 0) { // no row laid out yet on the first menu
                // With more than four items the list is cut to 4.5 times the first row's height,
                // so rows of 120 px give 540 px and half of a fifth row stays visible.
                ViewGroup.LayoutParams params = mRvBottomSheetBottom.getLayoutParams();
                params.height = (int) (4.5f * mRvBottomSheetBottom.getChildAt(0).getHeight());
                mRvBottomSheetBottom.setLayoutParams(params);
            }
        }
        // The voltage view appears only when NumberUtil.format(1, OV) is non-zero, and it shows
        // that value with V appended.
        double ov = NumberUtil.format(1,mSelectedDevice.OV);
        if(ov!=0){
            mTvVoltage.setVisibility(View.VISIBLE);
            mTvVoltage.setText(ov+"V");
        }else{
            mTvVoltage.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a menu tap by its FC code, after web links have been handled, and sends it to the CC
     * component for that feature. Map-based actions first check map availability.
     */
    BottomMenuAdapter.OnItemClickListener mOnItemClickListener = new BottomMenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Menu menu) {
            //跳转web页面
            if (menu.FU != null && menu.FU.startsWith("http")) {
                // An FU starting with http opens as a web page titled FN, even when no device is
                // selected.
                CC.obtainBuilder("component_web")
                        .setActionName("web_show_url")
                        .addParam("web_key_title", menu.FN)
                        .addParam("web_key_url", menu.FU)
                        .build()
                        .call();
                return;
            }
            if (mSelectedDevice == null) return;
            // An empty stored string means the map is usable; a non-empty one becomes the refusal
            // toast.
            str_available_tip = SPUtil.getString("is_map_available", "");
            map_ok = TextUtils.isEmpty(str_available_tip);

            // FC is upper-cased before matching, so lowercase codes match too; FC must be
            // non-null.
            switch (menu.FC.toUpperCase()) {
                case "ZZZZ":
                    //实时追踪
                    if (map_ok) {
                        // Real-time tracking and trail replay open only when map_ok; otherwise the
                        // stored message is shown as a toast.
                        CC.obtainBuilder("component_map")
                                .setActionName("map_open_realtime")
                                .addParam("map_key_selected_device", mSelectedDevice)
                                .build()
                                .call();
                    } else
                        ToastHelper.showToast(str_available_tip);
                    break;
                case "DAOH":
                    //导航
                    CC.obtainBuilder("component_map")
                            .setActionName("map_open_trace")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "GJHF":
                    //轨迹回放
                    if (map_ok) {
                        CC.obtainBuilder("component_map")
                                .setActionName("map_open_trail_replay")
                                .addParam("map_key_selected_device", mSelectedDevice)
                                .build()
                                .call();
                    } else
                        ToastHelper.showToast(str_available_tip);
                    break;
                // One-key fence toggle. With no fence, or a FenceId of 0 or less, it creates a
                // fence; otherwise it asks for confirmation and deletes. oneKeyFenceOperable
                // blocks a second create until the first returns.
                case "YJWL":
                    //一键围栏
                    if(!oneKeyFenceOperable) return;
                    if(!map_ok){
                        ToastHelper.showToast(str_available_tip);
                        return;
                    }

                    //判断围栏是否存在
                    if(mSelectedDevice.deviceFence==null||mSelectedDevice.deviceFence.FenceId<=0){
                        // Cleared before the create request and set again in its callback, on
                        // success or failure.
                        oneKeyFenceOperable = false;
                        CC.obtainBuilder("component_fence")
                                .setActionName("fence_set_one_key_fence")
                                .addParam("map_key_selected_device",mSelectedDevice)
                                .build()
                                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                    @Override
                                    public void onResult(CC cc, CCResult result) {
                                        oneKeyFenceOperable = true;
                                        if(result.isSuccess()){
                                            Device device = result.getDataItem("map_key_selected_device");
                                            // A result for a device other than the current
                                            // selection is ignored, for example after the user
                                            // switched devices.
                                            if(device.II != mSelectedDevice.II)
                                                return;
                                            mSelectedDevice.deviceFence = device.deviceFence;

                                            // After a successful create, the map component's
                                            // dynamic_main_map_restart_loop action receives the
                                            // device with its new deviceFence.
                                            CC.obtainBuilder("component_dynamic_main_map")
                                                    .setActionName("dynamic_main_map_restart_loop")
                                                    .addParam("map_key_selected_device",mSelectedDevice)
                                                    .build()
                                                    .call();
                                        }else{
                                            LogUtil.e(result.getErrorMessage());
                                        }

                                    }
                                });
                        UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKCreateOneKeyFenceClickEvent", "创建一键围栏");
                    }else{
                        new DialogSimple(getContext())
                                .setTitle(R.string.confim_dialog)
                                .setPositiveButton(null, new DialogSimple.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        CC.obtainBuilder("component_fence")
                                                .setActionName("fence_delete_one_key_fence")
                                                .addParam("map_key_selected_device",mSelectedDevice)
                                                .build()
                                                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                                    @Override
                                                    public void onResult(CC cc, CCResult result) {
                                                        oneKeyFenceOperable = true;
                                                        if(result.isSuccess()){
                                                            // After a successful delete the local fence is
                                                            // dropped and the map loop is restarted with the
                                                            // device.
                                                            mSelectedDevice.deviceFence =null;
                                                            CC.obtainBuilder("component_dynamic_main_map")
                                                                    .setActionName("dynamic_main_map_restart_loop")
                                                                    .addParam("map_key_selected_device",mSelectedDevice)
                                                                    .build()
                                                                    .call();
                                                        }else{
                                                            LogUtil.e(result.getErrorMessage());
                                                        }
                                                    }
                                                });
                                        UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKDeleteOneKeyFenceClickEvent", "删除一键围栏");
                                    }
                                })
                                .show();

                    }
                    break;
                case "OBDD":
                    //OBD
                    CC.obtainBuilder("component_obd")
                            .setActionName("device_open_obd")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "SBXQ":
                    //设备详情
                    CC.obtainBuilder("component_device")
                            .setActionName("device_open_device_info")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "WLLB":
                    //围栏列表
                    CC.obtainBuilder("component_fence")
                            .setActionName("fence_open_fence_list")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "SPJK":
                    //视频监控
                    CC.obtainBuilder("component_videoplayer")
                            .setActionName("videoplayer_live")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "QXTJ":
                    //趋行统计
                    CC.obtainBuilder("component_statistics")
                            .setActionName("statistics_open_travel")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "DDHH":
                    //点对点呼叫
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_make_call")
                            .setContext(getActivity())
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKMapNaviPage", "导航页");
                    break;
                case "JJDD":
                    //监听
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_monitor")
                            .setContext(getActivity())
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "WZXQ":
                    //位置详情
                    if (mLocationDititalDialog == null) {
                        mLocationDititalDialog = new LocationDititalDialog(getContext());
                    }
                    mLocationDititalDialog.setData(mSelectedDevice);
                    mLocationDititalDialog.show();
                    break;
                case "CYGL":
                    //成员管理
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_open_member_manager")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "LLK":
                    //流量卡
                    if (getActivity() != null)
                        mLoadingDialog.show();
                    // Fetches the device details. The loading dialog is closed first, and only a
                    // non-empty IID builds the card page address, with the app name and the user
                    // account URL-encoded as UTF-8 and the language appended.
                    CC.obtainBuilder("component_device")
                            .setActionName("device_get_device_info_by_imei")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (getActivity() != null && mLoadingDialog.isShow())
                                        mLoadingDialog.dismiss();
                                    Device deviceDigital = result.getDataItem("map_key_selected_device");
                                    if (result.isSuccess() && deviceDigital != null && !TextUtils.isEmpty(deviceDigital.IID)) {
                                        String url = "";
                                        try {
                                            url = "https://h5.sim.provider.example/index.html?iccid="
                                                    + deviceDigital.IID + "&source="
                                                    + URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8")
                                                    + "&scene=1&apptype=1" + "&payer="
                                                    + URLEncoder.encode(mUser.UserAccount, "utf-8")
                                                    + "&lang=" + MultilingualUtil.getURLLanguage();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            LogUtil.e(e.getMessage());
                                        }
                                        LogUtil.e("deviceDigital.IID " + deviceDigital.IID + " " + url);
                                        CC.obtainBuilder("component_web")
                                                .setActionName("web_show_liuliangka")
                                                .addParam("web_key_url", url)
                                                .build()
                                                .call();
                                    } else {
                                        ToastHelper.showToast(getString(R.string.toast_iccid_is_null));
                                    }
                                }
                            });
                    break;
                case "GGJJ":
                    //设备消息
                    CC.obtainBuilder("component_msg")
                            .setActionName("msg_open_device_msg")
                            .addParam("msg_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "ZZLL":
                    if (mSelectedDevice == null)
                        return;
                    // Chooses one of two command page addresses by comparing sBaseUrl with ==. The
                    // IMEI, token, language and origin 2 are then appended as query parameters.
                    String url = NetRequest.sBaseUrl=="http://webapi.cn.tracker.example/"? "http://cn.tracker.example/static/cmd/cmd.html":"http://india.tracker.example/static/cmd/cmd.html";
                    url += "?imeis=" + mSelectedDevice.II + "&token=" + User.sToken + "&lang=" + MultilingualUtil.getURLLanguage() + "&origin=2";
                    CC.obtainBuilder("component_web")
                            .setActionName("web_show_url")
                            .addParam("web_key_url", url)
                            .addParam("web_key_title", getString(R.string.order_text))
                            .build()
                            .call();
                    break;
                case "WZFX":
                    //位置分享
                    CC.obtainBuilder("component_share")
                            .setActionName("share_device_position")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKShareEvent", "分享事件");
                    break;
                default:
                    // Any code not listed above asks the user to update the app.
                    ToastHelper.showToast(getString(R.string.need_update_app));
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        // The menu adapter's listener is removed on destroy, so the adapter no longer holds this
        // fragment's anonymous listener.
        if (mBottomMenuAdapter != null) {
            mBottomMenuAdapter.setOnItemClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * Must be called before onCreateView, because initView reads mType only once; showMenu and
     * onClick read it again later.
     */
    public void setType(Integer type) {
        this.mType = type;
    }

}
