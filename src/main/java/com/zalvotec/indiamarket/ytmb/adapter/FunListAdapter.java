/*
 * Fills grid cells with a function's icon and name and forwards taps to an optional listener. A
 * function with an icon URL has it loaded through ImageLoader.get(); one without gets the default
 * menu icon. The list is held by reference, so changes to it need a notify call.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.utils.ImageLoader;

import com.bumptech.glide.Glide;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;

import java.util.ArrayList;

/**
 * The home page's function grid: icon and name of each function; a tap reports the function.
 */
public class FunListAdapter extends RecyclerView.Adapter<FunListAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<AppFunModel> mList;
    /**
     * May stay null; taps are then ignored, since the click handler checks it each time.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void click(AppFunModel model);
    }

    public FunListAdapter(Context context, ArrayList<AppFunModel> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppFunModel model = mList.get(position);
        if (!TextUtils.isEmpty(model.FIU2)) {
            ImageLoader.get().loadInto(mContext, model.FIU2, holder.iv);
        } else {
            // A recycled holder drops the last function's icon, and any load of it still running.
            Glide.with(mContext).clear(holder.iv);
            holder.iv.setImageResource(R.mipmap.app_menu_item);
        }
        holder.text.setText(model.FN);
        // Replaced on every bind, so a reused cell reports the function it shows now.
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
        final ImageView iv;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.text);
            // The grid-cell layout also holds a button and a dashed line; they are hidden once
            // when the holder is made, and binding never shows them again.
            itemView.findViewById(R.id.btn).setVisibility(View.GONE);
            itemView.findViewById(R.id.v_dash_line).setVisibility(View.GONE);
        }
    }
}
