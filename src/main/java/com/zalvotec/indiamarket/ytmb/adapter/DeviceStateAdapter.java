/*
 * Binds a list of status statistics to grid cells: each bind sets the title, the count's text and
 * colour, and a click listener that hands the bound model to the listener given through
 * setOnItemClickListener. The list is held by reference, so the owner must notify the adapter
 * after changing it.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;

import java.util.ArrayList;

/**
 * The home page's vehicle-status grid: each status's name and count, the count in its colour; a tap
 * reports the status.
 */
public class DeviceStateAdapter extends RecyclerView.Adapter<DeviceStateAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<VehicleStatisModel> mList;
    /**
     * Optional and null until set; taps are then ignored. It is read at tap time, so a listener
     * set after binding still receives taps.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void click(VehicleStatisModel model);
    }

    public DeviceStateAdapter(Context context, ArrayList<VehicleStatisModel> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_state_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VehicleStatisModel model = mList.get(position);
        holder.title.setText(model.ShowName);
        holder.sum.setText(model.Count);
        holder.sum.setTextColor(model.Color);
        // A fresh listener is set on every bind, so a recycled cell reports the model it shows
        // now, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.click(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, sum;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_device_state_title);
            sum = itemView.findViewById(R.id.tv_device_state_sum);
        }
    }
}
