/*
 * Lets the user pick and reorder up to six favourite app functions, shown as a grid of chosen
 * functions above a grid of all functions. onCreate reads the current choice from the intent,
 * builds both grids, then subscribes to HomeViewModel, whose function list replaces both lists
 * with matched objects. Taps in the lower grid add or remove entries in the shared selected list.
 * The header button switches edit mode, and leaving edit mode saves the order through the view
 * model.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SaveUserAPPFuns;
import com.zalvotec.indiamarket.ytmb.edittab.DefaultItemCallback;
import com.zalvotec.indiamarket.ytmb.edittab.FunctionAdapter;
import com.zalvotec.indiamarket.ytmb.edittab.FunctionBlockAdapter;
import com.zalvotec.indiamarket.ytmb.edittab.SpaceItemDecoration;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

public class ComFunEditActivity extends BaseActivity {

    /**
     * Adapter for the upper grid; it holds mSelectedAppFunModels itself, so that list must be
     * changed in place, never reassigned after initView.
     */
    private FunctionBlockAdapter mBlockAdapter;
    private FunctionAdapter mFunctionAdapter;
    private ArrayList<AppFunModel> mAllAppFunModels = new ArrayList<>();
    private ArrayList<AppFunModel> mSelectedAppFunModels = new ArrayList<>();


    private HomeViewModel mHomeViewModel;
    private boolean isLoading;
    private TextView mTvRight;

    /**
     * Static, so it can be read without an instance; onCreate resets it to false and each press of
     * the header button flips it.
     */
    public static boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_fun_edit);
        // Must run before initView, since the upper grid's adapter is built on this list.
        mSelectedAppFunModels = getIntent().getParcelableArrayListExtra("new_fun_list");
        isEdit = false;
        initView();
        addListener(R.id.rl_return, R.id.tv_clear_msg);
        subscribeUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_return:
                finish();
                break;
            case R.id.tv_clear_msg:
                // Saving happens only when leaving edit mode, before the flag flips; both grids
                // are then redrawn for the new mode.
                if (isEdit) {
                    saveEdit();
                }
                isEdit = !isEdit;
                mTvRight.setText(isEdit ? R.string.app_fun_more_save : R.string.app_fun_more_edit);
                mBlockAdapter.notifyDataSetChanged();
                mFunctionAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.app_fun_more);
        mTvRight = findViewById(R.id.tv_clear_msg);
        mTvRight.setText(R.string.app_fun_more_edit);
        mTvRight.setVisibility(View.VISIBLE);
        //Selected function
        RecyclerView rvSelected = findViewById(R.id.rv_selected_fun);
        mBlockAdapter = new FunctionBlockAdapter(this, mSelectedAppFunModels);
        // Turns off the grid's own vertical scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvSelected.setLayoutManager(layoutManager);
        rvSelected.setAdapter(mBlockAdapter);
        rvSelected.addItemDecoration(new SpaceItemDecoration());
        // Touch gestures on the selected grid are handled by DefaultItemCallback acting on the
        // block adapter.
        ItemTouchHelper.Callback callback = new DefaultItemCallback(mBlockAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvSelected);
        // When an item leaves the selected grid, the full grid is redrawn so it reflects the
        // change.
        mBlockAdapter.setOnItemRemoveListener(new FunctionBlockAdapter.OnItemRemoveListener() {
            @Override
            public void remove(AppFunModel appFunModel) {
                //Remove item
                mFunctionAdapter.notifyDataSetChanged();
            }
        });

        //All function
        GridLayoutManager baseLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        RecyclerView rvBase = findViewById(R.id.rv_base_fun);
        mFunctionAdapter = new FunctionAdapter(this, mAllAppFunModels);
        rvBase.setLayoutManager(baseLayoutManager);
        rvBase.setAdapter(mFunctionAdapter);
        rvBase.addItemDecoration(new SpaceItemDecoration());
        mFunctionAdapter.setOnItemAddListener(new FunctionAdapter.OnItemClickListener() {
            @Override
            public boolean onClick(AppFunModel appFunModel) {
                // The return value tells the adapter whether the tap was accepted. With six
                // already selected, tapping an unselected function returns false and nothing
                // changes, but tapping a selected one still removes it.
                if ((!appFunModel.isSelected) && mSelectedAppFunModels.size() >= 6) {
                    return false;
                }
                if (appFunModel.isSelected) {
                    mSelectedAppFunModels.remove(appFunModel);
                } else {
                    // Inserts before the current last entry, so that entry stays at the end; with
                    // [A, B, C] and D added, the list becomes [A, B, D, C].
                    mSelectedAppFunModels.add(mSelectedAppFunModels.size() - 1, appFunModel);
                }
                mBlockAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }


    private void subscribeUI() {
        HomeViewModel.Factory factory = new HomeViewModel.Factory(new AppDataRepository());
        mHomeViewModel = ViewModelProviders.of(this, factory).get(HomeViewModel.class);
        // Shows the shared loading dialog only if it is not already showing, and hides it when
        // loading ends.
        mHomeViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                isLoading = loading;
                if (isLoading) {
                    if (!mLoadingDialog.isShow())
                        mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mHomeViewModel.getAllAPPFuns(mUser.UserId).observe(this, new Observer<List<AppFunModel>>() {
            @Override
            public void onChanged(List<AppFunModel> appFunModels) {
                // Matches saved choices to fetched functions by FC, in the saved order, and marks
                // each match selected. The upper grid then holds the same objects as the lower
                // grid, which the remove in the add listener relies on.
                List<AppFunModel> selectedList = new ArrayList<>();
                for (AppFunModel selectedModel : mSelectedAppFunModels) {
                    for (AppFunModel baseAPPFun : appFunModels) {
                        if (baseAPPFun.FC.equals(selectedModel.FC)) {
                            baseAPPFun.isSelected = true;
                            selectedList.add(baseAPPFun);
                        }
                    }
                }
                // The last fetched entry is dropped before the list fills the lower grid.
                appFunModels.remove(appFunModels.size() - 1);
                mAllAppFunModels.clear();
                mAllAppFunModels.addAll(appFunModels);
                mFunctionAdapter.notifyDataSetChanged();

                // Cleared and refilled in place rather than replaced, because the block adapter
                // and the listeners hold this same list.
                mSelectedAppFunModels.clear();
                mSelectedAppFunModels.addAll(selectedList);
                mBlockAdapter.notifyDataSetChanged();
            }
        });
    }

    private void saveEdit() {
        SaveUserAPPFuns saveUserAPPFuns = new SaveUserAPPFuns();
        saveUserAPPFuns.UserId = mUser.UserId;
        // FNO records each function's position, so three chosen functions are saved with 0, 1 and
        // 2 in their current order.
        for (int i = 0; i < mSelectedAppFunModels.size(); i++) {
            mSelectedAppFunModels.get(i).FNO = i;
        }
        saveUserAPPFuns.APPFuns = mSelectedAppFunModels;
        mHomeViewModel.saveUserAppFuns(saveUserAPPFuns).observe(this, new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel baseModel) {
                // Only a failure is reported: any code other than 1 shows the server message, and
                // success stays silent.
                if (baseModel.Code != 1) {
                    ToastHelper.showToast(baseModel.Message);
                }
            }
        });
    }
}
