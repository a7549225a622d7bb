/*
 * Shows a map screen for one selected tracking device, with a strip of device cards and a bottom
 * sheet that has three levels. Depending on the device's IC value, the sheet shows either run
 * statistics with a line chart or vital-sign readings with their own chart. Device lists and
 * selections arrive through a dynamic CC component, and changeDevice, showMenu and refreshUI then
 * move the strip, reset the sheet and repaint the status fields. The sheet's level is kept in the
 * dragging, expandOne and expandTwo flags, which the sheet callback, the arrow click and showMenu
 * all read and change. Statistics come from asynchronous CC calls whose callbacks run on the main
 * thread, and taps on the bottom menu go to other components by the menu's FC code.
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
import android.view.animation.Animation;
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
 * Hosts the map fragment from component_map in fl_map_container and places the device strip and
 * bottom sheet over it. setType must be called before onCreateView, because initView reads mType
 * once to choose the header icons and behaviour.
 */
public class LocationSignFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mRvDeviceStatus;
    /**
     * Backing list shared with mDeviceChangeAdapter. Each device-list call from the dynamic
     * component replaces it, and it grows when a selected device is not yet in it, so every change
     * here is followed by a notify on the adapter.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    private ScalePagerSnapHelper mPagerSnapHelper;
    private BottomSheetBehavior mBehavior;
    private LinearLayout mLlBottomSheetTop;
    private View mVBottomSheetMiddle;
    private RecyclerView mRvBottomSheetBottom;
    /**
     * Current device, null until the first selection. The sheet and statistics paths read it
     * without a null check, so they rely on a device having been chosen before they run.
     */
    private Device mSelectedDevice;
    private TextView mTvRunStatus;
    private TextView mTvVoltage;
    private TextView mTvSpeed;
    private ImageView mIvLocationType;
    private TextView mTvLocationDescription;
    private ImageView mIvSignalIntensity;
    private TextView mTvLocationRefreshTime;
    private TextView mTvLocationStayTime;
    private TextView mTvBatteryPrecent;
    private TextView mTvACCSTatus;
    private ImageView mIvBatteryIcon;
    private TextView mTvDeviceAddress;
    private ImageView mIvTopArrow;
    private View mRoot1;
    private View mRoot2;
    private DeviceChangeAdapter mDeviceChangeAdapter;
    /**
     * Set through setType. With 0 the header shows search and list icons, the device strip slides
     * in and out, and rl_return opens device search; any other value makes rl_return finish the
     * activity.
     */
    private int mType;
    private BottomMenuAdapter mBottomMenuAdapter;
    private LocationDititalDialog mLocationDititalDialog;
    private String str_available_tip;
    /**
     * Cleared while a one-key fence creation call is pending and set again in its callback, so a
     * second YJWL tap during that time returns at once.
     */
    boolean oneKeyFenceOperable = true;
    /**
     * Recomputed on each menu tap. It is true only when the stored is_map_available text is empty;
     * otherwise that text is shown as a toast instead of opening the map screens.
     */
    private boolean map_ok;

    /**
     * Bound to the main looper, so the delayed pager move and the delayed map refresh run on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView mTvRunning;
    private TextView mTvTotalTrips;
    private TextView mTvDistance;
    private TextView mTvOffline;
    private TextView mTvAvgSpeed;
    private TextView mTvStop;
    private TextView mTvRouteStartTime;
    private TextView mTvRouteEndTime;
    private TextView mTvRouteStartAddr;
    private TextView mTvRouteEndAddr;
    private TextView mTvRouteMileage;
    private TextView mTvRouteDuration;
    private TextView mTvRouteSpeed;
    private LineChart mLcRunSituation;
    private LineChart mLcRunSituationWeek;
    /**
     * Points to whichever of the day or week charts drawLineChart picked last.
     */
    private LineChart lc_run_situation;
    private LineChart lc_sign_situation;

    private TextView mTVSignTime;
    private TextView mTVbt;
    private TextView mTVbo;
    private TextView mTVbp;
    private TextView mTVhr;
    private TextView mTVrr;
    private TextView mTVco;
    private TextView mTVbpText;
    private TextView mTVboText;
    private TextView mTVbtText;
    private TextView mTVhrText;
    private TextView mTVrrText;
    private TextView mTVcoText;
    private RadioGroup mRgDateSelect;
    private RadioButton mRbDateDay;
    private RadioButton mRbDateWeek;

    /**
     * dragging is set during a drag and consumed when the sheet settles or expands. expandOne
     * marks the first level, where the peek is only the top strip. expandTwo marks the second
     * level, where the peek covers the top strip and the menu list and the statistics are shown.
     * With both flags false, the sheet rests at top plus middle.
     */
    private boolean dragging = false;
    private boolean expandOne = false;
    private boolean expandTwo = false;

    /**
     * Builds three levels out of the library's collapsed and expanded states by changing the peek
     * height and then collapsing onto it. Each change is posted to mLlBottomSheetTop, so the
     * heights are read after layout and the state change runs outside the callback that reported
     * the old state.
     */
    BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_DRAGGING:
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    // A plain expand, such as the one from the arrow click, enters the second
                    // level only when the arrow has fully turned (rotation 180 at slide offset 1)
                    // and no level flag is set. The posted block sets the peek to the top strip
                    // plus the menu list plus 10 dp, collapses onto it, and then loads statistics
                    // by IC.
                    if (mIvTopArrow.getRotation() == 180 && !expandTwo && !expandOne) {
                        expandTwo = true;
                        mLlBottomSheetTop.post(new Runnable() {
                            @Override
                            public void run() {
                                mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight() + ScreenUtil.dip2px(getContext(), 10));
                                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                mBehavior.setHideable(true);
                                // IC 17 loads the sign readings. Every other value shows root1 and
                                // loads run statistics.
                                if (mSelectedDevice.IC != 17) {
                                    mRoot1.setVisibility(View.VISIBLE);
                                    // showRoot2 only turns true once the track statistics return a
                                    // start position. If that result comes later, its callback
                                    // shows root2 because expandTwo is already set.
                                    if (showRoot2)
                                        mRoot2.setVisibility(View.VISIBLE);
                                    showTrackStatis();
                                } else {
                                    showSignStatis();
                                }


                            }
                        });
                    }
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    // Hiding the sheet while both flags are set clears expandTwo, so a later
                    // expand can enter the second level again.
                    if (expandTwo && expandOne) {
                        expandTwo = false;
                    }
                    break;
            }

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Without a device the sheet has no content, so the arrow and the levels are left
            // unchanged.
            if (mSelectedDevice == null)
                return;
            // slideOffset runs from 0 at the peek to 1 at full expansion, so the arrow turns in
            // step: 0.5 gives 90 degrees. Below the peek the offset is negative and the arrow
            // stays at 0.
            if (slideOffset >= 0) {
                mIvTopArrow.setRotation(slideOffset * 180);
            } else {
                mIvTopArrow.setRotation(0);
            }

            // Level changes are judged here, where the offset is known, and only after a user
            // drag. Programmatic state changes leave dragging false and change no level in this
            // method.
            switch (mBehavior.getState()) {
                case BottomSheetBehavior.STATE_COLLAPSED:

                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    //拖动的时候开启拖拽状态为true
                    dragging = true;
                    break;

                case BottomSheetBehavior.STATE_SETTLING:
                    if (dragging) {
                        //如果开启拖动状态进行展开操作的判定
                        dragging = false;

                        if (!expandTwo) {
                            // rate is the middle view's height relative to the top strip plus the
                            // menu list. With middle 300 px, top 200 and list 400, rate is 0.5.
                            // Sliding below -0.167 then moves to the first level, and from the
                            // first level, rising above 0.333 returns to top plus middle.
                            float rate = (mVBottomSheetMiddle.getHeight() * 1.0f) / (mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight());
                            //说明列表展开状态是在第一级或者收缩状态
                            if (slideOffset < -rate * 1.0f / 3 && !expandOne) {
                                //向上滑动距离超过指定距离展开第一级
                                expandOne = true;
                                mLlBottomSheetTop.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // First level: the peek is only the top strip and the
                                        // sheet cannot be hidden, so a further downward drag stops
                                        // there.
                                        mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight());
                                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        mBehavior.setHideable(false);
                                    }
                                });
                            }
                            if (slideOffset > rate * 2.0f / 3 && expandOne) {
                                expandOne = false;
                                mLlBottomSheetTop.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        mBehavior.setHideable(true);
                                    }
                                });
                            }
                        } else {
                            //在展开第2状态
                            if (slideOffset < -(mVBottomSheetMiddle.getHeight() * 1.0f / (mLlBottomSheetTop.getHeight() + mRvBottomSheetBottom.getHeight())) * 1.0f / 3) {
                                if (expandTwo)
                                    expandTwo = false;
                                mLlBottomSheetTop.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // From the second level, a drag below the same one-third
                                        // threshold clears expandTwo and drops the sheet back to
                                        // top plus middle.
                                        mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        mBehavior.setHideable(true);
                                    }
                                });
                            }
                        }

                    }
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    //在松手的时候进行状态改变
                    if (dragging) {
                        // A drag that ends fully expanded from below the second level enters the
                        // second level. Unlike the plain expand path in onStateChanged, this one
                        // stays expanded instead of collapsing onto the new peek.
                        if (!expandTwo) {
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
                                        mRoot1.setVisibility(View.VISIBLE);
                                        if (showRoot2)
                                            mRoot2.setVisibility(View.VISIBLE);
                                        showTrackStatis();
                                    } else {
                                        showSignStatis();
                                    }
                                }
                            });
                        }
                    }
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    break;
            }
        }
    };
    /**
     * Created once in subscribeUI; later calls to subscribeUI only refresh currentTime.
     */
    private HomeViewModel mHomeViewModel;
    /**
     * Day stamp in yyyyMMdd form, passed to the sign-list query.
     */
    private String currentTime;
    /**
     * QueryTag and Tag follow the day/week radio buttons: day gives 1 and 0, week gives 3 and 1.
     * QueryTag goes to the track summary call, and Tag goes to the graph call and to the axis
     * choice in drawLineChart.
     */
    private String QueryTag = "1";
    private String Tag = "0";
    /**
     * Set by the track summary callback when it returns a nonzero start position, and reset at the
     * start of each showTrackStatis call.
     */
    private boolean showRoot2 = false;
    private List<StatisticSignModel> listSignStatistic = new ArrayList<>();
    /**
     * Start and end of the summarised track, each cut to 19 characters and joined by a comma. It
     * stays null until a summary returns and is passed as it is when root2 opens trail replay.
     */
    private String trailReplayTime;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_location, container, false);
        initView(view);
        // Every id listed must be present in fragment_sign_location, because addListener sets the
        // click listener directly on each view it finds.
        addListener(view,
                R.id.iv_head_right,
                R.id.rl_return,
                R.id.tv_location_description,
                R.id.iv_top_arrow,
                R.id.root2,
                R.id.iv_location_type
        );
        getMapFragment();
        subscribeUI();
        return view;
    }

    /**
     * Binds the views and sets up the device strip, the bottom sheet, the menu list and the date
     * selector. It reads mType, so setType has to run first. The sheet starts hidden until
     * showMenu receives a device.
     */
    private void initView(View view) {
        // Below API 19 the header is forced to a height of 48 dp.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout head = view.findViewById(R.id.head);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
            params.height = ScreenUtil.dip2px(getActivity(), 48);
            head.setLayoutParams(params);
        }

        //头部
        ImageView iv_back = view.findViewById(R.id.head_iv_back);
        ImageView iv_head_right = view.findViewById(R.id.iv_head_right);
        // mType 0 shows the search and list icons, and it makes rl_return open device search
        // instead of finishing the activity.
        if (mType == 0) {
            iv_back.setVisibility(View.VISIBLE);
            iv_back.setImageResource(R.mipmap.nav_btn_search);

            iv_head_right.setVisibility(View.VISIBLE);
            iv_head_right.setImageResource(R.mipmap.icon_list);
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.location_title);
        mRvDeviceStatus = view.findViewById(R.id.rv_device_status);
        mRvDeviceStatus.setHasFixedSize(true);
        ((SimpleItemAnimator) mRvDeviceStatus.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRvDeviceStatus.setLayoutManager(linearLayoutManager);
        mDeviceChangeAdapter = new DeviceChangeAdapter(getContext(), mDeviceList);
        mRvDeviceStatus.setAdapter(mDeviceChangeAdapter);
        // The strip stays invisible until showMenu has a selected device. INVISIBLE keeps its
        // layout space, so the sheet does not shift when the strip appears.
        mRvDeviceStatus.setVisibility(View.INVISIBLE);
        mPagerSnapHelper = new ScalePagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(mRvDeviceStatus);
        // Snapping to a new card selects that device without scrolling again, since the strip is
        // already on it. An empty list or an out-of-range position is ignored.
        mPagerSnapHelper.setOnSelectedPositionChangedListener(new ScalePagerSnapHelper.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int selected) {
                if (mDeviceList.size() == 0) {
                    return;
                }
                if (selected >= 0 && selected <= mDeviceList.size() - 1) {
                    Device device = mDeviceList.get(selected);
                    changeDevice(device, false);
                }
            }
        });

        //底部的状态以及菜单
        mBehavior = BottomSheetBehavior.from(view.findViewById(R.id.ll_bottom_sheet));
        mLlBottomSheetTop = view.findViewById(R.id.ll_bottom_sheet_top);
        mVBottomSheetMiddle = view.findViewById(R.id.v_bottom_sheet_middle);
        // Starts hidden. showMenu sets the first peek height and collapses onto it once a device
        // is selected.
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBehavior.setBottomSheetCallback(mBottomSheetCallback);
        mRvBottomSheetBottom = view.findViewById(R.id.rv_bottom_sheet_bottom);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRvBottomSheetBottom.setLayoutManager(layoutManager);
        mBottomMenuAdapter = new BottomMenuAdapter(getContext());
        mBottomMenuAdapter.setOnItemClickListener(mOnItemClickListener);
        mRvBottomSheetBottom.setAdapter(mBottomMenuAdapter);
        mTvRunStatus = view.findViewById(R.id.tv_run_status);
        mTvVoltage = view.findViewById(R.id.tv_voltage);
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
        mIvTopArrow = view.findViewById(R.id.iv_top_arrow);

        ((AnimationDrawable) mIvTopArrow.getDrawable()).start();
        //运行统计
        mRoot1 = view.findViewById(R.id.root1);
        mRoot2 = view.findViewById(R.id.root2);
        //本日
        mTvRunning = view.findViewById(R.id.tv_running);
        mTvTotalTrips = view.findViewById(R.id.tv_total_trips);
        mTvDistance = view.findViewById(R.id.tv_distance);
        mTvOffline = view.findViewById(R.id.tv_offline);
        mTvAvgSpeed = view.findViewById(R.id.tv_avg_speed);
        mTvStop = view.findViewById(R.id.tv_stop);
        //行程
        mTvRouteStartTime = view.findViewById(R.id.tv_route_start_time);
        mTvRouteEndTime = view.findViewById(R.id.tv_route_end_time);
        mTvRouteStartAddr = view.findViewById(R.id.tv_route_start_addr);
        mTvRouteEndAddr = view.findViewById(R.id.tv_route_end_addr);
        mTvRouteMileage = view.findViewById(R.id.tv_route_mileage);
        mTvRouteDuration = view.findViewById(R.id.tv_route_duration);
        mTvRouteSpeed = view.findViewById(R.id.tv_route_speed);
        mLcRunSituation = view.findViewById(R.id.lc_run_situation);
        mLcRunSituationWeek = view.findViewById(R.id.lc_run_situation_week);

        mTVSignTime = view.findViewById(R.id.text_sign_time);

        mTVbt = view.findViewById(R.id.tv_bt);
        mTVbo = view.findViewById(R.id.tv_bo);
        mTVbp = view.findViewById(R.id.tv_bp);
        mTVhr = view.findViewById(R.id.tv_hr);
        mTVrr = view.findViewById(R.id.tv_rr);
        mTVco = view.findViewById(R.id.tv_co);
        mTVbtText = view.findViewById(R.id.tv_bt_text);
        mTVboText = view.findViewById(R.id.tv_bo_text);
        mTVbpText = view.findViewById(R.id.tv_bp_text);
        mTVhrText = view.findViewById(R.id.tv_hr_text);
        mTVrrText = view.findViewById(R.id.tv_rr_text);
        mTVcoText = view.findViewById(R.id.tv_co_text);
        mTVbtText.setText(getString(R.string.location_sign_text_tp) + "(℃)");//固定温度单位
        mTVboText.setText(getString(R.string.location_sign_text_oxy) + "(%)");
        mTVbpText.setText(getString(R.string.location_sign_text_mmhg) + "(mmhg)");
        mTVhrText.setText(getString(R.string.location_sign_text_bpm) + "(bpm)");
        mTVrrText.setText(getString(R.string.location_sign_text_cpm) + "(cpm)");
        mTVcoText.setText(getString(R.string.location_sign_text_cough) + "(" + getString(R.string.location_sign_times_unit) + ")");

        lc_sign_situation = view.findViewById(R.id.lc_sign_situation);
        mRgDateSelect = view.findViewById(R.id.rg_date_select);
        mRbDateDay = view.findViewById(R.id.rb_date_day);
        mRbDateWeek = view.findViewById(R.id.rb_date_week);
        mRgDateSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching updates both tags and reloads the run statistics for the current
                // device.
                QueryTag = checkedId == R.id.rb_date_day ? "1" : "3";
                Tag = checkedId == R.id.rb_date_day ? "0" : "1";

                showTrackStatis();
            }
        });

    }

    /**
     * currentTime is refreshed on every call, before the early return, so a recreated view queries
     * the current day while reusing the existing view model.
     */
    private void subscribeUI() {
        currentTime = TimeUtil.getCurrentTime("yyyyMMdd");
        if (mHomeViewModel != null) {
            return;
        }

        mHomeViewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository())).get(HomeViewModel.class);


    }

    /**
     * Requests six sign fields for the device on currentTime and shows the last entry of the list
     * as the latest readings. The observer uses this fragment as lifecycle owner, so updates
     * arrive only while it is active.
     */
    private void showSignStatis() {

        mHomeViewModel.getSignList("BT,HR,BO,BP,RR,CO", String.valueOf(mSelectedDevice.II), currentTime).observe(this, new Observer<List<StatisticSignModel>>() {
            @Override
            public void onChanged(List<StatisticSignModel> signList) {
                // Cleared on every update, so the chart reflects only the current result.
                listSignStatistic.clear();
                if (signList.size() > 0) {
                    listSignStatistic.addAll(signList);
                    StatisticSignModel statisticSignModel = signList.get(signList.size() - 1);
                    // A zero BO, HR, RR or CO is shown as a dash, and the nonzero BO, HR and RR
                    // values are cast to int. BP and BT are printed as they are, zero included.
                    mTVbo.setText(String.valueOf(statisticSignModel.BO == 0 ? "--" : (int) statisticSignModel.BO));
                    mTVbp.setText(String.valueOf(statisticSignModel.BP));
                    mTVbt.setText(String.valueOf(statisticSignModel.BT));
                    mTVhr.setText(String.valueOf(statisticSignModel.HR == 0 ? "--" : (int) statisticSignModel.HR));
                    mTVrr.setText(String.valueOf(statisticSignModel.RR == 0 ? "--" : (int) statisticSignModel.RR));
                    mTVco.setText(String.valueOf(statisticSignModel.CO != 0 ? statisticSignModel.CO : "--"));
                    // DT is handled as a UTC stamp: the T becomes a space, the first 19 characters
                    // are kept, and TimeZoneUtil converts the result for display.
                    String UTCstr = statisticSignModel.DT.replace("T", " ").substring(0, 19);
                    String newTime = TimeZoneUtil.GetGMTStrFromUTCStr(UTCstr, "");
                    mTVSignTime.setText(String.valueOf(newTime));
                    // A line needs at least two points, so a single reading clears the chart and
                    // shows the no-data text instead.
                    if (signList.size() > 1) {
                        ShowLineChartCustom.drawLineChart(lc_sign_situation, listSignStatistic, getActivity());
                    } else {
                        lc_sign_situation.clear();
                        lc_sign_situation.setNoDataText(getString(R.string.text_no_data));
                        lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.main_graw));
                    }
                } else {
                    mTVbo.setText("--");
                    mTVbp.setText("--");
                    mTVbt.setText("--");
                    mTVhr.setText("--");
                    mTVrr.setText("--");
                    mTVco.setText("--");
                    mTVSignTime.setText("--");
                    lc_sign_situation.clear();
                    lc_sign_situation.setNoDataText(getString(R.string.text_no_data));
                    lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.main_graw));
                }

            }
        });
    }

    /**
     * Loads run statistics for the current day, or for the week from its Sunday, through two
     * independent asynchronous calls. The track summary fills root1 and root2, and the graph list
     * feeds drawLineChart. mSelectedDevice must be set. The loading dialog is shown here and is
     * dismissed only by the summary callback.
     */
    private void showTrackStatis() {
        Calendar cal = Calendar.getInstance();
        // In week mode the calendar steps back to Sunday. DAY_OF_WEEK is 1 on a Sunday, so on a
        // Wednesday (4) it adds -3 days.
        if (QueryTag.equals("3") || Tag.equals("1")) {
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK) + 1);
        }
        // Builds yyyyMMdd by padding month and day to two digits: month 3 and day 5 become 03 and
        // 05 after the year.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        StringBuilder date = new StringBuilder("" + cal.get(Calendar.YEAR)
                + (month < 10 ? "0" + month : month)
                + (day < 10 ? "0" + day : day));
        // Cleared before the call, so a device without a start position never keeps the route
        // panel of the previous device.
        showRoot2 = false;
        mLoadingDialog.show();
        //本日,本周
        trailReplayTime = null;
        CC.obtainBuilder("component_statistics")
                .setActionName("statistics_get_track_statis_by_dwm")
                .addParam("IMEI", String.valueOf(mSelectedDevice.II))
                .addParam("QueryTag", QueryTag)
                .addParam("Date", date.toString())
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        BaseModel model = result.getDataItem("statistics_key_track_statis");
                        // A missing result, a Code other than 1 or empty Data leaves the previous
                        // numbers on screen.
                        if (model == null || model.Code != 1 || model.Data == null) {
                            return;
                        }
                        TrackStatisByDwmModel trackByDwmModel = (TrackStatisByDwmModel) model.Data;
                        // A start point counts only when both coordinates are nonzero; otherwise
                        // the route panel is hidden at once.
                        if (trackByDwmModel.StartLatitude != 0 && trackByDwmModel.StartLongitude != 0) {
                            showRoot2 = true;
                            // root2 appears at once only when the sheet is already at the second
                            // level. Otherwise the expand path shows it through showRoot2.
                            if (expandTwo) {
                                mRoot2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mRoot2.setVisibility(View.GONE);
                        }
                        mTvRunning.setText(getTime(trackByDwmModel.TD));
                        // Stop and offline times are always shown as 00:00.
                        mTvStop.setText("00:00");
                        mTvOffline.setText("00:00");
                        mTvDistance.setText("" + NumberUtil.format(1, trackByDwmModel.TM));
                        mTvAvgSpeed.setText("" + NumberUtil.format(1, trackByDwmModel.AS));

                        mTvTotalTrips.setText(String.valueOf(trackByDwmModel.TT));
                        // Kept in UTC form for trail replay, while the labels below use converted
                        // times.
                        trailReplayTime = trackByDwmModel.StartTime.replace("T", " ").substring(0, 19) + "," + trackByDwmModel.EndTime.replace("T", " ").substring(0, 19);
                        String UTCstrStart = trackByDwmModel.StartTime.replace("T", " ");
                        String UTCstrEnd = trackByDwmModel.EndTime.replace("T", " ");
                        String startTime = TimeZoneUtil.GetGMTStrFromUTCStr(UTCstrStart, "");
                        String endTime = TimeZoneUtil.GetGMTStrFromUTCStr(UTCstrEnd, "");
                        mTvRouteStartTime.setText(startTime);
                        // When the end string begins with the same ten characters as the start,
                        // the end label shows only the part from index 10 onward. A route that
                        // begins and ends on the same day therefore reads as a full start time
                        // followed by an end time without its date.
                        String endDate = endTime.substring(0, 10);
                        if (endDate.endsWith(startTime.substring(0, 10))) {
                            endTime = endTime.substring(10);
                        }
                        mTvRouteEndTime.setText(endTime);
                        // Start and end addresses are looked up separately. Each label changes
                        // only on a successful reply, and both calls are cancelled with the
                        // fragment.
                        CC.obtainBuilder("component_device")
                                .setActionName("device_get_address_by_latlng")
                                .addParam("device_key_latlog", trackByDwmModel.StartLatitude + "," + trackByDwmModel.StartLongitude + "," + mSelectedDevice.CA)
                                .cancelOnDestroyWith(LocationSignFragment.this)  //当前fragment销毁时，会自动cc.cancel()
                                .build()
                                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                    @Override
                                    public void onResult(CC cc, CCResult result) {
                                        if (result.isSuccess()) {
                                            String address = result.getDataItem("device_key_device_address");
                                            mTvRouteStartAddr.setText(address);
                                        }
                                    }
                                });
                        CC.obtainBuilder("component_device")
                                .setActionName("device_get_address_by_latlng")
                                .addParam("device_key_latlog", trackByDwmModel.EndLatitude + "," + trackByDwmModel.EndLongitude + "," + mSelectedDevice.CA)
                                .cancelOnDestroyWith(LocationSignFragment.this)  //当前fragment销毁时，会自动cc.cancel()
                                .build()
                                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                    @Override
                                    public void onResult(CC cc, CCResult result) {
                                        if (result.isSuccess()) {
                                            String address = result.getDataItem("device_key_device_address");

                                            mTvRouteEndAddr.setText(address);
                                        }
                                    }
                                });

                        // The duration reuses the TD seconds that are shown as running time. Speed
                        // and mileage are given one decimal and localised units.
                        mTvRouteDuration.setText(getTime(trackByDwmModel.TD));
                        mTvRouteSpeed.setText((NumberUtil.format(1, trackByDwmModel.AS)) + getString(R.string.playback_item_speed_unit));
                        mTvRouteMileage.setText((NumberUtil.format(1, trackByDwmModel.TM)) + getString(R.string.playback_item_mileage_unit));
                    }
                });

        // Runs alongside the summary call. Tag selects day or week buckets, and Fields names the
        // six series that drawLineChart reads by position.
        CC.obtainBuilder("component_statistics")
                .setActionName("statistics_get_statis_graphlist")
                .addParam("IMEI", String.valueOf(mSelectedDevice.II))
                .addParam("Tag", Tag)
                .addParam("Date", date.toString())
                .addParam("Fields", "TM,SP,GSM,OV,CLT,ROL")
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        BaseModel model = result.getDataItem("statistics_key_graph_statis");
                        if (model == null || model.Data == null) return; // no statistics module or no answer: the chart stays empty
                        List<StatisticGraphBean> list = (List<StatisticGraphBean>) model.Data;
                        // An empty list leaves the previous chart unchanged.
                        if (list.size() > 0) {
                            drawLineChart(list);
                        }
                    }
                });
    }

    /**
     * Formats seconds as zero-padded hours and minutes and drops leftover seconds. 3725 gives 1
     * hour and (3725 - 3600) / 60 = 2 minutes, so 01:02. Hours are not capped, so 90000 gives
     * 25:00.
     */
    private String getTime(int second) {
        int hour = second / 3600;
        int min = (second - 3600 * hour) / 60;
        return (hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min);
    }

    /**
     * Picks the week or day chart, labels its x axis from timeStr, and turns the bean list into
     * six line series, one per field, with the list index as x. The marker receives the same data
     * sets, colors and labels, so all of them must stay in the order of titles.
     */
    private void drawLineChart(List<StatisticGraphBean> list) {
        // timeStr is shared with the axis formatter and the marker, so it is cleared and refilled
        // before the chart reads it.
        timeStr.clear();
        // Titles are loaded from resources on the first draw and reused after that.
        if (titles[0] == null) {
            titles[0] = getContext().getString(R.string.statistics_title_distance);
            titles[1] = getContext().getString(R.string.statistics_title_speed);
            titles[2] = getContext().getString(R.string.statistics_title_gsmrate);
            titles[3] = getContext().getString(R.string.statistics_title_outvoltage);
            titles[4] = getContext().getString(R.string.statistics_title_coolanttemp);
            titles[5] = getContext().getString(R.string.statistics_title_remainoil);
        }

        if (Tag.equals("1")) {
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
        } else {
            // Day mode makes 96 quarter-hour labels. Index 37 gives 37 / 4 = 9 and 37 % 4 = 1, so
            // the label is 9:15. Hours are not zero-padded.
            for (int i = 0; i < 24 * 4; i++) {
                String word = "";
                switch (i % 4) {
                    case 0:
                        word = ":00";
                        break;
                    case 1:
                        word = ":15";
                        break;
                    case 2:
                        word = ":30";
                        break;
                    case 3:
                        word = ":45";
                        break;
                }
                timeStr.add((i / 4) + word);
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

        // no description text
        lc_run_situation.getDescription().setEnabled(false);

        lc_run_situation.setDrawBorders(false);
        Legend legend = lc_run_situation.getLegend();
        lc_run_situation.getAxisLeft().setEnabled(false);
        lc_run_situation.getAxisRight().setEnabled(false);
        // Both y axes are hidden but start at zero, so the lines are drawn from a zero baseline.
        lc_run_situation.getAxisLeft().setAxisMinimum(0f);
        lc_run_situation.getAxisRight().setAxisMinimum(0f);
        XAxis xAxis = lc_run_situation.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        //x轴：
        xAxis.setAxisMaximum(timeStr.size() - 1);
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

        // enable touch gestures
        lc_run_situation.setTouchEnabled(true);

        // enable scaling and dragging
        lc_run_situation.setDragEnabled(true);
        lc_run_situation.setScaleEnabled(true);
        lc_run_situation.setDoubleTapToZoomEnabled(false);
        lc_run_situation.setScaleYEnabled(false);
        // Only horizontal zoom is allowed, from 1x up to 20x, so the dense quarter-hour labels can
        // be spread out.
        lc_run_situation.getViewPortHandler().setMinMaxScaleX(1.0f, 20f);


        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);
        // Clears any touch tracking left from the chart's previous data.
        lc_run_situation.resetTracking();
        List<List<Float>> values = new ArrayList<>();


        // 遍历,进行数据解析
        for (int j = 0; j < list.size(); j++) {
            StatisticGraphBean bean = list.get(j);

            for (int i = 0; i < 6; i++) {
                List<Float> val;
                if (j == 0) {
                    val = new ArrayList<>();
                    values.add(val);
                } else {
                    val = values.get(i);
                }
                float x;
                switch (i) {
                    case 0:

                        x = (float) bean.TM;
                        break;
                    case 1:
                        x = (float) bean.SP;
                        break;
                    case 2:

                        x = bean.GSM;
                        break;
                    case 3:
                        x = (float) bean.OV;
                        break;
                    case 4:
                        x = bean.CLT;
                        break;
                    case 5:
                        x = (float) bean.ROL;
                        break;
                    default:
                        x = 0;
                        break;
                }
                val.add(x);
            }
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            List<Float> value = values.get(i);

            for (int j = 0; j < value.size(); j++) {
                // x is the bean's index, so the n-th bean lines up with the n-th label in timeStr.
                yVals.add(new Entry(j, value.get(j)));
            }
            // Series i takes titles[i] and colors[i]. Circles and value labels are off, and
            // horizontal Bezier mode smooths the line.
            LineDataSet dataSet = new LineDataSet(yVals, titles[i]);
            dataSet.setLineWidth(2f);
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            dataSet.setColor(colors[i]);
            dataSet.setCircleColor(colors[i]);
            dataSets.add(dataSet);
        }
        CustomMarkerView mv = new CustomMarkerView(getContext(), dataSets, colors, timeStr);
        mv.setChartView(lc_run_situation); // For bounds control
        lc_run_situation.setMarker(mv); // Set the marker to the chart
        LineData data = new LineData(dataSets);

        lc_run_situation.setData(data);
        lc_run_situation.invalidate();
    }

    private final ArrayList<String> timeStr = new ArrayList<>();
    private final String[] titles = new String[6];
    /**
     * Six series colors, indexed like titles and like the field order in drawLineChart.
     */
    private final int[] colors = new int[]{
            Color.parseColor("#1f7efb"),
            Color.parseColor("#7dc91f"),
            Color.parseColor("#fc7320"),
            Color.parseColor("#895be8"),
            Color.parseColor("#f62929"),
            Color.parseColor("#ffdb00"),
    };

    /**
     * Sends clicks on each id to onClick. Each id must exist under v, because the view found by
     * findViewById is used directly.
     */
    protected void addListener(View v, int... ids) {
        for (int id : ids) {
            v.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Asks component_map synchronously for a map fragment and adds it as a child in
     * fl_map_container. When no fragment comes back, the container stays empty.
     */
    private void getMapFragment() {
        CCResult result = CC.obtainBuilder("component_map")
                .setActionName("map_get_agent_map_fragment")
                .build()
                .call();
        Fragment fragment = result.getDataItem("map_key_agent_fragment");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_map_container, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        // Registered only while the fragment is resumed, so device lists and selections sent while
        // it is paused do not reach this fragment.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
    }

    /**
     * Brings the screen in line with whether a device is selected. With a device, it reveals the
     * strip (mType 0 only), leaves the second level and settles the sheet at top plus middle.
     * Without one, it hides the sheet and the strip and returns the pager to the first card.
     */
    private void showMenu() {
        if (mSelectedDevice != null) {
            if (mRvDeviceStatus.getVisibility() == View.GONE || mRvDeviceStatus.getVisibility() == View.INVISIBLE) {
                if (mType == 0) {
                    // Slides the strip down from one own height above its place over 200 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(200);
                    mRvDeviceStatus.startAnimation(translateAnimation);
                    mRvDeviceStatus.setVisibility(View.VISIBLE);
                }
            }
            if (expandTwo) {
                expandTwo = false;
                LogUtil.e("隐藏底部运行概况");
                mRoot1.setVisibility(View.GONE);
                mRoot2.setVisibility(View.GONE);
            }
            mLlBottomSheetTop.post(new Runnable() {
                @Override
                public void run() {
                    int peekHeight = mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight();
                    LogUtil.e("mBehavior.getPeekHeight() " + mBehavior.getPeekHeight() + " peekhight " + peekHeight);
                    // The reset applies only when the sheet sits above the middle level, has no
                    // fixed peek yet, is expanded or is hidden. A sheet already at top plus
                    // middle, or at the first level, keeps its level.
                    if (mBehavior.getPeekHeight() > peekHeight || mBehavior.getPeekHeight() == BottomSheetBehavior.PEEK_HEIGHT_AUTO || mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                        mBehavior.setPeekHeight(peekHeight);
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
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
                    translateAnimation.setDuration(200);
                    mRvDeviceStatus.startAnimation(translateAnimation);
                    mRvDeviceStatus.setVisibility(View.GONE);
                }
            }
            // The delay of 201 ms lets the 200 ms slide-up finish before the pager moves back to
            // the first card.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagerSnapHelper.moveToPosition(0);
                }
            }, 201);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location_type:
            case R.id.tv_location_description:
                Intent intent = new Intent(getContext(), LocTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_head_right:
                openDeviceList();
                break;
            // The arrow steps the sheet. From the first level it returns to top plus middle, and
            // from another collapsed level it expands, which onStateChanged turns into the second
            // level. From any other state it collapses.
            case R.id.iv_top_arrow:
                LogUtil.e(mBehavior.getState() + " " + "dragging " + dragging + " expandOne " + expandOne + " expandTwo " + expandTwo);
                if (mBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (expandOne) {
                        expandOne = false;
                        mLlBottomSheetTop.post(new Runnable() {
                            @Override
                            public void run() {
                                mBehavior.setPeekHeight(mLlBottomSheetTop.getHeight() + mVBottomSheetMiddle.getHeight());
                                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                mBehavior.setHideable(true);
                            }
                        });

                    } else {
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;

            case R.id.rl_return:
                // With mType 0 the return area opens device search instead, and the chosen device
                // is applied with scrolling.
                if (mType != 0) {
                    getActivity().finish();
                    break;
                }
                CC.obtainBuilder("component_device")
                        .setActionName("device_open_device_search")
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    Device device = result.getDataItem("map_key_selected_device");
                                    changeDevice(device, true);
                                }
                            }
                        });
                break;

            case R.id.root2:
                // Trail replay opens with the fixed model value 10188 and the track times from the
                // last summary, which are null until a summary has arrived.
                if (mSelectedDevice == null)
                    return;
                CC.obtainBuilder("component_map")
                        .setActionName("map_open_trail_replay")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("map_key_trail_model", 10188)
                        .addParam("map_key_trail_model_time", trailReplayTime)
                        .build()
                        .call();
                break;
        }
    }

    /**
     * Opens the device list and, on success, selects the returned device and scrolls the strip to
     * it. The call is cancelled if the fragment is destroyed first.
     */
    private void openDeviceList() {
        CC.obtainBuilder("component_device")
                .setActionName("device_open_device_list")
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            Device device = result.getDataItem("map_key_selected_device");
                            changeDevice(device, true);
                        }
                    }
                });
    }

    /**
     * Makes device the selection unless it has the same II as the current one. It stores the II,
     * resets the sheet through showMenu and repaints through refreshUI, both working on the passed
     * object. With scroll set, the selection is then swapped for the matching list instance, or
     * the device is appended, and the strip moves to it.
     */
    public void changeDevice(Device device, boolean scroll) {
        if (mSelectedDevice != null && device.II == mSelectedDevice.II) {
            return;
        }
        mSelectedDevice = device;
        SPUtil.putLong("last_selected_IMEI", mSelectedDevice.II);
        showMenu();
        refreshUI();

        if (scroll) {
            boolean inList = false;
            for (Device tempDevice : mDeviceList) {
                if (tempDevice.II == device.II) {
                    //如果在列表里面，就以列表里面的设备的基础上进行修改状态
                    mSelectedDevice = tempDevice;
                    inList = true;
                    break;
                }
            }
            if (!inList) {
                mDeviceList.add(device);
                mDeviceChangeAdapter.notifyDataSetChanged();
            }
            // The strip does not move while the sheet is still hidden.
            if (mSelectedDevice != null && mBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (mDeviceList.get(i).II == mSelectedDevice.II) {
                        mPagerSnapHelper.moveToPosition(i);
                        break;
                    }
                }
            }
        }
        // After 100 ms the main map component is told which device is selected. This runs whether
        // or not scroll is set, so a swipe on the strip also updates the map.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CC.obtainBuilder("component_dynamic_main_map")
                        .setActionName("dynamic_main_map_refresh_selected_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
            }
        }, 100);
    }

    /**
     * Six icons each, indexed 0 to 5 by the signal and battery buckets in refreshUI.
     */
    private int[] gsmRes = {R.mipmap.gsm0, R.mipmap.gsm20,
            R.mipmap.gsm40, R.mipmap.gsm60,
            R.mipmap.gsm80, R.mipmap.gsm100};
    private int[] batteryRes = {R.mipmap.battery0, R.mipmap.battery20,
            R.mipmap.battery40, R.mipmap.battery60,
            R.mipmap.battery80, R.mipmap.battery100,};

    /**
     * Repaints the status line, the icons, the address, the times, the ACC label, the menu and the
     * voltage from mSelectedDevice, and notifies the strip at that device's position.
     */
    private void refreshUI() {
        mDeviceChangeAdapter.notifyItemChanged(mDeviceList.indexOf(mSelectedDevice));
        String colorStr = "#999999";
        // RS picks the status color: 1 is green, 2 and 4 are blue, and any other value is grey.
        switch (mSelectedDevice.RS) {
            case 1:
                colorStr = "#01B60A";
                break;
            case 2:
            case 4:
                colorStr = "#3385FF";
                break;
            case 3:
            case 5:
            case 6:
            case 0:
                colorStr = "#999999";
                break;
        }
        mTvRunStatus.setText(("null".equals(mSelectedDevice.RSD)) ? "" : mSelectedDevice.RSD);
        mTvRunStatus.setTextColor(Color.parseColor(colorStr));
        // Speed is hidden for IC 6. Otherwise it is shown only when RS is 1 and SP is nonzero. The
        // text is set even while the label is hidden.
        if (mSelectedDevice.IC == 6) {
            mTvSpeed.setVisibility(View.GONE);
        } else {
            if (mSelectedDevice.RS == 1 && mSelectedDevice.SP != 0) {
                mTvSpeed.setVisibility(View.VISIBLE);
            } else {
                mTvSpeed.setVisibility(View.GONE);
            }
        }
        mTvSpeed.setText(NumberUtil.format(1, mSelectedDevice.SP) + "km/h");

        int deviceLocationRes;
        // LOT 1, 2, 3, 16 and 32 use the gps icon and text, 4 uses icon_type_jizan, and 8 and 12
        // use the wifi icon. Any other value shows icon_type_other with no text.
        switch (mSelectedDevice.LOT) {
            case 1:
            case 2:
            case 3:
                deviceLocationRes = R.mipmap.icon_type_gps;
                mTvLocationDescription.setText(R.string.gps_jingdu_description);
                break;
            case 4:
                deviceLocationRes = R.mipmap.icon_type_jizan;
                mTvLocationDescription.setText(R.string.jizan_jingdu_description);
                break;
            case 8:
            case 12:
                deviceLocationRes = R.mipmap.icon_type_wifi;
                mTvLocationDescription.setText(R.string.wifi_jingdu_description);
                break;
            case 16:
            case 32:
                deviceLocationRes = R.mipmap.icon_type_gps;
                mTvLocationDescription.setText(R.string.gps_jingdu_description);
                break;
            default:
                deviceLocationRes = R.mipmap.icon_type_other;
                mTvLocationDescription.setText("");
        }
        mIvLocationType.setImageResource(deviceLocationRes);

        int gsmPos;
        // Signal buckets: 0 gives index 0, and 31 or more gives 5. Values in between map to GSM /
        // 7 + 1, so 1 gives 1, 15 gives 3 and 30 gives 5.
        if (mSelectedDevice.GSM == 0) {
            gsmPos = 0;
        } else if (mSelectedDevice.GSM >= 31) {
            gsmPos = 5;
        } else {
            gsmPos = mSelectedDevice.GSM / 7 + 1;
        }
        mIvSignalIntensity.setImageResource(gsmRes[gsmPos]);

        // A null address is replaced inside the device object itself, so later readers of the
        // device see the placeholder text.
        if (mSelectedDevice.address == null) {
            mSelectedDevice.address = getString(R.string.address_is_null);
        }
        mTvDeviceAddress.setText(mSelectedDevice.address);
        mLlBottomSheetTop.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        mTvLocationRefreshTime.setText(TimeUtil.getShowTime(getContext(), mSelectedDevice.LT));

        // RS 1 and 0 show a stay time of 0. Other values show the trimmed SID, or nothing when SID
        // is empty.
        if (mSelectedDevice.RS == 1 || mSelectedDevice.RS == 0) {
            //行驶状态直接显示0
            mTvLocationStayTime.setText(String.format("%s  %s", getString(R.string.location_details_douliu_time_text), "0"));
        } else {
            String staytime = "";
            if (!TextUtils.isEmpty(mSelectedDevice.SID)) {
                staytime = mSelectedDevice.SID.trim();
            }
            mTvLocationStayTime.setText(String.format("%s  %s", getString(R.string.location_details_douliu_time_text), staytime));
        }
        mTvBatteryPrecent.setText(mSelectedDevice.PR + "%");
        // Battery buckets: 0 gives 0, up to 20 gives 1, up to 50 gives 2, up to 70 gives 3, up to
        // 90 gives 4, and anything above gives 5. So 45 lands on index 2.
        int batteryPos = 0;
        if (mSelectedDevice.PR == 0) {
            batteryPos = 0;
        } else if (mSelectedDevice.PR <= 20) {
            batteryPos = 1;
        } else if (mSelectedDevice.PR <= 50) {
            batteryPos = 2;
        } else if (mSelectedDevice.PR <= 70) {
            batteryPos = 3;
        } else if (mSelectedDevice.PR <= 90) {
            batteryPos = 4;
        } else {
            batteryPos = 5;
        }
        mIvBatteryIcon.setImageResource(batteryRes[batteryPos]);
        // The ACC label shows only for IC 1, 3 and 4. It is green for AS 1 and grey otherwise.
        if (mSelectedDevice.IC == 1 || mSelectedDevice.IC == 3 || mSelectedDevice.IC == 4) {
            mTvACCSTatus.setVisibility(View.VISIBLE);
            if (mSelectedDevice.AS == 1) {
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_start));
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_green));
            } else {
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_gray));
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_flameout));
            }
        } else {
            mTvACCSTatus.setVisibility(View.GONE);
        }

        // A device without a menu leaves the previous menu in the adapter.
        if (mSelectedDevice.menu != null && mSelectedDevice.menu.size() > 0) {
            mBottomMenuAdapter.setData(mSelectedDevice);
            if (mBottomMenuAdapter.getItemCount() > 4 && mRvBottomSheetBottom.getChildCount() > 0) { // no row laid out yet on the first menu
                ViewGroup.LayoutParams layoutParams = mRvBottomSheetBottom.getLayoutParams();
                // With more than four items, the list is capped at four and a half times the
                // height of the first row.
                layoutParams.height = (int) (mRvBottomSheetBottom.getChildAt(0).getHeight() * 4.5f);
                mRvBottomSheetBottom.setLayoutParams(layoutParams);
            }
        }
        // Voltage is rounded to one decimal, and a rounded value of zero hides the label.
        double voltage = NumberUtil.format(1, mSelectedDevice.OV);
        if (voltage != 0) {
            mTvVoltage.setVisibility(View.VISIBLE);
            mTvVoltage.setText(voltage + "V");
        } else {
            mTvVoltage.setVisibility(View.GONE);
        }

    }

    /**
     * A menu whose FU starts with http opens in the web component even before a device is
     * selected. Every other code needs mSelectedDevice and is matched in upper case.
     */
    BottomMenuAdapter.OnItemClickListener mOnItemClickListener = new BottomMenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Menu menu) {
            if (menu.FU != null && menu.FU.startsWith("http")) {
                CC.obtainBuilder("component_web")
                        .setActionName("web_show_url")
                        .addParam("web_key_title", menu.FN)
                        .addParam("web_key_url", menu.FU)
                        .build()
                        .call();
                return;
            }
            if (null == mSelectedDevice) {
                return;
            }
            str_available_tip = SPUtil.getString("is_map_available", "");
            map_ok = TextUtils.isEmpty(str_available_tip);
            switch (menu.FC.toUpperCase()) {

                case "LLK":
                    if (getActivity() != null) {
                        // LLK loads the device details, then opens a page built from the returned
                        // IID in the web component. It shows a toast instead when the call fails
                        // or no IID comes back. The loading dialog is dismissed in the callback
                        // only if the fragment is still attached.
                        mLoadingDialog.show();
                    }
                    CC.obtainBuilder("component_device")
                            .setActionName("device_get_device_info_by_imei")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (getActivity() != null && mLoadingDialog.isShow()) {
                                        mLoadingDialog.dismiss();
                                    }
                                    Device deviceDigital = result.getDataItem("map_key_selected_device");
                                    if (result.isSuccess() && deviceDigital != null && !TextUtils.isEmpty(deviceDigital.IID)) {
                                        String url = "";
                                        try {
                                            // Source and payer are URL-encoded as UTF-8. The IID
                                            // and the language value are appended as they are.
                                            url = "https://h5.sim.carrier.example/index.html?" +
                                                    "iccid=" + deviceDigital.IID +
                                                    "&source=" + URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8") +
                                                    "&scene=1" +
                                                    "&apptype=1" +
                                                    "&payer=" + URLEncoder.encode(mUser.UserAccount, "utf-8") +
                                                    "&lang=" + MultilingualUtil.getURLLanguage()
                                            ;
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

                case "ZZLL":
                    if (mSelectedDevice == null) {
                        return;
                    }
                    String commandPageUrl;
                    // Chooses one of two command pages from NetRequest.sBaseUrl and adds imeis,
                    // token, lang and origin as query parameters.
                    if (NetRequest.sBaseUrl == "http://webapi.cn.tracking.example/")
                        commandPageUrl = "https://cn.tracking.example/static/cmd/cmd.html";
                    else
                        commandPageUrl = "https://india.tracking.example/static/cmd/cmd.html";
                    CC.obtainBuilder("component_web")
                            .setActionName("web_show_url")
                            .addParam("web_key_url", commandPageUrl + "?imeis=" + mSelectedDevice.II + "&token=" + User.sToken + "&lang=" + MultilingualUtil.getURLLanguage() + "&origin=2")
                            .addParam("web_key_title", getString(R.string.order_text))
                            .build()
                            .call();
                    break;

                case "GJHF":
                    // GJHF, ZZZZ and YJWL open map screens only when map_ok is true; otherwise the
                    // stored availability text is shown as a toast.
                    if (map_ok) {
                        CC.obtainBuilder("component_map")
                                .setActionName("map_open_trail_replay")
                                .addParam("map_key_selected_device", mSelectedDevice)
                                .build()
                                .call();
                    } else {
                        ToastHelper.showToast(str_available_tip);
                    }
                    break;
                case "ZZZZ":
                    if (map_ok) {
                        CC.obtainBuilder("component_map")
                                .setActionName("map_open_realtime")
                                .addParam("map_key_selected_device", mSelectedDevice)
                                .build()
                                .call();
                    } else {
                        ToastHelper.showToast(str_available_tip);
                    }
                    break;
                case "WZXQ":
                    // The details dialog is created once, reused, and filled with the current
                    // device before each show.
                    if (mLocationDititalDialog == null) {
                        mLocationDititalDialog = new LocationDititalDialog(getContext());
                    }
                    mLocationDititalDialog.setData(mSelectedDevice);
                    mLocationDititalDialog.show();
                    break;

                case "GGJJ":
                    CC.obtainBuilder("component_msg")
                            .setActionName("msg_open_device_msg")
                            .addParam("msg_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "JJDD":
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_monitor")
                            .setContext(getActivity())
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "SPJK":

                    CC.obtainBuilder("component_videoplayer")
                            .setActionName("videoplayer_live")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "DDHH":
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_make_call")
                            .setContext(getActivity())
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKMapNaviPage", "导航页");
                    break;

                case "QXTJ":
                    CC.obtainBuilder("component_statistics")
                            .setActionName("statistics_open_travel")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;

                case "WZFX":
                    CC.obtainBuilder("component_share")
                            .setActionName("share_device_position")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKShareEvent", "分享事件");
                    break;
                case "WLLB":
                    CC.obtainBuilder("component_fence")
                            .setActionName("fence_open_fence_list")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "DAOH":
                    CC.obtainBuilder("component_map")
                            .setActionName("map_open_trace")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "OBDD":
                    CC.obtainBuilder("component_obd")
                            .setActionName("device_open_obd")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "CYGL":
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_open_member_manager")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                case "SBXQ":
                    CC.obtainBuilder("component_device")
                            .setActionName("device_open_device_info")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                    break;
                //一键围栏
                case "YJWL":

                    // A positive FenceId means a fence exists, so the tap asks for confirmation
                    // and then deletes it; otherwise a fence is created. On success either way,
                    // the device's deviceFence is updated and the main map component restarts its
                    // loop with the device.
                    if (!oneKeyFenceOperable) {
                        return;
                    }
                    if (map_ok) {
                        if (mSelectedDevice.deviceFence != null && mSelectedDevice.deviceFence.FenceId > 0) {
                            DialogSimple dialogSimple = new DialogSimple(getContext());
                            dialogSimple.setTitle(R.string.confim_dialog);
                            dialogSimple.setPositiveButton(null, new DialogSimple.OnClickListener() {
                                @Override
                                public void onClick() {

                                    CC.obtainBuilder("component_fence")
                                            .setActionName("fence_delete_one_key_fence")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build()
                                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                                @Override
                                                public void onResult(CC cc, CCResult result) {
                                                    oneKeyFenceOperable = true;
                                                    if (result.isSuccess()) {
                                                        mSelectedDevice.deviceFence = null;
                                                        CC.obtainBuilder("component_dynamic_main_map")
                                                                .setActionName("dynamic_main_map_restart_loop")
                                                                .addParam("map_key_selected_device", mSelectedDevice)
                                                                .build()
                                                                .call();
                                                    } else {
                                                        LogUtil.e(result.getErrorMessage());
                                                    }
                                                }
                                            });

                                    UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKDeleteOneKeyFenceClickEvent", "删除一键围栏");
                                }
                            }).show();

                        } else {
                            oneKeyFenceOperable = false;
                            CC.obtainBuilder("component_fence")
                                    .setActionName("fence_set_one_key_fence")
                                    .addParam("map_key_selected_device", mSelectedDevice)
                                    .build()
                                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                        @Override
                                        public void onResult(CC cc, CCResult result) {
                                            oneKeyFenceOperable = true;
                                            if (result.isSuccess()) {
                                                Device device = result.getDataItem("map_key_selected_device");
                                                // A reply for a device that is no longer selected is
                                                // dropped.
                                                if (device.II != mSelectedDevice.II)
                                                    return;
                                                mSelectedDevice.deviceFence = device.deviceFence;
                                                CC.obtainBuilder("component_dynamic_main_map")
                                                        .setActionName("dynamic_main_map_restart_loop")
                                                        .addParam("map_key_selected_device", mSelectedDevice)
                                                        .build()
                                                        .call();
                                            } else {
                                                LogUtil.e(result.getErrorMessage());
                                            }
                                        }
                                    });

                            UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKCreateOneKeyFenceClickEvent", "创建一键围栏");
                        }
                    } else {
                        ToastHelper.showToast(str_available_tip);
                    }
                    break;
                default:
                    // Unknown codes ask the user to update the app.
                    ToastHelper.showToast(getString(R.string.need_update_app));
                    break;
            }
        }
    };
    /**
     * Handles calls addressed to component_dynamic_main while registered. Every action, known or
     * not, gets a success result before onCall returns false.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_main";
        }

        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_main_receive_device_list":
                    List<Device> deviceList = cc.getParamItem("dynamic_main_key_device_list");
                    if (deviceList != null) {
                        mDeviceList.clear();
                        for (Device device : deviceList) {
                            // Devices with a zero LA or LO are left out of the strip.
                            if (device.LA == 0 || device.LO == 0)
                                continue;
                            mDeviceList.add(device);
                        }
                        mDeviceChangeAdapter.notifyDataSetChanged();
                    }
                    break;
                case "dynamic_main_receive_selected_device":
                    Device device = cc.getParamItem("map_key_selected_device");
                    // Updates apply only to the currently selected device. Matching list entries
                    // copy the new data in place and are redrawn, and the selection then points to
                    // the incoming object before the repaint.
                    if (device != null && device.II == mSelectedDevice.II) {
                        for (int i = 0; i < mDeviceList.size(); i++) {
                            if (device.II == mDeviceList.get(i).II) {
                                mDeviceList.get(i).copyDevice(device);
                                mDeviceChangeAdapter.notifyItemChanged(i);
                            }
                        }
                        mSelectedDevice = device;
                        refreshUI();
                    }
                    break;
                case "dynamic_main_action_device":
                    // Selects the given device without going through changeDevice. The strip moves
                    // to its card, or the device is appended and the strip moves to the end, and
                    // then showMenu resets the sheet. refreshUI is not called on this path.
                    mSelectedDevice = cc.getParamItem("map_key_selected_device");
                    boolean found = false;
                    if (mSelectedDevice != null) {
                        if (mDeviceList.size() > 0) {
                            for (int i = 0; i < mDeviceList.size(); i++) {
                                if (mDeviceList.get(i).II == mSelectedDevice.II) {
                                    mPagerSnapHelper.moveToPosition(i);
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!found && mSelectedDevice != null) {
                        mDeviceList.add(mSelectedDevice);
                        mDeviceChangeAdapter.notifyDataSetChanged();
                        mPagerSnapHelper.moveToPosition(mDeviceList.size() - 1);
                    }
                    showMenu();
                default:
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };

    @Override
    public void onDestroy() {
        // Detaching the menu listener stops menu taps from reaching this fragment after it is
        // destroyed.
        if (mBottomMenuAdapter != null) {
            mBottomMenuAdapter.setOnItemClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * Must run before onCreateView, since initView reads mType. A null Integer would fail on
     * unboxing.
     */
    public void setType(Integer type) {
        mType = type;
    }
}
