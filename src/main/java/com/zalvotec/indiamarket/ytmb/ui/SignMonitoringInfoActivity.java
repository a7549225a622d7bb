/*
 * Shows per-district sign statistics for one agent in a vertical list. onCreate builds the list
 * and adapter first, then installs the item listener and finally subscribes to HomeViewModel's
 * district LiveData. Each emission replaces the contents of the list shared with the adapter. It
 * also sets every district's TotalCount to the sum of its five count fields.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.SignStatisticsAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemClickListener;
import com.zalvotec.indiamarket.ytmb.viewmodel.AlarmDataViewModel;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

public class SignMonitoringInfoActivity extends BaseActivity {

    private  HomeViewModel mHomeViewModel;
    private AlarmDataViewModel mAlarmDataViewModel;
    private HeaderAndFooterWrapper mAdapter;
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefresh;
    private boolean isLoading;
    private int pageIndex=1;
    private int pageSize=10;
    private int userId;
    private SignStatisticsAdapter mSignAdapter;
    private List<DistrictsModel> mSignDistrictList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_statistics_info);

        // initView must come before initListen, because initListen calls into the mSignAdapter
        // that initView creates.
        initView();
        addListener(R.id.rl_return);
        initListen();
        subscribeUI();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    private void initView() {

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.text_sign_china_map_statistics);
         mRecyclerView=findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);

        // The adapter is given mSignDistrictList itself, and the observer below only mutates that
        // list in place before notifying.
        mSignAdapter = new SignStatisticsAdapter(this, mSignDistrictList);
        mRecyclerView.setAdapter(mSignAdapter);

  }
  private void subscribeUI() {
        // Prevents a second call from creating another observer on the same data.
        if (mHomeViewModel != null)
            return;
        AppDataRepository repository = new AppDataRepository();
        HomeViewModel.Factory factory = new HomeViewModel.Factory(repository);
        mHomeViewModel = ViewModelProviders.of(SignMonitoringInfoActivity.this, factory).get(HomeViewModel.class);

        // The agent id comes from the launching intent, falling back to the logged-in user's
        // AgentId when the extra is absent.
        mHomeViewModel.getDistrictsList(getIntent().getIntExtra("device_key_agent_id", mUser.AgentId),100000).observe(SignMonitoringInfoActivity.this, new Observer<List<DistrictsModel>>() {
            @Override
            public void onChanged(List<DistrictsModel> districtsModels) {
                // Clearing first means an empty result still empties the list on screen after
                // notifyDataSetChanged.
                mSignDistrictList.clear();
                if(districtsModels.size()>0){
                    for (DistrictsModel districtsModel: districtsModels){
                        // Counts of 3, 1, 0, 2 and 4 give a TotalCount of 10.
                        districtsModel.TotalCount=districtsModel.CoughCount+districtsModel.SBTCount+districtsModel.SHRCount+districtsModel.SBPCount+districtsModel.LBOCount;
                        mSignDistrictList.add(districtsModel);
                    }
                    LogUtil.e(mSignDistrictList.toString());
                }
                mSignAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 设置recycleview item的点击事件
     */
    private void initListen() {
        mSignAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

}
