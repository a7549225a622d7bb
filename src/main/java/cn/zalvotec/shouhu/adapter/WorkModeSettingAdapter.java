/*
 * Lists work modes from the adapter's own copy of the DeviceMode rows given to setData, which also
 * refreshes the whole list. Each bound row shows the picked state through the mark's selected
 * state and hides the time block when the mode has no start time. It wires three click targets,
 * all reporting to one optional listener with the row's position at tap time.
 */
package cn.zalvotec.shouhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.data.local.DeviceMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The work modes: the picked mark, name, description and, for modes that have them, the start and
 * end times; taps on the row and on each time are reported with the row's position.
 */
public class WorkModeSettingAdapter extends RecyclerView.Adapter<WorkModeSettingAdapter.Holder> {
    private final Context mContext;
    private final List<DeviceMode> mList = new ArrayList<>();
    private OnAdapterItemCheckAndTimeListener mListener;

    public interface OnAdapterItemCheckAndTimeListener {
        void onAdapterItemClick(View view, int position);

        void onAdapterItemStarttimeClick(View view, int position);

        void onAdapterItemEndtimeClick(View view, int position);
    }

    public WorkModeSettingAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the rows and redraws every row, so later edits to the caller's list show only after
     * another call to setData.
     */
    public void setData(List<DeviceMode> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnAdapterItemClickListening(OnAdapterItemCheckAndTimeListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.shouhu_item_work_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        DeviceMode mode = mList.get(position);
        // The selected state lets the mark's drawable show picked or not picked. It is set from
        // isChecked on every bind, so a recycled holder never keeps the previous row's mark.
        holder.check.setSelected(mode.isChecked);
        holder.name.setText(mode.orderMode);
        holder.desc.setText(mode.desc);
        // Only the start time decides whether the time block shows: a mode with an end time but an
        // empty start time keeps the block hidden.
        boolean timed = !TextUtils.isEmpty(mode.startTime);
        holder.times.setVisibility(timed ? View.VISIBLE : View.GONE);
        // A start time of exactly ":" shows as "--", and any other value, such as "22:00", shows
        // unchanged; the end time is checked on its own in the same way.
        holder.start.setText(":".equals(mode.startTime) ? "--" : mode.startTime);
        holder.end.setText(":".equals(mode.endTime) ? "--" : mode.endTime);
        // The listeners are set again on each bind and read mListener only when tapped; positions
        // come from getAdapterPosition at that moment, so they follow moves made after binding.
        holder.itemView.setOnClickListener(v -> { if (mListener != null) mListener.onAdapterItemClick(v, holder.getAdapterPosition()); });
        holder.start.setOnClickListener(v -> { if (mListener != null) mListener.onAdapterItemStarttimeClick(v, holder.getAdapterPosition()); });
        holder.end.setOnClickListener(v -> { if (mListener != null) mListener.onAdapterItemEndtimeClick(v, holder.getAdapterPosition()); });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView check;
        final TextView name, desc, start, end;
        final View times;

        Holder(View v) {
            super(v);
            check = v.findViewById(R.id.iv_work_mode_check);
            name = v.findViewById(R.id.tv_work_mode_name);
            desc = v.findViewById(R.id.tv_work_mode_desc);
            times = v.findViewById(R.id.ll_work_mode_times);
            start = v.findViewById(R.id.tv_work_mode_start);
            end = v.findViewById(R.id.tv_work_mode_end);
        }
    }
}
