/*
 * Builds the app's home screen, with a grid of function shortcuts, a grid of vehicle counts per
 * run status and a list of alarm counts per type, all fed by two view models. onCreateView builds
 * the views, wires the click handlers and subscribes observers that copy each result into the list
 * an adapter already holds and then notify it. Data is requested again on first resume, on swipe
 * refresh, when the login user changes and after the alarm settings screen returns OK. While the
 * fragment is resumed, vehicle statistics are also polled through the base class's polling
 * helpers.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmTypeAdapter;
import com.zalvotec.indiamarket.ytmb.adapter.DeviceStateAdapter;
import com.zalvotec.indiamarket.ytmb.adapter.FunListAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;
import com.zalvotec.indiamarket.ytmb.edittab.SpaceItemDecoration;
import com.zalvotec.indiamarket.ytmb.utils.GlideImageLoader;
import com.zalvotec.indiamarket.ytmb.viewmodel.AlarmDataViewModel;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for the alarm header views and as the listener for the (hidden)
 * banner.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnBannerListener {

    private ListView mLvAlarmTypeList;
    private AlarmTypeAdapter mAlarmTypeAdapter;
    private ImageView mIvAlarmSeting;
    private Banner mBanner;

    private FunListAdapter mFunctionAdapter;
    /**
     * Backing lists are created once and handed to their adapters in initView; observers only
     * clear and refill them, so each adapter keeps the same list reference.
     */
    private ArrayList<AppFunModel> mAppFunModels = new ArrayList<>();
    private ArrayList<VehicleStatisModel> mVehicleStatisModels = new ArrayList<>();
    private ArrayList<AlarmStatisticsModel.AlarmDateBean> mAlarmDateBeans = new ArrayList<>();

    private DeviceStateAdapter mDeviceStateAdapter;
    /**
     * Created lazily in subscribeUI; null until onCreateView has run, which the polling runnable
     * and refreshLoginUser check before use.
     */
    private HomeViewModel mHomeViewModel;

    /**
     * 新功能列表
     */
    public static final String NEW_FUN_LIST = "new_fun_list";
    private RefreshLayout mRlRefresh;
    /**
     * Also set up in subscribeUI; onResume, the refresh listener and onActivityResult call it
     * without a null check, so they rely on onCreateView having run first.
     */
    private AlarmDataViewModel alarmDataViewModel;


    /**
     * 轮询刷新数据
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the request when the view model is not yet created or isBackground() reports
            // true, so a pending poll does nothing in either case.
            if (mHomeViewModel != null && !isBackground()) {
                mHomeViewModel.getVehicleStatis(mUser.UserId);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Order matters: initView creates the adapters and refresh layout that the observers in
        // subscribeUI write to.
        initView(view);
        addListener(view);
        subscribeUI();
        return view;

    }

    //只执行一次
    boolean firstLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling with this fragment's runnable and 15000L on every resume; onPause
        // cancels it, so polling is tied to the resumed state.
        reStartPolling(mRunnable, 15000L);
        if (firstLoad) {
            // These calls are made for their effect and their return values are ignored; the
            // results reach the screen through the observers registered in subscribeUI.
            mHomeViewModel.getUserAPPFuns(mUser);
            mHomeViewModel.getVehicleStatis(mUser.UserId);
            alarmDataViewModel.getAlarmStatis(mUser.UserId);
            firstLoad = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling started in onResume so no requests are issued while paused.
        cancelPolling();
    }


    private void addListener(View view) {
        // The header's right icon opens the device list without a filter; a successful result
        // switches MainActivity to the location page for the chosen device.
        view.findViewById(R.id.iv_head_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CC.obtainBuilder("component_device")
                        .setActionName("device_open_device_list")
                        .cancelOnDestroyWith(HomeFragment.this)
                        .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        //获取选择的设备
                        if (result.isSuccess()) {
                            Device device = result.getDataItem("map_key_selected_device");
                            ((MainActivity) getActivity()).changeCurrentPage2Location(device);
                        }
                    }
                });
            }
        });
        // These three views are routed to onClick below, which tells them apart by id.
        int[] ids = new int[]{R.id.iv_setting, R.id.tv_show_more_alram, R.id.iv_more_alarm_type};
        for (int i = 0; i < ids.length; i++) {
            view.findViewById(ids[i]).setOnClickListener(this);
        }
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initView(View view) {

        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.app_name);
        view.findViewById(R.id.rl_return).setVisibility(View.GONE);

        // Three-column grid that reports it cannot scroll vertically, so the grid does not scroll
        // on its own and vertical scrolling is left to the surrounding layout.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        RecyclerView rv = view.findViewById(R.id.rv_fun_list);
        mFunctionAdapter = new FunListAdapter(getContext(), mAppFunModels);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(mFunctionAdapter);
        rv.addItemDecoration(new SpaceItemDecoration());

        // Each tapped shortcut is routed to funClick, which chooses its action by the model's FC
        // code.
        mFunctionAdapter.setOnItemClickListener(new FunListAdapter.OnItemClickListener() {
            @Override
            public void click(AppFunModel model) {
                funClick(model);
            }
        });

        mLvAlarmTypeList = view.findViewById(R.id.lv_alarm_type_list);

        // The adapter shares mAlarmDateBeans, so the alarm observer only needs to refill that list
        // and notify.
        mAlarmTypeAdapter = new AlarmTypeAdapter(getContext(), mAlarmDateBeans);
        mLvAlarmTypeList.setAdapter(mAlarmTypeAdapter);

        mIvAlarmSeting = view.findViewById(R.id.iv_setting);

        //刷新布局
        mRlRefresh = view.findViewById(R.id.rl_refresh);
        mRlRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        // A swipe refresh reloads all three data sets; the spinner is cleared through the
        // isLoading observer in subscribeUI, not here.
        mRlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mHomeViewModel.getUserAPPFuns(mUser);
                alarmDataViewModel.getAlarmStatis(mUser.UserId);
                mHomeViewModel.getVehicleStatis(mUser.UserId);
            }
        });

        //DeviceState
        GridLayoutManager deviceStateLayoutManager = new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        RecyclerView rvDeviceState = view.findViewById(R.id.rv_device_list_s);
        mDeviceStateAdapter = new DeviceStateAdapter(getContext(), mVehicleStatisModels);
        rvDeviceState.setLayoutManager(deviceStateLayoutManager);
        rvDeviceState.setAdapter(mDeviceStateAdapter);
        mDeviceStateAdapter.setOnItemClickListener(new DeviceStateAdapter.OnItemClickListener() {
            @Override
            public void click(VehicleStatisModel model) {
                // The tapped run status is passed on as the filter for the device list.
                openDeviceListPage(model.RunStatus);
            }
        });

        // The alarm list sits inside the refresh layout; see onScrollListener for how the two
        // gestures are kept apart.
        mLvAlarmTypeList.setOnScrollListener(onScrollListener);

        mBanner = view.findViewById(R.id.banner);
        // The banner is hidden but is still given its images and started; onStart and onStop
        // toggle its auto play regardless.
        mBanner.setVisibility(View.GONE);
        List<Integer> images = new ArrayList<>();
        images.add(R.mipmap.welcome_publicitypage_01);
        images.add(R.mipmap.welcome_publicitypage_02);
        images.add(R.mipmap.welcome_publicitypage_03);
        images.add(R.mipmap.welcome_publicitypage_04);
        mBanner.setImages(images)
                .setImageLoader(new GlideImageLoader())
                .setIndicatorGravity(BannerConfig.CENTER).setOnBannerListener(this)
                .start();

    }

    /**
     * 解决嵌套冲突
     */
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View first= view.getChildAt(firstVisibleItem);
            // Refresh is allowed only when the list is at its very top: first visible item 0 and
            // that child missing or at top 0. For example, with firstVisibleItem 2, or item 0
            // shifted up to top -40, refresh is disabled so a downward drag scrolls the list
            // instead.
            if (firstVisibleItem == 0&& (first == null ||first.getTop() == 0)) {
                mRlRefresh.setEnabled(true);
            } else{
                mRlRefresh.setEnabled(false);
            }
        }
    };

    /**
     * 功能点击
     *
     * @param model 模型
     */
    public void funClick(AppFunModel model) {
        // Each branch opens a component page and passes the function name FN as page_title; FC
        // codes not listed fall through and nothing happens.
        switch (model.FC) {
            // The location and run-situation branches wait for a selected device and hand it to
            // MainActivity, like the header icon does.
            case "SBDW":
                CC.obtainBuilder("component_device")
                        .cancelOnDestroyWith(this)
                        .setActionName("device_open_device_location")
                        .addParam("page_title", model.FN)
                        .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        //获取选择的设备
                        if (result.isSuccess()) {
                            Device device = result.getDataItem("map_key_selected_device");
                            ((MainActivity) getActivity()).changeCurrentPage2Location(device);
                        }
                    }
                });

                break;
            case "YXGK":
                CC.obtainBuilder("component_statistics")
                        .cancelOnDestroyWith(this)
                        .addParam("page_title", model.FN)
                        .setActionName("statistics_open_run_situation")
                        .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        //获取选择的设备
                        if (result.isSuccess()) {
                            Device device = result.getDataItem("map_key_selected_device");
                            ((MainActivity) getActivity()).changeCurrentPage2Location(device);
                        }
                    }
                });
                break;
            // Mileage and fence statistics are fire-and-forget calls with no result handling.
            case "LCTJ":
                CC.obtainBuilder("component_statistics")
                        .cancelOnDestroyWith(this)
                        .setActionName("statistics_open_mileage_stastistics")
                        .addParam("page_title", model.FN)
                        .build().call();
                break;
            case "WLTJ":
                CC.obtainBuilder("component_fence")
                        .cancelOnDestroyWith(this)
                        .setActionName("fence_open_fence_statistics_list")
                        .addParam("page_title", model.FN)
                        .build().call();
                break;
            // Opens the shortcut editor with the full current shortcut list under NEW_FUN_LIST.
            case "GD":
                Intent intent = new Intent(getContext(), ComFunEditActivity.class);
                intent.putParcelableArrayListExtra(NEW_FUN_LIST, mAppFunModels);
                startActivity(intent);
                break;
            case "":
                break;
        }
    }

    private void subscribeUI() {
        // Returns early on a second call so observers are registered only once per fragment
        // instance.
        if (mHomeViewModel != null) {
            return;
        }
        // The provider is scoped to this fragment, so the same view model instance is returned
        // while the fragment lives.
        mHomeViewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository())).get(HomeViewModel.class);
        mHomeViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // Drives the refresh spinner from the view model, which covers swipe, poll and
                // first-load requests alike.
                mRlRefresh.setRefreshing(isLoading);
            }
        });
        mHomeViewModel.getUserAPPFuns(mUser).observe(this, new Observer<List<AppFunModel>>() {
            @Override
            public void onChanged(List<AppFunModel> appFunModels) {
                if (appFunModels != null) {
                    // Sorts the received list in place (AppFunModel must be Comparable), then
                    // copies it into the adapter's list; a null result leaves the current
                    // shortcuts untouched.
                    Collections.sort(appFunModels);
                    mAppFunModels.clear();
                    mAppFunModels.addAll(appFunModels);
                    mFunctionAdapter.notifyDataSetChanged();
                }
            }
        });
        mHomeViewModel.getVehicleStatis(mUser.UserId).observe(this, new Observer<List<VehicleStatisModel>>() {
            @Override
            public void onChanged(List<VehicleStatisModel> vehicles) {
                // Gives each vehicle entry a display color from its RunStatus before copying;
                // statuses not listed keep the default, which is the same value used for "9".
                for (VehicleStatisModel vehicle : vehicles) {

                    int color = Color.parseColor("#333333");
                    switch (vehicle.RunStatus) {
                        case "1":
                            color = Color.parseColor("#08B810");
                            break;
                        case "3":
                            color = Color.parseColor("#999999");
                            break;
                        case "2":
                            color = Color.parseColor("#3989FF");
                            break;
                        case "5":
                            color = Color.parseColor("#F39826");
                            break;
                        case "4":
                            color = Color.parseColor("#29AB91");
                            break;
                        case "10":
                            color = Color.parseColor("#FF5C5C");
                            break;
                        case "9":
                            color = Color.parseColor("#333333");
                            break;
                    }
                    vehicle.Color = color;
                }
                mVehicleStatisModels.clear();
                mVehicleStatisModels.addAll(vehicles);
                mDeviceStateAdapter.notifyDataSetChanged();
            }
        });

        alarmDataViewModel = ViewModelProviders.of(this, new AlarmDataViewModel.Factory(new AppDataRepository())).get(AlarmDataViewModel.class);
        // Alarm data only replaces the shown list when Code is 1 and Data is non-null; any other
        // response keeps the previous entries.
        alarmDataViewModel.getAlarmStatis(mUser.UserId).observe(this, new Observer<AlarmStatisticsModel>() {
            @Override
            public void onChanged(AlarmStatisticsModel alarmStatisticsModel) {
                if (alarmStatisticsModel.Code == 1 && alarmStatisticsModel.Data != null) {
                    mAlarmDateBeans.clear();
                    mAlarmDateBeans.addAll(alarmStatisticsModel.Data);
                    //计算总共警报数
                    AlarmStatisticsModel.AlarmDateBean.total = 0;
                    for (AlarmStatisticsModel.AlarmDateBean b : mAlarmDateBeans) {
                        AlarmStatisticsModel.AlarmDateBean.total += b.Count;
                    }
                    mAlarmTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        LogUtil.e("刷新用户信息，重新获取数据");
        if (mHomeViewModel != null) {
            mHomeViewModel.getUserAPPFuns(mUser);
            mHomeViewModel.getVehicleStatis(mUser.UserId);
        }
        if (alarmDataViewModel != null) {
            alarmDataViewModel.getAlarmStatis(mUser.UserId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setting) {
            // Request code 1586 is matched in onActivityResult to reload alarm statistics when
            // settings return OK.
            startActivityForResult(new Intent(getActivity(), AlarmMonitoringInfoSettingActivity.class), 1586);
        } else if (v.getId() == R.id.tv_show_more_alram
                || v.getId() == R.id.iv_more_alarm_type) {
            startActivity(new Intent(getActivity(), AlarmMonitoringInfoActivity.class));
        }
    }

    /**
     * 打开选择设备
     */
    private void openDeviceListPage(String condition) {
        // Opens the device list filtered by run status; a selected device is passed to
        // MainActivity's location page.
        LogUtil.e("condition " + condition);
        CC.obtainBuilder("component_device")
                .setActionName("device_open_device_list")
                .addParam("device_key_condition", condition)
                .cancelOnDestroyWith(this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                //获取选择的设备
                if (result.isSuccess()) {
                    Device device = result.getDataItem("map_key_selected_device");
                    ((MainActivity) getActivity()).changeCurrentPage2Location(device);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the alarm settings screen triggers the reload; cancel or other
        // request codes are ignored.
        if (requestCode == 1586 && resultCode == Activity.RESULT_OK) {
            alarmDataViewModel.getAlarmStatis(mUser.UserId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto play follows onStart and onStop, so the banner is not cycling while the fragment is
        // not visible.
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    public void OnBannerClick(int position) {
        // Shows a toast with the tapped banner index.
        ToastHelper.showToast("OnBannerClick " + position);
    }
}
