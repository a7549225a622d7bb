/*
 * Shows sign alarm statistics for one agent: a five-column grid of per-status counts, a legend
 * list and ring chart of the alarm statuses, and a China map that colours provinces with alarms.
 * HomeViewModel results reach observers set in subscribeUI, which refill lists the adapters were
 * built with and then notify the views. mAgentId starts as the user's AgentId and is replaced when
 * another agent is picked; pull-to-refresh, an agent pick, a login refresh, resuming and becoming
 * visible all request data again for it. onCreateView runs initView first because the listener and
 * observer setup use the views and adapters it creates.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmSignStatisticsAdapter;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmSignTypeAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;
import com.zalvotec.indiamarket.ytmb.utils.GlideImageLoader;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;
import com.zalvotec.indiamarket.ytmb.widget.AnnularChartView;
import com.wxy.chinamapview.model.ChinaMapModel;
import com.wxy.chinamapview.model.ProvinceModel;
import com.wxy.chinamapview.view.ChinaMapView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康 生命体征
 */
public class HomeSignFragment extends BaseFragment implements View.OnClickListener, OnBannerListener {

    private TextView tv_title;
    private ImageView ivHeadAgent;

    private RefreshLayout mRlRefresh;

    private AlarmSignTypeAdapter alarmSignTypeAdapter;
    private AlarmSignStatisticsAdapter alarmSignStatisticsAdapter;

    private AnnularChartView mRingView;

    private ChinaMapView mapView;
    private ChinaMapModel chinaMapModel;
    private TextView mTvDetail;
    private Banner mBanner;

    private HomeViewModel mHomeViewModel;

    /**
     * Agent whose data is shown; 0 means not yet set, so onCreateView fills it from the user.
     */
    private int mAgentId;

    /**
     * Rows for the statistics grid, kept as one list object because AlarmSignStatisticsAdapter was
     * built with it.
     */
    private List<SignAlarmModel> mSignAlarmModelList = new ArrayList<>();
    /**
     * Statistics without statuses 0 and 10001; feeds both the legend list and the ring chart.
     */
    private List<SignAlarmModel> mSignAlarmTypeList = new ArrayList<>();
    /**
     * One "ShowName/SignStatus/Count" string per statistics row, rebuilt on every result and
     * passed to the statistics component when a grid cell is tapped.
     */
    private List<String> valueStrs = new ArrayList<>();

    /**
     * Districts of the last result whose summed count is above zero.
     */
    private List<DistrictsModel> mSignDistrictList = new ArrayList<>();

    protected boolean isVisible;

    /**
     * Palette picked by index in the statistics observer; each known status maps to one index, and
     * any other status keeps index 0.
     */
    private String[] colors = new String[]{"#333333", "#4ECB73", "#F2637B", "#F2AA63", "#3AA1FF", "#36CBCB", "#973AFF", "#FBD437"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_home, container, false);
        // Only set while still 0, so an agent picked earlier survives the view being created again
        // on the same fragment instance.
        if(mAgentId == 0) mAgentId = mUser.AgentId;
        initView(root);
        addListener(root);
        subscribeUI();

        // Replaces the static title with the agent's name once the device component answers; if
        // the call fails the static title stays.
        showAgentName();

