/*
 * Runs the main map screen. It embeds a map, tracks the phone's own position, and redraws one
 * selected device's marker, status panel and health cells each time a device snapshot arrives
 * through a registered dynamic component. Startup either logs in automatically or starts polling
 * at once. From then on mRunnable, handed to reStartPolling, requests device data unless
 * isBackground() reports true; onResume registers the receiving component, and onPause unregisters
 * it and cancels polling. The received Device replaces mSelectedDevice, which many click handlers
 * check for null before opening another component or screen. Device commands go out as JSON
 * through the order component behind a shared five-second throttle, and power on/off goes out as a
 * signed HTTP request.
 */
package cn.zalvotec.shouhu.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;
import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.adapter.DeviceSignAdapter;
import cn.zalvotec.shouhu.adapter.DevicesAvatorAdapter;
import cn.zalvotec.shouhu.data.local.DeviceSign;
import cn.zalvotec.shouhu.data.local.PowerOnOffObject;
import cn.zalvotec.shouhu.utils.Transformer;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.dssaw.permission.DuPermission;
import com.dssaw.permission.PermissionCallback;
import com.dssaw.permission.bean.PermissionBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on BaseActivity, whose inherited members (mUser, mLoadingDialog, isBackground,
 * reStartPolling, cancelPolling, addListener, setHeadStyle) are used throughout. The onClick
 * override below has one branch for each view id that onCreate passes to addListener.
 */
public class ShouHuMainActivity extends BaseActivity {

    //地图是否加载完成
    private boolean isMapLoaded = false;
    /**
     * Latest phone fix from mLocateListener, and null until the first fix. The phone-locate button
     * returns early while it is null. onMapLoaded passes whatever it holds to setMyLocation, null
     * included.
     */
    private LocationData mLocationData;
    //判断是否是第一次定位
    private boolean isFirstLocation = true;
    //定位是否居中
    private boolean autoCenter = true;

    //声明Rcycleview 对象
    private RecyclerView mRecyclerViewSign;
    //声明数据集合 对象
    List<DeviceSign> signList = new ArrayList<DeviceSign>();
    //声明适配器
    private DeviceSignAdapter mDeviceSignAdapter;

    private static final int toOldDayCount = -1;
    /**
     * Flag shared by the mode codes "1" and "105" in showDeviceInfo. The first snapshot with
     * either code sends sendCommond's command and clears this flag. Nothing sets it back to true,
     * so neither code triggers that command again for this activity instance.
     */
    private boolean orderOnce = true;//发命令仅发一次

    /**
     * 绘制手环数据
     */
    private TextView mTvAddress;
    /**
     * Bottom status panel views. initView looks each of them up, and showDeviceInfo rewrites them
     * on every snapshot.
     */
    private TextView mTvLocationStayTime;
    private TextView mTvLocType;
    private ImageView mIvLocTypeImg;
    private ImageView mIvSignalStrength;
    private ImageView mIvBattaryLever;
    private TextView mTvBattaryLeverPercent;
    private TextView mTvLocRefreshTime;
    private LinearLayout mLlSideBarMemberAnagerment;
    private LinearLayout mLlMainBottom;


    /**
     * 绘制运动步数
     */
    private TextView mTVWearStatus;
    private TextView mTVWalkNumber;
    private ImageView mIvWalkNumber;
    private ImageView mIvHeartRate;
    private ImageView mIvBodyTemperature;
    /**
     * Rows of the map-type bottom sheet, assigned in initBottomMapTypeSelect. mapTypeSelectStatus
     * toggles the selected state of map2d and satellite only.
     */
    private TextView map2d;
    private TextView satellite;
    private TextView street_view;


    /**
     * Receives a one-element list each time a snapshot arrives. initView attaches it to the
     * horizontal gallery RecyclerView.
     */
    private DevicesAvatorAdapter mDevicesAvatorAdapter;
    private GalleryLayoutManager mGalleryLayoutManager;
    private DrawerLayout mDrawerLayoutUserMain;

    /**
     * Created only in initLocation, which runs only after the location permission is granted. This
     * is why finish and onDestroy null-check it before calling stopPosition.
     */
    private IGeolocation mIGeolocation;

    private ImageView mIvPowerButton;
    private LinearLayout mLlPowerButton;


    /**
     * 地图容器
     */
    private FrameLayout mMapContainer;
    /**
     * 地图管理类
     */
    private IMapView mIMapView;

    private LinearLayout mLlCall;
    /**
     * Alert badge with two writers: MsgDC on the new-message action, and a task in onResume
     * delayed by 1000 ms. Both read the same SPUtil key and apply the same "99+" cap.
     */
    private TextView mTvAlertCount;
    private TextView mTvDeviceTitleName;
    /**
     * mTvCurrentMode and mTvCurrentNoSignal are shown one at a time. showDeviceInfo shows the
     * no-signal label only when RS equals 3.
     */
    private TextView mTvCurrentMode;
    private TextView mTvCurrentNoSignal;
    /**
     * Divider shown and hidden together with the sign grid; it is visible only for IC 17.
     */
    private View view_sign;
    /**
     * Created lazily once in showDeviceInfo, with bounds taken from its minimum width and height.
     * mTvCurrentMode's compound drawables are cleared on every pass there.
     */
    private Drawable drawableEnd;
    private RelativeLayout mRlMonitor;
    private RelativeLayout mRlSmallChat;
    /**
     * Built on the first tap of tv_current_no_signal and reused after that. tv_dialog_i_known is
     * taken from the same inflated layout and serves as its dismiss button.
     */
    private Dialog noSignalDialog;
    private TextView tv_dialog_i_known;

    /**
     * Created once by initBottomMapTypeSelect during initView. Because of that, the iv_map_type
     * branch of onClick can call show() without a null check.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Replay menu. iv_trail_replay toggles it, any map touch hides it, and each replay entry hides
     * it before starting ReplayActivity.
     */
    private RelativeLayout mLlTrailReplayMenu;
    /**
     * Power dialog and its four text views, all created together on the first showPowerDialog
     * call.
     */
    private Dialog mPowerDialog;
    private TextView tv_power_tips;
    private TextView tv_power_cancel;
    private TextView tv_power_confirm;
    /**
     * Rebuilt on every confirm in the power dialog, then read by sendPowerOnOffOrder, which
     * serialises it with Gson as the request body. sendPowerOnOffOrder must run after it has been
     * filled.
     */
    private PowerOnOffObject mPowerOnOffObject;
    private TextView tv_power_tips_hint;
    /**
     * LCT of the previous snapshot. showDeviceInfo overwrites it on every pass, including passes
     * where LCT is empty.
     */
    private String mLastLocRefreshTime;
    private String animId;
    /**
     * Set from the TMB field of the device returned for the power-button lookup. It becomes the
     * single element of Iccids in the power request; when it is empty, the dialog is not opened.
     */
    private String iccid;
    /**
     * The only device this screen shows. It is replaced by each
     * dynamic_device_receive_livelocation call and stays null until the first one arrives, so most
     * device actions in onClick return early without it.
     */
    private Device mSelectedDevice;
    /**
     * Read from the ZH_EDITION manifest metadata in onCreate. When true, onCreate also sends the
     * update check.
     */
    private boolean mZHEdition;//是否是中文版本，中文版本才检测自动更新
    /**
     * Static, so the five-second throttle is shared by sendCommand and sendCommond and outlives a
     * single activity instance. Example: a sendCommond at t=0 ms blocks a heart-rate command at
     * t=3000 ms, while one at t=5000 ms goes out.
     */
    private static long mLastClickTime;


    /**
     * Any map touch stops drawDevice from recentring on the device and hides the replay menu.
     * autoCenter is turned back on only by the device-locate button or a measure command.
     */
    private OnMapTouchListener mOnMapTouchListener = new OnMapTouchListener() {
        @Override
        public void onTouch() {
            autoCenter = false;
            mLlTrailReplayMenu.setVisibility(View.GONE);
        }
    };

    /**
     * 延迟加载地图心跳任务
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            //判断网络是否连接
            if (!NetworkUtil.checkNetwork(getApplicationContext())) {
                // The no-network banner is updated before the background check. Runs that skip the
                // device request still refresh it.
                findViewById(R.id.ll_no_network).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_no_network).setVisibility(View.GONE);
            }

            // While isBackground() is true the request is skipped, and the loading dialog is not
            // shown for that run.
            if (isBackground()) { // 在后台不更新
                return;
            }

            // The matching dismiss is in mDynamicComponent's onCall when the live-location action
            // arrives. The traffic-card callback also dismisses this same dialog.
            mLoadingDialog.show();
            // With no device yet, a placeholder Device is built from mUser.UserAccount parsed as a
            // long. A non-numeric account makes Long.parseLong throw NumberFormatException before
            // any request is built.
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_digital_by_terid")
                    .addParam("persistent_timeout", 10L)
                    .addParam("map_key_selected_device", mSelectedDevice == null ? new Device(Long.parseLong(mUser.UserAccount)) : mSelectedDevice)
                    .cancelOnDestroyWith(ShouHuMainActivity.this)
                    .build()
                    .call();


        }
    };


    /**
     * Signal icons indexed 0..5 by showDeviceInfo. GSM 0 maps to index 0, GSM 1 to 30 maps to
     * GSM/7+1, and 31 or more maps to 5. Example: GSM 20 gives 20/7=2, plus 1, so index 3.
     */
    private int[] gsmRes = {R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40, R.mipmap.gsm60, R.mipmap.gsm80, R.mipmap.gsm100,};
    /**
     * Battery icons chosen by PR: 0 gives index 0, 1–20 gives 1, 21–50 gives 2, 51–70 gives 3,
     * 71–90 gives 4, and above 90 gives 5. Example: PR 65 fails the <=50 test and passes <=70, so
     * index 3.
     */
    private int[] batteryRes = {R.mipmap.battery0, R.mipmap.battery20, R.mipmap.battery40, R.mipmap.battery60, R.mipmap.battery80, R.mipmap.battery100,};


