/*
 * Shows alarm types as rows with a checkbox and lets the user tick at most eight. mCheckedIds
 * holds the AMId of each ticked row. getItemCount seeds it from beans whose IsCheck is 1. Row
 * clicks add or remove ids, flip the checkbox and pass the new state to the listener set through
 * setOnItemClickListener.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zalvotec.base.utils.ToastHelper;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemAlarmSettingClickListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmMonitoringInfoAdapter extends RecyclerView.Adapter<AlarmMonitoringInfoAdapter.ViewHolder> {
    Context mContext;

    private List<AlarmDataModel.AlarmDataBean> mDataList;
    private OnItemAlarmSettingClickListener onItemAlarmSettingClickListener;
    /**
     * These keep the holder and view made by the last onCreateViewHolder call; binding uses its
     * own holder parameter instead.
     */
    private ViewHolder holder;
    private View view;


    /**
     * It is a HashSet, so ids seeded again and again by getItemCount are stored once.
     */
    private Set<Integer> mCheckedIds = new HashSet<>();


    public AlarmMonitoringInfoAdapter(Context context, List<AlarmDataModel.AlarmDataBean> list) {
        mContext = context;
        mDataList = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_monitering_setting, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AlarmDataModel.AlarmDataBean alarmDataModel = mDataList.get(position);

        // The checkbox follows the bean's IsCheck at bind time, and a recycled row is reset either
        // way.
        if (alarmDataModel.IsCheck == 1) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }

        holder.mTVTerName.setText(alarmDataModel.AlarmName); //设置名称
        //点击事件
        holder.mCLContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks change nothing, neither the checkbox nor mCheckedIds.
                if (onItemAlarmSettingClickListener != null) {
                    if (holder.mCheckBox.isChecked()) {
                        mCheckedIds.remove(alarmDataModel.AMId);
                        holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
                        onItemAlarmSettingClickListener.onItemClick(position, holder.mCheckBox.isChecked());
                    } else {
                        // The cap is checked only when ticking. With eight ids held, tapping an
                        // unticked row shows a toast and leaves it unticked, while tapping a
                        // ticked row drops the count to seven and frees a slot.
                        if (mCheckedIds.size() >= 8) {
                            ToastHelper.showToastCenter(mContext.getResources().getString(R.string.toast_select_num_remider));
                        } else {
                            mCheckedIds.add(alarmDataModel.AMId);
                            holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
                            onItemAlarmSettingClickListener.onItemClick(position, holder.mCheckBox.isChecked());
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {

        // This runs on every count request and adds the AMId of each bean with IsCheck 1; it never
        // removes ids.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).IsCheck == 1) {
                mCheckedIds.add(mDataList.get(i).AMId);
            }
        }

        return mDataList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox mCheckBox;
        private TextView mTVTerName;
        private View mCLContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mCLContent = itemView.findViewById(R.id.mCLContent);
            mCheckBox = itemView.findViewById(R.id.mCheckBox);
            mTVTerName = itemView.findViewById(R.id.mTVTerName);
        }
    }

    public void setOnItemClickListener(OnItemAlarmSettingClickListener onItemAlarmSettingClickListener) {
        this.onItemAlarmSettingClickListener = onItemAlarmSettingClickListener;
    }
}
