/*
 * Binds each Device in a list held by reference, so the caller changes that list and then notifies
 * the adapter. Each row shows text from the device's fields, and a row click passes that same
 * Device object to the listener.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.device.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of the device list: name, IMEI, run state and location time (local). A tap hands the device to
 * the listener.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {
    private final Context mContext;
    private final List<Device> mList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void OnItemClick(Device device);
    }

    public DeviceListAdapter(Context context, List<Device> list, Map<String, Menu> menuMap, User user) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Device device = mList.get(position);
        holder.tvName.setText(device.TN);
        // String.valueOf renders II whatever its type, so an absent value would show as "null".
        holder.tvImei.setText(String.valueOf(device.II));
        // RS codes 1 to 4 map to the running, stop, offline and sleep strings; any other code, 0
        // included, shows the "other" string.
        int state = device.RS == 1 ? R.string.device_state_running : device.RS == 2 ? R.string.device_state_stop
                : device.RS == 3 ? R.string.device_state_offline : device.RS == 4 ? R.string.device_state_sleep
                : R.string.device_state_other;
        // A non-empty RSD, the server's own state text, takes priority over the code.
        holder.tvState.setText(TextUtils.isEmpty(device.RSD) ? mContext.getString(state) : device.RSD);
        // The server sends LT with a T between date and time. Replacing it gives the default
        // pattern that "" selects, and the time is shifted from UTC to the phone's zone. A value
        // that cannot be parsed is shown as received.
        holder.tvTime.setText(device.LT == null ? "" : TimeZoneUtil.GetGMTStrFromUTCStr(device.LT.replace("T", " "), ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.OnItemClick(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName, tvImei, tvState, tvTime;

        Holder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_device_name);
            tvImei = view.findViewById(R.id.tv_device_imei);
            tvState = view.findViewById(R.id.tv_device_state);
            tvTime = view.findViewById(R.id.tv_device_time);
        }
    }
}
