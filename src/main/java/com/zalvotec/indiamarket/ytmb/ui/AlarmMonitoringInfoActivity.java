/*
 * Shows the alarm statistics list for the logged-in user. onCreate reads the user id, builds a
 * vertical list whose adapter wraps mDataList, wires the back button and row listeners, then
 * subscribes to AlarmDataViewModel. The ViewModel's loading flag drives the shared loading dialog.
 * One request for page 1 with 10 rows appends its rows to mDataList when Code is 1. initListen
 * must run after initView because it uses the adapter that initView creates.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmStatisticsAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemClickListener;
import com.zalvotec.indiamarket.ytmb.viewmodel.AlarmDataViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 报警统计详情（列表）
 */
public class AlarmMonitoringInfoActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RefreshLayout mRefresh;
    /**
     * Sent with pageSize in the single list request made in subscribeUI.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int userId;
    /**
     * Shared by reference with mAlarmAdapter: rows are appended here, then that adapter is
     * notified.
     */
    private List<AlarmStatisticsModel.AlarmDateBean> mDataList = new ArrayList<>();
    private AlarmStatisticsAdapter mAlarmAdapter;
    private HeaderAndFooterWrapper mAdapter;
    private AlarmDataViewModel mAlarmDataViewModel;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_statistics_info);
        // mUser comes from BaseActivity and must be set before subscribeUI sends userId.
        userId = mUser.UserId;
        initView();
        addListener(R.id.rl_return);
        initListen();
        subscribeUI();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.alarm_monitoring_info);

        mRecyclerView = findViewById(R.id.recyclerview);
        //设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that changes to the adapter's content do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        //创建适配器，并且设置
        mAlarmAdapter = new AlarmStatisticsAdapter(this, mDataList);
        mRecyclerView.setAdapter(mAlarmAdapter);
    }

    private void subscribeUI() {

        // The Factory supplies the repository; ViewModelProviders keeps one ViewModel per activity
        // across configuration changes.
        mAlarmDataViewModel = ViewModelProviders
                .of(this, new AlarmDataViewModel.Factory(new AppDataRepository()))
                .get(AlarmDataViewModel.class);

        mAlarmDataViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                // Holds the latest loading value. The isShow check stops repeated true values from
                // reopening an already visible dialog.
                isLoading = loading;
                if (isLoading) {
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Shown before the request so the dialog is up even before the loading LiveData emits.
        mLoadingDialog.show();
        mAlarmDataViewModel.getAlarmStatisticsList(userId, pageIndex, pageSize)
                .observe(this, new Observer<AlarmStatisticsModel>() {
                    @Override
                    public void onChanged(AlarmStatisticsModel alarmStatisticsModel) {
                        // The dialog closes on every reply, failed Codes included. Rows are
                        // appended without clearing, so mDataList holds every row delivered since
                        // creation.
                        mLoadingDialog.dismiss();
                        if (alarmStatisticsModel.Code == 1) {
                            mDataList.addAll(alarmStatisticsModel.Data);
                            mAlarmAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    private void initListen() {
        //设置点击事件
        mAlarmAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_return:
                finish();
                break;
            default:
                break;
        }
    }

}
