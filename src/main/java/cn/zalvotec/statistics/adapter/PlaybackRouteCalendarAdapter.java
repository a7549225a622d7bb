/*
 * Lays out a month calendar grid for route playback, one cell per DateModel. Each bind first
 * clears the dot, the day text and the click handler. It then uses dateType to show a blank cell,
 * a greyed day, or a selectable day. A selectable day shows a dot when it has a route and a circle
 * when it is today. Only selectable days forward taps, with the view and position, to the listener
 * set through setOnItemClickLitener.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.model.DateModel;

import java.util.ArrayList;

public class PlaybackRouteCalendarAdapter extends RecyclerView.Adapter<PlaybackRouteCalendarAdapter.ViewHolder> {

    ArrayList<DateModel> listData;
    Context mContext;
    private OnAdapterItemClickLisener mOnItemClickLitener;

    public PlaybackRouteCalendarAdapter(Context mContext,ArrayList<DateModel> listData) {
        this.listData = listData;
        this.mContext=mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(mContext, R.layout.item_route_playback_calendar,null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The three resets below are needed because holders are recycled; without them a blank
        // cell could keep a dot, number or tap handler from the day it last showed.
        DateModel model = listData.get(position);
        holder.tv_dot.setVisibility(View.INVISIBLE);
        holder.tv_date.setText("");
        holder.rl_item_route_calenadar.setOnClickListener(null);
        // dateType 0: blank cell, 2: selectable day of the shown month
        if(model.dateType!=0){
            // The day is the third dash-separated field of the text before the first space, parsed
            // as an int, so a day field of "07" shows as "7". A date without that shape throws
            // while binding.
            holder.tv_date.setText("" +Integer.parseInt(model.date.split(" ")[0].split("-")[2]));
            if(model.dateType==2){
                if(model.hasRoute){
                    holder.tv_dot.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_dot.setVisibility(View.INVISIBLE);
                }

                // Non-today days are reset to a white background, so a recycled today cell loses
                // its circle.
                if(model.isToday){
                    holder.tv_date.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_circle_calendar_dot));
                    holder.tv_date.setTextColor(ContextCompat.getColor(mContext,R.color.playback_title_backgroud_color));
                }else{
                    holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
                    holder.tv_date.setTextColor(ContextCompat.getColor(mContext,R.color.playback_select_type_tv_time_color));
                }

                holder.rl_item_route_calenadar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickLitener != null){
                            mOnItemClickLitener.onAdapterItemClick(v, position);
                        }
                    }
                });
            }else{
                // Any nonzero dateType other than 2 shows its day in grey and stays unclickable,
                // because the handler was cleared above.
                holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
                holder.tv_date.setTextColor(ContextCompat.getColor(mContext,R.color.device_info_line_graw));
            }
        }else {
            // Blank cells keep the empty text set above, and only their background is reset.
            holder.tv_date.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_dot;
        private TextView tv_date;
        /**
         * The click handler goes on this whole cell layout, so a tap anywhere in the cell counts.
         */
        private RelativeLayout rl_item_route_calenadar;

        public ViewHolder(View view) {
            super(view);
            tv_dot=view.findViewById(R.id.tv_dot);
            tv_date=view.findViewById(R.id.tv_date);
            rl_item_route_calenadar=view.findViewById(R.id.ll_item_route_calenadar);
        }
    }

    /**
     * 设置adapter的点击事件
     */
    public interface OnAdapterItemClickLisener {
        void onAdapterItemClick(View view, int position);
    }

    /**
     * Null is accepted and turns off tap forwarding.
     */
    public void setOnItemClickLitener(OnAdapterItemClickLisener OnItemClickLitener){
        mOnItemClickLitener = OnItemClickLitener;
    }

}
