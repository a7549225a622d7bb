/*
 * Lists alarm statistics in a RecyclerView, one row per AlarmDateBean, with the type name, its
 * share as a percentage and its count. Taps report the row's position to the listener set through
 * setItemClickListener.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemClickListener;

import java.util.List;
import java.util.Locale;

public class AlarmStatisticsAdapter extends RecyclerView.Adapter<AlarmStatisticsAdapter.ViewHolder> {
    private Context mContext;

    private List<AlarmStatisticsModel.AlarmDateBean> mDataList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * These hold whatever the last onCreateViewHolder produced; binding works on its own holder
     * parameter.
     */
    private ViewHolder holder;
    private View view;


    public AlarmStatisticsAdapter(Context context, List<AlarmStatisticsModel.AlarmDateBean> list) {
        mContext = context;
        mDataList = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_statistics, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int index) {
        AlarmStatisticsModel.AlarmDateBean alarmDateBean = mDataList.get(index);
        holder.mAlarmType.setText(alarmDateBean.ShowName);
        // Rate is a fraction scaled by 100 and printed with one decimal, so 0.256 shows as
        // "25.6%". "%%" yields the percent sign, and Locale.ENGLISH keeps a dot as the decimal
        // separator whatever the device language.
        holder.mAlarmRatio.setText(String.format(Locale.ENGLISH, "%.1f%%", alarmDateBean.Rate * 100));
        // Concatenating with "" turns the count into text.
        holder.mAlarmNum.setText(alarmDateBean.Count + "");

        holder.mItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so one set after binding still receives
                // taps.
                if (mOnItemClickListener != null) {
                    // index is the position at bind time, captured by the handler.
                    mOnItemClickListener.onItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return mDataList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mAlarmType;
        private final TextView mAlarmRatio;
        private final TextView mAlarmNum;
        private final View mItemContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mAlarmType = itemView.findViewById(R.id.mAlarmType);
            mAlarmRatio = itemView.findViewById(R.id.mAlarmRatio);
            mAlarmNum = itemView.findViewById(R.id.mAlarmNum);
            mItemContent = itemView.findViewById(R.id.mItemContent);
        }
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


}
