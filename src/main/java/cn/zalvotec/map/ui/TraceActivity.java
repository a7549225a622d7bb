/*
 * Shows a map with a route from the phone's position to a selected Device, and hands navigation to
 * an in-app or external map app. onCreate reads the Device from the intent, builds the views and
 * the nav-choice list, asks for storage and location permissions, creates the map view and starts
 * a 30-second polling loop. Location fixes arrive through mLocateListener and map readiness
 * through mMapLoadListener; whichever of the two comes second lets showPhoneLocation center the
 * map and request the first route. Route results come through the RoutePlanListener (mapType 1 or
 * 2) or googleRouteObserver (mapType 4), and each rewrites the distance label, as each location
 * fix also does with the straight-line distance. Live device pushes to mDynamicComponent, which is
 * registered only between onResume and onPause, refresh the Device and replan, while the nav
 * button either starts in-app navigation or opens a three-row mode menu that builds a URI for the
 * chosen external app.
 */
package cn.zalvotec.map.ui;

import android.Manifest;
import android.animation.Animator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.GoogleRouteDirectionLineModel;
import cn.zalvotec.map.uitls.GPS;
import cn.zalvotec.map.uitls.GPSConverterUtils;
import cn.zalvotec.map.viewmodel.GoogleRouteDirectionViewModel;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.dssaw.permission.DuPermission;
import com.dssaw.permission.PermissionCallback;
import com.dssaw.permission.bean.PermissionBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * onClick dispatches on the clicked view's id; the ids it handles match those passed to
 * addListener in onCreate, where fab_device_nav is listed twice.
 */
public class TraceActivity extends BaseActivity implements View.OnClickListener {
    private View mVWhiteBoard;
    private LinearLayout mMapTraceType;
    /**
     * Holds the traffic layer state; each rl_lukuang click flips it and copies it to the map and
     * to mTrafficEnableShow.
     */
    private boolean trafficEnable = false;
    /**
     * Starts true; each rl_map_type click flips it and passes the new value to setMapType. The
     * checkbox gets the value from before the flip, so the box is checked exactly when this is
     * false.
     */
    private boolean mapTypeNormal = true;
    private TextView mDeviceAddress;
    private IMapView mIMapView;
    /**
     * Set by onMapLoaded; receiveLocationData calls showPhoneLocation only after this is true, so
     * a fix that arrives earlier waits for onMapLoaded to make that call.
     */
    private boolean isMapLoaded = false;
    private Device mSelectedDevice;
    private FrameLayout mMapContainer;
    //手机位置
    private LocationData mLocationData;
    private RelativeLayout mRlCar;
    private RelativeLayout mRlBus;
    private RelativeLayout mRlWalk;
    private FloatingActionButton mFabDeviceCar;
    private FloatingActionButton mFabDeviceBus;
    private FloatingActionButton mFabDeviceWalk;
    private FloatingActionButton mFabDeviceNav;

