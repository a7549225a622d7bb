/*
 * Lists the functions of one device as rows of item_bottom_menu and hands the tapped row's Menu to
 * an optional listener. setData swaps the whole list for a new device and redraws all rows, so the
 * adapter always shows one device at a time.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;

import com.zalvotec.indiamarket.ytmb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The location sheet's bottom menu: the selected device's functions (Device.menu); a tap reports
 * the function.
 */
public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The adapter's own list, filled by setData, so the device's menu list is never changed here.
     */
    private final List<Menu> mMenus = new ArrayList<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(Menu menu);
    }

    public BottomMenuAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setData(Device device) {
        mMenus.clear();
        // A device with no menu list leaves the sheet empty instead of failing.
        if (device.menu != null) mMenus.addAll(device.menu);
        // The whole list is redrawn, since a new device can have entirely different rows.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bottom_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Menu menu = mMenus.get(position);
        // Each row shows the Menu's FN text.
        holder.name.setText(menu.FN);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Menu captured at bind is passed, so the listener gets the function itself
                // rather than a position.
                if (mListener != null) mListener.onItemClick(menu);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMenus.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_menu_name);
        }
    }
}
