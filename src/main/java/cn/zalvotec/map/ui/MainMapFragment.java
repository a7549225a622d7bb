/*
 * Shows the user's devices as markers on a map, lets the user pick one, and keeps that pick
 * refreshed on a timer. mDeviceList is the shared state. It is filled from device lists pushed to
 * the dynamic device component, turned into markers by drawMoreDevice and changeDevice2MarkItem,
 * and searched by the marker click listener to set mSelectedDevice. While a device is selected,
 * the polling Runnable requests its data, fence and new-message count. Its marker, fence circle
 * and connecting line are drawn apart from the other markers. onCreateView builds the map and
 * wires the buttons, location starts once permission allows, and onResume/onPause register the
 * dynamic components and start or cancel polling.
 */
package cn.zalvotec.map.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.MRegionModel;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.dssaw.permission.DuPermission;
import com.dssaw.permission.PermissionCallback;
import com.dssaw.permission.bean.PermissionBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 主页Fragment
 */
public class MainMapFragment extends BaseFragment implements View.OnClickListener {
    /**选中的设备*/
    private Device mSelectedDevice;
    /**地图*/
    private IMapView mIMapView;

    /**无记录时起始时间向前偏移的天数*/
    private static final int toOldDayCount =	-1;
    /**页面刷新间隔*/
    public static long TIME_MAIN_PAGE_REFRESH_SPACE = 15 * 1000;
    /**是否显示路况*/
    private boolean trafficEnable = false;
    /**是否是正常地图*/
    private boolean mapTypeNormal = true;
    /**是否全览*/
    private boolean isShowAll = true;

    /**地图是否已经加载完成*/
    private boolean isMapLoaded = false;

    /**定位*/
    private IGeolocation mIGeolocation;
    /**是否是首次绘制设备图标*/
    private boolean isFirstDeviceDraw = true;
    /**是否是首次定位*/
    private boolean isFirstLocation = true;

    /**View*/
    private View mRootView;
    /**
     * Hosts the map view added in initMapView. Its background is cleared once the map reports it
     * has loaded, and it is emptied and nulled in onDestroyView.
     */
    private FrameLayout mMapContainer;
    /**
     * The refresh button and the trail-replay entry are made visible by a marker selection and
     * hidden again by a tap on the empty map.
     */
    private RelativeLayout mDeviceRefresh;
    private ImageView mDeviceIconRefresh;
    /**
     * Both check boxes only mirror state: onClick flips trafficEnable and mapTypeNormal and writes
     * the check state from them.
     */
    private CheckBox mapTypShow, mTrafficEnableShow;
    /**
     * Trail replay menu, toggled by iv_show_trail_replay. Its height and its first two options
     * depend on the selected device's IC.
     */
    private RelativeLayout mLlTrailReplayMenu;
    private ImageView mIvShowTrailReplay;
    private TextView mTvTrailReplayOnce;
    private TextView mTvTrailReplayThrice;
    private View mVTrailReplayOnce;
    private View mVTrailReplayThrice;

