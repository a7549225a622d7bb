/*
 * Lists districts in the same cell layout as the vehicle-status grid, name and number, and reports
 * taps by position through the shared OnItemClickListener interface. The list is held by
 * reference, so a reported position indexes the very list the owner passed in.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemClickListener;

import java.util.List;

/**
 * Vital-sign alarms by district: the district's name and its alarm total.
 */
public class SignStatisticsAdapter extends RecyclerView.Adapter<SignStatisticsAdapter.ViewHolder> {
    private final Context mContext;
    private final List<DistrictsModel> mList;
    private OnItemClickListener mListener;

    public SignStatisticsAdapter(Context context, List<DistrictsModel> list) {
        mContext = context;
        mList = list;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_state_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DistrictsModel model = mList.get(position);
        holder.title.setText(model.DistrictName);
        // String.valueOf turns the total into text; setText given a bare int would look it up as a
        // string resource.
        holder.sum.setText(String.valueOf(model.TotalCount));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the cell was bound; a listener left null
                // makes taps do nothing.
                if (mListener != null) mListener.onItemClick(position);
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
