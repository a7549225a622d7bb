/*
 * Shows the user's alarm monitoring options as a two-column checklist in a bottom sheet and saves
 * the checked ones. onCreate sizes the window, applies the language and builds the sheet's views
 * and adapter, then subscribes to AlarmDataViewModel. When the option list arrives with Code 1, it
 * fills mDataList and opens the sheet; any other Code closes the activity. Ticking a box only sets
 * IsCheck on that row. The confirm button sends the checked AMIds joined by commas, and a
 * successful save returns RESULT_OK and closes. Any dismissal of the sheet also finishes the
 * activity.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.ScreenUtil;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmMonitoringInfoAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemAlarmSettingClickListener;
import com.zalvotec.indiamarket.ytmb.viewmodel.AlarmDataViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 报警监控信息设置
 */
public class AlarmMonitoringInfoSettingActivity extends BaseActivity {

    /**
     * Its dismissal ends the activity; see the listener in initListen.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View dialogView;
    private RecyclerView mRecycleView;
    private int userId;
    /**
     * Rebuilt from scratch on every confirm press.
     */
    private StringBuilder checkedIdsBuilder;
    /**
     * Shared with the adapter. The IsCheck values written here by the click callback are what
     * confirm reads.
     */
    private List<AlarmDataModel.AlarmDataBean> mDataList = new ArrayList<>();
    private AlarmMonitoringInfoAdapter adapter;
    private AlarmDataViewModel alarmDataViewModel;
    private boolean isLoading;
    private Button mBtnConfirm;
    /**
     * Created in subscribeUI and attached again on each confirm press to the LiveData the save
     * call returns.
     */
    private Observer<BaseModel> saveSetting;

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A full-width window with a height that fits its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        MultilingualUtil.setLanguage(this);
        userId = mUser.UserId;
        // initDialog must come first, since the later subscribeUI and initListen use the adapter,
        // views and sheet it creates.
        initDialog();
        subscribeUI();
        initListen();
    }

    private void initDialog() {
        bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated with no parent; it is put into the sheet only when the option list arrives in
        // subscribeUI.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_monitoring_info_setting, null);

        mRecycleView = dialogView.findViewById(R.id.mRecycleView);
        mBtnConfirm = dialogView.findViewById(R.id.mBtnConfirm);

        //设置布局管理器
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        mRecycleView.setLayoutManager(manager);

        adapter = new AlarmMonitoringInfoAdapter(AlarmMonitoringInfoSettingActivity.this, mDataList);
        mRecycleView.setAdapter(adapter);
    }

    private void initListen() {

        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing the sheet by back, swipe or outside touch ends the activity. The check
                // avoids a second finish() when the activity is already finishing, as after a
                // successful save.
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        //设置点击事件
        adapter.setOnItemClickListener(new OnItemAlarmSettingClickListener() {
            @Override
            public void onItemClick(int position, boolean isCheck) {
                // Only the row's IsCheck changes here (1 checked, 0 not); nothing is sent until
                // confirm.
                if (isCheck) {
                    mDataList.get(position).IsCheck = 1;
                } else {
                    mDataList.get(position).IsCheck = 0;
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedIdsBuilder = new StringBuilder();
                for (AlarmDataModel.AlarmDataBean alarmBean : mDataList) {
                    // With options 3 and 7 checked, the builder holds "3,7," and the trailing
                    // comma is cut below, leaving "3,7".
                    if (alarmBean.IsCheck == 1) {
                        checkedIdsBuilder.append(alarmBean.AMId);
                        checkedIdsBuilder.append(",");
                    }
                }

                int lastIndex = checkedIdsBuilder.lastIndexOf(",");
                // With nothing checked, the builder is empty and lastIndexOf returns -1, so
                // nothing is cut and an empty string is sent.
                if (lastIndex > 0) {
                    checkedIdsBuilder.delete(lastIndex, lastIndex + 1);
                }

                // The save result arrives through saveSetting.
                alarmDataViewModel.saveAlarmMoniteringSetting(userId, checkedIdsBuilder.toString())
                        .observe(AlarmMonitoringInfoSettingActivity.this, saveSetting);
                // Outside touches cannot close the sheet while the save is pending; saveSetting
                // turns this back on.
                bottomSheetDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    private void subscribeUI() {
        alarmDataViewModel = ViewModelProviders
                .of(this, new AlarmDataViewModel.Factory(new AppDataRepository()))
                .get(AlarmDataViewModel.class);


        alarmDataViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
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

        alarmDataViewModel.getAlarmMoniteringSettingList(userId).observe(this, new Observer<AlarmDataModel>() {
            @Override
            public void onChanged(@Nullable AlarmDataModel alarmDataModel) {
                if (alarmDataModel.Code == 1) {

                    // The isShowing check keeps a later delivery from reloading the list while the
                    // sheet is already open.
                    if (bottomSheetDialog != null && !bottomSheetDialog.isShowing()) {
                        mDataList.clear();
                        mDataList.addAll(alarmDataModel.Data);
                        //条目过多时限制列表高度
                        if (alarmDataModel.Data.size() > 12) {
                            ViewGroup.LayoutParams layoutParams = mRecycleView.getLayoutParams();
                            layoutParams.height = ScreenUtil.dip2px(AlarmMonitoringInfoSettingActivity.this, 200);
                            mRecycleView.setLayoutParams(layoutParams);
                        }

                        adapter.notifyDataSetChanged();
                        // The sheet gets its content only here, just before it is first shown.
                        bottomSheetDialog.setContentView(dialogView);
                        bottomSheetDialog.show();
                    }
                } else {
                    finish();
                }
            }
        });

        saveSetting = new Observer<BaseModel>() {
            @Override
            public void onChanged(@Nullable BaseModel model) {
                mLoadingDialog.dismiss();
                // Re-enabled on both outcomes, so after a failed save the sheet can again be
                // closed by touching outside.
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                if (model.Code == 1) {
                    // On any other Code the sheet stays open for another try.
                    setResult(RESULT_OK);
                    // The result is set before finish() so the caller receives RESULT_OK.
                    bottomSheetDialog.dismiss();
                    finish();
                }
            }
        };
    }

}