        return root;
    }

    private void showAgentName() {
        // The callback runs on the main thread, so the title TextView can be set directly inside
        // it.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_agent_by_agent_name")
                .addParam("user_key_user", mUser)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            String agentName = result.getDataItem("device_key_agent_name");
                            tv_title.setText(agentName);
                        }
                    }
                });
    }

    private void initView(View root) {
        tv_title = root.findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_home);
        root.findViewById(R.id.rl_return).setVisibility(View.GONE);
        ivHeadAgent = root.findViewById(R.id.iv_head_right);
        ivHeadAgent.setImageResource(R.mipmap.agent_organization);
        ivHeadAgent.setVisibility(View.VISIBLE);

        ListView lv_alarm_type_list = root.findViewById(R.id.lv_alarm_type_list);
        RecyclerView rv_sign_list = root.findViewById(R.id.rv_sign_list);
        alarmSignTypeAdapter = new AlarmSignTypeAdapter(getContext(), mSignAlarmTypeList);
        lv_alarm_type_list.setAdapter(alarmSignTypeAdapter);

        // Five-column grid that never scrolls on its own, so every statistics cell is laid out at
        // once.
        rv_sign_list.setLayoutManager(new GridLayoutManager(getContext(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        alarmSignStatisticsAdapter = new AlarmSignStatisticsAdapter(getContext(), mSignAlarmModelList);
        rv_sign_list.setAdapter(alarmSignStatisticsAdapter);

        mRingView = root.findViewById(R.id.acv_sign);

        mRlRefresh = root.findViewById(R.id.rl_refresh);
        mRlRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);
        mRlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears province colours first: the district observer only colours matching
                // provinces and never resets the rest, so a province whose count fell to zero
                // would stay coloured.
                mapView.setDefault();
                // Both requests are made again for the current agent; the returned values are not
                // used here.
                mHomeViewModel.getSignStatis(mAgentId);
                mHomeViewModel.getDistrictsList(mAgentId,100000);
            }
        });

        mapView =  root.findViewById(R.id.map);
        // The map model is read once; the district observer edits its provinces in place and then
        // calls notifyDataChanged.
        chinaMapModel = mapView.getChinaMapModel();
        mapView.setScaleMax(1);

        mTvDetail = root.findViewById(R.id.tv_china_detail);
        mBanner = root.findViewById(R.id.banner_sign);
        // The banner starts hidden; it is still loaded with four local image resources and
        // started, and onStart and onStop drive its auto-play.
        mBanner.setVisibility(View.GONE);
        List<Integer> imageUrls = new ArrayList<>();
        imageUrls.add(R.mipmap.welcome_publicitypage_01);
        imageUrls.add(R.mipmap.welcome_publicitypage_02);
        imageUrls.add(R.mipmap.welcome_publicitypage_03);
        imageUrls.add(R.mipmap.welcome_publicitypage_04);
        //设置图片加载器
        mBanner.setImages(imageUrls)
                .setImageLoader(new GlideImageLoader())
                .setIndicatorGravity(BannerConfig.CENTER)
                .setOnBannerListener(this)
                .start();
    }

    private void addListener(View root) {
        ivHeadAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CC.obtainBuilder("component_device")
                        .setActionName("device_open_agent_list")
                        .cancelOnDestroyWith(HomeSignFragment.this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    String value = result.getDataItem("device_key_agent");
                                    // The result is expected as "id,name": for example "12,East"
                                    // sets mAgentId to 12 and the title to "East".
                                    String[] values = value.split(",");
                                    mAgentId = Integer.parseInt(values[0]);
                                    tv_title.setText(values[1]);
                                    // The view model exists only once subscribeUI has run.
                                    if (mHomeViewModel != null) {
                                        mapView.setDefault(); // as a refresh does: no province of the last agent stays coloured
                                        mHomeViewModel.getSignStatis(mAgentId);
                                        mHomeViewModel.getDistrictsList(mAgentId,100000);
                                    }
                                }
                            }
                        });
            }
        });

        alarmSignStatisticsAdapter.setOnItemClickListener(new AlarmSignStatisticsAdapter.OnItemClickListener() {
            @Override
            public void onClick(SignAlarmModel signAlarmModel) {
                // valueStrs stays empty until the first statistics result arrives, so taps before
                // then do nothing.
                if(valueStrs.size() == 0) return;
                CC.obtainBuilder("component_statistics")
                        .addParam("page_title", signAlarmModel.ShowName)
                        .addParam("value_str", HomeSignFragment.this.valueStrs)
                        .addParam("type", signAlarmModel.SignStatus)
                        .addParam("device_key_agent_id", mAgentId)
                        .cancelOnDestroyWith(HomeSignFragment.this)
                        .setActionName("statistics_open_sign_situation")
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    // The host activity is cast to MainActivity, so this fragment
                                    // must sit inside one for the selected device to open on the
                                    // location page.
                                    Device selectDevice = result.getDataItem("map_key_selected_device");
                                    ((MainActivity) getActivity()).changeCurrentPage2Location(selectDevice);
                                }
                            }
                        });
            }
        });
        mapView.setOnProvinceClickLisener(new ChinaMapView.onProvinceClickLisener() {
            @Override
            public void onSelectProvince(ProvinceModel provinceModel) {
                // Shows the tapped province's name and alarm count, offset by 60 dp converted to
                // pixels.
                int y = ScreenUtil.dip2px(getActivity(),60);
                ToastHelper.showToastYOffset(provinceModel.getName() + ":" + provinceModel.getCount(),y);
            }
        });
        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignMonitoringInfoActivity.class);
                intent.putExtra("device_key_agent_id", mAgentId); // the agent the map shows, maybe a picked one
                startActivity(intent);
            }
        });
    }

    private void subscribeUI() {
        // Guards against a second set of observers when onCreateView runs again on the same
        // instance; the observers read the view fields, which initView has already pointed at the
        // new views.
        if(mHomeViewModel != null) return;
        // The factory supplies the repository the view model is built with.
        mHomeViewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository())).get(HomeViewModel.class);
        mHomeViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // The view model's loading flag drives the pull-to-refresh spinner.
                mRlRefresh.setRefreshing(isLoading);
            }
        });
        mHomeViewModel.getSignStatis(mAgentId).observe(this, new Observer<List<SignAlarmModel>>() {
            @Override
            public void onChanged(@Nullable List<SignAlarmModel> signAlarmModels) {
                // Rebuilt from scratch on each result so it matches the rows now shown.
                valueStrs.clear();
                for(SignAlarmModel signAlarmModel:signAlarmModels){
                    //颜色设值与比较
                    int colorIn = Color.parseColor(colors[0]);
                    // Status 0 takes index 0, 4 takes 6, 8 takes 7, 16 takes 4, 32 takes 3, 64
                    // takes 5, 128 and 10001 share 2, and 10000 takes 1; any other status keeps
                    // colors[0].
                    switch (signAlarmModel.SignStatus){
                        case 0:
                            colorIn = Color.parseColor(colors[0]);
                            break;
                        case  4:
                            colorIn = Color.parseColor(colors[6]);
                            break;
                        case 8:
                            colorIn = Color.parseColor(colors[7]);
                            break;
                        case 16:
                            colorIn = Color.parseColor(colors[4]);
                            break;
                        case 32:
                            colorIn = Color.parseColor(colors[3]);
                            break;
                        case 64:
                            colorIn = Color.parseColor(colors[5]);
                            break;
                        case 128:
                            colorIn = Color.parseColor(colors[2]);
                            break;
                        case 10000:
                            colorIn = Color.parseColor(colors[1]);
                            break;
                        case 10001:
                            colorIn = Color.parseColor(colors[2]);
                            break;
                    }
                    // The colour is stored on the model itself, where the ring chart code below
                    // reads it back.
                    signAlarmModel.Color=colorIn;

                    // For example a row named "A" with status 16 and count 3 gives "A/16/3".
                    String valueStr = signAlarmModel.ShowName+"/"+signAlarmModel.SignStatus+"/"+signAlarmModel.Count;
                    valueStrs.add(valueStr);
                }
                // Refilled in place rather than replaced, since the grid adapter holds this list
                // object.
                mSignAlarmModelList.clear();
                mSignAlarmModelList.addAll(signAlarmModels);
                alarmSignStatisticsAdapter.notifyDataSetChanged();

                // Statuses 0 and 10001 are left out: a result with statuses 0, 4, 16 and 10001
                // gives a legend and ring of just 4 and 16.
                mSignAlarmTypeList.clear();
                for (SignAlarmModel signStatisticsModel : mSignAlarmModelList) {
                    if (signStatisticsModel.SignStatus == 0 || signStatisticsModel.SignStatus == 10001) {
                        continue;
                    }
                    mSignAlarmTypeList.add(signStatisticsModel);
                }
                // datas and sliceColors are parallel arrays, index i describing the same status;
                // an empty type list gives empty arrays.
                float[] datas = new float[mSignAlarmTypeList.size()];
                // Each slice takes its status colour, as its legend row does.
                int[] sliceColors = new int[datas.length];
                for (int i = 0; i < mSignAlarmTypeList.size(); i++) {
                    datas[i] = mSignAlarmTypeList.get(i).Count;
                    sliceColors[i] = mSignAlarmTypeList.get(i).Color;
                }
                alarmSignTypeAdapter.notifyDataSetChanged();
                mRingView.setColors(sliceColors);
                mRingView.setData(datas);
            }
        });

        mHomeViewModel.getDistrictsList(mAgentId,100000).observe(this,new Observer<List<DistrictsModel>>() {
            @Override
            public void onChanged(@Nullable List<DistrictsModel> districtsModels) {
                // An empty result leaves the map untouched and skips notifyDataChanged, though the
                // district list is still cleared.
                mSignDistrictList.clear();
                if(districtsModels.size() > 0){
                    for(DistrictsModel districtsModel:districtsModels){
                        // TotalCount is the sum of the five per-sign counts: 2, 0, 1, 0 and 3 give
                        // 6 and keep the district, while all zeros drop it.
                        districtsModel.TotalCount = districtsModel.CoughCount+ districtsModel.SBTCount +
                                districtsModel.SHRCount+ districtsModel.SBPCount+ districtsModel.LBOCount;
                        if(districtsModel.TotalCount > 0){
                            mSignDistrictList.add(districtsModel);
                        }
                    }
                    for(DistrictsModel districtsModel:mSignDistrictList){
                        // Each kept district is compared with every province by id; a match is
                        // painted in the alarm colour and given the total, which the province tap
                        // toast shows.
                        for(ProvinceModel provinceModel:chinaMapModel.getProvinceslist()){
                            if(districtsModel.DistrictId == provinceModel.getId()){
                                provinceModel.setColor(ContextCompat.getColor(getContext(), R.color.sign_text_alarm_color));
                                provinceModel.setCount(districtsModel.TotalCount);
                            }
                        }
                    }
                    mapView.notifyDataChanged();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        LogUtil.e("刷新用户信息，重新获取数据");
        // Before subscribeUI has run there is nothing to reload.
        if(null != mHomeViewModel){
            mHomeViewModel.getSignStatis(mAgentId);
            mHomeViewModel.getDistrictsList(mAgentId,100000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the map state whenever the fragment pauses; onResume loads it again.
        mapView.setDefault();
        mapView.notifyDataChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only the district data, pairing with the map clearing in onPause; the statistics
        // are not requested again here.
        mHomeViewModel.getDistrictsList(mAgentId,100000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, so both branches check for null first.
        if (getUserVisibleHint()) {
            isVisible = true;
            // Shown again: the map cleared when the page was hidden is loaded again.
            if(mHomeViewModel!=null){
                mHomeViewModel.getDistrictsList(mAgentId,100000);
            }
        } else {
            isVisible =false;
            if(mapView!=null){
                mapView.setDefault();
                mapView.notifyDataChanged();
            }
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        mBanner.startAutoPlay();
    }

    //结束轮播
    @Override
    public void onStop() {
        // Auto-play runs only while the fragment is started, pairing with the start in onStart.
        super.onStop();
        mBanner.stopAutoPlay();
    }

    //轮播监听
    @Override
    public void OnBannerClick(int position) {
        // A banner tap only shows a toast with the tapped position.
        ToastHelper.showToast("OnBannerClick " + position);
    }
}
