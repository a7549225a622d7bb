/*
 * Shows a paged, sortable list of mileage statistics fetched through RouteViewModel for the user
 * id from the base class's mUser. subscribeUI observes the loading flag, which drives the loading
 * dialog and the isLoading guard, and it observes list results, which are appended to mDataList
 * behind a header/footer wrapper adapter. Load-more advances pageIndex, while pull-to-refresh and
 * the sort icon reset to page 1 and clear the list before requesting again; each of these handlers
 * returns early while a load is running. Tapping a row opens the histogram screen with that row's
 * II value, and the search icon opens the search screen.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.MileageStatisticsAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;
import cn.zalvotec.statistics.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.List;

public class MileageStatisticsActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RefreshLayout mRefresh;
    private ImageView mIvMileageSort;

    /**
     * milAdapter renders mDataList rows, but mAdapter wraps it and is the adapter set on the
     * RecyclerView, so changes are announced through mAdapter.
     */
    private MileageStatisticsAdapter milAdapter;
    private HeaderAndFooterWrapper mAdapter;
    private RouteViewModel mRouteViewModel;

    /**
     * Mirrors the view model's loading LiveData; the load-more, refresh, sort and scroll handlers
     * check it so that no second request starts while one is running.
     */
    private boolean isLoading;

    /**
     * 1-based number of the last page requested, sent together with pageSize in every request.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private int userId;

    private List<MileageStatisticsModel.MilDateBean> mDataList = new ArrayList<>();
    private String page_title;
    /**
     * Sent as a string with every request and never changed in this class.
     */
    private int mOrderBy = 1; //排序字段
    private int mAscDesc = 0; //ASC（升序），DESC(降序) 0 at first, as the sort icon starts unselected

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_statistics);
        page_title = getIntent().getStringExtra("page_title");
        // Sent as the first argument of every list request.
        userId = mUser.UserId;
        initView();
        // onClick has no branch for iv_head_agent; its clicks go to the listener that initListen
        // sets on mIvMileageSort.
        addListener(R.id.iv_head_right, R.id.rl_return, R.id.iv_head_agent);
        // initListen uses the views and milAdapter created in initView, so it must run after
        // initView.
        initListen();
        // Also issues the first page request with the initial sort values.
        subscribeUI();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(page_title);
        mIvMileageSort = findViewById(R.id.iv_head_agent);
        mIvMileageSort.setImageResource(R.drawable.selector_sort);
        mIvMileageSort.setVisibility(View.VISIBLE);

        ImageView iv_right = findViewById(R.id.iv_head_right);
        iv_right.setImageResource(R.mipmap.nav_btn_search);
        iv_right.setVisibility(View.VISIBLE);

        mRefresh = findViewById(R.id.refresh);
        mRefresh.setColorSchemeResources(
                R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        milAdapter = new MileageStatisticsAdapter(this, mDataList);
        mAdapter = new HeaderAndFooterWrapper(milAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }


    private void subscribeUI() {
        // The view model is built by a factory holding a new StatisticsRepository;
        // ViewModelProviders keeps it tied to this activity's lifecycle.
        mRouteViewModel = ViewModelProviders.of(this,
                new RouteViewModel.Factory(new StatisticsRepository())).get(RouteViewModel.class);

        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // The dialog is shown only if it is not already showing and is dismissed whenever
                // the flag turns false.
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

        //请求里程统计数据
        mRouteViewModel.getMileageStatisticsList(userId, pageIndex, pageSize, "", String.valueOf(mOrderBy), String.valueOf(mAscDesc))
                .observe(this, new Observer<MileageStatisticsModel>() {
                    @Override
                    public void onChanged(MileageStatisticsModel mileageStatisticsModel) {

                        // Both the refresh spinner and the load-more spinner stop on every
                        // response, whether or not it succeeded.
                        mRefresh.setRefreshing(false);
                        mRefresh.setLoading(false);
                        // Only Code 1 results are appended; any other code leaves the list
                        // unchanged, and on a later page steps pageIndex back so the next
                        // load-more asks for that page again. Because results append, callers
                        // that need page 1 alone must clear mDataList first.
                        if (mileageStatisticsModel.Code == 1) {
                            mDataList.addAll(mileageStatisticsModel.Data);
                            mAdapter.notifyDataSetChanged();
                        } else if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    private void initListen() {

        //item点击
        milAdapter.setItemClickListener(new MileageStatisticsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MileageStatisticsActivity.this, MileageHistogramStatisticsActivity.class);
                // The position indexes mDataList directly, and the row's II value goes out as the
                // "IMEI" extra.
                intent.putExtra("IMEI", mDataList.get(position).II);
                startActivity(intent);
            }
        });
        //recycleview 滚动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 获取第一个item的itemview是否被完全显示
                if (isLoading) {
                    mRefresh.setEnabled(false);
                } else {
                    boolean enable = !mRecyclerView.canScrollVertically(-1);
                    mRefresh.setEnabled(enable);
                }
            }
        });

        //刷新 -- 加载更多
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (isLoading) {
                    return;
                }
                // pageIndex is incremented before the request; after page 2 has loaded, load-more
                // asks for page 3 and its rows are appended.
                pageIndex++;
                mRouteViewModel.getMileageStatisticsList(userId, pageIndex, pageSize, "", String.valueOf(mOrderBy), String.valueOf(mAscDesc));
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    return;
                }
                // Stops the swipe spinner at once instead of waiting for the response.
                mRefresh.setRefreshing(false);
                pageIndex = 1;
                mDataList.clear();
                // Shows the empty list right away, before the new page 1 arrives.
                mAdapter.notifyDataSetChanged();
                mRouteViewModel.getMileageStatisticsList(userId, pageIndex, pageSize, "", String.valueOf(mOrderBy), String.valueOf(mAscDesc));
            }
        });

        mIvMileageSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    return;
                }
                mRefresh.setRefreshing(false);
                pageIndex = 1;
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                // The icon's selected state and mAscDesc are toggled together between 0 and 1, so
                // the icon always matches the value sent.
                if (mIvMileageSort.isSelected()) {
                    mIvMileageSort.setSelected(false);
                    mAscDesc = 0;
                } else {
                    mIvMileageSort.setSelected(true);
                    mAscDesc = 1;
                }
                // Same first-page request as refresh, now carrying the new mAscDesc.
                mRouteViewModel.getMileageStatisticsList(userId, pageIndex, pageSize, "", String.valueOf(mOrderBy), String.valueOf(mAscDesc));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // Opens MileageStatisticsSearchActivity without passing any extras.
            startActivity(new Intent(MileageStatisticsActivity.this, MileageStatisticsSearchActivity.class));
        }
    }

}
