/*
 * Search screen. The adapter draws straight from mDataList, which the single observer refills and
 * then notifies. Each tap on the search button asks RouteViewModel for the first page of matches
 * and observes the same LiveData again. A row tap passes the device's II as the IMEI extra to the
 * histogram screen.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.MileageStatisticsAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;
import cn.zalvotec.statistics.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user's devices by name with their total mileage; a row opens its hourly histogram.
 */
public class MileageStatisticsSearchActivity extends BaseActivity {
    /**
     * Shared with the adapter by reference, so it must be cleared and refilled in place, never
     * replaced.
     */
    private final List<MileageStatisticsModel.MilDateBean> mDataList = new ArrayList<>();
    private MileageStatisticsAdapter mAdapter;
    private RouteViewModel mRouteViewModel;
    private EditText mEtSearch;
    /**
     * Kept in one field because each search calls observe again. LiveData ignores a second observe
     * call with the same observer and owner, so results aren't delivered twice.
     */
    private final Observer<MileageStatisticsModel> mObserver = new Observer<MileageStatisticsModel>() {
        @Override
        public void onChanged(MileageStatisticsModel model) {
            // Only Code 1 replaces the rows. A failed search (Code 0) leaves the previous results
            // on screen.
            if (model.Code == 1) {
                mDataList.clear();
                mDataList.addAll(model.Data);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_mileage_statistics);
        mEtSearch = findViewById(R.id.et_head_search_body);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MileageStatisticsAdapter(this, mDataList);
        mAdapter.setItemClickListener(new MileageStatisticsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                startActivity(new Intent(MileageStatisticsSearchActivity.this, MileageHistogramStatisticsActivity.class)
                        .putExtra("IMEI", mDataList.get(position).II));
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The factory is needed because RouteViewModel takes the repository in its constructor.
        mRouteViewModel = ViewModelProviders.of(this, new RouteViewModel.Factory(new StatisticsRepository())).get(RouteViewModel.class);
        addListener(R.id.rl_return, R.id.tv_head_search_btn);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_head_search_btn) {
            String name = mEtSearch.getText().toString().trim();
            // An empty or all-blank name sends no request.
            if (name.isEmpty()) {
                return;
            }
            closeKeyboard();
            // One page of the matches, by mileage, largest first.
            mRouteViewModel.getMileageStatisticsList(mUser.UserId, 1, 15, name, "1", "0").observe(this, mObserver);
        }
    }
}
