/*
 * Plays back a tracked device's recorded route on a map, with a seek bar, step buttons, speed
 * cycling, stop and alarm markers and a bottom sheet of route statistics. onCreate reads the
 * device or IMEI from the Intent, builds the query in mTrackRequestModel, then either fires a
 * preset query or waits for the user to pick a route range and location filter. Results arrive
 * through the view model's observer, and initAnim turns them into points, a coloured line, markers
 * and an animation. The map animation, seek bar and step buttons all move the shared playIndex,
 * and refreshControllerUI and refreshAddress read it to fill the panel. isPause records whether
 * playback is stopped; playPause flips it, and the seek bar, step buttons, filter dialog and
 * lifecycle callbacks all go through that flag.
 */
package cn.zalvotec.map.ui;

import android.animation.Animator;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;
import cn.zalvotec.map.viewmodel.TrailReplayViewModel;
import cn.zalvotec.map.widget.InfoWindowCreater;
import cn.zalvotec.map.widget.datepicker.GregorianDatePicker;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.NewAnimListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 回放
 *
 * @rval map_key_selected_device Device
 * @rval IMEI long
 * @rval Icon String device的icon
 * @rval map_key_trail_model_time 指定查询时间 String
 * @rval terName String
 */
public class TrailReplayActivity extends BaseActivity {

    /**
     * Device IMEI, taken from the Device extra when one is passed and otherwise from the "IMEI"
     * long extra (0 when absent); it is copied into mTrackRequestModel.
     */
    private long IMEI;
    private int IndustryCode;
    private String mTerName;
    /**
     * Preset from the "map_key_trail_model" extra; subscribeUI switches on it, and 0 (the default)
     * fires no preset query.
     */
    private int mTrailMode;
    private String trailReplayTime;

    private Device mDevice;

    private ImageView mPlayPause;//播放暂停切换
    private CheckBox mCbMapType;// 地图类型选择
    private ImageView mIvBatteryIconP;

    private LinearLayout mLlSpeedDesc;
    private ImageView mIvSpeedDesc;
    private TextView mSpeed;
    private ImageView mIvPlaybackPlaySpeed;
    private View mVSpeedDescBg;
    private RelativeLayout mRlSpeedDesc;

    private RadioGroup mRadioGroup;
    private RelativeLayout mRlPlaybackTime;// 开始结束时间
    private TextView mTvPlaybackStartTime;
    private TextView mTvPlaybackEndTime;
    private TextView mTvPlaybackPlayerControlAndShowCheckAddr;
    private TextView mTvFilterType;//过滤方式

    /**
     * Set by onPause when it had to stop a running playback, so onResume knows to start it again.
     */
    boolean animPlayState;
    private IMapView mIMapView;
    private FrameLayout mMapContainer;

    private SeekBar mSeekBar;

    private int batteryCount;
    private int powerRateIndex;
    private int[] mBatteryRes;
    private TextView mTvBatteryPrecentP;
    private View mIncludeTrailReplaySelect;

    private BottomSheetBehavior<LinearLayout> mBottomSheetBehavior;
    /**
     * Map handles for the current line and start/end markers; initAnim removes them before drawing
     * a new result, and a null mStartMarkerId means nothing has been drawn yet.
     */
    private String mLineId;
    private String mStartMarkerId;
    private String mEndMarkerId;
    private boolean mapTypeNormal = true;

    //日期选择器
    GregorianDatePicker mStartDatePicker;
    GregorianDatePicker mEndDatePicker;
    //尾迹回放
    private TrailReplayViewModel mViewModel;
    private List<LocationData> mPoints = new ArrayList<>();
    private List<TrackModel.DataBean.AlarmListBean> mAlarmList = new ArrayList<>();
    private List<TrackModel.DataBean.TrackListBean> mTrackList = new ArrayList<>();
    private List<TrackModel.DataBean.TravelListBean> mTravelList = new ArrayList<>();
    private TextView mTvRouteStartTime;
    private TextView mTvRouteEndTime;
    private TextView mTvRouteStartAddr;
    private TextView mTvRouteEndAddr;
    private TextView mTvRouteMileage;
    private TextView mTvRouteDuration;
    private TextView mTvRouteSpeed;
    /**
     * Value handed to initNewAnim; changeSpeed cycles it through 500, 1000 and 1500, which it
     * labels 1x, 2x and 3x.
     */
    int animSpeed = 500;
    /**
     * True while playback is stopped. playPause toggles it, and animationEnd, the seek bar and
     * goAhead force it back to true.
     */
    boolean isPause = true;
    /**
     * Index of the current point, shared by mPoints, mTrackList and the seek bar, which all use
     * the same numbering; the animation, the seek bar and goAhead each write it.
     */
    int playIndex = 0;
    /**
     * Next stop number. initAnim resets it to 1 and increments it once per stop marker, so after
     * loading it is one more than the number of stops.
     */
    int stopNo;
    private TrackRequestModel mTrackRequestModel = new TrackRequestModel();

    // 尾迹播放入口传进来的图片
    private String Icon;
    /**
     * 资源id
     */
    private int resId;
    private TextView mTvPlaybackPlayerControlAndShowTitle;
    private TextView mTvPlaybackPlayerControlAndShowTime;
    private TextView mTvPlaybackPlayerControlAndShowSpeed;
    private TextView mTvPlaybackPlayerControlAndShowNavigation;
    private TextView mTvPlaybackRealJourney;
    private TextView mTvPlaybackTotalJourney;

    int lastSheetState;

    /**
     * lastSheetState holds the last settled state. Zoom changes only on a real collapse from expanded
     * or expand from collapsed. Dragging and settling are ignored.
     */
    BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    if (lastSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                        mIMapView.zoomIn(true);
                    }
                    lastSheetState = mBottomSheetBehavior.getState();
                    break;

                case BottomSheetBehavior.STATE_DRAGGING:
                    break;

                case BottomSheetBehavior.STATE_EXPANDED:
                    if (lastSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                        mIMapView.zoomIn(false);
                    }
                    lastSheetState = mBottomSheetBehavior.getState();
                    break;

                case BottomSheetBehavior.STATE_HIDDEN:
                    break;