    private TextView mDeviceDistance;
    /**
     * Read from the ZH_EDITION manifest meta-data in onCreate; together with mapType it decides
     * whether the in-app navigation entry is offered.
     */
    private boolean mZHEdition;
    /**
     * Comes from MultilingualUtil.getMapType(); 1 and 2 take the RoutePlanListener path, 4 takes
     * the view model path, and any other value plans no route.
     */
    private int mapType;
    /**
     * Bound to the main looper, so mRunnable always runs on the UI thread; onDestroy removes
     * mRunnable from it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Polling loop: onCreate posts it once, and each run reposts itself 30 seconds later. It keeps
     * ticking while the activity is in the background but sends the
     * device_get_device_digital_by_terid request only while isBackground() is false.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBackground()) {
                //获取设备数据
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_digital_by_terid")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .cancelOnDestroyWith(TraceActivity.this)
                        .build()
                        .call();
            }
            // Rescheduled outside the background check, so polling resumes on the first tick after
            // the activity returns to the foreground.
            mHandler.postDelayed(this, 30 * 1000);
        }
    };
    /**
     * Receives actions sent to the component named component_dynamic_device. Only
     * dynamic_device_receive_livelocation is handled, and every call, handled or not, gets a
     * success result.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_device_receive_livelocation": {
                    Device receiveDevice = cc.getParamItem("device_key_device_digital");
                    // Pushes for any other device are ignored apart from the success reply sent
                    // after the switch.
                    if (mSelectedDevice.II == receiveDevice.II) {
                        //当前跟踪设备
                        mSelectedDevice.copyDevice(receiveDevice);
                        // The field is rebuilt from the copied Device values so that the replanned
                        // route ends at the new position.
                        locationDataDevice = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                        // Replanning needs the phone position; until the first fix arrives, only
                        // the Device and the status text are refreshed.
                        if (mLocationData != null) {
                            if (mapType == 1 || mapType == 2) {
                                mIMapView.serachPlan(R.mipmap.icon_start, R.mipmap.icon_end, mLocationData, locationDataDevice, "");
                            } else if (mapType == 4) {
                                googleViewModel.getGoogleRouteDirectionLine(mLocationData, locationDataDevice, getString(R.string.googlemap_key)).observe(TraceActivity.this, googleRouteObserver);
                            }
                        }
                        //设备状态
                        if (TextUtils.equals(receiveDevice.RSD, "null")) {
                            mDeviceStatus.setVisibility(View.GONE);
                        } else {
                            mDeviceStatus.setVisibility(View.VISIBLE);
                            mDeviceStatus.setText(getString(R.string.device_status_text) + receiveDevice.RSD);
                        }
                        //导航类别
                        String text = mTextNavSelect.getText().toString();
                        // The selected nav text may carry the map_text_nav suffix, and stripping
                        // it lets the comparison match either form. Only when in-app navigation is
                        // selected is the new device position sent as the trace end point,
                        // formatted as "LA,LO".
                        if (text.replace(getString(R.string.map_text_nav), "").equals(getString(R.string.nav_use_native_daohang))) {
                            //设备坐标
                            String latLog = mSelectedDevice.LA + "," + mSelectedDevice.LO;
                            CC.obtainBuilder("component_trace_ytmb")
                                    .setActionName("trace_reset_end_point")
                                    .addParam("trace_key_latlng", latLog)
                                    .build().call();
                        }
                    }
                    break;
                }
            }
            // Sent after the switch, so the caller gets a success result for every action,
            // including unknown ones.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_device";
        }
    };
    /**
     * Status row; hidden when the pushed RSD is "null", and labelled otherwise.
     */
    private TextView mDeviceStatus;
    //当前设备
    private LocationData locationDataDevice;
    private TextView mTextNavSelect;
    /**
     * Straight-line distance from phone to Device, set on each fix and divided by 1000 for the
     * kilometre label. onClick refuses navigation while it is zero or less, which includes the
     * time before the first fix.
     */
    private double mStraightLength;
    private String tatalDistance = "";
    private String straightDistance = "";
    //路线规划是否失败
    private boolean planFailed = false;
    /**
     * Created in initMapView only when mapType is 4; the mapType 4 branches that call it rely on
     * that.
     */
    private GoogleRouteDirectionViewModel googleViewModel;
    /**
     * Handles a direction result. It dismisses the loading dialog, converts the distance to
     * kilometres with one decimal, shows or hides the label, and passes overview_polyline as the
     * last serachPlan argument, where the mapType 1 and 2 calls pass an empty string.
     */
    Observer<GoogleRouteDirectionLineModel> googleRouteObserver = new Observer<GoogleRouteDirectionLineModel>() {
        @Override
        public void onChanged(GoogleRouteDirectionLineModel googleRouteDirectionModel) {
            mLoadingDialog.dismiss();
            // Example: a distance of 12345 gives 12.345, which rounds half-up at one decimal to
            // 12.3. Dividing by 1000.0 keeps the division in floating point even if distance is an
            // integer.
            BigDecimal data = new BigDecimal(googleRouteDirectionModel.distance / 1000.0);
            data = data.setScale(1, BigDecimal.ROUND_HALF_UP);//取一位小数对第二位进行四舍五入
            tatalDistance = String.valueOf(data);
            String juli = getString(R.string.nav_junin) + tatalDistance + getString(R.string.nav_kilemeter2);
            LogUtil.e("BigDecimal--1-  " + data.doubleValue());
            // A value under 50 before dividing rounds to 0.0 and hides the label instead of
            // showing zero kilometres.
            if (data.doubleValue() == 0) {
                mDeviceDistance.setVisibility(View.GONE);
            } else {
                mDeviceDistance.setVisibility(View.VISIBLE);
                mDeviceDistance.setText(juli);
            }
            mIMapView.serachPlan(R.mipmap.icon_start, R.mipmap.icon_end, mLocationData, locationDataDevice, googleRouteDirectionModel.overview_polyline);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        // The Device comes from the map_key_selected_device extra. Without it nothing below runs
        // and the activity closes; onDestroy's null check on mIMapView covers that path.
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");
        if (mSelectedDevice == null) {
            finish();
            return;
        }
        mZHEdition = false;
        // Stays false if the package lookup throws. initView uses the flag, so it must be set
        // before initView runs.
        try {
            mZHEdition = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Read before initView, which uses it to choose the default nav entry.
        mapType = MultilingualUtil.getMapType();
        // initView must come before initMapView and initDaohang: it looks up mMapContainer and
        // mDeviceAddress, which initMapView uses, and fills mListNav, which the pop-up adapter
        // wraps.
        initView();
        //注册事件
        addListener(
                R.id.rl_return,
                R.id.fab_device_nav, R.id.tv_nav_type_select,
                R.id.rl_zoomin, R.id.rl_zoomout, R.id.device_location,
                R.id.rl_map_type, R.id.rl_car, R.id.rl_bus, R.id.rl_walk,
                R.id.fab_device_nav,
                R.id.rl_lukuang);
        // Location updates start only after both permissions are granted, and a denial closes the
        // activity. The map view, nav list and polling below are set up without waiting for this
        // result.
        DuPermission.with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .showDialog(true) //是否显示提示框
                .modifyDialogMsg(String.format(Locale.ENGLISH, getString(R.string.map_write_external_storage), getString(R.string.app_name)),
                        String.format(Locale.ENGLISH, getString(R.string.map_access_fine_location), getString(R.string.app_name)))
                .request(new PermissionCallback() {

                    @Override
                    public void hasPermission() {
                        initLocation();
                    }


                    @Override
                    public void noPermissions(List<PermissionBean> denied, List<PermissionBean> forbidden) {
                        finish();
                    }


                });
        initMapView();
        initDaohang();

        // Runs the first poll at once; mRunnable schedules every later poll itself.
        mHandler.post(mRunnable);

    }

    /**
     * mDynamicComponent is registered here and unregistered in onPause, so live pushes are handled
     * only while the activity is resumed. The map view gets the matching lifecycle calls after
     * super.
     */
    @Override
    public void onResume() {
        //动态接受广播
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        //注销
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIMapView.onPause();
    }

    /**
     * Asks component_device for an address from the string "LA,LO,CA" built from the Device. The
     * callback runs on the main thread, so it can set mDeviceAddress directly; on failure the
     * label is left unchanged.
     */
    private void getDeviceAddress() {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            String address = result.getDataItem("device_key_device_address");
                            // The address is wrapped in double quotes and passed with the
                            // address_text label to getSpannableStringBuilder in black.
                            mDeviceAddress.setText(getSpannableStringBuilder(Color.BLACK, getString(R.string.address_text), "\"" + address + "\""));
                        }
                    }
                });
    }

    /**
     * Finds the views and builds mListNav with three fixed entries at indexes 0 to 2, plus the
     * in-app entry at index 3 only when isSupportBuiltinNavigation allows it. It then restores the
     * choice saved under trace_type_int, or falls back to a default that depends on mapType.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.nav_title);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        mDeviceAddress = findViewById(R.id.tv_device_address);
        mDeviceDistance = findViewById(R.id.tv_distance);
        mDeviceStatus = findViewById(R.id.tv_device_status);
        mTextNavSelect = findViewById(R.id.tv_nav_type_select);
        mListNav.add(getString(R.string.nav_use_baidu_daohang));
        mListNav.add(getString(R.string.nav_use_gaode_daohang));
        mListNav.add(getString(R.string.nav_use_google_daohang));
        if (MultilingualUtil.isSupportBuiltinNavigation(mZHEdition, mapType)) {
            mListNav.add(getString(R.string.nav_use_native_daohang));
        }
        int savedNavIndex = SPUtil.getInt("trace_type_int", -1);
        // Index 3 is the in-app entry, which may be missing now even if it was saved earlier; a
        // saved 3 is then dropped.
        if (savedNavIndex == 3) {
            if (!MultilingualUtil.isSupportBuiltinNavigation(mZHEdition, mapType)) {
                savedNavIndex = -1;
            }
        }
        // Example: with three entries, a saved 5 becomes -1 and the mapType default below is used.
        if (savedNavIndex > mListNav.size()) {
            savedNavIndex = -1;
        }
        if (savedNavIndex != -1) {
            // A restored entry is shown without the map_text_nav suffix. The comparisons elsewhere
            // strip that suffix, so both forms select the same option.
            mTextNavSelect.setText(mListNav.get(savedNavIndex));
        }
        if (savedNavIndex == -1) {
            // Defaults: mapType 1 prefers in-app navigation when supported and
            // nav_use_baidu_daohang otherwise; mapType 4 shows nav_use_google_daohang with the
            // suffix; mapType 2 and other values keep the layout's text.
            switch (mapType) {
                case 1:
                    if (MultilingualUtil.isSupportBuiltinNavigation(mZHEdition, mapType)) {
                        mTextNavSelect.setText(R.string.nav_use_native_daohang);
                    } else {
                        mTextNavSelect.setText(R.string.nav_use_baidu_daohang);
                    }
                    break;
                case 2:
                    break;
                case 4:
                    mTextNavSelect.setText(getString(R.string.nav_use_google_daohang) + getString(R.string.map_text_nav));
                    break;
            }
        }
        mTrafficEnableShow = findViewById(R.id.cb_lukuang);
        mapTypShow = findViewById(R.id.cb_map_type);
        mMapContainer = findViewById(R.id.rl_map_container);
        mVWhiteBoard = findViewById(R.id.v_white_board);
        mMapTraceType = findViewById(R.id.map_trace_type);
        mRlCar = findViewById(R.id.rl_car);
        mRlBus = findViewById(R.id.rl_bus);
        mRlWalk = findViewById(R.id.rl_walk);
        mFabDeviceNav = findViewById(R.id.fab_device_nav);
        mFabDeviceCar = findViewById(R.id.fab_device_car);
        mFabDeviceBus = findViewById(R.id.fab_device_bus);
        mFabDeviceWalk = findViewById(R.id.fab_device_walk);
    }

    /**
     * Creates the map view through MapFactory, attaches it full-size to mMapContainer and prepares
     * route planning for the current mapType. The loading dialog shown here is dismissed by the
     * first route result, by the observer or by the 6-second timeout, whichever comes first.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        // mMapLoadListener gets onMapLoaded, which opens the way for showPhoneLocation.
        ViewGroup mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, params);
        
        if (mapType == 1 || mapType == 2) {
            mLoadingDialog.show();
            // This listener receives every serachPlan result for mapType 1 and 2: the first plan
            // and each replan from a live push.
            mIMapView.initRoutePlanSerach(R.mipmap.icon_start, R.mipmap.icon_end, Color.BLUE, new RoutePlanListener() {
                @Override
                public void routePlanResult(boolean success, double distance) {
                    mLoadingDialog.dismiss();
                    // On failure, planFailed is set and a toast is shown; the distance label keeps
                    // whatever it showed before.
                    if (!success) {
                        planFailed = true;
                        ToastHelper.showToast(getString(R.string.nav_route_plan_failed));
                    } else {
                        // Example: 8760 becomes 8.76 and rounds to 8.8. new BigDecimal(double)
                        // keeps the exact binary value, so a quotient stored just below a .x5
                        // boundary rounds down.
                        BigDecimal data = new BigDecimal(distance / 1000);
                        data = data.setScale(1, BigDecimal.ROUND_HALF_UP);//取一位小数对第二位进行四舍五入
                        tatalDistance = String.valueOf(data);
                        String juli = getString(R.string.nav_junin) + tatalDistance + getString(R.string.nav_kilemeter2);
                        LogUtil.e("BigDecimal--2-  " + data.doubleValue());
                        if (data.doubleValue() == 0) {
                            mDeviceDistance.setVisibility(View.GONE);
                        } else {
                            mDeviceDistance.setVisibility(View.VISIBLE);
                            mDeviceDistance.setText(juli);
                        }
                    }
                }
            });
        } else if (mapType == 4) {
            mLoadingDialog.show();
            // Obtained through a Factory given a new MapRepository; requests are made later in
            // showPhoneLocation and on live pushes.
            googleViewModel = ViewModelProviders.of(this, new GoogleRouteDirectionViewModel.Factory(new MapRepository())).get(GoogleRouteDirectionViewModel.class);
        }
        // The address lookup starts here for every mapType.
        getDeviceAddress();
        //超时后隐藏加载框
        mDeviceAddress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog.isShow()) {
                    mLoadingDialog.dismiss();
                }
            }
        }, 60 * 100);//6秒
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_nav_type_select) {
            // The nav-type pop-up is unavailable below API 21 and while the loading dialog is up;
            // otherwise each click toggles it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;
            if (mLoadingDialog.isShow())
                return;
            if (mPopWindow != null && mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            } else {
                showPopWindow();
            }
        } else if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.device_location) {
            if (mLocationData != null) {
                mIMapView.setCenter(new LocationData(mLocationData.Latitude, mLocationData.Longitude));
            }
        } else if (id == R.id.rl_lukuang) {
            // The flag is flipped first, then applied to the map and mirrored in the checkbox.
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            // The checkbox takes the old value before the flip, so it is checked when the map
            // switches away from the normal type.
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.rl_car) {
            //开车
            jumpToMapApp("car");
            // Each mode row opens the external app through jumpToMapApp and then closes the mode
            // menu.
            hideFABMenu();
        } else if (id == R.id.rl_bus) {
            //公交
            jumpToMapApp("bus");
            hideFABMenu();
        } else if (id == R.id.rl_walk) {
            //步行
            jumpToMapApp("walk");
            hideFABMenu();
        } else if (id == R.id.fab_device_nav) {
            // An open nav-type pop-up is closed before the checks below, even when navigation is
            // then refused.
            if (mPopWindow != null) {
                mPopWindow.dismiss();
            }
            // Navigation needs a phone fix (a positive straight length), no loading dialog, and no
            // failed route plan. planFailed is set to true only when routePlanResult reports
            // failure.
            if (mStraightLength <= 0 || mLoadingDialog.isShow() || planFailed) {
                return;
            }
            //导航类别
            String text = mTextNavSelect.getText().toString();
            if (text.replace(getString(R.string.map_text_nav), "").equals(getString(R.string.nav_use_native_daohang))) {
                //起点与终点坐标
                String latLog = mLocationData.Latitude + "," + mLocationData.Longitude + ";" + mSelectedDevice.LA + "," + mSelectedDevice.LO;
                CC.obtainBuilder("component_trace_ytmb")
                        .setActionName("trace_route_plan")
                        .addParam("trace_key_latlng", latLog)
                        .build().call();
                // Records a statistics event for in-app navigation.
                UmengStatisticUtil.setUmengOnEvent(this, "VKAppNavEvent", "使用应用内导航");
            } else {
                // For external apps, the button toggles a menu of three mode rows shown over the
                // white board view.
                typeVisibility = !typeVisibility;
                mMapTraceType.setVisibility(typeVisibility ? View.VISIBLE : View.GONE);
                mVWhiteBoard.setVisibility(typeVisibility ? View.VISIBLE : View.GONE);
                if (typeVisibility) {
                    // The rows appear staggered: walk at once, bus after 100 ms and car after 200
                    // ms. Each row scales in while its button rotates.
                    mRlWalk.post(new Runnable() {
                        @Override
                        public void run() {
                            mRlWalk.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(TraceActivity.this, R.anim.scale_up);
                            mRlWalk.startAnimation(animation);
                        }
                    });
                    mFabDeviceWalk.post(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(TraceActivity.this, R.anim.rotate_up);
                            mFabDeviceWalk.startAnimation(animation);
                        }
                    });
                    mRlBus.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRlBus.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(TraceActivity.this, R.anim.scale_up);
                            mRlBus.startAnimation(animation);
                        }
                    }, 100);
                    mFabDeviceBus.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(TraceActivity.this, R.anim.rotate_up);
                            mFabDeviceBus.startAnimation(animation);
                        }
                    }, 100);
                    mRlCar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRlCar.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(TraceActivity.this, R.anim.scale_up);
                            mRlCar.startAnimation(animation);
                        }
                    }, 200);
                    mFabDeviceCar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(TraceActivity.this, R.anim.rotate_up);
                            mFabDeviceCar.startAnimation(animation);
                        }
                    }, 200);

                    // The nav button becomes a close icon rotated 90 degrees; hideFABMenu rotates
                    // it back.
                    mFabDeviceNav.setImageResource(R.mipmap.icon_close);
                    mFabDeviceNav.animate().rotation(90).start();
                } else {
                    hideFABMenu();
                }
            }
        }
    }

    /**
     * Hides the rows and the board, clears typeVisibility and rotates the nav button back to 0.
     * The listener stays attached to the button's animator for later animations too, including the
     * 90-degree opening, so onAnimationEnd restores the nav icon only while the menu is still
     * closed.
     */
    private void hideFABMenu() {
        mRlWalk.setVisibility(View.INVISIBLE);
        mRlBus.setVisibility(View.INVISIBLE);
        mRlCar.setVisibility(View.INVISIBLE);
        mFabDeviceNav.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!typeVisibility) {
                    mFabDeviceNav.setImageResource(R.mipmap.icon_nav_pic);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).rotation(0).start();
        mVWhiteBoard.setVisibility(View.GONE);
        mMapTraceType.setVisibility(View.GONE);
        // Cleared here so that onClick's next toggle opens the menu and the animation-end check
        // sees it closed.
        typeVisibility = false;
    }

    /**
     * 定位相关
     */
    private IGeolocation mIGeolocation;

    /**
     * Starts position updates into mLocateListener. It is called only from the permission
     * callback, which is why onDestroy checks mIGeolocation for null before stopping it.
     */
    private void initLocation() {
        mIGeolocation = MapFactory.getGeolocationModule(getApplicationContext());
        mIGeolocation.initLocationClient();
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * 显示手机位置
     */
    private void showPhoneLocation() {
        // Called from onMapLoaded and from each fix after the map has loaded, so isFirstLocate
        // lets its body run once, on whichever of the two events comes second.
        if (mLocationData == null) return;
        if (isFirstLocate) {
            isFirstLocate = false;
            // Centers on the phone at zoom 15 and requests the first route for the current
            // mapType; after that, routes are requested only on live pushes.
            mIMapView.setCenter(mLocationData, 15f);
            //路线规划
            if (mSelectedDevice != null) {
                LocationData locationDataDevice = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                if (mapType == 1 || mapType == 2) {
                    mIMapView.serachPlan(R.mipmap.icon_start, R.mipmap.icon_end, mLocationData, locationDataDevice, "");
                } else if (mapType == 4) {
                    // The returned result is observed with this activity as owner, and
                    // googleRouteObserver handles it.
                    googleViewModel.getGoogleRouteDirectionLine(mLocationData, locationDataDevice, getString(R.string.googlemap_key)).observe(this, googleRouteObserver);
                }

            }

        }
    }

    @Override
    public void onDestroy() {
        // Stops polling first, then detaches and destroys the map, stops location updates if they
        // were started and releases the route search.
        mHandler.removeCallbacks(mRunnable);
        if (mIMapView != null) {
            mMapContainer.removeAllViews();
            mIMapView.onDestroy();
            if (mIGeolocation != null)
                mIGeolocation.stopPosition();
            mIMapView.serachPlanDestory();
        }
        super.onDestroy();
    }

    //导航方式选择
    ListView mPopLV;
    /**
     * Created on the first showPhoneLocation-independent call to showPopWindow and reused after
     * that; it is null until then, which onClick checks.
     */
    PopupWindow mPopWindow;
    //路况显示
    private CheckBox mTrafficEnableShow;
    //普通/卫星显示
    private CheckBox mapTypShow;
    /**
     * True while the mode menu is open; hideFABMenu's animation listener reads it.
     */
    private boolean typeVisibility = false;
    DisplayMetrics displayMetrics;


    //监听器
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {

        // Clears the container background once the map is loaded and tries showPhoneLocation,
        // which returns early if no fix has arrived yet.
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            isMapLoaded = true;
            showPhoneLocation();
        }
    };
    LocateListener mLocateListener = new LocateListener() {

        // Each fix replaces mLocationData and recomputes the straight-line distance to the Device.
        // This rewrites the distance label and overwrites any route distance shown earlier, so the
        // label shows whichever result came last.
        @Override
        public void receiveLocationData(LocationData locationData) {
            String location = "location 定位结果：纬 " + locationData.Latitude + "，经 " + locationData.Longitude;
            LogUtil.e(location);
            mLocationData = locationData;
            if (isMapLoaded) {
                showPhoneLocation();
            }

            // mStraightLength is the value the nav button checks before it allows navigation.
            mStraightLength = mIMapView.getDistance(mLocationData, new LocationData(mSelectedDevice.LA, mSelectedDevice.LO));
            BigDecimal data = new BigDecimal(mStraightLength / 1000);
            data = data.setScale(1, BigDecimal.ROUND_HALF_UP);//取一位小数对第二位进行四舍五入
            straightDistance = String.valueOf(data);
            String juli = getString(R.string.nav_junin) + straightDistance + getString(R.string.nav_kilemeter2);
            // As in the route paths, a distance that rounds to 0.0 km hides the label.
            if (data.doubleValue() == 0) {
                mDeviceDistance.setVisibility(View.GONE);
            } else {
                mDeviceDistance.setVisibility(View.VISIBLE);
                mDeviceDistance.setText(juli);
            }

        }
    };

    /**
     * Cleared by the first showPhoneLocation call that finds a fix.
     */
    boolean isFirstLocate = true;
    /**
     * Filled in initView before initDaohang wraps it; positions in this list are the indexes saved
     * under trace_type_int.
     */
    List<String> mListNav = new ArrayList<>();

    /**
     * Builds the ListView shown in the nav-type pop-up. A click saves the position, shows the
     * entry with the map_text_nav suffix added if it is missing, and closes the pop-up.
     */
    private void initDaohang() {
        mPopLV = new ListView(getApplicationContext());
        mPopLV.setDivider(ContextCompat.getDrawable(getApplicationContext(), R.color.main_dark_gray));
        mPopLV.setDividerHeight(1);
        mPopLV.setEnabled(true);
        // The adapter is given mListNav itself, so initView must already have filled it.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_navigation_pop, mListNav);
        mPopLV.setAdapter(adapter);
        mPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // initView reads this on the next launch and checks it against the list as built
                // then.
                SPUtil.putInt("trace_type_int", position);
                String nav = mListNav.get(position);
                mTextNavSelect.setText(!nav.contains(getString(R.string.map_text_nav)) ? nav + getString(R.string.map_text_nav) : nav);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Creates the pop-up once, 140 dp wide and not focusable, then places it above mTextNavSelect
     * on each call. The height is estimated as 40 dp per entry plus 20 dp, less one pixel per
     * entry and one more; for example, four entries give location[1] - dip2px(180) - 5.
     */
    private void showPopWindow() {
        if (mPopWindow == null) {
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
            }
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = ScreenUtil.dip2px(getApplicationContext(), 140);
            mPopWindow = new PopupWindow(mPopLV, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.rectangle1));
        }

        int[] location = new int[2];
        // getLocationOnScreen fills the view's top-left corner in screen pixels, which
        // showAtLocation with NO_GRAVITY uses as the window's top-left.
        mTextNavSelect.getLocationOnScreen(location);
        mPopWindow.showAtLocation(mTextNavSelect, Gravity.NO_GRAVITY, location[0], location[1] - ScreenUtil.dip2px(getApplicationContext(), mListNav.size() * 40 + 20) - mListNav.size() - 1);
    }

    /**
     * 检测某个应用是否安装
     *
     * @param packageName 应用包名
     * @return 是否已安装
     */
    public boolean isAppInstalled(String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> pName = new ArrayList<String>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            // Collects every installed package name and then searches that list; a null package
            // list gives false.
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Chooses the external app from the selected entry with the map_text_nav suffix stripped. It
     * returns with a toast if that package is not installed; otherwise it records a statistics
     * event and starts a URI for the requested mode, and an unknown type falls back to the driving
     * form. Text that matches no branch, such as the in-app entry, does nothing.
     */
    private void jumpToMapApp(String type) {
        String navName = mTextNavSelect.getText().toString().replace(getString(R.string.map_text_nav), "");
        if (navName.equals(getString(R.string.nav_use_baidu_daohang))) {
            boolean installed = isAppInstalled("com.baidu.BaiduMap");
            if (!installed) {
                ToastHelper.showToast(getString(R.string.nav_not_installed) + getString(R.string.nav_use_baidu_daohang));
                return;
            }
            GPS gps = new GPS(mSelectedDevice.LA, mSelectedDevice.LO);
            // The Device values are used unchanged, except when mapType is 4, where they first go
            // through gcj02_To_Bd09.
            if (mapType == 4){
                gps = GPSConverterUtils.gcj02_To_Bd09(mSelectedDevice.LA, mSelectedDevice.LO);
            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKBaiduNavEvent", "使用百度导航");
            Intent intent = new Intent();
            String latLog = gps.getLat() + "," + gps.getLon();
            // The types car, bus and walk select the driving, transit and walking modes in the
            // URI.
            switch (type) {
                case "car":
                    //开车
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:|latlng:" + latLog + "&mode=driving&src=" + getPackageName()));
                    break;
                case "bus":
                    //公交
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:|latlng:" + latLog + "&mode=transit&sy=0&index=0&target=1&src=" + getPackageName()));

                    break;
                case "walk":
                    //步行
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:|latlng:" + latLog + "&mode=walking&src=" + getPackageName()));
                    break;
                default:
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:|latlng:" + latLog + "&mode=driving&src=" + getPackageName()));
                    break;
            }
            startActivity(intent); //启动调用

        } else if (navName.equals(getString(R.string.nav_use_gaode_daohang))) {
            boolean installed = isAppInstalled("com.autonavi.minimap");
            if (!installed) {
                ToastHelper.showToast(getString(R.string.nav_not_installed) + getString(R.string.nav_use_gaode_daohang));
                return;
            }
            GPS gps = new GPS(mSelectedDevice.LA, mSelectedDevice.LO);
            // In this branch the conversion runs for mapType 1, through bd09_To_Gcj02.
            if (mapType == 1){
                gps = GPSConverterUtils.bd09_To_Gcj02(mSelectedDevice.LA, mSelectedDevice.LO);
            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKGaodeNavEvent", "使用高德导航");

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            // The t parameter is 0 for car and the default, 1 for bus and 2 for walk.
            switch (type) {
                case "car":
                    intent.setData(Uri.parse("amapuri://route/plan/?dname=终点&dlat=" + gps.getLat() + "&dlon=" + gps.getLon() + "&dev=0&t=0&sourceApplication=" + getPackageName()));
                    break;
                case "bus":
                    intent.setData(Uri.parse("amapuri://route/plan/?dname=终点&dlat=" + gps.getLat() + "&dlon=" + gps.getLon() + "&dev=0&t=1&sourceApplication=" + getPackageName()));
                    break;
                case "walk":
                    intent.setData(Uri.parse("amapuri://route/plan/?dname=终点&dlat=" + gps.getLat() + "&dlon=" + gps.getLon() + "&dev=0&t=2&sourceApplication=" + getPackageName()));
                    break;
                default:
                    intent.setData(Uri.parse("amapuri://route/plan/?dname=终点&dlat=" + gps.getLat() + "&dlon=" + gps.getLon() + "&dev=0&t=0&sourceApplication=" + getPackageName()));
                    break;
            }
            startActivity(intent);
        } else if (navName.equals(getString(R.string.nav_use_tencent_daohang))) {
            boolean installed = isAppInstalled("com.tencent.map");
            if (!installed) {
                ToastHelper.showToast(getString(R.string.nav_not_installed) + getString(R.string.nav_use_tencent_daohang));
                return;
            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKTencentNavEvent", "使用腾讯导航");
            Intent intent = new Intent();
            // This branch passes the Device values with no conversion for any mapType.
            String latLog = mSelectedDevice.LA + "," + mSelectedDevice.LO;
            switch (type) {
                case "car":
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=终点&tocoord=" + latLog));
                    break;
                case "bus":
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=bus&fromcoord=CurrentLocation&to=终点&tocoord=" + latLog));
                    break;
                case "walk":
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=walk&fromcoord=CurrentLocation&to=终点&tocoord=" + latLog));

                    break;
                default:
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=终点&tocoord=" + latLog));
                    break;
            }
            startActivity(intent);
        } else if (navName.equals(getString(R.string.nav_use_google_daohang))) {
            boolean installed = isAppInstalled("com.google.android.apps.maps");
            if (!installed) {
                ToastHelper.showToast(getString(R.string.nav_not_installed) + getString(R.string.nav_use_google_daohang));
                return;
            }
            GPS gps = new GPS(mSelectedDevice.LA, mSelectedDevice.LO);
            // As in the branch above, only mapType 1 converts, through bd09_To_Gcj02.
            if (mapType == 1){
                gps = GPSConverterUtils.bd09_To_Gcj02(mSelectedDevice.LA, mSelectedDevice.LO);
            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKGoolgeNavEvent", "使用google导航");
            String latLog = gps.getLat() + "," + gps.getLon();
            Uri uri;
            // bus uses mode d, the same as car; walk alone uses w.
            switch (type) {
                case "car":
                    uri = Uri.parse("google.navigation:q=" + latLog + "&mode=d");
                    break;
                case "bus":
                    uri = Uri.parse("google.navigation:q=" + latLog + "&mode=d");

                    break;
                case "walk":
                    uri = Uri.parse("google.navigation:q=" + latLog + "&mode=w");
                    break;
                default:
                    uri = Uri.parse("google.navigation:q=" + latLog + "&mode=d");
                    break;
            }
            // setPackage sends the intent only to that app instead of letting the system choose a
            // handler.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        }
    }
}
