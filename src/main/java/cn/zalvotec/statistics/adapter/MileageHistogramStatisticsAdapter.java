/*
 * Draws an hourly mileage histogram from a private copy of the models passed to setData. Each
 * bar's height is scaled against the axis maximum given with the data. highLight recolours one
 * position, and both setters rebind every row. Row taps are reported by adapter position to the
 * listener, which may be unset.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.model.MileageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One bar per hour slot, as tall as its km against the axis top, labelled with the hour it ends
 * at; padding slots (H 0) stay empty. The highlighted bar is drawn in another colour.
 */
public class MileageHistogramStatisticsAdapter extends RecyclerView.Adapter<MileageHistogramStatisticsAdapter.ViewHolder> {
    /** Height of the bar area in item_mileage_histogram. */
    private static final int BAR_AREA_DP = 160;
    private final Context mContext;
    private final List<MileageModel> mData = new ArrayList<>();
    /**
     * Divisor for bar heights until setData supplies the axis top.
     */
    private int mMaxKm = 10;
    /**
     * -1 matches no position, so no bar is highlighted until highLight is called.
     */
    private int mHighLight = -1;
    private OnItemClickListener mOnItemClickListener;

    public MileageHistogramStatisticsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show until setData is called again.
     */
    public void setData(List<MileageModel> data, int maxKm) {
        mData.clear();
        mData.addAll(data);
        mMaxKm = maxKm;
        notifyDataSetChanged();
    }

    public void highLight(int position) {
        mHighLight = position;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mileage_histogram, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MileageModel model = mData.get(position);
        // Padding slots have H 0 and get an empty label. Real slots read like "13:00".
        holder.tv_hour.setText(model.H == 0 ? "" : model.H + ":00");
        // Bar height is the bar area in pixels times km over the axis top. For example, a 480 px
        // area with M 5 and mMaxKm 10 gives 240 px, and M equal to mMaxKm fills the area.
        holder.v_bar.getLayoutParams().height = (int) (ScreenUtil.dip2px(mContext, BAR_AREA_DP) * model.M / mMaxKm);
        holder.v_bar.setBackgroundColor(ContextCompat.getColor(mContext, position == mHighLight ? R.color.playback_title_backgroud_color : R.color.main_light_blue));
        // Changing the layout params in place does not trigger a new layout by itself, so the new
        // height needs this request.
        holder.v_bar.requestLayout();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reads the position at tap time rather than the bound one, because the holder
                    // may have been rebound or moved since then.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View v_bar;
        private final TextView tv_hour;

        public ViewHolder(View view) {
            super(view);
            v_bar = view.findViewById(R.id.v_bar);
            tv_hour = view.findViewById(R.id.tv_hour);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