                case BottomSheetBehavior.STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
    /**
     * Tracks whether the speed legend is slid in; each tap on rl_speed_desc flips it after
     * choosing the slide direction.
     */
    private boolean isShowSpeedDesc = true;
    /**
     * True while the legend slide animation runs, so taps during those 500 ms are ignored.
     */
    private boolean isAnimPlayState = false;
    /**
     * Set just before a filter-dialog query so the result observer knows an empty result came from
     * a filter change and reopens the dialog instead of the route panel.
     */
    private boolean selectType = false;
    /**
     * Time of the last accepted confirm(); requests within 500 ms of it are dropped.
     */
    private long pressTime = 0;
    /**
     * Runs once the map is ready: it clears the placeholder background and centres on the device's
     * last position.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {

            mMapContainer.setBackground(null);
            if (mDevice != null)
                mIMapView.setCenter(new LocationData(mDevice.LA, mDevice.LO));

            // With a terminal name the time range came from the Intent, so the selector and filter
            // label are hidden and the query is sent directly.
            if (mTerName != null) {
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mTvFilterType.setVisibility(View.GONE);
                //获取列表
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //主动查询一次信息
                        mTrackRequestModel.QueryType = 2;
                        mViewModel.queryTrail(mTrackRequestModel);
                    }
                }, 100);

            }
        }
    };
    /**
     * Passed to every initNewAnim call; initAnim sets it false for the person-type icons.
     */
    private boolean hasRadian = true;
    /**
     * Progress comes from the map animation. lastIndex makes the panel refresh only when the index
     * actually changes, and that refresh is posted to the UI thread.
     */
    private NewAnimListener mNewAnimListener = new NewAnimListener() {
        int lastIndex = 0;

        // Runs for every animation step. The seek bar is moved on each call, but the panel is
        // rebuilt only when the index changes.
        @Override
        public void progress(int i) {
            playIndex = i;
            mSeekBar.setProgress(i);
            if (lastIndex != i) {
                lastIndex = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshControllerUI(false);
                    }
                });
            }
        }

        @Override
        public void animationEnd() {
            // Reaching the end leaves playIndex on the last point; setting isPause true means the
            // next playPause sees the last index and restarts from 0.
            isPause = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAddress();
                    updataPlayState();
                }
            });
        }

    };
    /**
     * Ids of every stop and alarm marker added by initAnim, passed to each showInfoWindow call.
     */
    private List<Long> infoWindowPoints = new ArrayList<>();
    /**
     * Id of the marker whose bubble was opened last, or null after it has been closed by a second
     * tap.
     */
    private Long lastMarkerId;
    /**
     * Marker ids follow initAnim's scheme: stop markers carry 1..travel-list size and alarm
     * markers carry -1..-alarm-list size.
     */
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(final long markerId) {
            /*
             * -1 到 -size 向下递减 告警属性
             * 1 到 size 向上递增 停留属性
             * 根据 markerId 来获取点的属性 更新气泡信息
             */
            if (markerId >= mTravelList.size() + 1 || markerId <= -mAlarmList.size() - 1 || markerId == 0) {
                return;
            }

            // Tapping the marker whose bubble is already open closes it, and lastMarkerId is cleared so
            // the next tap on it opens it again.
            if (mIMapView.isInfoWindowShow() && lastMarkerId != null && lastMarkerId == markerId) {
                mIMapView.hideInfoWindow();
                lastMarkerId = null;
                return;
            } else {
                lastMarkerId = markerId;
            }

            final InfoWindowCreater infoWindowCreater = new InfoWindowCreater(TrailReplayActivity.this);
            LocationData position;
            View infoWindowView;
            int customerValue;
            // Positive ids index the travel list at id-1. That list was reversed in initAnim
            // before ids were assigned, so the id and the index refer to the same entry.
            if (markerId > 0) {
                TrackModel.DataBean.TravelListBean travelListBean = mTravelList.get((int) (markerId - 1));
                position = new LocationData(travelListBean.SLA, travelListBean.SLO);
                customerValue = travelListBean.SA;
                infoWindowView = infoWindowCreater.create(TrailReplayActivity.this, travelListBean, stopNo);
            } else {//alarm
                // Alarm id -2 maps to mAlarmList index 1.
                TrackModel.DataBean.AlarmListBean alarmListBean = mAlarmList.get((int) Math.abs(markerId) - 1);
                position = new LocationData(alarmListBean.LA, alarmListBean.LO);
                customerValue = alarmListBean.CA;
                infoWindowView = infoWindowCreater.create(alarmListBean);

            }
            // The bubble is shown at once without an address. The lookup below fills it in
            // asynchronously, and the callback is cancelled if the activity is destroyed.
            mIMapView.showInfoWindow(infoWindowView, position, infoWindowPoints);
            final LocationData finalPosition = position;
            final View finalInfoWindowView = infoWindowView;
            // The address component takes "lat,lng,value", with the third part being the stop's SA
            // or the alarm's CA.
            CC.obtainBuilder("component_device")//
                    .setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", position.Latitude + "," + position.Longitude + "," + customerValue)
                    .cancelOnDestroyWith(TrailReplayActivity.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                String address = result.getDataItem("device_key_device_address");
                                infoWindowCreater.refreshAddress(address);
                                // After refreshAddress the same view and position are passed to
                                // showInfoWindow again, so the bubble is redisplayed with its
                                // address text.
                                mIMapView.showInfoWindow(finalInfoWindowView, finalPosition, infoWindowPoints);
                            }
                        }
                    });
        }
    };
    boolean isDragging = false;
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags move the map; programmatic setProgress calls from the animation are
            // ignored here, which stops the two updating each other in a loop.
            if (fromUser) {
                playIndex = progress;
                mIMapView.setProgress(playIndex);
                // true marks this as a drag, so the address label switches back to its prompt text
                // even while paused.
                refreshControllerUI(true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // isDragging blocks changeSpeed while the thumb is held. The animation is stopped so it does
            // not fight the drag.
            isDragging = true;
            mIMapView.stopNewAnim(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isDragging = false;
            // The animation is rebuilt starting at the index the thumb was released on.
            mIMapView.initNewAnim(mPoints, resId, 0f, animSpeed, mNewAnimListener, playIndex, hasRadian);
            if (isPause) {
                refreshAddress();
            } else {
                // Playback was running before the drag. isPause is forced true so that playPause
                // flips it back to playing and starts the freshly built animation.
                isPause = true;
                if (playIndex != mPoints.size() - 1) {
                    playPause();
                } else {
                    // Released on the last point: the play button stays paused and playIndex goes
                    // back to 0, so the next play starts from the beginning.
                    updataPlayState();
                    refreshAddress();
                    playIndex = 0;
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail_replay);
        Intent intent = getIntent();
        // A passed Device supplies IMEI, industry code and icon; without it the separate "IMEI"
        // and "Icon" extras are used and IndustryCode stays 0.
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        if (mDevice == null) {
            IMEI = intent.getLongExtra("IMEI", 0);
            mTrackRequestModel.IMEI = IMEI;
            Icon = intent.getStringExtra("Icon");
        } else {
            IMEI = mDevice.II;
            mTrackRequestModel.IMEI = mDevice.II;
            IndustryCode = mDevice.IC;
            Icon = mDevice.Icon;
        }
        mTrailMode = intent.getIntExtra("map_key_trail_model", 0);
        trailReplayTime = intent.getStringExtra("map_key_trail_model_time");
        mTerName = intent.getStringExtra("terName");
        // A terminal name switches to the fixed-range mode: no reset button, a different header
        // icon, and the range taken from the "start_time"/"end_time" extras as they are.
        if (mTerName != null) {
            findViewById(R.id.ll_playback_play_reset).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.iv_head_right)).setImageResource(R.mipmap.icon_off_large);
            mTrackRequestModel.StartTime = intent.getStringExtra("start_time");
            mTrackRequestModel.EndTime = intent.getStringExtra("end_time");
            mTrackRequestModel.IMEI = IMEI;
        } else {
            // Without a terminal name the right header button is hidden for non-agents; initView
            // sets its visibility again afterwards.
            if (!UserUtil.isAgent(mUser))
                findViewById(R.id.iv_head_right).setVisibility(View.GONE);

            ((ImageView) findViewById(R.id.iv_head_right)).setImageResource(R.mipmap.icon_distance);
        }

        mTrackRequestModel.MapType = MultilingualUtil.getMapType();
        initView();
        addListener(R.id.ll_playback_play_speed, R.id.rl_zoomin, R.id.rl_zoomout, R.id.iv_next_button, R.id.rl_map_type, R.id.rl_return,
                R.id.iv_set_screen_center, R.id.tv_playback_start_time, R.id.tv_playback_end_time, R.id.iv_play_button,
                R.id.tv_playback_player_control_and_show_check_addr, R.id.ll_playback_play_reset,
                R.id.btn_playback_cancel, R.id.btn_playback_confirm, R.id.iv_head_right, R.id.tv_filter_type, R.id.rl_speed_desc,R.id.tv_set_trail_color,R.id.iv_head_agent, R.id.iv_previous_button);
        initMapView();
        subscribeUI();
        initDatePicker();
    }

    /**
     * Binds views, wires the range selector and sets the query defaults that subscribeUI and
     * confirm later rely on.
     */
    private void initView() {
        findViewById(R.id.iv_set_screen_center).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_lukuang).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.guiji_huifang_text);
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        mIncludeTrailReplaySelect = findViewById(R.id.include_trail_replay_select);
        findViewById(R.id.rl_lukuang).setVisibility(View.GONE);
        findViewById(R.id.device_location).setVisibility(View.INVISIBLE);
        mMapContainer = findViewById(R.id.rl_map_container);
        mSeekBar = findViewById(R.id.sb_play_progress);
        mSpeed = findViewById(R.id.tv_playback_play_speed);
        mIvPlaybackPlaySpeed = findViewById(R.id.iv_playback_play_speed);
        mPlayPause = findViewById(R.id.iv_play_button);
        mCbMapType = findViewById(R.id.cb_map_type);
        mRlSpeedDesc = findViewById(R.id.rl_speed_desc);
        mLlSpeedDesc = findViewById(R.id.ll_speed_desc);
        mIvSpeedDesc = findViewById(R.id.iv_speed_desc);
        mVSpeedDescBg = findViewById(R.id.v_speed_desc_bg);
        // In right-to-left layouts the legend arrow and background are mirrored. The click handler
        // then reverses the slide direction to match.
        if (MultilingualUtil.rtlLayout()) {
            mIvSpeedDesc.setRotation(180f);
            mVSpeedDescBg.setRotation(180f);
        }
        mRadioGroup = findViewById(R.id.radioGroup_playback);
        mRlPlaybackTime = findViewById(R.id.rl_playback_time);
        mTvPlaybackStartTime = findViewById(R.id.tv_playback_start_time);
        mTvPlaybackEndTime = findViewById(R.id.tv_playback_end_time);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radiobutton_recently_1route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 1;
                } else if (i == R.id.radiobutton_recently_3route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 3;
                } else if (i == R.id.radiobutton_24_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getSevralDaysAgoTime(1));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                } else if (i == R.id.radiobutton_48_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getSevralDaysAgoTime(2));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                } else if (i == R.id.radiobutton_current_week_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeek(), "yyyy-MM-dd HH:mm"));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                } else if (i == R.id.radiobutton_last_week_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfLastWeek(), "yyyy-MM-dd HH:mm"));
                    mTvPlaybackEndTime.setText(TimeUtil.getStringFromDate(TimeUtil.getEndDayOfLastWeek(), "yyyy-MM-dd HH:mm"));
                } else if (i == R.id.radiobutton_custom_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeek(), "yyyy-MM-dd HH:mm"));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                }
            }
        });
        // These industry codes get only time-range queries: the recent-route options are hidden
        // and the 24-route option is forced.
        if (IndustryCode == 5 || IndustryCode == 6|| IndustryCode == 17) {
            findViewById(R.id.iv_head_right).setVisibility(View.GONE);
            findViewById(R.id.radiobutton_recently_1route).setVisibility(View.GONE);
            findViewById(R.id.radiobutton_recently_3route).setVisibility(View.GONE);
            findViewById(R.id.v_trail_line).setVisibility(View.GONE);
            mRadioGroup.check(R.id.radiobutton_24_route);
            mTrackRequestModel.QueryType = 2;
        } else {
            findViewById(R.id.iv_head_right).setVisibility(mTerName == null && !UserUtil.isAgent(mUser) ? View.GONE : View.VISIBLE);
            // check() fires the listener above, which sets QueryType 1. Without a Device the next
            // lines override that with QueryType 2.
            mRadioGroup.check(R.id.radiobutton_recently_1route);
            if (mDevice != null) {
                mTrackRequestModel.QueryType = 1;
                mTrackRequestModel.TravelTimes = 1;
            } else {
                mTrackRequestModel.QueryType = 2;
                mTrackRequestModel.TravelTimes = 1;
            }

        }

        mTvFilterType = findViewById(R.id.tv_filter_type);
        // Default filter: LocateType holds 1 and 3 with the third slot 0, which matches this
        // label; a 0 slot means that type is off.
        mTvFilterType.setText(getString(R.string.map_text_filter_type1) + "+" + getString(R.string.map_text_filter_type3));
        mTrackRequestModel.LocateType = new int[3];
        mTrackRequestModel.LocateType[0] = 1;
        mTrackRequestModel.LocateType[1] = 3;

        //以上是尾迹选择控件
        mTvBatteryPrecentP = findViewById(R.id.tv_battery_precent_p);
        mIvBatteryIconP = findViewById(R.id.iv_battery_icon_p);
        mBottomSheetBehavior = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.ll_bottom_control));
        final LinearLayout include_trail_replay_control = findViewById(R.id.include_trail_replay_control);
        findViewById(R.id.item_route).setBackgroundColor(0);
        mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetCallback);
        // Posted so the control strip has been measured. The peek height is that height plus 20
        // dp, leaving the control strip showing when the sheet is collapsed.
        include_trail_replay_control.post(new Runnable() {
            @Override
            public void run() {
                mBottomSheetBehavior.setPeekHeight(include_trail_replay_control.getHeight() + ScreenUtil.dip2px(getApplicationContext(), 20));
            }
        });
        mTvRouteStartTime = findViewById(R.id.tv_route_start_time);
        mTvRouteEndTime = findViewById(R.id.tv_route_end_time);
        mTvRouteStartAddr = findViewById(R.id.tv_route_start_addr);
        mTvRouteEndAddr = findViewById(R.id.tv_route_end_addr);
        mTvRouteMileage = findViewById(R.id.tv_route_mileage);
        mTvRouteDuration = findViewById(R.id.tv_route_duration);
        mTvRouteSpeed = findViewById(R.id.tv_route_speed);
        // Seeds the callback's last settled state so the first collapse or expand is compared
        // against the starting state.
        lastSheetState = mBottomSheetBehavior.getState();

        ImageView view = findViewById(R.id.iv_head_agent);
        view.setVisibility(View.GONE);
        view.setImageResource(R.mipmap.icon_share);

        findViewById(R.id.tv_set_trail_color).setVisibility(View.GONE);

        // Posted so the background view can be sized to the legend's measured width and height
        // after layout.
        mVSpeedDescBg.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVSpeedDescBg.getLayoutParams();
                layoutParams.height = mLlSpeedDesc.getHeight();
                layoutParams.width = mLlSpeedDesc.getWidth();
                mVSpeedDescBg.setLayoutParams(layoutParams);
            }
        });

    }

    @Override
    public void addListener(@IdRes int... resId) {
        super.addListener(resId);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    private void initMapView() {
        // The map view is created with the load listener and fills the container; map calls made
        // before onMapLoaded depend on the map implementation.
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        View mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, layoutParams);
    }


    /**
     * Creates the view model, observes results and loading state, then applies the Intent preset.
     * The observers are registered first so a preset query's result is received.
     */
    private void subscribeUI() {
        mViewModel =
                ViewModelProviders.of(this, new TrailReplayViewModel.Factory(new MapRepository()))
                        .get(TrailReplayViewModel.class);

        mViewModel.getTrailList().observe(this, new Observer<TrackModel>() {
            @Override
            public void onChanged(@Nullable final TrackModel trackModel) {
                // Two or fewer track points are treated as no route.
                if (trackModel.Data == null || trackModel.Data.TrackList.size() <= 2) {
                    ToastHelper.showToast(getString(R.string.map_not_trail));
                    if (selectType){
                        selectType = false;
                        StringBuilder stringBuilder = new StringBuilder();
                        boolean anyTypeOff = false;
                        // Rebuilds the label from the filter that returned nothing. For example
                        // {1, 0, 3} gives type1 and type3 joined by "+" with the trailing "+" cut,
                        // while {1, 2, 3} has no zero slot and shows the "all" string.
                        for (Integer locateType : mTrackRequestModel.LocateType) {
                            if (locateType == 0){
                                anyTypeOff = true;
                                continue;
                            }
                            switch (locateType) {
                                case 1:
                                    stringBuilder.append(getString(R.string.map_text_filter_type1) + "+");
                                    break;
                                case 2:
                                    stringBuilder.append(getString(R.string.map_text_filter_type2) + "+");
                                    break;
                                case 3:
                                    stringBuilder.append(getString(R.string.map_text_filter_type3) + "+");
                                    break;
                            }
                        }
                        String filter = anyTypeOff?stringBuilder.toString().substring(0, stringBuilder.length() - 1)
                                : getString(R.string.map_filter_type_all);
                        mTvFilterType.setText(filter);
                        showTypeSelect();
                    } else {
                        // Any other empty result reopens the route selector so another range can
                        // be picked.
                        mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                    }

                } else {
                    selectType = false;
                    initAnim(trackModel);
                }
            }
        });

        mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // The LiveData value is unboxed directly, so it must never be posted as null.
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Presets 10181 to 10186 each mirror one radio option, hide the selector and query at
        // once; 10187 only preselects recent-3 and leaves the selector open; 10188 uses an
        // explicit range from the Intent.
        if (mTrailMode > 0)
            switch (mTrailMode) {
                case 10183:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_24_route);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getSevralDaysAgoTime(1));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                    // confirm() reads the labels set just above, converts them to UTC and sends
                    // the query.
                    confirm();
                    break;
                case 10184:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_48_route);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getSevralDaysAgoTime(2));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                    confirm();
                    break;
                case 10185:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_current_week_route);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeek(), "yyyy-MM-dd HH:mm"));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                    confirm();
                    break;
                case 10186:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_last_week_route);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfLastWeek(), "yyyy-MM-dd HH:mm"));
                    mTvPlaybackEndTime.setText(TimeUtil.getStringFromDate(TimeUtil.getEndDayOfLastWeek(), "yyyy-MM-dd HH:mm"));
                    confirm();
                    break;
                case 10182:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_recently_3route);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 3;
                    confirm();
                    break;
                case 10181:
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.radiobutton_recently_1route);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 1;
                    confirm();
                    break;
                case 10187:
                    mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                    mRadioGroup.check(R.id.radiobutton_recently_3route);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 3;
                    break;
                case 10188://批定时间条件结果
                    final String[] split;
                    if (trailReplayTime != null) {
                        LogUtil.e("trailReplayTime " + trailReplayTime);
                        // The time extra is "start,end"; both halves go into the request unchanged
                        // and are sent directly, bypassing confirm's debounce, range checks and
                        // UTC conversion.
                        split = trailReplayTime.split(",");
                        mIncludeTrailReplaySelect.setVisibility(View.GONE);
                        findViewById(R.id.ll_playback_play_reset).setVisibility(View.GONE);
                        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
                        mTrackRequestModel.StartTime = split[0];
                        mTrackRequestModel.EndTime = split[1];
                        mTrackRequestModel.QueryType = 2;
                        mViewModel.queryTrail(mTrackRequestModel);
                    }
                    break;


            }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (v.getId() == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (v.getId() == R.id.iv_previous_button) {
            goAhead(false);
        } else if (v.getId() == R.id.iv_next_button) {
            goAhead(true);
        } else if (v.getId() == R.id.iv_play_button) {
            playPause();
        } else if (v.getId() == R.id.rl_map_type) {
            // The checkbox receives the old flag before it flips, so it ends up checked when the
            // map leaves the normal type.
            mCbMapType.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (v.getId() == R.id.ll_playback_play_speed) {
            changeSpeed();
        } else if (v.getId() == R.id.iv_set_screen_center) {
            if (mPoints != null && mPoints.size() > 0) {
                // Fits the whole route with 300 dp padding, animated; initAnim uses the same fit
                // without animation.
                int padding = ScreenUtil.dip2px(getApplicationContext(), 300);
                mIMapView.setMapBounds(mPoints, padding, padding, true);
            }
        } else if (v.getId() == R.id.btn_playback_cancel) {
            // Cancelling before any route has loaded leaves nothing to show, so the screen closes
            // instead of hiding the selector.
            if (mTrackList == null || mTrackList.size() == 0) {
                finish();
            } else
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_playback_confirm) {
            confirm();
        } else if (v.getId() == R.id.tv_playback_start_time) {
            // check() switches to the custom option, which resets both labels only if custom was
            // not already selected; the picker then opens on whatever the label now shows.
            mRadioGroup.check(R.id.radiobutton_custom_route);
            mStartDatePicker.show(mTvPlaybackStartTime.getText().toString());
        } else if (v.getId() == R.id.tv_playback_end_time) {
            mRadioGroup.check(R.id.radiobutton_custom_route);
            mEndDatePicker.show(mTvPlaybackEndTime.getText().toString());
        } else if (v.getId() == R.id.ll_playback_play_reset) {
            // Playback is paused before the selector covers the map.
            if (!isPause) {
                playPause();
            }
            mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_playback_player_control_and_show_check_addr) {
            //点击按钮后暂停播放
            if (!isPause) {
                if (mTrackList.size() > 0) {
                    playPause();
                }
            }
        } else if (v.getId() == R.id.iv_head_right) {
            // In terminal-name mode this button calls go2MainPage; otherwise it opens
            // RouteActivity for the current device.
            if (mTerName != null) {
                go2MainPage();
            } else {
                Intent intent = new Intent(this, RouteActivity.class);
                intent.putExtra("map_key_selected_device", mDevice);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.tv_filter_type) {
            //显示选择框
            if (!isPause) {
                playPause();
            }
            showTypeSelect();
        } else if (v.getId() == R.id.rl_speed_desc) {
            if (isAnimPlayState) return;
            float distance;
            // The panel slides left by its width when hiding in left-to-right layout or showing in
            // right-to-left; otherwise right. For example, a 200 px legend that is shown in
            // left-to-right layout moves by -200.
            if (isShowSpeedDesc && !MultilingualUtil.rtlLayout() || !isShowSpeedDesc && MultilingualUtil.rtlLayout()) {
                distance = -mLlSpeedDesc.getWidth();
            } else {
                distance = mLlSpeedDesc.getWidth();
            }
            mRlSpeedDesc.animate().xBy(distance).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isAnimPlayState = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimPlayState = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).setDuration(500);
            // The arrow icon and flag change at once, not when the 500 ms animation ends.
            mIvSpeedDesc.setImageResource(isShowSpeedDesc ? R.mipmap.icon_speed_open : R.mipmap.icon_speed_pick_up);
            isShowSpeedDesc = !isShowSpeedDesc;
        } else if (v.getId() == R.id.tv_set_trail_color) {
            startActivity(new Intent(this, ColorSelectActivity.class));
        } else if (v.getId() == R.id.iv_head_agent) {

        }
    }

    private AlertDialog mFilterTypeDialog;

    /**
     * Builds a fresh dialog on each call, pre-checks boxes from the current LocateType values and,
     * on confirm, writes each slot as its type number or 0.
     */
    private void showTypeSelect() {
        mFilterTypeDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View inflate = View.inflate(this, R.layout.dialog_filter_type, null);
        final CheckBox tv_filter_type_weixing = inflate.findViewById(R.id.tv_filter_type_weixing);
        final CheckBox tv_filter_type_jizhan = inflate.findViewById(R.id.tv_filter_type_jizhan);
        final CheckBox tv_filter_type_wifi = inflate.findViewById(R.id.tv_filter_type_wifi);
        //获取上次上次保存的类型
        for (int filterType : mTrackRequestModel.LocateType) {
            switch (Integer.valueOf(filterType)) {
                case 1:
                    tv_filter_type_weixing.setChecked(true);
                    break;
                case 2:
                    tv_filter_type_jizhan.setChecked(true);
                    break;
                case 3:
                    tv_filter_type_wifi.setChecked(true);
                    break;
            }
        }
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFilterTypeDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String filter = "";
                boolean isAll = true;
                if (tv_filter_type_weixing.isChecked()) {
                    mTrackRequestModel.LocateType[0] = 1;
                    filter += getString(R.string.map_text_filter_type1) + "+";
                } else {
                    mTrackRequestModel.LocateType[0] = 0;
                    isAll = false;
                }

                if (tv_filter_type_jizhan.isChecked()) {
                    mTrackRequestModel.LocateType[1] = 2;
                    filter += getString(R.string.map_text_filter_type2) + "+";
                } else {
                    mTrackRequestModel.LocateType[1] = 0;
                    isAll = false;
                }

                if (tv_filter_type_wifi.isChecked()) {
                    mTrackRequestModel.LocateType[2] = 3;
                    filter += getString(R.string.map_text_filter_type3) + "+";
                } else {
                    mTrackRequestModel.LocateType[2] = 0;
                    isAll = false;
                }
                // At least one type must stay selected; otherwise the dialog stays open with a
                // toast and the request is left unchanged. The slots have already been written by
                // then.
                if (filter.isEmpty()) {
                    ToastHelper.showToast(getString(R.string.map_filter_type_not_null));
                    return;
                }
                if (isAll) filter = getString(R.string.map_filter_type_all);
                else filter = filter.substring(0, filter.length() - 1);
                //请求新数据 把过滤方式显示在顶部
                selectType = true;
                confirm();
                mTvFilterType.setText(filter);
                mFilterTypeDialog.dismiss();
            }
        });
        mFilterTypeDialog.setView(inflate);
        mFilterTypeDialog.show();
    }

    /**
     * Builds and sends the query. For time ranges the two labels are validated and converted from
     * local time to UTC strings first.
     */
    private void confirm() {

        // 500ms 内的重复请求忽略
        if (System.currentTimeMillis() - pressTime < 500) return;
        pressTime = System.currentTimeMillis();
        if (mTrackRequestModel.QueryType == 2) {
            String strStartTime = mTvPlaybackStartTime.getText().toString();
            String strEndTime = mTvPlaybackEndTime.getText().toString();

            boolean invalid = dateCheck(strStartTime, strEndTime);
            // A bad range is toasted by dateCheck but still sent in terminal-name mode.
            if (invalid && mTerName == null)
                return;

            mTrackRequestModel.StartTime = TimeZoneUtil.GetUTCStrFromGTMStr(strStartTime, "yyyy-MM-dd HH:mm");
            mTrackRequestModel.EndTime = TimeZoneUtil.GetUTCStrFromGTMStr(strEndTime, "yyyy-MM-dd HH:mm");
        }
        mViewModel.queryTrail(mTrackRequestModel);
    }

    /**
     * Returns true when the range should be rejected: start after end, or start earlier than the
     * 90-day limit. Each rejection shows its own toast. A label that fails to parse is caught and
     * the method returns false.
     */
    private boolean dateCheck(String strStartTime, String strEndTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        try {
            Date startDate = sdf.parse(strStartTime);
            Date endDate = sdf.parse(strEndTime);
            long startTime = startDate.getTime();
            long endTime = endDate.getTime();
            if (startTime > endTime) {
                ToastHelper.showToast(getString(R.string.starttime_not_greater_endtime));
                return true;
            }

            Date limitTime = sdf.parse(TimeUtil.get90DaysAgoTime());
            long limitStart = limitTime.getTime();
            if (limitStart > startTime) {
                ToastHelper.showToast(getString(R.string.beyond_the_limit_of_time));
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds the whole playback from a result: data lists, cumulative mileage, points, segment
     * colours, markers, line, icon and route summary, then starts playback through playPause.
     */
    private void initAnim(TrackModel trackModel) {
        //初始化报警点  
        mAlarmList = trackModel.Data.AlarmList;

        //初始化尾迹数据
        mTrackList = trackModel.Data.TrackList;
        mTravelList = trackModel.Data.TravelList;
        mIMapView.hideInfoWindow();

        // A new result always starts from the first point, so playIndex is reset before the seek
        // bar max changes.
        playIndex = 0;
        mIncludeTrailReplaySelect.setVisibility(View.GONE);

        mPoints.clear();
        List<Integer> colorList = new ArrayList<>();

        // Mileage turns TM into a running total. Within one TID, TM increases and only the
        // difference is added; a 0 TM keeps the previous values. A new TID adds its TM in full.
        // For example, A:2, A:5, A:0, B:1 gives 2, 5, 5, 6.
        for (int i = 0; i < mTrackList.size(); i++) {
            if (i == 0) {
                mTrackList.get(i).Mileage = mTrackList.get(i).TM;
            } else {
                if (mTrackList.get(i).TID == mTrackList.get(i - 1).TID) {
                    if (mTrackList.get(i).TM == 0) {
                        mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage;
                        mTrackList.get(i).TM = mTrackList.get(i - 1).TM;
                    } else {
                        mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM - mTrackList.get(i - 1).TM;
                    }
                } else {
                    mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM;
                }
            }

            LocationData locationData = new LocationData(mTrackList.get(i).LA, mTrackList.get(i).LO);
            mPoints.add(locationData);


            // Segment i to i+1 is coloured from point i+1's speed, so n points give n-1 colours.
            // For example, a speed of 45 falls in the 31 to 60 band.
            if (i != mTrackList.size() - 1) {
                String backgroundColor;
                String lineColor;
                // 0-30规划速度 40绿色02be02 背景6402be02
                if (mTrackList.get(i + 1).SP <= 30) {
                    backgroundColor = "#6402be02";    //背景
                    lineColor = "#02be02";     // 线
                }
                // 31-60 40409fff 蓝色409fff 背景64409fff
                else if (mTrackList.get(i + 1).SP <= 60) {
                    backgroundColor = "#64409fff";
                    lineColor = "#409fff";
                }
                // 61-90 ff8000 橙色ff8000
                else if (mTrackList.get(i + 1).SP <= 90) {
                    backgroundColor = "#64ff8000";
                    lineColor = "#ff8000";
                }
                // >90 ea0101 红色ea0101
                else {
                    backgroundColor = "#64ea0101";
                    lineColor = "#ea0101";
                }

                colorList.add(Color.parseColor(lineColor));
            }
        }

        //添加标注和线
        List<MarkerItem> markerList = new ArrayList<>();
        stopNo = 1;
        infoWindowPoints.clear();

        // Markers and the line from a previous result are removed before new ones are added.
        if (mStartMarkerId != null) {
            mIMapView.removeMarker(mStartMarkerId);
            mIMapView.removeMarker(mEndMarkerId);
            mIMapView.removeLine(mLineId);
        }

        mStartMarkerId = mIMapView.addMarker(mPoints.get(0), R.mipmap.icon_start, 0);
        mEndMarkerId = mIMapView.addMarker(mPoints.get(mPoints.size() - 1), R.mipmap.icon_end, 0);
        // The list is reversed in place before ids are assigned, and onMarkerClick later indexes
        // the same reversed list.
        Collections.reverse(mTravelList);
        // The id is the list position (1-based) whether or not an entry gets a marker, so only
        // entries with IT == 0 are drawn and their ids can skip numbers.
        for (int i = 1; i < mTravelList.size() + 1; i++) {
            TrackModel.DataBean.TravelListBean travelListBean = mTravelList.get(i - 1);
            if (travelListBean.IT == 0) {//停留
                View view = View.inflate(this, R.layout.view_stop_point, null);
                TextView tvStopNo = view.findViewById(R.id.tv_stop_no);
                //获取停留的点序号
                travelListBean.pno = stopNo;
                tvStopNo.setText(String.valueOf(stopNo++));
                LocationData position = new LocationData(travelListBean.SLA, travelListBean.SLO);
                markerList.add(new MarkerItem(position, view, i));
                infoWindowPoints.add((long) i);
            }
        }

        // Alarms get negative ids -1, -2 and so on, so they never collide with the stop ids.
        for (int i = 1; i < mAlarmList.size() + 1; i++) {
            ImageView imageView = (ImageView) View.inflate(this, R.layout.view_amap_image, null);
            imageView.setImageResource(R.mipmap.icon_replay_alarm);
            TrackModel.DataBean.AlarmListBean alarmListBean = mAlarmList.get(i - 1);
            LocationData locationData = new LocationData(alarmListBean.LA, alarmListBean.LO);
            markerList.add(new MarkerItem(locationData, imageView, -i));
            infoWindowPoints.add((long) -i);
        }

        // The seek bar range 0..size-1 matches the point indexes.
        mSeekBar.setMax(mPoints.size() - 1);
        //加载画线列表
        mLineId = mIMapView.drawLine(mPoints, colorList, ScreenUtil.dip2px(this, 5));
        //添加标注数据
        mIMapView.addMoreMarker(markerList, 2, mOnMarkerClickListener);

        if (mPoints != null && mPoints.size() > 0) {
            int padding = ScreenUtil.dip2px(getApplicationContext(), 300);
            mIMapView.setMapBounds(mPoints, padding, padding, false);
        }

        // The icon string picks the moving-marker drawable; unknown strings fall to the default,
        // and the person-type icons also turn hasRadian off.
        switch (Icon) {
            case "car":
            case "machineshoptruck":
            case "policecar":
            case "policeCarCD":
                resId = R.mipmap.icon_car_move;
                break;
            case "truck":
                resId = R.mipmap.icon_truck_move;
                break;
            case "bus":
                resId = R.mipmap.icon_bus_move;
                break;
            case "baby":
            case "card":
            case "oldman":
            case "people":
            case "police":
            case "student":
            case "thief":
            case "youngpeople":
                hasRadian = false;
                resId = R.mipmap.icon_people_move;
                break;
            case "electricbicycle":
            case "motorcycle":
            case "policemotorcycle":
                resId = R.mipmap.icon_ev_move;
                break;
            default:
                resId = R.mipmap.icon_other_move;
                break;
        }


        // Track times come with a "T" separator; it is replaced with a space before conversion to
        // local time.
        String strStartTime = TimeZoneUtil.GetGMTStrFromUTCStr(mTrackList.get(0).LT.replace("T", " "), "");
        String strEndTime = TimeZoneUtil.GetGMTStrFromUTCStr(mTrackList.get(mTrackList.size() - 1).LT.replace("T", " "), "");
        mTvRouteStartTime.setText(strStartTime);

        // When the first ten characters of both strings match, the end label shows only the text
        // from index 10 on.
        if (strEndTime.substring(0, 10).endsWith(strStartTime.substring(0, 10))) {
            strEndTime = strEndTime.substring(10);
        }

        mTvRouteEndTime.setText(strEndTime);

        // Start and end addresses are looked up separately and each one fills its own label when
        // its lookup succeeds.
        CC.obtainBuilder("component_device")//
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mTrackList.get(0).LA + "," + mTrackList.get(0).LO +","+ mTrackList.get(0).CA)
                .cancelOnDestroyWith(this)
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

        CC.obtainBuilder("component_device")//
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mTrackList.get(mTrackList.size() - 1).LA + "," + mTrackList.get(mTrackList.size() - 1).LO +","+mTrackList.get(mTrackList.size() - 1).CA)
                .cancelOnDestroyWith(this)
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

        mTvRouteDuration.setText(getTime(trackModel.Data.Duration));
        mTvRouteSpeed.setText(NumberUtil.format(1, trackModel.Data.AvgSpeed) + getString(R.string.playback_item_speed_unit));
        mTvRouteMileage.setText(NumberUtil.format(1, trackModel.Data.TotalMileage) + getString(R.string.playback_item_mileage_unit));
        // With isPause true and playIndex 0, this builds the animation from the first point and
        // starts it.
        playPause();
    }

    /**
     * Formats seconds as hours:minutes with two-digit padding and drops leftover seconds. For
     * example, 3725 gives "01:02" and 36000 gives "10:00".
     */
    private String getTime(int seconds) {
        int hour = seconds / (60 * 60);
        int minutes = (seconds - hour * (60 * 60)) / 60;
        return (hour < 10 ? ("0" + hour) : hour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
    }

    /**
     * Fills the playback panel for playIndex; isDrad marks a seek-bar drag so the address label is
     * reset even when paused.
     */
    private void refreshControllerUI(boolean isDrad) {
        // Skips updates before any data is loaded, or when the index is past the track list.
        if (mTrackList.size() == 0 || playIndex >= mTrackList.size())
            return;

        final TrackModel.DataBean.TrackListBean trackListBean = mTrackList.get(playIndex);
        // The panel views are looked up on the first call and then reused.
        if (mTvPlaybackPlayerControlAndShowTitle == null) {
            mTvPlaybackPlayerControlAndShowTitle = findViewById(R.id.tv_playback_player_control_and_show_title);
            mTvPlaybackPlayerControlAndShowTime = findViewById(R.id.tv_playback_player_control_and_show_time);
            mTvPlaybackPlayerControlAndShowSpeed = findViewById(R.id.tv_playback_player_control_and_show_speed);
            mTvPlaybackPlayerControlAndShowNavigation = findViewById(R.id.tv_playback_player_control_and_show_navigation);
            mTvPlaybackPlayerControlAndShowCheckAddr = findViewById(R.id.tv_playback_player_control_and_show_check_addr);
            mTvPlaybackRealJourney = findViewById(R.id.tv_playback_real_journey);
            mTvPlaybackTotalJourney = findViewById(R.id.tv_playback_total_journey);
        }

        // Without a terminal name the Device name is shown; otherwise mTerName is used.
        mTvPlaybackPlayerControlAndShowTitle.setText(mTerName == null && mDevice != null ? mDevice.TN : mTerName);
        // Only times of at least 19 characters are converted; shorter ones show a blank.
        mTvPlaybackPlayerControlAndShowTime.setText(trackListBean.LT.length() >= 19 ? TimeZoneUtil.GetGMTStrFromUTCStr(trackListBean.LT.replace("T", " "), "") : " ");
        mTvPlaybackPlayerControlAndShowSpeed.setText(NumberUtil.format(1, trackListBean.SP) + "km/h");

        String strNavigation = "";
        // LOT 4 and 8 select the locate_type_jizhan and locate_type_wifi labels; any other value
        // uses locate_type_weixing.
        switch (trackListBean.LOT) {
            default:
                strNavigation = getString(R.string.locate_type_weixing);
                //GPS
                break;
            case 4://基站
                strNavigation = getString(R.string.locate_type_jizhan);
                break;
            case 8:
                //WIFI
                strNavigation = getString(R.string.locate_type_wifi);
                break;
        }





        mTvPlaybackPlayerControlAndShowNavigation.setText(strNavigation);


        mTvPlaybackRealJourney.setText(NumberUtil.format(1, trackListBean.Mileage) + "km");
        // The total is the last point's running mileage computed in initAnim.
        mTvPlaybackTotalJourney.setText(NumberUtil.format(1, mTrackList.get(mTrackList.size() - 1).Mileage) + "km");

        // While moving, any looked-up address is out of date, so the label goes back to its prompt
        // until refreshAddress fills it again.
        if (!isPause || isDrad) {
            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(R.color.playback_player_and_show_tv_check_address_color));
            mTvPlaybackPlayerControlAndShowCheckAddr.setText(R.string.playback_player_and_show_check_address);
        }

        mTvBatteryPrecentP.setText(trackListBean.PR + "%");
        if (mBatteryRes == null)
            mBatteryRes = new int[]{
                    R.mipmap.battery0, R.mipmap.battery20,
                    R.mipmap.battery40, R.mipmap.battery60,
                    R.mipmap.battery80, R.mipmap.battery100
            };
        // Picks one of six battery icons: 0, up to 20, up to 50, up to 70, up to 90, then above.
        // For example, 45 gives index 2, which is battery40.
        batteryCount = trackListBean.PR;
        if (batteryCount == 0) {
            powerRateIndex = 0;
        } else if (batteryCount <= 20) {
            powerRateIndex = 1;
        } else if (batteryCount <= 50) {
            powerRateIndex = 2;
        } else if (batteryCount <= 70) {
            powerRateIndex = 3;
        } else if (batteryCount <= 90) {
            powerRateIndex = 4;
        } else {
            powerRateIndex = 5;
        }
        this.mIvBatteryIconP.setVisibility(View.VISIBLE);
        mIvBatteryIconP.setImageResource(mBatteryRes[powerRateIndex]);
    }

    /**
     * Looks up the address of the point at playIndex and writes it in black into the check-address
     * label once it succeeds.
     */
    private void refreshAddress() {
        if (mTrackList.size() == 0) {
            return;
        }
        TrackModel.DataBean.TrackListBean trackListBean = mTrackList.get(playIndex);
        CC.obtainBuilder("component_device")//
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", trackListBean.LA + "," + trackListBean.LO + "," + trackListBean.CA)


                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            String address = result.getDataItem("device_key_device_address");
                            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(Color.BLACK);
                            mTvPlaybackPlayerControlAndShowCheckAddr.setText(address);
                        }
                    }
                });
    }


    /**
     * Cycles the speed and rebuilds the animation at playIndex so the new speed applies. Running
     * playback is stopped and restarted, and paused playback stays paused.
     */
    public void changeSpeed() {
        if (isDragging) return;
        if (animSpeed == 500) {
            animSpeed = 1000;
            mSpeed.setText(R.string.playback_player_and_show_speed_2x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed2x);
        } else if (animSpeed == 1000) {
            animSpeed = 1500;
            mSpeed.setText(R.string.playback_player_and_show_speed_3x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed3x);
        } else if (animSpeed == 1500) {
            animSpeed = 500;
            mSpeed.setText(R.string.playback_player_and_show_speed_1x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed1x);
        }
        if (isPause){
            mIMapView.initNewAnim(mPoints, resId, 0f, animSpeed, mNewAnimListener, playIndex, hasRadian);
        }else {
            mIMapView.stopNewAnim(true);
            mIMapView.initNewAnim(mPoints, resId, 0f, animSpeed, mNewAnimListener, playIndex, hasRadian);
            mIMapView.startNewAnim();
        }
    }

    /**
     * Starts or stops playback and flips isPause. Starting on the first or last point builds a new
     * animation from index 0; any other index resumes the animation already built for it.
     */
    public void playPause() {
        LogUtil.e("isPause " + isPause);
        if (isPause) {
            if (playIndex == mPoints.size() - 1) {//最后一个点
                mIMapView.initNewAnim(mPoints, resId, 0f, animSpeed, mNewAnimListener, 0, hasRadian);
                mIMapView.startNewAnim();
            } else if (playIndex == 0) {//第一个点
                mIMapView.initNewAnim(mPoints, resId, 0f, animSpeed, mNewAnimListener, 0, hasRadian);
                mIMapView.startNewAnim();
            } else {
                mIMapView.startNewAnim();
            }
        } else {
            // Pausing also fetches the address of the point where playback stopped.
            mIMapView.stopNewAnim(false);
            refreshAddress();
        }
        isPause = !isPause;
        updataPlayState();
    }

    /**
     * Steps one point back or forward, pausing first if playing. The index is clamped to
     * 0..size-1, and the map, panel, seek bar and address are all synced to it.
     */
    public void goAhead(boolean isNext) {
        // Fewer than two points leaves nothing to step through, so the call does nothing.
        if (mPoints != null && mPoints.size() > 1) {
            if (!isPause) {
                //停止运动
                mIMapView.stopNewAnim(true);
                isPause = true;
                updataPlayState();
            }
            if (isNext && playIndex < mPoints.size() - 1)
                playIndex++;
            if (!isNext && playIndex > 0)
                playIndex--;
            mIMapView.initNewAnim(mPoints, resId, 0f, animSpeed, mNewAnimListener, playIndex, hasRadian);
            mIMapView.setProgress(playIndex);
            refreshControllerUI(false);
            mSeekBar.setProgress(playIndex);
            refreshAddress(); //刷新地址
        }
    }

    /**
     * Sets the play button image from isPause; it must run after every change to that flag.
     */
    private void updataPlayState() {
        int playStateRes = isPause ? R.mipmap.btn_play_pause : R.mipmap.btn_play_on;
        mPlayPause.setBackgroundResource(playStateRes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIMapView.onResume();
        // Resumes only a playback that onPause stopped, not one the user paused.
        if (animPlayState) {
            playPause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();
        // A running playback is paused here and remembered, so it does not keep animating in the
        // background.
        if (!isPause) {
            playPause();
            animPlayState = true;
        } else {
            animPlayState = false;
        }
    }

    @Override
    protected void onDestroy() {

        // The animation is stopped and the map view detached before the map is destroyed.
        if (mIMapView != null) {
            mIMapView.stopNewAnim(true);
            mMapContainer.removeAllViews();
            mIMapView.onDestroy();
        }

        if (mStartDatePicker != null)
            mStartDatePicker.onDestroy();
        if (mEndDatePicker != null)
            mEndDatePicker.onDestroy();

        super.onDestroy();

    }

    /**
     * Both pickers allow choices from their fixed start up to the time they are created; an empty
     * result leaves the label unchanged.
     */
    private void initDatePicker() {
        mStartDatePicker = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {

            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time))
                    mTvPlaybackStartTime.setText(time);
            }

        }, "2016-01-01 00:00", TimeUtil.getNowTime());
        mStartDatePicker.showSpecificTime(true);
        mStartDatePicker.setIsLoop(true);


        mEndDatePicker = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {

            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time))
                    mTvPlaybackEndTime.setText(time);
            }

        }, "2016-01-01 00:00", TimeUtil.getNowTime());
        mEndDatePicker.showSpecificTime(true);
        mEndDatePicker.setIsLoop(true);
    }

}
