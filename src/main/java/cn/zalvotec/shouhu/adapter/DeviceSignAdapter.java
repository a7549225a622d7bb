/*
 * Binds each DeviceSign of a list supplied by the caller to a tile layout and passes taps to an
 * optional listener. The list is kept by reference, so each bind shows whatever the caller's list
 * holds at that moment; the adapter itself never changes the list.
 */
package cn.zalvotec.shouhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.data.local.DeviceSign;

import java.util.List;

/**
 * The watch's vital-sign tiles: icon, value in its colour and description; a tap reports the tile.
 */
public class DeviceSignAdapter extends RecyclerView.Adapter<DeviceSignAdapter.Holder> {
    private final Context mContext;
    private final List<DeviceSign> mList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void OnClick(DeviceSign deviceSign);
    }

    public DeviceSignAdapter(Context context, List<DeviceSign> list) {
        mContext = context;
        // The caller's own list is stored, not copied, so changes made there show on the next bind
        // once the caller notifies the adapter.
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.shouhu_item_device_sign, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final DeviceSign sign = mList.get(position);
        holder.icon.setImageResource(sign.ImgeId);
        holder.value.setText(sign.Value);
        holder.value.setTextColor(sign.color);
        holder.descrip.setText(sign.Descrip);
        // A fresh click listener on each bind captures this row's sign, so a recycled holder
        // reports the sign it shows now. The listener field is read at tap time, so a listener set
        // after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.OnClick(sign);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView value, descrip;

        Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_sign_icon);
            value = v.findViewById(R.id.tv_sign_value);
            descrip = v.findViewById(R.id.tv_sign_descrip);
        }
    }
}
