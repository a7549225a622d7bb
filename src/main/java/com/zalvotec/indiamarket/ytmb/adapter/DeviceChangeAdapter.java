/*
 * Binds a list of devices to cards in a RecyclerView: onCreateViewHolder inflates each card and
 * sizes it from the parent's width, and onBindViewHolder fills the holder's three text views from
 * the device at that position. The list is held by reference, not copied, so changes to it show
 * only after the owner notifies the adapter.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;

import com.zalvotec.indiamarket.ytmb.R;

import java.util.List;

/**
 * The location page's device carousel: one card a device, with its name, IMEI and run status.
 * Cards are narrower than the list so the neighbours show at the sides.
 */
public class DeviceChangeAdapter extends RecyclerView.Adapter<DeviceChangeAdapter.ViewHolder> {
    private final Context mContext;
    private final List<Device> mList;

    public DeviceChangeAdapter(Context context, List<Device> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_change, parent, false);
        // Each card is four fifths of the parent: a 1000 px wide list gives 800 px cards. Before
        // the parent is laid out its width is 0, and the card keeps the width from the layout
        // file.
        view.getLayoutParams().width = parent.getWidth() > 0 ? parent.getWidth() * 4 / 5 : view.getLayoutParams().width;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Device device = mList.get(position);
        holder.name.setText(device.TN);
        holder.imei.setText(String.valueOf(device.II));
        // A status that is the literal text "null" is shown as blank rather than as the word.
        holder.status.setText("null".equals(device.RSD) ? "" : device.RSD);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, imei, status;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_device_name);
            imei = itemView.findViewById(R.id.tv_device_imei);
            status = itemView.findViewById(R.id.tv_device_status);
        }
    }
}