    /**
     * 底部持续绘制定位点
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {

        // Only the live-location action does work. It puts the received device into the
        // one-element list, then draws the marker, requests the address and fills the bottom
        // panel, in that order. Every action, known or not, is answered with CCResult.success(),
        // and false is returned.
        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_device_receive_livelocation":
                    mLoadingDialog.dismiss();
                    // mDeviceArrayList is changed only here, by clear followed by one add, so the
                    // avatar gallery always receives exactly one entry.
                    mDeviceArrayList.clear();
                    // This is the only place mSelectedDevice is assigned. drawDevice and
                    // showDeviceInfo both check it for null before using it.
                    mSelectedDevice = cc.getParamItem("device_key_device_digital");
                    mDeviceArrayList.add(mSelectedDevice);
                    mDevicesAvatorAdapter.setData(mDeviceArrayList);
                    drawDevice();
                    getDeviceOtherInfo();
                    showDeviceInfo();
                    break;
                default:
                    break;
            }

            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            // Name this component is registered under. onResume registers it and onPause
            // unregisters it.
            return "component_dynamic_device";
        }
    };

    /**
     * 接收消息中首页显示的消息角标的动态组件
     */
    private MsgDC mDynamicComponentMsg = new MsgDC();

    /**
     * 地图加载完成监听
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            // Clears the container's background once the map reports it has loaded. It also sets
            // isMapLoaded, which the location listener and the device-locate and measure paths
            // check before touching the map.
            mMapContainer.setBackground(null);
            isMapLoaded = true;

            // Applies a phone fix that arrived before the map finished loading, if there is one.
            mIMapView.setMyLocation(mLocationData);
        }
    };

    /**
     * Receives phone fixes once initLocation has started positioning.
     */
    LocateListener mLocateListener = new LocateListener() {
        @Override
        public void receiveLocationData(LocationData locationData) {

            // Every fix is stored, but it is drawn only after the map has loaded, so an early fix
            // waits for onMapLoaded.
            mLocationData = locationData;
            if (isMapLoaded) {
                mIMapView.setMyLocation(mLocationData);
            }
            // The first recentre on the phone happens only if no device has been received and the
            // map is loaded. Until both hold, isFirstLocation stays true and a later fix can still
            // do it.
            if (isFirstLocation && mSelectedDevice == null && isMapLoaded) {
                isFirstLocation = false;
                mIMapView.setCenter(mLocationData);
            }

        }
    };
    /**
     * ID returned by addMarker. drawDeviceMarker removes the marker with this ID before adding a
     * new one, so each redraw replaces the previous device marker.
     */
    private String mMarkerID;
    /**
     * Backing list for the avatar gallery. It is emptied and refilled with mSelectedDevice on each
     * snapshot.
     */
    ArrayList<Device> mDeviceArrayList = new ArrayList<>();

    private int[] icons = {R.mipmap.circle007, R.mipmap.circle006, R.mipmap.circle005, R.mipmap.circle004, R.mipmap.circle003, R.mipmap.circle002, R.mipmap.circle001, R.mipmap.circle002, R.mipmap.circle003, R.mipmap.circle004, R.mipmap.circle005, R.mipmap.circle006, R.mipmap.circle007,};

    //注册事件监听
    public class MsgDC implements IDynamicComponent, IMainThread {
        /**
         * Does not use a count carried by the call. It reads the value stored under mUser.UserId +
         * "new_alarm_count", defaulting to 0.
         */
        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_main_msg_receive_msg_count": // 接收到新消息。更新我的页面，显示新告警数量
                    int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 " + newAlarmCount);
                    if (mTvAlertCount != null) {
                        mTvAlertCount.setVisibility(newAlarmCount > 0 ? View.VISIBLE : View.GONE);
                        // Padded with spaces, and counts above 99 show as "99+". Examples: 150
                        // becomes " 99+ ", 7 becomes " 7 ", and 0 hides the badge.
                        mTvAlertCount.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
                    }
                    break;
                default:
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_main_msg";
        }