    /**自动设置中心点*/
    private boolean autoSetCenter = true;
    /**地图放大级别*/
    private float zoomLevel = 0;
    /**定位信息*/
    private LocationData mLocationData;
    /**设备列表*/
    private final List<Device> mDeviceList = new ArrayList<>();
    /**点的ID*/
    private String mMarkerID;
    /**
     * Polling task handed to reStartPolling. Its timeout is the refresh interval in seconds minus
     * 5: the default 15000 ms passes 10, and the agent interval of 20000 ms passes 15. It polls
     * the selected device when one exists, otherwise the user's collected device list.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSelectedDevice != null) {
                getSelectedDeviceDigital(TIME_MAIN_PAGE_REFRESH_SPACE / 1000 - 5);
            } else {
                getCollectionDeviceList(TIME_MAIN_PAGE_REFRESH_SPACE / 1000 - 5);
            }
        }
    };

    /**
     * Handles calls addressed to component_dynamic_device while the fragment is resumed. Each
     * handled action merges the pushed data into local state, then forwards the selected device or
     * the device list to component_dynamic_main.
     */
    private IDynamicComponent mDeviceDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_device_receive_livelocation": {
                    Device dataItem = cc.getParamItem("device_key_device_digital");
                    // A live location is applied only when it belongs to the selected device,
                    // matched by II. Resetting lastTime here means a refresh button press within
                    // the next 5 seconds only recenters instead of requesting again.
                    if (mSelectedDevice != null && mSelectedDevice.II == dataItem.II) {
                        lastTime = System.currentTimeMillis();
                        mSelectedDevice.copyDevice(dataItem);
                        getAddress();
                        drawMoreDevice();
                    }
                    // Forwarded even when nothing matched, so component_dynamic_main always
                    // receives the current selection, which may be null.
                    CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_receive_selected_device")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                }
                case "dynamic_device_receive_appfun": {
                    Device dataItem = cc.getParamItem("device_key_device_digital");
                    if(mSelectedDevice != null && mSelectedDevice.II == dataItem.II){
                        // Only the menu field is taken from the pushed device; all other fields of
                        // the selection are kept.
                        mSelectedDevice.menu = dataItem.menu;
                    }
                    CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_receive_selected_device")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                }
                case "dynamic_device_receive_terlist": {
                    List<Device> dataItem = cc.getParamItem("device_key_device_list");
                    if (dataItem != null) {
                        // resolveDeviceList filters the pushed list and schedules a redraw. The
                        // filtered mDeviceList, not the raw pushed list, is what gets forwarded.
                        resolveDeviceList(dataItem);

                        CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_receive_device_list")
                                .addParam("dynamic_main_key_device_list", mDeviceList)
                                .build().call();
                    }
                    break;
                }


                default:
                    break;
            }
            // A success result is sent for every call, including action names that fall through to
            // default.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_device";
        }
    };
    /**
     * Handles control calls for component_dynamic_main_map while resumed: restarting the poll loop
     * with or without a selection, and selecting a given device.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_main_map_restart_loop": {
                    // Restart clears the fence overlay and re-arms the first-draw logic. With a
                    // device in the params, only its fence is copied into the existing selection
                    // and overview mode is turned off. Without one, the selection is dropped and
                    // all markers are redrawn.
                    deleteFence();
                    isShowAll = true;
                    isFirstDeviceDraw = true;
                    Device dataItem = cc.getParamItem("map_key_selected_device");
                    if (dataItem != null) {
                        mSelectedDevice.deviceFence = dataItem.deviceFence;
                        isShowAll = false;
                        isFirstDeviceDraw = true;
                    } else {
                        mSelectedDevice = null;
                        drawMoreDevice();
                    }
                    // Polling restarts in both cases, so the next tick follows the new selection
                    // state.
                    reStartPolling(mRunnable, TIME_MAIN_PAGE_REFRESH_SPACE);
                    break;
                }
                case "dynamic_main_map_refresh_selected_device": {
                    Device dataItem = cc.getParamItem("map_key_selected_device");
                    //设备树可能刷新了
                    boolean findDevice = false;
                    // If the list changed, the device may be missing from mDeviceList. It is
                    // appended when no II matches, so the simulated marker click below can find
                    // and select it.
                    for (Device device : mDeviceList) {
                        if (device.II == dataItem.II) {
                            findDevice = true;
                            break;
                        }
                    }
                    if (!findDevice) {
                        mDeviceList.add(dataItem);
                    }
                    // Reuses the marker click path, so selection, UI and polling follow the same
                    // steps as a real tap on the marker.
                    mOnMarkerClickListener.onMarkerClick(dataItem.II);
                    break;
                }
                default:
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_main_map";
        }
    };
    /**
     * Any user touch on the map stops automatic recentering on the selected marker until other
     * code sets autoSetCenter again.
     */
    private final OnMapTouchListener mOnMapTouchListener = new OnMapTouchListener() {
        @Override
        public void onTouch() {
            autoSetCenter = false;
        }
    };
    /**
     * A tap on the empty map acts only when a device is selected. In overview mode the selection
     * itself is dropped and the view stays where it is. Otherwise the device object is kept but
     * marked unselected, and recentering is turned on. Fence shapes are then removed, markers
     * redrawn, and component_dynamic_main is told the selection is now null.
     */
    private final OnMapClickListener mOnMapClickListener = new OnMapClickListener() {
        @Override
        public void OnMapClick() {
            if(mSelectedDevice == null){
                return;
            }
            mIvShowTrailReplay.setVisibility(View.GONE);
            mDeviceRefresh.setVisibility(View.GONE);
            mLlTrailReplayMenu.setVisibility(View.GONE);
            if (isShowAll) {
                mSelectedDevice = null;
                autoSetCenter = false;
            } else {
                mSelectedDevice.isSelected = false;
                autoSetCenter = true;
            }
            deleteFence();
            drawMoreDevice();
            CC.obtainBuilder("component_dynamic_main")
                    .setActionName("dynamic_main_action_device")
                    .addParam("map_key_selected_device", null)
                    .build()
                    .call();
        }
    };
    /**
     * Only zoom changes matter here. zoomLevel feeds both the selected-marker recentering and the
     * fence alpha, so refreshFence reruns on every zoom change.
     */
    private final OnMapStatusChangeListener mOnMapStatusChangeListener
            = new OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeFinish(LocationData locationData) {
        }

        @Override
        public void onMapStatusChange(float zoom) {
            zoomLevel = zoom;
            refreshFence();
        }

        @Override
        public void onMapStatusChangeFinish(float zoom) {

        }
    };
    /**
     * lastTime is when data for the selected device was last requested or received, and drives the
     * 5 second refresh debounce. count sets the rotation target of the refresh icon. animEnd
     * blocks a new spin until the current one ends.
     */
    private long lastTime = 0;
    private int count = 1;
    private boolean animEnd = true;
    /**
     * Until this runs, isMapLoaded is false, so location updates, first-location centering,
     * delayed redraws and first-draw auto selection leave the map alone. Once loaded, the
     * container background is cleared, the last known location (possibly still null) is shown, and
     * the current list is drawn.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            isMapLoaded = true;
            mIMapView.setMyLocation(mLocationData);
            drawMoreDevice();
        }
    };

    /**
     * Each fix is stored in mLocationData, which the overview bounds and the locate button
     * include. The map centers on the user only for the first fix after the map has loaded while
     * no devices are listed.
     */
    LocateListener mLocateListener = new LocateListener() {
        @Override
        public void receiveLocationData(LocationData locationData) {
            mLocationData = locationData;
            if (isMapLoaded) {
                mIMapView.setMyLocation(mLocationData);
            }
            if (isFirstLocation && mDeviceList.size() == 0 && isMapLoaded) {
                isFirstLocation = false;
                mIMapView.setCenter(mLocationData);
            }
        }
    };
    /**
     * Main-thread handler used for the delayed redraw in resolveDeviceList.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Selects the device whose II equals the marker id. If no device matches, mSelectedDevice
     * keeps its earlier value, and the block below runs only if that earlier device has the same
     * II. On a match it shows the refresh and replay controls and turns on recentering. It also
     * drops the old fence, leaves overview mode, and redraws so the selected marker is drawn
     * apart. Finally it tells component_dynamic_main and restarts polling, so the next tick
     * fetches this device.
     */
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(long markerId) {
            for (Device device : mDeviceList) {
                if (device.II == markerId) {
                    mSelectedDevice = device;
                    mSelectedDevice.isSelected = true;
                    break;
                }
            }
            if (mSelectedDevice != null && mSelectedDevice.II == markerId) {
                LogUtil.e(mSelectedDevice.TN + " device.LO " + mSelectedDevice.LO + " device.LA " + mSelectedDevice.LA);
                mDeviceRefresh.setVisibility(View.VISIBLE);
                mIvShowTrailReplay.setVisibility(View.VISIBLE);
                autoSetCenter = true;
                deleteFence();
                mLlTrailReplayMenu.setVisibility(View.GONE);
                isShowAll = false;
                drawMoreDevice();
                CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_action_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
                reStartPolling(mRunnable, TIME_MAIN_PAGE_REFRESH_SPACE);
            }
        }
    };
    /**电动车图标*/
    private int[] mElectrombileIconIds = new int[]{R.mipmap.user_main_new_run,
            R.mipmap.user_main_new_stop, R.mipmap.user_main_new_offline, R.mipmap.user_main_new_unuse};
    /**车图标*/
    private int[] mCarIconIds = new int[]{R.mipmap.icon_car_move, R.mipmap.icon_car_stop,
            R.mipmap.icon_car_offline, R.mipmap.icon_car_unused};
    /**货车图标*/
    private int[] mTruckIconIds = new int[]{R.mipmap.icon_truck_move, R.mipmap.icon_truck_stop,
            R.mipmap.icon_truck_offline, R.mipmap.icon_truck_unused};
    /**公交图标*/
    private int[] mBusIconIds = new int[]{R.mipmap.icon_bus_move, R.mipmap.icon_bus_stop,
            R.mipmap.icon_bus_offline, R.mipmap.icon_bus_unused};
    /**人图标*/
    private int[] mManIconIds = new int[]{R.mipmap.icon_people_move, R.mipmap.icon_people_stop,
            R.mipmap.icon_people_offline, R.mipmap.icon_people_unused};
    /**其他图标*/
    private int[] mOtherIconIds = new int[]{R.mipmap.icon_other_move, R.mipmap.icon_other_stop,
            R.mipmap.icon_other_offline, R.mipmap.icon_other_unused};
    /**气泡图标*/
    private int[] mPopupIconIds = new int[]{R.mipmap.baidumap_icon_paopao_moving, R.mipmap.baidumap_icon_paopao_stop,
            R.mipmap.baidumap_icon_paopao_offline};
    /**气泡点击图标*/
    private int[] mPopupIconPressedIds = new int[]{R.mipmap.baidumap_icon_paopao_moving_checked, R.mipmap.baidumap_icon_paopao_stop_checked,
            R.mipmap.baidumap_icon_paopao_offline_checked};

    /**
     * The inflated root is kept in mRootView, so a repeated call while it is set returns it
     * without rebinding views, requesting location again or creating another map. onDestroyView
     * nulls mRootView, so the next view creation after that builds everything again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = mRootView.findViewById(R.id.cb_map_type);
            mMapContainer = mRootView.findViewById(R.id.rl_map_container);
            mRootView.findViewById(R.id.iv_full_view).setVisibility(View.VISIBLE);
            mDeviceRefresh = mRootView.findViewById(R.id.device_refresh);
            mDeviceIconRefresh = mRootView.findViewById(R.id.device_icon_refresh);
            mIvShowTrailReplay = mRootView.findViewById(R.id.iv_show_trail_replay);
            mLlTrailReplayMenu = mRootView.findViewById(R.id.ll_trail_replay_menu);
            mTvTrailReplayOnce = mRootView.findViewById(R.id.tv_trail_replay_once);
            mVTrailReplayOnce = mRootView.findViewById(R.id.v_trail_replay_once);
            mTvTrailReplayThrice = mRootView.findViewById(R.id.tv_trail_replay_thrice);
            mVTrailReplayThrice = mRootView.findViewById(R.id.v_trail_replay_thrice);
            // In right-to-left layouts the replay menu background is turned 180 degrees.
            if (MultilingualUtil.rtlLayout()) {
                mRootView.findViewById(R.id.v_trail_replay_menu_bg).setRotation(180);
            }
            // Agents poll every 20 s instead of 15 s. The field is static, so the new value stays
            // for the rest of the process and also applies to later instances.
            if (UserUtil.isAgent(mUser)) {
                TIME_MAIN_PAGE_REFRESH_SPACE = 20 * 1000;
            }
            checkLocationPermission();
            // initMapView adds the map into mMapContainer, so it must follow the findViewById
            // calls above.
            initMapView();
            addListener(R.id.rl_zoomin, R.id.rl_zoomout, R.id.device_location, R.id.rl_map_type, R.id.device_refresh,
                    R.id.iv_show_trail_replay, R.id.tv_trail_replay_once, R.id.tv_trail_replay_thrice,
                    R.id.tv_trail_replay_48, R.id.tv_trail_replay_24, R.id.tv_trail_replay_current_week,
                    R.id.tv_trail_replay_last_week, R.id.tv_trail_replay_more, R.id.rl_lukuang, R.id.iv_full_view);
            return mRootView;
        }
        return mRootView;
    }

    /**
     * Location tracking starts only when the GPS provider is on and fine location is granted. With
     * GPS off, a dialog offers to open the system location settings and nothing is started here. A
     * denial through the permission request does nothing.
     */
    private void checkLocationPermission(){
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(gpsEnabled){
            // The dialog message is the format string filled with the app name.
            DuPermission.with(getContext()).permissions(Manifest.permission.ACCESS_FINE_LOCATION).showDialog(true).modifyDialogMsg(String.format(Locale.ENGLISH,getString(R.string.map_access_fine_location),getString(R.string.app_name))).request(new PermissionCallback() { @Override public void hasPermission() {
                LogUtil.e("初始化定位");
                initLocation();
            }

                @Override
                public void noPermissions(List<PermissionBean> deniedList, List<PermissionBean> foreverDeniedList) {

                }
            });
        }else{
            new DialogSimple(getContext())
                    .setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts location only when the first result is granted; an empty result array or a denial
        // does nothing.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
        } else {
            initLocation();
        }
    }

    /**
     * Needs mSelectedDevice to be non-null, which the Runnable and the refresh button check before
     * calling. The timeout is 0 from the refresh button and the interval minus 5 from polling.
     * Nothing is requested while in the background. The fence is fetched only until the device
     * holds one, and the new-message count is requested only for accounts whose AccountType is not
     * 1.
     */
    private void getSelectedDeviceDigital(final long timeout) {
        if (isBackground()) return;
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", mSelectedDevice)
                .addParam("persistent_timeout", timeout)
                .cancelOnDestroyWith(this)
                .build()
                .call();
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_bottommenu_by_terid")
                .addParam("map_key_selected_device", mSelectedDevice)
                .addParam("persistent_timeout", timeout)
                .cancelOnDestroyWith(this)
                .build()
                .call();

        // A fence already stored on the device is reused, so only the overlay and
        // component_dynamic_main are refreshed.
        if (mSelectedDevice.deviceFence != null) {
            refreshFence();
            CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_receive_selected_device")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build().call();
        } else {
            CC.obtainBuilder("component_fence")
                    .setActionName("fence_get_fence_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("user_key_user", mUser)
                    .cancelOnDestroyWith(this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            // The async reply may arrive after the selection changed or was
                            // cleared. It is dropped unless the same II is still selected.
                            if (mSelectedDevice == null) {
                                return;
                            }
                            if (result.isSuccess()) {
                                Device dataItem = result.getDataItem("map_key_selected_device");
                                if (dataItem.II != mSelectedDevice.II) {
                                    return;
                                }
                                mSelectedDevice.deviceFence = dataItem.deviceFence;
                                refreshFence();
                                CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build().call();
                            } else {
                                LogUtil.e(result.getErrorMessage());
                            }
                        }
                    });
        }
        // Start time is a stored per-device timestamp plus one second, read under II followed by
        // refresh_start_time (II 123 gives 123refresh_start_time). When nothing is stored, the
        // default 0 gives 1000. The start then falls back to the same clock time one day earlier,
        // since toOldDayCount is -1.
        long startTime = SPUtil.getLong(mSelectedDevice.II + "refresh_start_time", 0) + 1000;
        String startTimeText;
        if (startTime == 1000) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, toOldDayCount);
            // The fallback start is passed through GetUTCStrFromGTMStr like the end time below;
            // the stored-time branch uses the TimeUtil string as it is.
            startTimeText = TimeZoneUtil.GetUTCStrFromGTMStr(
                    TimeUtil.getStringFromLong(calendar.getTimeInMillis()), "");
        } else {
            startTimeText = TimeUtil.getStringFromLong(startTime);
        }

        String endTimeText = TimeZoneUtil.GetUTCStrFromGTMStr(
                TimeUtil.getStringFromLong(System.currentTimeMillis()), "");

        // The new-message count is requested for the window between the two times.
        if (mUser.AccountType != 1) {
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_new_count_by_imei")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("device_key_start_time", startTimeText)
                    .addParam("device_key_end_time", endTimeText)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Device dataItem = result.getDataItem("map_key_selected_device");
                                // The count is applied only when the reply belongs to the device
                                // still selected.
                                if (mSelectedDevice != null && dataItem.II == mSelectedDevice.II) {
                                    mSelectedDevice.newMsgCount = dataItem.newMsgCount;
                                    CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_receive_selected_device")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build().call();
                                }
                            } else {
                                LogUtil.e(result.getErrorMessage());
                            }
                        }
                    });
        }

    }

    /**
     * Both dynamic components are registered only while resumed, so calls arriving while paused
     * are not handled here. The map view is resumed and polling restarted with the current
     * interval.
     */
    @Override
    public void onResume() {
        CC.registerComponent(mDeviceDynamicComponent);
        super.onResume();
        CC.registerComponent(mDynamicComponent);
        mIMapView.onResume();
        reStartPolling(mRunnable, TIME_MAIN_PAGE_REFRESH_SPACE);
    }

    /**
     * Mirrors onResume: components are unregistered, the map paused and polling cancelled.
     */
    @Override
    public void onPause() {
        CC.unregisterComponent(mDeviceDynamicComponent);
        super.onPause();
        CC.unregisterComponent(mDynamicComponent);
        mIMapView.onPause();
        cancelPolling();
    }

    /**
     * Sends LA, LO and CA joined by commas, so LA 22.5, LO 113.9 and CA 0 give 22.5,113.9,0. On
     * success the returned address is stored on whatever device is selected when the reply
     * arrives, and that device is forwarded to component_dynamic_main.
     */
    public void getAddress() {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess() && mSelectedDevice != null) {
                            mSelectedDevice.address = result.getDataItem("device_key_device_address");
                            CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_receive_selected_device")
                                    .addParam("map_key_selected_device", mSelectedDevice)
                                    .build().call();
                        }
                    }
                });

    }

    /**
     * 获取收藏的设备列表
     */
    private void getCollectionDeviceList(long timeout) {
        // Skipped in the background; the request carries the user and the timeout given by the
        // Runnable.
        if (isBackground()) return;
        CC.obtainBuilder("component_device")
                .setActionName("device_get_collect_device_list_by_user")
                .addParam("user_key_user", mUser)
                .addParam("persistent_timeout", timeout)
                .cancelOnDestroyWith(this)
                .build()
                .call();
    }

    /**
     * Draws the fence only for a device flagged isSelected whose fence has a positive FenceId;
     * otherwise any fence overlay is removed. The red fill has alpha 10 above zoom 17 and 30 at or
     * below it. The circle is created once, then moved, with its id kept in mFenceCircleId.
     */
    public void refreshFence() {
        if (mSelectedDevice != null && mSelectedDevice.isSelected && mSelectedDevice.deviceFence != null && mSelectedDevice.deviceFence.FenceId > 0) {
            int alpha;
            if (zoomLevel > 17) {
                alpha = 10;
            } else {
                alpha = 30;
            }
            MRegionModel mRegionS = mSelectedDevice.deviceFence.MRegionS;
            double centerX = mRegionS.Center[0];
            double centerY = mRegionS.Center[1];
            int SR = mRegionS.SR;
            // Center[1] goes in the first argument, where device positions pass LA, and Center[0]
            // in the second, where they pass LO.
            LocationData center = new LocationData(centerY, centerX);
            if (mFenceCircleId == null) {
                mFenceCircleId = mIMapView.drawCircle(center, SR, Color.argb(alpha, 0xFF, 0x00, 0x00));
            } else {
                mIMapView.moveCircle(mFenceCircleId, center, Color.argb(alpha, 0xFF, 0x00, 0x00));
            }
            LocationData devicePosition = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
            // When getDistance gives less than 300 between device and center, no line is drawn or
            // moved, so an earlier line stays at its last position.
            if (mIMapView.getDistance(devicePosition, center) < 300) {
                return;
            }
            List<LocationData> positions = new ArrayList<>();
            positions.add(center);
            positions.add(devicePosition);
            // The line from fence center to device is drawn once, then moved on later refreshes.
            if (mFenceLineId == null) {
                mFenceLineId = mIMapView.drawLine(positions, Color.RED, 4);
            } else {
                mIMapView.moveLine(mFenceLineId, positions);
            }

        } else {
            deleteFence();
        }
    }

    /**
     * Ids of the fence circle and the connecting line as returned by the map; null while none is
     * drawn.
     */
    private String mFenceCircleId;
    private String mFenceLineId;

    private void deleteFence() {
        // Removal is decided by the circle id alone. Both ids are cleared together, so the next
        // refreshFence draws new shapes.
        if (mFenceCircleId != null) {
            mIMapView.removeCircle(mFenceCircleId);
            mIMapView.removeLine(mFenceLineId);
            mFenceCircleId = null;
            mFenceLineId = null;
        }
    }

    /**
     * Creates the map through MapFactory with the application context and fills the container with
     * it. The load listener is passed at creation; touch, click and status listeners are attached
     * afterwards.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, params);
        mIMapView.setOnMapTouchListener(mOnMapTouchListener);
        mIMapView.setOnMapClickListener(mOnMapClickListener);
        mIMapView.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
    }

    /**
     * Uses the application context for the location module. Fixes go to mLocateListener until
     * onDestroyView stops positioning.
     */
    private void initLocation() {
        mIGeolocation = MapFactory.getGeolocationModule(getContext().getApplicationContext());
        mIGeolocation.initLocationClient();
        mIGeolocation.startPosition(mLocateListener);
    }


    private void addListener(int... ids) {
        // Every listed id must exist in the inflated layout, since the result of findViewById is
        // used without a null check.
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (i == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (i == R.id.device_location) {
            // isShowAll is flipped first, so each press alternates between an overview and a
            // closer view. Three cases follow: no device actively selected; a selected device with
            // at most one device listed; and a selected device among several.
            UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKDeviceLocationButtonClickEvent", "定位按钮点击");
            isShowAll = !isShowAll;
            // With no active selection, a leftover unselected device object is dropped, markers
            // redrawn and polling restarted, so ticks fetch the list. Overview fits all devices
            // plus the user. Otherwise, once a location is known and devices exist, bounds cover
            // all devices and the user, centered on the user with padding 300.
            if (mSelectedDevice == null || !mSelectedDevice.isSelected) {
                autoSetCenter = false;
                if (mSelectedDevice != null) {
                    mSelectedDevice = null;
                    drawMoreDevice();
                    reStartPolling(mRunnable, TIME_MAIN_PAGE_REFRESH_SPACE);
                }
                if (isShowAll) {
                    showAllDevices();
                    return;
                }
                if (mLocationData != null) {
                    if (mDeviceList.size() == 0) {
                        return;
                    }
                    List<LocationData> positions = new ArrayList<>();
                    for (Device device : mDeviceList) {
                        positions.add(new LocationData(device.LA, device.LO));
                    }
                    if (mLocationData != null) {
                        positions.add(mLocationData);
                    }
                    mIMapView.setMapBoundsAndCenter(positions, mLocationData, 300, true);
                }
            } else if (mDeviceList.size() <= 1) {
                // Single device: overview centers on it at zoom 18 and keeps following it. The
                // other state fits the user and the device with 260 dp padding and stops
                // following.
                if (isShowAll) {
                    LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                    mIMapView.setCenter(locationData, false, 18.0f);
                    autoSetCenter = true;
                } else {
                    List<LocationData> locationDataList = new ArrayList<>();
                    if (mLocationData != null) {
                        locationDataList.add(mLocationData);
                    }
                    if (mSelectedDevice != null) {
                        locationDataList.add(new LocationData(mSelectedDevice.LA, mSelectedDevice.LO));
                    }
                    int padding = ScreenUtil.dip2px(getContext(), 260);
                    mIMapView.setMapBounds(locationDataList, padding, padding, true);
                    autoSetCenter = false;
                }
            } else {
                // Several devices: redraw with recentering on, which changeDevice2MarkItem uses to
                // center on the selected marker at zoom 18 or more.
                autoSetCenter = true;
                drawMoreDevice();
            }
        } else if (i == R.id.rl_lukuang) {
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (i == R.id.rl_map_type) {
            // The check box takes the old value before the flip, so it is checked while the map is
            // in the other type: true becomes checked, then mapTypeNormal turns false.
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (i == R.id.iv_full_view) {
            // Full view redraws every marker and fits them, without changing isShowAll or the
            // first-draw state.
            drawAllDevice();
        } else if (i == R.id.device_refresh) {
            // A press within 5000 ms of lastTime only recenters on the selected device at zoom 18.
            // For example, a live location received at time t and a press at t plus 3000 ms skips
            // the request. Otherwise lastTime is reset and data is requested with timeout 0.
            if (mSelectedDevice == null) {
                return;
            }
            refreshAnim();
            autoSetCenter = true;
            if (System.currentTimeMillis() - lastTime < 5000) {
                LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                mIMapView.setCenter(locationData, false, 18.0f);
                return;
            }
            lastTime = System.currentTimeMillis();
            getSelectedDeviceDigital(0);
        } else if (i == R.id.iv_show_trail_replay) {
            // For IC 5, 6 or 17 the menu is shortened to 220 dp and the first two replay options
            // and their dividers are hidden; other devices get 300 dp with all options. Each press
            // toggles the menu.
            if (mSelectedDevice.IC == 5 || mSelectedDevice.IC == 6 || mSelectedDevice.IC == 17) {
                ViewGroup.LayoutParams layoutParams = mLlTrailReplayMenu.getLayoutParams();
                layoutParams.height = ScreenUtil.dip2px(getContext(), 220);
                mLlTrailReplayMenu.setLayoutParams(layoutParams);
                mTvTrailReplayOnce.setVisibility(View.GONE);
                mTvTrailReplayThrice.setVisibility(View.GONE);
                mVTrailReplayOnce.setVisibility(View.GONE);
                mVTrailReplayThrice.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams layoutParams = mLlTrailReplayMenu.getLayoutParams();
                layoutParams.height = ScreenUtil.dip2px(getContext(), 300);
                mLlTrailReplayMenu.setLayoutParams(layoutParams);
                mTvTrailReplayOnce.setVisibility(View.VISIBLE);
                mTvTrailReplayThrice.setVisibility(View.VISIBLE);
                mVTrailReplayOnce.setVisibility(View.VISIBLE);
                mVTrailReplayThrice.setVisibility(View.VISIBLE);
            }
            mLlTrailReplayMenu.setVisibility(mLlTrailReplayMenu.getVisibility() == View.VISIBLE
                    ? View.GONE : View.VISIBLE);
        } else if (i == R.id.tv_trail_replay_once) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            // Each replay option closes the menu and opens TrailReplayActivity with the selected
            // device and its own model code, one of 10181 to 10187.
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10181);
            startActivity(intent);
        } else if (i == R.id.tv_trail_replay_thrice) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10182);
            startActivity(intent);
        } else if (i == R.id.tv_trail_replay_24) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10183);
            startActivity(intent);
        } else if (i == R.id.tv_trail_replay_48) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10184);
            startActivity(intent);
        } else if (i == R.id.tv_trail_replay_current_week) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10185);
            startActivity(intent);
        } else if (i == R.id.tv_trail_replay_last_week) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10186);
            startActivity(intent);
        } else if (i == R.id.tv_trail_replay_more) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10187);
            startActivity(intent);

        }
    }

    /**
     * Unlike drawMoreDevice, this builds every marker fresh through device2MarkerItem, the
     * selected device included, without the caches or the separate selected marker. More than 50
     * markers go to addMoreMarkerGather, 50 or fewer to addMoreMarker.
     */
    private void drawAllDevice() {
        if (mDeviceList.size() == 0) {
            return;
        }
        List<MarkerItem> markerItems = new ArrayList<>();
        for (Device device : mDeviceList) {
            MarkerItem markerItem = device2MarkerItem(device);
            markerItems.add(markerItem);
        }
        if (markerItems.size() > 50) {
            mIMapView.addMoreMarkerGather(markerItems, mOnMarkerClickListener);
        } else {
            mIMapView.addMoreMarker(markerItems, 2, mOnMarkerClickListener,true);
        }
        showAllDevices();
    }

    /**
     * Ignored while a spin is running. The rotation target is absolute, 360 times count, and count
     * is incremented after use. The first press rotates to 360 and the second to 720, so each
     * press adds one full turn over 1700 ms.
     */
    private void refreshAnim() {
        if(!animEnd){
            return;
        }
        animEnd = false;
        UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKHomeRefreshClickEvent", "首页刷新按钮点击");
        mDeviceIconRefresh.animate().rotation(360 * (count++)).
                setDuration(1700).
                setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animEnd = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();

    }

    /**
     * Fits the map to every listed device plus the user's location when known, with 240 dp
     * padding. Skipped when no device is listed or the activity is gone or finishing.
     */
    private void showAllDevices() {
        if (mDeviceList.size() == 0) {
            return;
        }
        List<LocationData> positions = new ArrayList<>();
        for (Device device : mDeviceList) {
            positions.add(new LocationData(device.LA,device.LO));
        }
        if (mLocationData != null) {
            positions.add(mLocationData);
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            int padding = ScreenUtil.dip2px(getContext(), 240);
            mIMapView.setMapBounds(positions,
                    padding, padding, true);
        }
    }

    /**
     * An empty pushed list is ignored and the current list kept. Otherwise the list is replaced,
     * leaving out devices whose LO and LA are both 0; three devices with one at 0,0 leave two. The
     * redraw is posted 201 ms later on the main handler, and only once the map has loaded; before
     * that, onMapLoaded draws the list.
     */
    private void resolveDeviceList(List<Device> deviceList) {
        if (deviceList.size() < 1 ) {
            return;
        }
        mDeviceList.clear();
        for (Device device : deviceList) {
            if (device.LO == 0 && device.LA == 0) {
            } else {
                mDeviceList.add(device);
            }
        }

        if (isMapLoaded) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawMoreDevice();
                }
            }, 201);
        }

    }

    /**
     * Does nothing for an empty list. The list from changeDevice2MarkItem leaves out the
     * separately drawn selected marker, and it is empty when a device is focused outside overview
     * mode. Above 50 markers the gathering call is used.
     */
    public void drawMoreDevice() {
        if (mDeviceList.size() == 0) {
            return;
        }

        List<MarkerItem> markerItems = changeDevice2MarkItem(mDeviceList);
        if (markerItems.size() > 50) {
            mIMapView.addMoreMarkerGather(markerItems, mOnMarkerClickListener);
        } else {
            mIMapView.addMoreMarker(markerItems, 2, mOnMarkerClickListener,true);
        }

        // First draw in overview mode fits all devices. For non-agents it also auto-selects the
        // stored last_selected_IMEI if it is listed, else the first device. With ids 11 and 22
        // listed, a stored 22 selects 22, while a stored 99 selects 11. The click is simulated
        // only once the map has loaded, and the first-draw flag is cleared either way.
        if (isShowAll && isFirstDeviceDraw) {
            showAllDevices();
            //商户 用户 需要直接显示个
            //经销商不用
            if (!UserUtil.isAgent(mUser)) {
                last_selected_IMEI = SPUtil.getLong("last_selected_IMEI", 0);
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (mDeviceList.get(i).II == last_selected_IMEI) {
                        isFirstDeviceDraw = false;
                        break;
                    }
                }
                if (isFirstDeviceDraw) {
                    last_selected_IMEI = mDeviceList.get(0).II;
                    isFirstDeviceDraw = false;
                }
                if(isMapLoaded){
                    mOnMarkerClickListener.onMarkerClick(last_selected_IMEI);
                }
            }
            isFirstDeviceDraw = false;
        }
    }

    //选中的车辆 ID
    long last_selected_IMEI;
    /**
     * 将设备列表转换为地图标记，选中的设备单独绘制
     */
    public List<MarkerItem> changeDevice2MarkItem(List<Device> deviceList) {
        // Returns markers for every device except the selected one, which is put on the map
        // directly as its own marker. Unselected markers are cached by II. A cached marker is
        // reused unless the device's LT is empty or later than the cached device's LT; in that
        // case it is rebuilt and flagged needChange. Nothing is built when the fragment is not
        // added, since the marker views need a context.
        List<MarkerItem> markerItems = new ArrayList<>();
        if (!isAdded()) {
            return markerItems;
        }
        Device cachedDevice = null;
        MarkerItem unselectedMarker = null;
        // One formatter per call, reused for both parses in the loop.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (Device device : deviceList) {
            //选中展开当前车辆
            if (mSelectedDevice == null || device.II != mSelectedDevice.II) {
                cachedDevice = mDeviceLruCache.get(device.II);
                unselectedMarker = null;
                // First time an II is seen: the marker is built and both it and the device are
                // cached.
                if (cachedDevice == null) {
                    unselectedMarker = device2MarkerItem(device);
                    mMarkerItemLruCache.put(device.II, unselectedMarker);
                    mDeviceLruCache.put(device.II, device);
                } else {
                    // An empty LT cannot be compared, so the marker is rebuilt every time.
                    if (TextUtils.isEmpty(device.LT)) {
                        //新渲染
                        unselectedMarker = device2MarkerItem(device);
                        unselectedMarker.needChange = true;
                        mMarkerItemLruCache.put(device.II, unselectedMarker);
                    } else {
                        // Both times are parsed as "yyyy-MM-dd HH:mm:ss". A marker is rebuilt only
                        // when the new LT is strictly later; an equal or older LT reuses the
                        // cached MarkerItem with needChange false. If parsing fails, unselectedMarker
                        // stays null and this device is left out of the returned list.
                        try {
                            Date date1 = timeFormat.parse(device.LT);
                            Date date2 = timeFormat.parse(cachedDevice.LT);
                            if (date1.after(date2)) {//新渲染
                                unselectedMarker = device2MarkerItem(device);
                                unselectedMarker.needChange = true;
                                mMarkerItemLruCache.put(device.II, unselectedMarker);
                            } else {
                                unselectedMarker = mMarkerItemLruCache.get(device.II);
                                unselectedMarker.needChange = false;
                            }
                        } catch (ParseException e) {
                            LogUtil.e(e.getMessage());
                        }
                    }
                }
                if (unselectedMarker != null) {
                    markerItems.add(unselectedMarker);
                } else {
                    LogUtil.e("获取图标资源出错");
                }
            } else {
                // The selected device always gets a fresh marker. Any earlier selected marker is
                // removed first so only one exists, and the new id is kept in mMarkerID.
                MarkerItem markerItem = device2MarkerItem(mSelectedDevice);
                if(mMarkerID != null){
                    mIMapView.removeMarker(mMarkerID);
                }
                // A tap on the selected marker repeats the selection of the current device through
                // the shared listener.
                mMarkerID = mIMapView.addMarker(markerItem, 3, new OnMarkerClickListener() {
                    @Override
                    public void onMarkerClick(long markerId) {
                        if (mSelectedDevice != null) {
                            mOnMarkerClickListener.onMarkerClick(mSelectedDevice.II);
                        }
                    }
                });
                // Recentering keeps the current zoom if it is 18 or more, otherwise uses 18:
                // zoomLevel 12 gives 18, while 19.5 stays 19.5.
                if (autoSetCenter) {
                    mIMapView.setCenter(markerItem.locationData, false, zoomLevel < 18 ? 18 : zoomLevel);
                }
                refreshFence();
                // Outside overview mode only the selected device is shown. The caches are emptied,
                // markers gathered so far are discarded and the remaining devices are skipped, so
                // the next call rebuilds every marker.
                if (!isShowAll) {
                    mDeviceLruCache.evictAll();
                    mMarkerItemLruCache.evictAll();
                    markerItems.clear();
                    break;
                }
            }
        }
        // Once nothing is selected, the separate selected marker is taken off the map.
        if (mSelectedDevice == null && mMarkerID != null) {
            mIMapView.removeMarker(mMarkerID);
            mMarkerID = null;
        }
        return markerItems;
    }

    /**
     * Inflates a new marker view per call. The Icon string picks one icon set; person-type icons
     * are not rotated, all others rotate by DI. RS picks the icon index and text color: 1 uses
     * index 0 and #01B60A, 2 and 4 use index 1 and #3385FF, 3 uses index 2 and #999999. Any other
     * value uses index 3, #999999 and the third bubble.
     */
    private MarkerItem device2MarkerItem(Device device) {
        View markerView = View.inflate(getContext(), R.layout.baidu_more_device, null);
        markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout content = markerView.findViewById(R.id.rl_content);
        TextView mTvBody = markerView.findViewById(R.id.tv_body);
        ImageView mIvDeviceIcon = markerView.findViewById(R.id.iv_device_icon);
        String statusColor = "#999999";
        int[] mIconIds;
        switch (device.Icon) {
            case "motorcycle":
            case "electricbicycle":
            case "policemotorcycle":
                mIconIds = mElectrombileIconIds;
                mIvDeviceIcon.setRotation(device.DI);
                break;
            case "policecar":
            case "policeCarCD":
            case "car":
            case "machineshoptruck":
                mIconIds = mCarIconIds;
                mIvDeviceIcon.setRotation(device.DI);
                break;
            case "truck":
                mIconIds = mTruckIconIds;
                mIvDeviceIcon.setRotation(device.DI);
                break;
            case "bus":
                mIconIds = mBusIconIds;
                mIvDeviceIcon.setRotation(device.DI);
                break;
            case "people":
            case "baby":
            case "oldman":
            case "youngpeople":
            case "card":
            case "police":
            case "thief":
            case "student":
                mIconIds = mManIconIds;
                break;
            default:
                mIconIds = mOtherIconIds;
                mIvDeviceIcon.setRotation(device.DI);
                break;
        }
        // The pressed bubble and white text are used only for the selected device while its
        // isSelected flag is set.
        boolean isTouch = (mSelectedDevice != null)&& (device.II == mSelectedDevice.II) && mSelectedDevice.isSelected;
        int iconRes, markerIconRes;
        switch (device.RS) {
            case 1: {
                iconRes = mIconIds[0];
                statusColor = "#01B60A";
                markerIconRes = isTouch ? mPopupIconPressedIds[0] : mPopupIconIds[0];
                break;
            }
            case 2: {
                iconRes = mIconIds[1];
                statusColor = "#3385FF";
                markerIconRes = isTouch ? mPopupIconPressedIds[1] : mPopupIconIds[1];
                break;
            }
            case 3: {
                iconRes = mIconIds[2];
                statusColor = "#999999";
                markerIconRes = isTouch ? mPopupIconPressedIds[2] : mPopupIconIds[2];
                break;
            }
            case 4: {
                iconRes = mIconIds[1];
                statusColor = "#3385FF";
                markerIconRes = isTouch ? mPopupIconPressedIds[1] : mPopupIconIds[1];
                break;
            }
            default: {
                iconRes = mIconIds[3];
                statusColor = "#999999";
                markerIconRes = isTouch ? mPopupIconPressedIds[2] : mPopupIconIds[2];
            }

        }
        mIvDeviceIcon.setImageResource(iconRes);
        content.setBackgroundResource(markerIconRes);
        mTvBody.setTextColor(isTouch ? Color.WHITE : Color.parseColor(statusColor));
        mTvBody.setText(device.TN);
        LocationData locationData = new LocationData(device.LA, device.LO);
        // The marker carries the device II as its id, which the click listener matches against
        // mDeviceList.
        return new MarkerItem(locationData, markerView, device.II);
    }

    /**
     * Caches keyed by II, each holding at most 100 entries because sizeOf is not overridden. Both
     * are evicted together when a device is focused outside overview mode.
     */
    LruCache<Long, Device> mDeviceLruCache = new LruCache<Long, Device>(100);
    LruCache<Long, MarkerItem> mMarkerItemLruCache = new LruCache<Long, MarkerItem>(100);

    /**
     * The map view is removed from the container and the root dropped, so onCreateView inflates
     * afresh. Positioning stops only if location was started, and the map is destroyed before the
     * base class teardown.
     */
    @Override
    public void onDestroyView() {
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        mIMapView.onDestroy();
        super.onDestroyView();
    }
}
