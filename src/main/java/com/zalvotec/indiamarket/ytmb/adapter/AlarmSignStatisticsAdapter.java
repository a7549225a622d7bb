/*
 * Lists sign alarm counts in a RecyclerView, one row per SignAlarmModel, showing its name and its
 * count drawn in the model's colour. A click on a row hands that model to the listener given
 * through setOnItemClickListener.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;

import java.util.List;

public class AlarmSignStatisticsAdapter extends RecyclerView.Adapter<AlarmSignStatisticsAdapter.ViewHolder> {
    private Context mContext;

    private List<SignAlarmModel> mAlarmStatisticsList;

    public AlarmSignStatisticsAdapter(Context context, List<SignAlarmModel> mAlarmStatisticsList) {
        this.mContext = context;
        this.mAlarmStatisticsList = mAlarmStatisticsList;
    }

    @Override
    public int getItemCount() {
        return mAlarmStatisticsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_state_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // It is final so the click handler can capture this row's model.
        final SignAlarmModel alarmModel = mAlarmStatisticsList.get(i);
        holder.tv_device_state_title.setText(alarmModel.ShowName);
        // Count is shown as its decimal text through String.valueOf.
        holder.tv_device_state_sum.setText(String.valueOf(alarmModel.Count));
        // Color is applied directly as a colour value, not looked up as a resource id.
        holder.tv_device_state_sum.setTextColor(alarmModel.Color);
        // The click handler is attached only when a listener exists at bind time, so rows bound
        // before setOnItemClickListener stay unclickable until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(alarmModel);
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_device_state_title;
        private TextView tv_device_state_sum;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_device_state_title = itemView.findViewById(R.id.tv_device_state_title);
            tv_device_state_sum = itemView.findViewById(R.id.tv_device_state_sum);
        }
    }

    /**
     * This stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(SignAlarmModel alarmModel);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