        /**
         * Answers true for every action name, so the badge update in onCall is asked to run on the
         * main thread.
         */
        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_hu_main);
        // initView must run before initMapView, because initMapView adds the map into
        // mMapContainer, which initView looks up.
        initView();
        // Each id here has a matching branch in onClick. A new clickable view needs an entry in
        // both places.
        addListener(R.id.shouhu_ll_zoomout, R.id.shouhu_ll_zoomin, R.id.iv_map_type, R.id.iv_trail_replay, R.id.tv_trail_replay_6, R.id.tv_trail_replay_12, R.id.tv_trail_replay_48, R.id.tv_trail_replay_0, R.id.iv_phone_loc, R.id.ll_drawer_start, R.id.ll_side_bar_hide, R.id.ll_side_bar_more, R.id.iv_device_loc, R.id.iv_heart_rate, R.id.iv_body_temperature, R.id.ll_side_bar_device_info, R.id.ll_side_bar_member_anagerment, R.id.ll_side_bar_device_traffic_card, R.id.ll_side_bar_device_operate, R.id.ll_side_bar_safety_area, R.id.ll_side_bar_msg_set, R.id.rl_msg_end, R.id.ll_call, R.id.rl_monitor, R.id.rl_small_chat, R.id.tv_current_no_signal, R.id.ll_power_button, R.id.tv_current_mode, R.id.ll_no_network, R.id.iv_map_nav);


        //判断从哪里进入登陆
        if (getIntent().getBooleanExtra("is_auto_login", true)) {
            // app刚进入的第一个界面，自动登录
            LogUtil.e("自动登录");
            // The extra defaults to true, so an intent without is_auto_login also takes the
            // auto-login path. Polling then starts only from the successful login callback.
            autoLogin();
        } else {
            //从登陆界面跳过来的，不执行自动登录
            LogUtil.e("手动登陆");
            // Coming from the login screen, polling starts immediately with 11000L, the same
            // argument used by onResume and refreshLoginUser.
            reStartPolling(mRunnable, 11000L);
        }


        //检测是否开启定位权限
        checkLocationPermission();
        // receiveLocationData checks isMapLoaded, so a fix that arrives before this map has loaded
        // is kept in mLocationData and applied later by onMapLoaded.
        initMapView();


        // 启动消息服务并注册动态组件
        CC.obtainBuilder("component_msg")
                .setActionName("msg_start_msg_service")
                .setContext(this)
                .build()
                .call();
        // Registered once here and unregistered only in finish. mDynamicComponent, by contrast,
        // follows onResume and onPause.
        CC.registerComponent(mDynamicComponentMsg);

        //判断是否是中文版本
        mZHEdition = false;
        try {//如果找不到那么一定不是
            // Bundle.getBoolean returns false when the ZH_EDITION key is absent. If
            // NameNotFoundException is thrown, mZHEdition keeps the false set just above, and the
            // update check is skipped.
            mZHEdition = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //是中文版本，才去进行自动检测
        if (mZHEdition) {
            // 检查版本
            CC.obtainBuilder("component_update")
                    .setActionName("update_check_and_update")
                    .addParam("update_key_auto_check", true)
                    .setContext(ShouHuMainActivity.this)
                    .build()
                    .call();

        }

        setHeadStyle(2);

    }

    /**
     * Looks up the views, then wires the avatar gallery, the map-type bottom sheet, the sign grid
     * and the two-step newbie guide. Everything that later touches these fields depends on this
     * having run first, initMapView and the polling callbacks included.
     */
    private void initView() {

        mMapContainer = findViewById(R.id.fl_map_container);
        mTvLocationStayTime = findViewById(R.id.tv_location_stay_time);
        mTvLocRefreshTime = findViewById(R.id.tv_loc_refresh_time);
        mIvLocTypeImg = findViewById(R.id.iv_loc_type_img);
        mIvPowerButton = findViewById(R.id.iv_power_button);
        mIvSignalStrength = findViewById(R.id.iv_signal_strength);
        mIvBattaryLever = findViewById(R.id.iv_battary_lever);
        mTvLocType = findViewById(R.id.tv_loc_type);
        mTvBattaryLeverPercent = findViewById(R.id.tv_battary_lever_percent);
        mTvAddress = findViewById(R.id.tv_address);
        mTVWearStatus = findViewById(R.id.tv_loc_ws);
        mTVWalkNumber = findViewById(R.id.tv_walk_text);
        mIvWalkNumber = findViewById(R.id.iv_walk_img);
        mIvHeartRate = findViewById(R.id.iv_heart_rate);
        mIvBodyTemperature = findViewById(R.id.iv_body_temperature);
        mLlPowerButton = findViewById(R.id.ll_power_button);
        mLlSideBarMemberAnagerment = findViewById(R.id.ll_side_bar_member_anagerment);
        mLlMainBottom = findViewById(R.id.ll_main_bottom);
        mLlCall = findViewById(R.id.ll_call);
        mRlMonitor = findViewById(R.id.rl_monitor);
        mRlSmallChat = findViewById(R.id.rl_small_chat);
        // The chat entry starts hidden, and showDeviceInfo only ever sets it to GONE, in the IC 5
        // branch.
        mRlSmallChat.setVisibility(View.GONE);

        mDrawerLayoutUserMain = findViewById(R.id.drawer_layout_user_main);
        // Locking the drawer closed blocks swipe gestures but not the openDrawer calls from
        // ll_drawer_start and from the guide's onRemoved, which are the only ways it opens.
        mDrawerLayoutUserMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        mGalleryLayoutManager = new GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL);
        // Binds the horizontal gallery to recyclerView before the adapter is set. Transformer is
        // applied to its items.
        mGalleryLayoutManager.attach(recyclerView);
        mGalleryLayoutManager.setCallbackInFling(true);
        mGalleryLayoutManager.setItemTransformer(new Transformer());
        mDevicesAvatorAdapter = new DevicesAvatorAdapter(this);
        recyclerView.setAdapter(mDevicesAvatorAdapter);
        mDevicesAvatorAdapter.setOnItemClickLitener(new DevicesAvatorAdapter.OnItemViewClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping an avatar only closes the drawer. It does not change mSelectedDevice,
                // since the list holds a single device.
                mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);
            }
        });


        mLlTrailReplayMenu = findViewById(R.id.ll_trail_replay_menu);


        /**
         * 选择地图类型
         */
        initBottomMapTypeSelect();


        mTvAlertCount = findViewById(R.id.tv_alert_count);
        mTvDeviceTitleName = findViewById(R.id.tv_device_title_name);
        mTvCurrentMode = findViewById(R.id.tv_current_mode);
        mTvCurrentNoSignal = findViewById(R.id.tv_current_no_signal);
        mRecyclerViewSign = findViewById(R.id.rv_device_list_sign);
        view_sign = findViewById(R.id.view_sign);

        //设置 recyclerView 不可以滑动
        GridLayoutManager gridlayoutManager = new GridLayoutManager(ShouHuMainActivity.this.getBaseContext(), 3) {
            // A three-column grid that never scrolls vertically. The six cells built by
            // showDeviceInfo fill two rows of three.
            @Override

            public boolean canScrollVertically() {

                return false;

            }
        };
        mRecyclerViewSign.setLayoutManager(gridlayoutManager);

        //初始化 adapter
        mDeviceSignAdapter = new DeviceSignAdapter(ShouHuMainActivity.this, signList);

        mDeviceSignAdapter.setOnItemClickListener(new DeviceSignAdapter.OnItemClickListener() {

            @Override

            public void OnClick(DeviceSign deviceSign) {

                Intent intent = new Intent(ShouHuMainActivity.this, PhysicalSignActivity.class);
                // FieldName is one of BT, HR, BP, BO, RR or CO, set when showDeviceInfo builds the
                // cells. TerName and IMEI come from the current mSelectedDevice at tap time.
                intent.putExtra("FieldName", deviceSign.FieldName);
                intent.putExtra("TerName", mSelectedDevice.TN);
                intent.putExtra("IMEI", mSelectedDevice.II);
                startActivity(intent);

            }

        });
        // The adapter holds signList, which showDeviceInfo clears and refills in place before
        // calling notifyDataSetChanged.
        mRecyclerViewSign.setAdapter(mDeviceSignAdapter);


        /**
         *是否显示新手引导
         */

        boolean isShowGuide = SPUtil.getBoolean("is_first_show", true);

        // The guide runs in two steps. The first page highlights this drawer button with a circle
        // and cannot be cancelled by tapping elsewhere. When it is removed, onRemoved opens the
        // drawer and shows a second page over the member-management row.
        LinearLayout drawerStart = findViewById(R.id.ll_drawer_start);

        //定义高亮显示的view
        NewbieGuide.with(ShouHuMainActivity.this)
                .setLabel("rect")
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {

                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        // is_first_show is stored as false as soon as the first page is removed.
                        // The second page's alwaysShow still uses isShowGuide, which was read once
                        // before the guide started.
                        SPUtil.putBoolean("is_first_show", false);

                        // The drawer is opened before the second guide is built, so the
                        // highlighted member-management row is on screen.
                        mDrawerLayoutUserMain.openDrawer(GravityCompat.START);

                        LinearLayout memberManagement = findViewById(R.id.ll_side_bar_member_anagerment);

                        NewbieGuide.with(ShouHuMainActivity.this)
                                .setLabel("member")
                                .alwaysShow(isShowGuide)
                                .addGuidePage(GuidePage.newInstance()
                                        .addHighLight(memberManagement)
                                        .setEverywhereCancelable(false)
                                        .setLayoutRes(R.layout.view_guide_2)
                                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                            @Override
                                            public void onLayoutInflated(View view, Controller controller) {

                                                view.findViewById(R.id.iv_guide2).setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        // startMemberManage closes the drawer and opens
                                                        // member management, and only then is the guide
                                                        // removed.
                                                        startMemberManage();
                                                        controller.remove();

                                                    }
                                                });

                                            }
                                        })
                                )
                                .show();

                    }
                })
                .alwaysShow(isShowGuide)
                .addGuidePage(
                        GuidePage.newInstance()
                                .addHighLight(drawerStart, HighLight.Shape.CIRCLE)
                                .setEverywhereCancelable(false)
                                .setLayoutRes(R.layout.view_guide_1, R.id.iv_guide1)
                )
                .show();

    }

    /**
     * 开启成员管理
     */
    private void startMemberManage() {

        // Passes mSelectedDevice as-is. The sidebar click checks it for null first, but the
        // guide's second page calls this without that check.
        mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);

        CC.obtainBuilder("component_individual_and_student")
                .setActionName("individual_and_student_open_member_manager")
                .addParam("map_key_selected_device", mSelectedDevice)
                .build()
                .call();

    }

    /**
     * 登陆
     */
    private void autoLogin() {
        // The callback comes back on the main thread, which is why it can show a dialog or start
        // polling directly. On failure, dismissing the dialog by any means opens the login screen
        // and finishes this activity; on success, polling starts.
        CC.obtainBuilder("component_user")
                .setActionName("user_login_without_interface_return")
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (!result.isSuccess()) {
                            new DialogSimple(ShouHuMainActivity.this)
                                    .setMessage(R.string.user_check_error)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            CC.obtainBuilder("component_user")
                                                    .setActionName("user_open_login")
                                                    .build()
                                                    .call();
                                            // The finish override below also stops location,
                                            // destroys the map view and unregisters MsgDC.
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            reStartPolling(mRunnable, 11000L);
                        }
                    }
                });
    }

    /**
     * One handler for every registered id. Most branches that use the device return early while
     * mSelectedDevice is null.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.shouhu_ll_zoomout) {
            // The zoom-out control calls zoomIn(false), and the zoom-in control below calls
            // zoomIn(true).
            mIMapView.zoomIn(false);
        } else if (id == R.id.shouhu_ll_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.iv_map_type) {
            bottomSheetDialog.show();
        } else if (id == R.id.iv_phone_loc) {
            if (mLocationData == null) {
                //定位数据为空，不进行操作
                return;
            }
            // Centring on the phone turns autoCenter off, so the next snapshot does not pull the
            // map back to the device.
            autoCenter = false;
            mIMapView.setCenter(mLocationData);
        } else if (id == R.id.iv_device_loc) {
            // A device whose LA and LO are both exactly 0.00 is treated as having no position, and
            // the button does nothing.
            if (mSelectedDevice == null || (mSelectedDevice.LA == 0.00 && mSelectedDevice.LO == 0.00)) {
                return;
            }
            // sendCommond may be dropped by the five-second throttle. autoCenter is still switched
            // on, so later snapshots follow the device, and the immediate recentre uses the stored
            // LA and LO.
            sendCommond();
            autoCenter = true;
            if (isMapLoaded) {
                mIMapView.setCenter(new LocationData(mSelectedDevice.LA, mSelectedDevice.LO));
            }
        } else if (id == R.id.iv_heart_rate) {
            // The toast appears before sendMeasureCommand runs its device check and throttle, so
            // it shows even when no command goes out.
            ToastHelper.showToast("测量心率指令已发送！");
            // The second argument becomes the only element of ParamVals: empty for this request,
            // "30" for the temperature request.
            sendMeasureCommand("32040", "");
        } else if (id == R.id.iv_body_temperature) {
            ToastHelper.showToast("测量体温指令已发送！");
            sendMeasureCommand("32037", "30");
        } else if (id == R.id.iv_map_nav) {
            if (mSelectedDevice == null) {//选中设备不为空才进入行程
                return;
            }
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_trace")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();

        } else if (id == R.id.ll_drawer_start) {
            mDrawerLayoutUserMain.openDrawer(GravityCompat.START);
        } else if (id == R.id.ll_side_bar_hide) {


            //关闭左侧滑动界面菜单
            mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);
        } else if (id == R.id.ll_side_bar_more) {
            mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);
            // user_key_main_fragment_type is 1 here and 2 in the rl_msg_end branch. BlankActivity
            // receives nothing else.
            Intent intent = new Intent(this, BlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 1);
            startActivity(intent);

        } else if (id == R.id.iv_trail_replay) {
            if (mSelectedDevice == null) {
                return;
            }
            // Toggles the replay menu between VISIBLE and GONE, but only once a device is
            // selected.
            mLlTrailReplayMenu.setVisibility(mLlTrailReplayMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_trail_replay_6) {
            if (mSelectedDevice == null) {
                return;
            }
            // The four replay entries differ only in replay_time: 6, 12, 48 and 0. Each hides the
            // menu first and passes the device under map_key_selected_device.
            mLlTrailReplayMenu.setVisibility(View.GONE);
            //6小时 轨迹回放
            Intent intent_replay = new Intent(this, ReplayActivity.class);
            intent_replay.putExtra("map_key_selected_device", mSelectedDevice);
            intent_replay.putExtra("replay_time", 6);
            startActivity(intent_replay);
        } else if (id == R.id.tv_trail_replay_12) {
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            //12小时 轨迹回放
            Intent intent_replay12 = new Intent(this, ReplayActivity.class);
            intent_replay12.putExtra("map_key_selected_device", mSelectedDevice);
            intent_replay12.putExtra("replay_time", 12);
            startActivity(intent_replay12);
        } else if (id == R.id.tv_trail_replay_48) {
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            //48小时 轨迹回放
            Intent intent_replay48 = new Intent(this, ReplayActivity.class);
            intent_replay48.putExtra("map_key_selected_device", mSelectedDevice);
            intent_replay48.putExtra("replay_time", 48);
            startActivity(intent_replay48);
        } else if (id == R.id.tv_trail_replay_0) {
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            //轨迹回放
            Intent intent_replay0 = new Intent(this, ReplayActivity.class);
            intent_replay0.putExtra("map_key_selected_device", mSelectedDevice);
            intent_replay0.putExtra("replay_time", 0);
            startActivity(intent_replay0);


        } else if (id == R.id.ll_side_bar_device_info) {
            if (mSelectedDevice == null) {
                return;
            }
            //点击进入设备信息页面
            mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);
            CC.obtainBuilder("component_device")
                    .setActionName("device_open_device_info_shouhu")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();

        } else if (id == R.id.ll_side_bar_member_anagerment) {
            //成员管理
            if (mSelectedDevice == null) {
                return;
            }
            startMemberManage();
        } else if (id == R.id.ll_side_bar_device_traffic_card) {
            //设备流量卡
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);

            // The loading dialog is shown before the asynchronous lookup. The callback dismisses
            // it only if isShow() still reports it open.
            mLoadingDialog.show();
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_info_by_imei")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (mLoadingDialog.isShow()) {
                                mLoadingDialog.dismiss();
                            }

                            Device deviceDigital = result.getDataItem("map_key_selected_device");
                            String url = "";
                            // The web page is opened only when the call succeeded and the returned
                            // device has a non-empty IID. In every other case the
                            // toast_iccid_is_null toast is shown instead.
                            if (result.isSuccess() && deviceDigital != null && !TextUtils.isEmpty(deviceDigital.IID)) {
                                // The app label and the account are URL-encoded as UTF-8. If
                                // encoding throws, url keeps its empty initial value and is still
                                // handed to the web component.
                                try {
                                    url = "https://sim-portal.example/index.html?iccid=" + deviceDigital.IID
                                            + "&source=" + URLEncoder.encode(ShouHuMainActivity.this.getString(R.string.app_name) + "APP", "utf-8")
                                            + "&scene=1&apptype=1&payer=" + URLEncoder.encode(ShouHuMainActivity.this.mUser.UserAccount, "utf-8")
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
        } else if (id == R.id.ll_side_bar_device_operate) {
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);
            String urlPath = "";
            if (NetRequest.sBaseUrl == "http://webapi.cn.tracker.example/") {
                urlPath = "http://cn.tracker.example/static/cmd/cmd.html";
            } else {
                urlPath = "http://india.tracker.example/static/cmd/cmd.html";
            }
            // The query carries II, User.sToken, the language from
            // MultilingualUtil.getURLLanguage() and origin=2 after the chosen page path.
            CC.obtainBuilder("component_web")
                    .setActionName("web_show_url")
                    .addParam("web_key_url", urlPath + "?imeis=" + mSelectedDevice.II + "&token=" + User.sToken + "&lang=" + MultilingualUtil.getURLLanguage() + "&origin=2")
                    .addParam("web_key_title", getString(R.string.order_text))
                    .build()
                    .call();
        } else if (id == R.id.ll_side_bar_safety_area) {
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);
            CC.obtainBuilder("component_fence")
                    .setActionName("fence_open_fence_list")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (id == R.id.rl_msg_end) {
            if (mSelectedDevice == null) {//选中设备为空，不进行跳转界面
                return;
            }
            // Opens BlankActivity with fragment type 2, and only when a device is selected.
            Intent intent_main_fragment = new Intent(this, BlankActivity.class);
            intent_main_fragment.putExtra("user_key_main_fragment_type", 2);
            startActivity(intent_main_fragment);

        } else if (id == R.id.ll_side_bar_msg_set) {

            //进入消息设置
            mDrawerLayoutUserMain.closeDrawer(GravityCompat.START);
            CC.obtainBuilder("component_msg")
                    .setActionName("msg_open_device_msg_set")
                    .build()
                    .call();
        } else if (id == R.id.ll_call) {
            //未绑定设备，不进行跳转
            if (mSelectedDevice == null) {
                return;
            }

            //打电话
            CC.obtainBuilder("component_individual_and_student")
                    .setActionName("individual_and_student_make_call")
                    .setContext(this)
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (id == R.id.rl_monitor) {

            //未绑定设备 不进行跳转
            if (mSelectedDevice == null) {
                return;
            }
            CC.obtainBuilder("component_individual_and_student")
                    .setActionName("individual_and_student_monitor")
                    .setContext(this)
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (id == R.id.rl_small_chat) {
            //未绑定设备 不进行跳转
            if (mSelectedDevice == null) {
                return;
            }
            CC.obtainBuilder("component_record")
                    .setActionName("recode_open_recode")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (id == R.id.tv_current_no_signal) {

            //显示断网提示弹窗
            if (noSignalDialog == null) {
                // Built once and reused afterwards. dialog_tip5 supplies tv_dialog_i_known, and an
                // outside tap also cancels the dialog.
                noSignalDialog = new Dialog(this, R.style.dialog_tip);
                View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_tip5, null);

                tv_dialog_i_known = inflate.findViewById(R.id.tv_dialog_i_known);

                noSignalDialog.setCanceledOnTouchOutside(true);
                noSignalDialog.setContentView(inflate);
                noSignalDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yuanjiao_dialog));


            }
            noSignalDialog.show();

            // 控制 dialog 的宽度
            Window dialogWindow = noSignalDialog.getWindow();
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.width = ScreenUtil.dip2px(this, 301);
            dialogWindow.setAttributes(attributes);

            // A new listener replaces the previous one each time the dialog is shown; it only
            // dismisses.
            tv_dialog_i_known.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noSignalDialog.dismiss();
                }
            });


        } else if (id == R.id.ll_power_button) {
            if (mSelectedDevice == null) {
                return;
            }

            // The lookup result supplies the ICCID for power control. A success with an empty TMB
            // shows toast_get_iccid_failed, and a failed result shows nothing.
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_info_by_imei")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                iccid = ((Device) result.getDataItem("map_key_selected_device")).TMB;
                                if (!TextUtils.isEmpty(iccid)) {
                                    showPowerDialog();
                                } else {
                                    ToastHelper.showToast(getString(R.string.toast_get_iccid_failed));
                                }
                            }
                            // Re-enabled in the callback whatever the outcome, pairing with the
                            // disable right after the asynchronous call is issued, so a second tap
                            // cannot start another lookup in the meantime.
                            mLlPowerButton.setEnabled(true);
                        }
                    });
            mLlPowerButton.setEnabled(false);

        } else if (id == R.id.tv_current_mode) {

        } else if (id == R.id.ll_no_network) {
            // The no-network banner opens the system Settings screen.
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Applies the same zero-position guard as the device-locate button, then sends the command.
     * Both measure buttons are disabled with pressed icons for 60 * 1000 = 60000 ms, and this
     * happens even if the throttle inside sendCommand dropped the command.
     */
    private void sendMeasureCommand(String cmdCode, String dataValues) {
        if (mSelectedDevice == null || (mSelectedDevice.LA == 0.00 && mSelectedDevice.LO == 0.00)) {
            return;
        }

        sendCommand(cmdCode, dataValues);
        mIvHeartRate.setEnabled(false);
        mIvBodyTemperature.setEnabled(false);
        mIvHeartRate.setImageResource(R.mipmap.icon_heart_rate_pressed);
        mIvBodyTemperature.setImageResource(R.mipmap.icon_body_temperature_pressed);
        // A single restore task posted on mIvHeartRate re-enables both buttons and restores both
        // normal icons.
        mIvHeartRate.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvHeartRate.setEnabled(true);
                mIvBodyTemperature.setEnabled(true);
                mIvHeartRate.setImageResource(R.mipmap.icon_heart_rate);
                mIvBodyTemperature.setImageResource(R.mipmap.icon_body_temperature);
            }
        }, 60 * 1000);
        // Measuring also turns autoCenter back on and recentres on the device, provided the map
        // has loaded.
        autoCenter = true;
        if (isMapLoaded) {
            mIMapView.setCenter(new LocationData(mSelectedDevice.LA, mSelectedDevice.LO));
        }
    }

    /**
     * 下发指令
     */
    private void sendCommand(final String cmd, String dataValues) {
        //屏蔽快速点击
        long currentTimeMillis = System.currentTimeMillis();
        // Compares against the static mLastClickTime shared with sendCommond. Math.abs also blocks
        // when the clock has moved back by less than 5 s. Example: last 10000, now 14000 gives
        // 4000 < 5000, so the command is dropped; now 15000 goes out and becomes the new last.
        if (Math.abs(currentTimeMillis - mLastClickTime) < 5000) {
            return;
        }
        mLastClickTime = currentTimeMillis;

        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(dataValues);
            // cmd is used only when IC equals 17; every other device gets "1050" whatever code was
            // asked for.
            final String cmdCode = (mSelectedDevice.IC == 17 ? cmd : "1050");

            // Body shape: {"IMEI": II, "CmdCode": code, "SendQualityLevel": 2, "ParamVals":
            // [dataValues]}, sent as a string to order_send_command.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("IMEI", mSelectedDevice.II);
            jsonObject.put("CmdCode", cmdCode);
            jsonObject.put("SendQualityLevel", 2);
            jsonObject.put("ParamVals", jsonArray);
            CC.obtainBuilder("component_order")
                    .setActionName("order_send_command")
                    .addParam("order_key_command_json", jsonObject.toString())
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Integer i = result.getDataItem("order_key_send_result");
                                LogUtil.e(cmd + " 下发结果 " + i);
                                switch (i) {
                                    case 0:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 构建 静默电量地位对话框
     */
    public void showPowerDialog() {
        // The dialog and its four views are created on first use. The texts and both button
        // listeners are set again on every call, so they follow mIvPowerButton's current selected
        // state.
        if (mPowerDialog == null) {
            mPowerDialog = new Dialog(this, R.style.dialog_tip);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_tip8, null);
            tv_power_tips = inflate.findViewById(R.id.tv_power_tips);
            tv_power_tips_hint = inflate.findViewById(R.id.tv_power_tips_hint);
            tv_power_cancel = inflate.findViewById(R.id.tv_power_cancel);
            tv_power_confirm = inflate.findViewById(R.id.tv_power_confirm);
            mPowerDialog.setCanceledOnTouchOutside(true);
            mPowerDialog.setContentView(inflate);
            Window dialogWindow = mPowerDialog.getWindow();
            dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yuanjiao_dialog));
            // 控制 dialog 的宽度
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.width = ScreenUtil.dip2px(this, 301);
            dialogWindow.setAttributes(attributes);
        }

        // Selected shows the power_off texts, and confirm sends content ending in "0#". Not
        // selected shows the power_on texts and sends content ending in "1#".
        if (mIvPowerButton.isSelected()) {
            tv_power_tips.setText(getString(R.string.dialog_text_power_off));
            tv_power_tips_hint.setText(getString(R.string.dialog_text_power_off_hint));
        } else {
            tv_power_tips.setText(getString(R.string.dialog_text_power_on));
            tv_power_tips_hint.setText(getString(R.string.dialog_text_power_on_hint));
        }

        mPowerDialog.show();


        tv_power_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPowerDialog.dismiss();
            }
        });
        // The confirm dismisses the dialog first. A new PowerOnOffObject is then built from the
        // current iccid, mUser.UserAccount and a fresh nonce from getFourRandom.
        tv_power_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPowerDialog.dismiss();
                if (mIvPowerButton.isSelected()) {
                    mPowerOnOffObject = new PowerOnOffObject();
                    mPowerOnOffObject.AppId = "YOUR_APP_ID";
                    mPowerOnOffObject.Nonce = getFourRandom();
                    mPowerOnOffObject.Client = getString(R.string.app_name) + "APP";
                    mPowerOnOffObject.Iccids = new String[]{iccid};
                    mPowerOnOffObject.Content = "at+wpar=OnLine,0#";
                    mPowerOnOffObject.Sender = mUser.UserAccount;
                    // Sign is Md5Util.encode of AppId, Client, Content, Nonce and Sender joined in
                    // that alphabetical key order, followed by the Key part. A new signed field
                    // has to be added both to the object and to this string, in the same order.
                    mPowerOnOffObject.Sign = Md5Util.encode("AppId=" + mPowerOnOffObject.AppId + "&Client=" + mPowerOnOffObject.Client + "&Content=" + mPowerOnOffObject.Content + "&Nonce=" + mPowerOnOffObject.Nonce + "&Sender=" + mPowerOnOffObject.Sender + "&Key=YOUR_SIGN_KEY");
                    sendPowerOnOffOrder();
                } else {
                    mPowerOnOffObject = new PowerOnOffObject();
                    mPowerOnOffObject.AppId = "YOUR_APP_ID";
                    mPowerOnOffObject.Nonce = getFourRandom();
                    mPowerOnOffObject.Client = getString(R.string.app_name) + "APP";
                    mPowerOnOffObject.Iccids = new String[]{iccid};
                    mPowerOnOffObject.Content = "at+wpar=OnLine,1#";
                    mPowerOnOffObject.Sender = mUser.UserAccount;
                    // The same construction as the selected branch; only Content differs.
                    mPowerOnOffObject.Sign = Md5Util.encode("AppId=" + mPowerOnOffObject.AppId + "&Client=" + mPowerOnOffObject.Client + "&Content=" + mPowerOnOffObject.Content + "&Nonce=" + mPowerOnOffObject.Nonce + "&Sender=" + mPowerOnOffObject.Sender + "&Key=YOUR_SIGN_KEY");
                    sendPowerOnOffOrder();
                }
            }
        });
    }


    /**
     * 远程 关机开机
     */
    private void sendPowerOnOffOrder() {
        // getCompleteUrl supplies the full endpoint, and getUrl returns an empty string. The body
        // added below is the Gson JSON of mPowerOnOffObject.
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "待删除";
            }

            @Override
            public String getUrl() {
                return "";
            }

            @Override
            public String getCompleteUrl() {
                return "http://sms.example/api/msg/sendbyiccid";
            }
        };
        request.addJsonParam(new Gson().toJson(mPowerOnOffObject));
        // The request runs on the computation scheduler, and results come back on the main thread.
        // Success and failure are both only logged, so the user sees nothing either way.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        LogUtil.e(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });

    }


    /**
     * 获取 0-9 四个随机数
     */
    public String getFourRandom() {
        // Draws 0..9999 and left-pads with zeros to four characters. Example: 42 gives "42" of
        // length 2, the loop adds two zeros, and the result is "0042"; 9999 needs no padding.
        Random r = new Random();
        String nonce = "";//4位随机数
        int i = r.nextInt(10000);
        nonce = i + "";
        int length = nonce.length();
        if (length < 4) {
            for (int j = 1; j <= 4 - length; j++) {
                nonce = "0" + nonce;
            }
        }
        return nonce;
    }

    /**
     * 初始化地图实例
     */
    private void initMapView() {
        // The view from createMapView fills mMapContainer with MATCH_PARENT in both directions.
        // mMapLoadListener is what later sets isMapLoaded.
        mIMapView = MapFactory.getMapInstance(getApplicationContext());


        ViewGroup viewGroup = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(viewGroup, layoutParams);

        // Map touches are routed to mOnMapTouchListener, which disables auto-centring and hides
        // the replay menu.
        mIMapView.setOnMapTouchListener(mOnMapTouchListener);
    }

    /**
     * 开启定位
     */
    private void initLocation() {
        // Runs only from the permission-granted callback. Fixes then flow to mLocateListener, and
        // finish and onDestroy call stopPosition.
        mIGeolocation = MapFactory.getGeolocationModule(getApplicationContext());//初始化定位
        mIGeolocation.initLocationClient();
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {

        // With the GPS provider off, the dialog sends the user to location settings, and
        // initLocation is not called in this pass. With it on, the permission request runs,
        // location starts only when permission is granted, and a denial is only logged.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //GPS打开
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);


        if (gpsEnabled) {
            //判断是否有 定位 权限
            DuPermission.with(this)
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .showDialog(true)
                    .modifyDialogMsg(
                            String.format(Locale.ENGLISH, this.getString(R.string.map_access_fine_location), this.getString(R.string.app_name)))
                    .request(new PermissionCallback() {
                        @Override
                        public void hasPermission() {
                            LogUtil.e("初始化定位");
                            initLocation();//初始化定位
                        }

                        @Override
                        public void noPermissions(List<PermissionBean> noGrantPermission,
                                                  List<PermissionBean> hasGrantPermission) {
                            LogUtil.e("没有权限");
                        }
                    });
        } else {
            // The positive button opens the location source settings. Nothing re-runs the check
            // when the user comes back.
            new DialogSimple(ShouHuMainActivity.this)
                    .setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            // 转到手机设置界面，用户设置Gps
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .show();
        }

    }

    /**
     * After the base class handles the new user, polling is restarted with the same 11000L
     * argument.
     */
    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        reStartPolling(mRunnable, 11000L);
    }

    @Override
    public void onResume() {
        // mDynamicComponent is registered before super.onResume and, in onPause, unregistered
        // before super.onPause. Snapshots are therefore handled only between these two points.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        mIMapView.onResume();
        // Restarted on every resume and cancelled in onPause.
        reStartPolling(mRunnable, 11000L);
        // 延迟刷新告警角标
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //接收消息条数
                int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                LogUtil.e("接收告警数量 newAlarmCount=" + newAlarmCount);
                if (mTvAlertCount != null) {
                    mTvAlertCount.setVisibility(newAlarmCount > 0 ? View.VISIBLE : View.GONE);
                    mTvAlertCount.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
                }
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIMapView.onPause();
        cancelPolling();
    }

    /**
     * 地址，定位方式
     */
    private void getDeviceOtherInfo() {
        //地址获取
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        // The lookup parameter is "LA,LO,CA" joined with commas. The reply is
                        // applied only on success, while a device is still selected, and when the
                        // address is non-empty; otherwise the previous address stays on screen.
                        if (result.isSuccess() && mSelectedDevice != null) {
                            String address = result.getDataItem("device_key_device_address");
                            if (!TextUtils.isEmpty(address)) {
                                mTvAddress.setText(address);
                            }
                        }
                    }
                });
    }

    /**
     * 绘出 定位设备信息
     */
    private void drawDevice() {
        // Recentres at level 18 only while autoCenter is true, which map touches and the
        // phone-locate button clear. It then notifies the avatar adapter and redraws the marker.
        if (mSelectedDevice != null) {
            //地图位置确定
            LocationData deviceLocation = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);


            if (autoCenter) {
                //地图居中
                mIMapView.setCenter(deviceLocation, 18);
            }
            mDevicesAvatorAdapter.notifyDataSetChanged();
            drawDeviceMarker();
        }
    }


    /**
     * 显示底部的定位设备信息
     */
    private void showDeviceInfo() {
        if (mSelectedDevice != null) {

            mTvDeviceTitleName.setText(mSelectedDevice.TN);

            // RS 1 or 0 shows a stay time of "0". Otherwise the trimmed SID is shown, or an empty
            // string when SID is empty.
            if (mSelectedDevice.RS == 1 || mSelectedDevice.RS == 0) {
                mTvLocationStayTime.setText(String.format("%s  %s", getString(R.string.location_details_douliu_time_text), "0"));
            } else {
                String stayTime = TextUtils.isEmpty(mSelectedDevice.SID) ? "" : mSelectedDevice.SID.trim();
                mTvLocationStayTime.setText(String.format("%s  %s", getString(R.string.location_details_douliu_time_text), stayTime));
            }

            //刷新时间处理
            if (!TextUtils.isEmpty(mSelectedDevice.LCT)) {
                mTvLocRefreshTime.setText(TimeUtil.getShowTime(this, mSelectedDevice.LCT));
            }
            if (!TextUtils.isEmpty(mSelectedDevice.LCT) && mSelectedDevice.LCT.equals(mLastLocRefreshTime)) {

            }
            mLastLocRefreshTime = mSelectedDevice.LCT;

            //定位方式
            int iconResource = -1;
            // LOT values 1, 2, 3, 16 and 32 share icon_type_gps with wei_xin_station. 4 gives
            // icon_type_jizan with base_station, 8 and 12 give icon_type_wifi with wifi_text, and
            // any other value gives icon_type_other with weizhi.
            switch (mSelectedDevice.LOT) {
                case 1:
                case 2:
                case 3:
                    iconResource = R.mipmap.icon_type_gps;
                    mTvLocType.setText(R.string.wei_xin_station);
                    break;
                case 4:
                    iconResource = R.mipmap.icon_type_jizan;
                    mTvLocType.setText(R.string.base_station);
                    break;
                case 8:
                case 12:
                    iconResource = R.mipmap.icon_type_wifi;
                    mTvLocType.setText(R.string.wifi_text);
                    break;
                case 16:
                case 32:
                    iconResource = R.mipmap.icon_type_gps;
                    mTvLocType.setText(R.string.wei_xin_station);
                    break;
                default:
                    iconResource = R.mipmap.icon_type_other;
                    mTvLocType.setText(R.string.weizhi);
                    break;
            }
            mIvLocTypeImg.setImageResource(iconResource);

            /**
             * 显示信号强度
             */
            int gsmIndex = 0;
            // The division runs first, and the range checks then override it for 0 and for 31 or
            // more. Example: GSM 6 gives 0+1, index 1; GSM 31 is forced to 5.
            gsmIndex = mSelectedDevice.GSM / 7;
            if (mSelectedDevice.GSM == 0) {
                gsmIndex = 0;
            } else if (mSelectedDevice.GSM >= 31) {
                gsmIndex = 5;
            } else {
                gsmIndex += 1;
            }
            mIvSignalStrength.setImageResource(gsmRes[gsmIndex]);

            /**
             * 显示剩余电量
             */
            int powerIndex = 0;
            if (mSelectedDevice.PR == 0) {
                powerIndex = 0;
            } else if (mSelectedDevice.PR <= 20) {
                powerIndex = 1;
            } else if (mSelectedDevice.PR <= 50) {
                powerIndex = 2;
            } else if (mSelectedDevice.PR <= 70) {
                powerIndex = 3;
            } else if (mSelectedDevice.PR <= 90) {
                powerIndex = 4;
            } else {
                powerIndex = 5;
            }
            mIvBattaryLever.setImageResource(batteryRes[powerIndex]);
            // Takes the same colour every time, whatever PR is.
            mTvBattaryLeverPercent.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
            mTvBattaryLeverPercent.setText(mSelectedDevice.PR + "%");

            //按设备类型显示底部按钮条
            if (mSelectedDevice.IC == 6
                    || mSelectedDevice.IC == 17) {
                mLlSideBarMemberAnagerment.setVisibility(View.VISIBLE);
                mLlMainBottom.setVisibility(View.VISIBLE);
                mLlCall.setVisibility(View.VISIBLE);
                mRlMonitor.setVisibility(View.VISIBLE);
            } else if (mSelectedDevice.IC == 5) {
                mLlSideBarMemberAnagerment.setVisibility(View.VISIBLE);
                mLlMainBottom.setVisibility(View.VISIBLE);
                mLlCall.setVisibility(View.VISIBLE);
                mRlMonitor.setVisibility(View.VISIBLE);
                mRlSmallChat.setVisibility(View.GONE);
            } else if (mSelectedDevice.IR != 0) {
                mLlSideBarMemberAnagerment.setVisibility(View.GONE);
                mLlMainBottom.setVisibility(View.VISIBLE);
                mLlCall.setVisibility(View.GONE);
                mRlMonitor.setVisibility(View.GONE);
            } else {
                mLlSideBarMemberAnagerment.setVisibility(View.GONE);
                mLlMainBottom.setVisibility(View.GONE);
            }

            // The TTC check runs after the IC branch and can override it. The s29 and n50 type
            // strings hide call and show monitor, and "T169" shows the power button container as
            // selected. Nothing here hides that container for other types.
            if (getString(R.string.text_device_type_s29).equals(mSelectedDevice.TTC) || getString(R.string.text_device_type_n50).equals(mSelectedDevice.TTC)) {
                mLlCall.setVisibility(View.GONE);
                mRlMonitor.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("T169", mSelectedDevice.TTC)) {
                mLlPowerButton.setVisibility(View.VISIBLE);
                mLlPowerButton.setSelected(true);
            }

        } else {
            // With no device, a few panel fields are reset, and the method returns before the
            // mode, signal and sign sections.
            mTvLocRefreshTime.setText("");
            mTvLocType.setText("");
            mIvSignalStrength.setImageResource(R.mipmap.gsm0);
            mIvBattaryLever.setImageResource(R.mipmap.battery0);
            return;
        }

        //是不是断网了，默认不是断网
        if (mSelectedDevice.RS == 3) {//断网
            mTvCurrentNoSignal.setVisibility(View.VISIBLE);
            mTvCurrentMode.setVisibility(View.GONE);
        } else {
            mTvCurrentNoSignal.setVisibility(View.GONE);
            mTvCurrentMode.setVisibility(View.VISIBLE);
        }

        if (drawableEnd == null) {
            drawableEnd = ContextCompat.getDrawable(this, R.mipmap.icon_down_shouhu);
            drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
        }
        // The compound drawables are cleared and the padding reset to 8/3/8/3 dp before the mode
        // text is chosen.
        mTvCurrentMode.setCompoundDrawables(null, null, null, null);
        mTvCurrentMode.setPadding(ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3), ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3));


        // MV is turned into a string by concatenation so it can be switched on literal codes. An
        // unknown code leaves whatever text the previous snapshot set.
        switch ("" + mSelectedDevice.MV) {
            //正常模式
            case "1":
                mTvCurrentMode.setText(R.string.model_normal_mode);
                // Codes "1" and "105" share orderOnce, so whichever arrives first sends
                // sendCommond's command, and neither sends it again.
                if (orderOnce) {
                    //进行命令下发，获取更准确的状态
                    sendCommond();
                    orderOnce = false;
                }

                break;
            //跟踪模式
            case "2":
                mTvCurrentMode.setText(R.string.model_tracking_mode);

                break;
            //飞行睡眠模式
            case "3":
                mTvCurrentMode.setText(R.string.model_flying_sleep_mode);
                break;
            case "4":
                mTvCurrentMode.setText(R.string.text_fly_mode_tips);
                break;
            //充电模式
            case "5":
                mTvCurrentMode.setText(R.string.shouhu_model_charging_mode);
                break;

            //离线模式
            case "6":
                mTvCurrentMode.setText(R.string.shouhu_model_offline_mode);
                break;

            //低电量模式
            case "7":
                mTvCurrentMode.setText(R.string.shouhu_model_power_low_mode);
                break;

            //接地模式
            case "8":
                mTvCurrentMode.setText(R.string.shouhu_model_ground_mode);
                break;
            case "9":
                //守护模式
                mTvCurrentMode.setText(R.string.shouhu_model_guardian_mode);
                break;
            //定位模式
            case "10":
                mTvCurrentMode.setText(R.string.shouhu_model_loc_mode);
                break;

            //上课模式
            case "103":
                mTvCurrentMode.setText(R.string.model_attend_class_mode);
                break;
            case "104":
                // Code "104" blanks the mode label instead of showing a mode string.
                mTvCurrentMode.setText("");
                break;
            case "105":
                //省电模式
                mTvCurrentMode.setText(R.string.model_power_saving_mode);
                if (orderOnce) {
                    sendCommond();
                    orderOnce = false;
                }
                break;
            case "106":
                //智能定位模式
                mTvCurrentMode.setText(R.string.model_intelligent_positioning_mode);
                break;
            //离线模式
            case "107":
                mTvCurrentMode.setCompoundDrawables(null, null, null, null);
                mTvCurrentMode.setPadding(ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3), ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3));
                mTvCurrentMode.setText(R.string.model_offline_mode_text);
                //切换到离线模式 禁用 静默模式
                if (TextUtils.equals("T169", mSelectedDevice.TTC)) {
                    mLlPowerButton.setSelected(false);
                }

                break;
            case "108":
                mTvCurrentMode.setText(R.string.model_latent_mode);
                break;
            case "109":
                // 院内模式
                mTvCurrentMode.setText(R.string.model_inner_sclool_mode);
                break;
            default:
                break;

        }

        LogUtil.e("mSelectedDevice.IC==" + mSelectedDevice.IC);
        //显示手表的数据
        if (mSelectedDevice.IC == 17) {//手表的相关信息，手表图片


            // signList is cleared and rebuilt on every IC 17 snapshot, so stale cells never pile
            // up.
            signList.clear();
            mRecyclerViewSign.setVisibility(View.VISIBLE);
            view_sign.setVisibility(View.VISIBLE);

            mTVWearStatus.setVisibility(View.VISIBLE);
            mIvWalkNumber.setVisibility(View.VISIBLE);
            mTVWalkNumber.setVisibility(View.VISIBLE);
            // The step label is WA converted with String.valueOf, with no "--" substitution for
            // zero.
            mTVWalkNumber.setText(String.valueOf(mSelectedDevice.WA));
            //右上角健康状态
            if (mSelectedDevice.RS == 3) {//断网
                mTVWearStatus.setText(R.string.shouhu_sign_text_offline);
                mTVWearStatus.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
            } else if (mSelectedDevice.WS == 2) {//佩戴状态：1 已佩戴  2 充电中
                mTVWearStatus.setText(R.string.shouhu_sign_text_charging);
                mTVWearStatus.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
            } else if (mSelectedDevice.WS == 1) {
                mTVWearStatus.setText(R.string.shouhu_sign_text_wear);
                mTVWearStatus.setTextColor(getResources().getColor(R.color.main_incharging));
            } else {
                mTVWearStatus.setText(R.string.shouhu_sign_text_not_wear);
                mTVWearStatus.setTextColor(getResources().getColor(R.color.text_sign_alarm));
            }


            //体温
            DeviceSign deviceSign1 = new DeviceSign();
            // BT below 37.3 gets the normal colour, and 37.3 or above gets the alarm colour, so BT
            // 0.0 counts as normal.
            if (mSelectedDevice.BT < 37.3) {
                deviceSign1.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                deviceSign1.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            String ta = mSelectedDevice.TA == 0.0?"--":String.valueOf(mSelectedDevice.TA);
            // BT 0.0 shows "--". Otherwise the value is "BT/TA" with TA shown as "--" when 0.0.
            // Example: BT 36.5 with TA 0.0 shows "36.5/--".
            deviceSign1.Value = mSelectedDevice.BT==0.0?"--":mSelectedDevice.BT + "/"+ta;
            deviceSign1.Descrip = String.format("%s/%s", getString(R.string.shouhu_sign_text_tp), getString(R.string.shouhu_sign_text_ta)) + "(℃)";
            deviceSign1.ImgeId = R.mipmap.icon_tp;
            deviceSign1.FieldName = "BT";
            //心率

            DeviceSign deviceSign2 = new DeviceSign();
            // HR 0.0, or strictly between 60.0 and 100.0, is normal; exactly 60 or 100 gets the
            // alarm colour. The shown value is truncated to int, so 72.9 shows as 72.
            if (mSelectedDevice.HR == 0.0 || (mSelectedDevice.HR > 60.0 && mSelectedDevice.HR < 100.0)) {
                deviceSign2.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                deviceSign2.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            deviceSign2.Value = mSelectedDevice.HR == 0.0?"--":String.valueOf((int) mSelectedDevice.HR);
            deviceSign2.Descrip = getString(R.string.shouhu_sign_text_bpm) + "(bpm)";
            deviceSign2.ImgeId = R.mipmap.icon_bpm;
            deviceSign2.FieldName = "HR";

            //血压
            DeviceSign deviceSign6 = new DeviceSign();
            // A non-empty BP is split on "/" and both parts are parsed as ints. Systolic <= 140
            // with diastolic >= 60 is normal: "120/80" is normal, "150/90" is alarm. A value
            // without "/" or with non-numeric parts throws here.
            if (!TextUtils.isEmpty(mSelectedDevice.BP)) {
                String[] split = mSelectedDevice.BP.split("/");
                int systolic = Integer.parseInt(split[0]);
                int diastolic = Integer.parseInt(split[1]);
                if (systolic <= 140 && diastolic >= 60) {
                    deviceSign6.color = ContextCompat.getColor(this, R.color.text_sign_color);
                } else {
                    deviceSign6.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
                }
            } else {
                deviceSign6.color = ContextCompat.getColor(this, R.color.text_sign_color);
            }
            // Only a null BP becomes "--"; an empty but non-null BP is shown as an empty value.
            deviceSign6.Value = mSelectedDevice.BP ==null ?"--":mSelectedDevice.BP;
            deviceSign6.Descrip = getString(R.string.shouhu_sign_text_mmhg) + "(mmhg)";
            deviceSign6.ImgeId = R.mipmap.icon_mmhg;
            deviceSign6.FieldName = "BP";
            //血氧
            DeviceSign deviceSign7 = new DeviceSign();
            // BO 0.0, or 95.0 and above, is normal. The value is truncated to int, so 97.6 shows
            // as 97.
            if (mSelectedDevice.BO == 0.0 || mSelectedDevice.BO >= 95.0) {
                deviceSign7.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                deviceSign7.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            deviceSign7.Value = mSelectedDevice.BO == 0.0?"--":String.valueOf((int) mSelectedDevice.BO);
            deviceSign7.Descrip = getString(R.string.shouhu_sign_text_oxy) + "(%)";
            deviceSign7.ImgeId = R.mipmap.icon_oxy;
            deviceSign7.FieldName = "BO";
            //呼吸
            DeviceSign deviceSign3 = new DeviceSign();
            // RR 0.0, or 12.0 to 24.0 inclusive, is normal; for example 25 gets the alarm colour.
            if (mSelectedDevice.RR == 0.0 || (mSelectedDevice.RR >= 12.0 && mSelectedDevice.RR <= 24.0)) {
                deviceSign3.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                deviceSign3.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            deviceSign3.Value = mSelectedDevice.RR == 0.0?"--":String.valueOf((int) mSelectedDevice.RR);
            deviceSign3.Descrip = getString(R.string.shouhu_sign_text_cpm) + "(cpm)";
            deviceSign3.ImgeId = R.mipmap.icon_cpm;
            deviceSign3.FieldName = "RR";
            //咳嗽
            DeviceSign deviceSign4 = new DeviceSign();
            // CO always uses the normal colour, and a CO of 0 is shown as "--".
            deviceSign4.color = ContextCompat.getColor(this, R.color.text_sign_color);
            if (mSelectedDevice.CO == 0) {
                deviceSign4.Value = "--";
            } else {
                deviceSign4.Value = String.valueOf(mSelectedDevice.CO);
            }
            deviceSign4.Descrip = getString(R.string.shouhu_sign_text_cough) + "(" + getString(R.string.shouhu_sign_times_unit) + ")";
            deviceSign4.ImgeId = R.mipmap.icon_cough;
            deviceSign4.FieldName = "CO";


            // The insertion order is the grid order, BT, HR, BP, BO, RR, CO, filling two rows of
            // three.
            signList.add(deviceSign1);
            signList.add(deviceSign2);
            signList.add(deviceSign6);
            signList.add(deviceSign7);
            signList.add(deviceSign3);
            signList.add(deviceSign4);

            mDeviceSignAdapter.notifyDataSetChanged();


        } else {//其他手表类型 相关信息不显示
            // The wear status and step views use INVISIBLE and keep their space. The grid and
            // divider use GONE and collapse.
            mTVWearStatus.setVisibility(View.INVISIBLE);
            mIvWalkNumber.setVisibility(View.INVISIBLE);
            mTVWalkNumber.setVisibility(View.INVISIBLE);
            mRecyclerViewSign.setVisibility(View.GONE);
            view_sign.setVisibility(View.GONE);
        }

    }

    //绘出带名称的点
    private void drawDeviceMarker() {
        // A fresh avatar view is inflated on every call. Without HPU, the default image is used
        // and the marker replaced immediately. With HPU, the marker is replaced only when
        // ImageLoader reports the bitmap ready, so the old marker stays until then.
        @SuppressLint("InflateParams") View vFMapWorkModeAvator = View.inflate(this, R.layout.view_for_avator_and_work_mode, null);
        vFMapWorkModeAvator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView workMode = vFMapWorkModeAvator.findViewById(R.id.tv_avator_work_mode);
        ImageView vIVAvator = vFMapWorkModeAvator.findViewById(R.id.iv_avator_avator);

        // Declared final because the image-ready callback captures it.
        final LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);


        if (TextUtils.isEmpty(mSelectedDevice.HPU)) {
            //加载默认图片
            vIVAvator.setImageResource(R.mipmap.icon_touxiang001);
            MarkerItem markerItem1 = new MarkerItem(locationData, vFMapWorkModeAvator, mSelectedDevice.II);
            if (mMarkerID != null) {
                mIMapView.removeMarker(mMarkerID);
            }

            mMarkerID = mIMapView.addMarker(markerItem1, 3, null);

        } else {
            //头像不为空
            ImageLoader.get().loadIntoCircleCallBack(this, mSelectedDevice.HPU, vIVAvator, new ImageLoader.ResultListener() {
                @Override
                public void onResourceReady(Bitmap resource) {

                    MarkerItem markerItem2 = new MarkerItem(locationData, vFMapWorkModeAvator, mSelectedDevice.II);
                    if (mMarkerID != null) {
                        mIMapView.removeMarker(mMarkerID);
                    }

                    mMarkerID = mIMapView.addMarker(markerItem2, 3, null);
                }
            });
        }

        // IC 5 and 6 never show the work-mode label. Other devices show text_run for RS 1,
        // text_stop for RS 2, and hide it otherwise.
        if (mSelectedDevice.IC == 5 || mSelectedDevice.IC == 6) {
            workMode.setVisibility(View.GONE);
        } else {
            if (mSelectedDevice.RS == 1) {//1 运动   2 静止
                workMode.setVisibility(View.VISIBLE);
                workMode.setText(R.string.text_run);
            } else if (mSelectedDevice.RS == 2) {
                workMode.setVisibility(View.VISIBLE);
                workMode.setText(R.string.text_stop);
            } else {
                workMode.setVisibility(View.GONE);
            }
        }


    }

    /**
     * 选择地图类型
     */
    private void initBottomMapTypeSelect() {
        // Built once, with the 2D row selected initially. 2D calls setMapType(true) and satellite
        // calls setMapType(false). Street view leaves the map type alone and opens
        // StreetViewActivity only when a device is selected and MultilingualUtil.getMapType()
        // returns 1.
        if (bottomSheetDialog == null) {
            @SuppressLint("InflateParams") View bottomSheet = View.inflate(this, R.layout.dialog_map_type_select, null);
            map2d = bottomSheet.findViewById(R.id.tv_bottom_dialog_2d);
            satellite = bottomSheet.findViewById(R.id.tv_bottom_dialog_satellite);
            street_view = bottomSheet.findViewById(R.id.tv_bottom_dialog_street_view);

            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(bottomSheet);
            //默认为2D地图
            mapTypeSelectStatus(1);
            bottomSheet.findViewById(R.id.iv_bottom_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.dismiss();
                }
            });
            map2d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    bottomSheetDialog.dismiss();

                    //地图 2D 的选择界面
                    mapTypeSelectStatus(1);

                    mIMapView.setMapType(true);

                }
            });
            satellite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    //地图 卫星的选择

                    mapTypeSelectStatus(2);

                    mIMapView.setMapType(false);

                }
            });
            street_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    //街景的选择

                    mapTypeSelectStatus(3);
                    if (mSelectedDevice == null) {
                        return;
                    }
                    if (MultilingualUtil.getMapType() == 1) {
                        Intent intent_street_view = new Intent(ShouHuMainActivity.this, StreetViewActivity.class);
                        intent_street_view.putExtra("map_key_selected_device", mSelectedDevice);
                        startActivity(intent_street_view);
                    }
                }
            });
        }
    }

    /**
     * 地图类型的选择
     */
    public void mapTypeSelectStatus(int currentStuts) {
        // Only values 1 and 2 change the selection. Any other value, including the 3 passed by the
        // street-view row, leaves both rows as they were.
        if (currentStuts == 1) {
            map2d.setSelected(true);
            satellite.setSelected(false);

        } else if (currentStuts == 2) {
            map2d.setSelected(false);
            satellite.setSelected(true);
        }
    }

    /**
     * 下发 点名指令
     */
    private void sendCommond() {
        //屏蔽快速点击
        long currentTimeMillis = System.currentTimeMillis();
        // Uses the same throttle and JSON shape as sendCommand, with ParamVals [""] and code
        // "32004" for IC 17 or "1050" otherwise. Because mLastClickTime is shared, a measure
        // command within 5 s blocks this one and the other way round.
        if (Math.abs(currentTimeMillis - mLastClickTime) < 5000) {
            return;
        }
        mLastClickTime = currentTimeMillis;

        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("");
            // Reads mSelectedDevice directly. Both callers, showDeviceInfo and the device-locate
            // branch, reach this only with a device set.
            final String cmdCode = (mSelectedDevice.IC == 17 ? "32004" : "1050");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("IMEI", mSelectedDevice.II);
            jsonObject.put("CmdCode", cmdCode);
            jsonObject.put("SendQualityLevel", 2);
            jsonObject.put("ParamVals", jsonArray);
            CC.obtainBuilder("component_order")
                    .setActionName("order_send_command")
                    .addParam("order_key_command_json", jsonObject.toString())
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Integer i = result.getDataItem("order_key_send_result");
                                LogUtil.e("点名下发结果 " + i);
                                switch (i) {
                                    case 0:
                                        break;
                                    case 1:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {

        // Releases location, the map view and the MsgDC registration before super.finish().
        // onDestroy also stops location and calls mIMapView.onDestroy().
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        mIMapView.onDestroy();
        CC.unregisterComponent(mDynamicComponentMsg);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through _exit, which needs two presses within 2000 ms.
        _exit();
    }

    private long mExitTime = 0;  // 点击返回键退出时记录当前时间
    private boolean exit = false;

    private void _exit() {
        // mExitTime starts at 0, so the first press always only shows the toast. Presses at t=0
        // and t=1500 ms exit, while presses 2500 ms apart just restart the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(getResources().getString(R.string.toast_press_again_will_quit));
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            // Set after super.onBackPressed so that onDestroy knows this destruction came from the
            // double back press.
            exit = true;
        }
    }

    @Override
    public void onDestroy() {
        // Map views are removed and the container cleared before the map is destroyed. After
        // super.onDestroy, a back-button exit kills the whole process through killProcess on its
        // own pid.
        mMapContainer.removeAllViews();
        mMapContainer = null;
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        mIMapView.onDestroy();
        super.onDestroy();
        if (exit) {
            exit = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }


    }

    @Override
    protected boolean enableSliding() {
        // Returns false for BaseActivity's enableSliding hook on this screen.
        return false;
    }
}
