/*
 * Shows a gallery of device avatars from the adapter's own copy of the devices passed to setData.
 * Each row loads the device's HPU image as a circle or falls back to a bundled avatar, and shows
 * the TN text below it. A tap reports the view and the row's current adapter position to an
 * optional listener.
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

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.shouhu.R;

import java.util.ArrayList;

/**
 * The avatar gallery of the drawer: each device's avatar (or the default one) and name.
 */
public class DevicesAvatorAdapter extends RecyclerView.Adapter<DevicesAvatorAdapter.Holder> {
    private final Context mContext;
    private final ArrayList<Device> mDevices = new ArrayList<>();
    private OnItemViewClickLitener mListener;

    public interface OnItemViewClickLitener {
        void onItemClick(View view, int position);
    }

    public DevicesAvatorAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickLitener(OnItemViewClickLitener listener) {
        mListener = listener;
    }

    /**
     * Copies the devices into the adapter's own list, so later changes to the caller's list do not
     * reach it; redrawing the rows is left to the caller.
     */
    public void setData(ArrayList<Device> devices) {
        mDevices.clear();
        mDevices.addAll(devices);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.shouhu_item_device_avator, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Device device = mDevices.get(position);
        // An empty or null HPU falls back to the bundled avatar. Setting it explicitly also
        // replaces any image that a recycled holder still shows.
        if (TextUtils.isEmpty(device.HPU)) holder.avator.setImageResource(R.mipmap.icon_touxiang001);
        else ImageLoader.get().loadIntoCircle(mContext, device.HPU, holder.avator);
        holder.name.setText(device.TN);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read with getAdapterPosition at tap time instead of using the
                // bound position, so it stays correct after items move; it is
                // RecyclerView.NO_POSITION while the row is being removed.
                if (mListener != null) mListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avator;
        final TextView name;

        Holder(View v) {
            super(v);
            avator = v.findViewById(R.id.iv_device_avator);
            name = v.findViewById(R.id.tv_device_avator_name);
        }
    }
}
