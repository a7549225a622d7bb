/*
 * Shows every available function as a grid tile with an icon and a name. In edit mode each tile
 * also has a corner button, drawn as delete or add from the model's isSelected flag. Pressing the
 * button asks the registered OnItemClickListener first. Only when it returns true does the adapter
 * flip isSelected and rebind all tiles. The list and its AppFunModel objects are shared by
 * reference with the caller, so flag changes are visible on both sides.
 */
package com.zalvotec.indiamarket.ytmb.edittab;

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
import com.zalvotec.indiamarket.ytmb.ui.ComFunEditActivity;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {

    private Context mContext;
    private List<AppFunModel> mFunctionItemArrayList;
    /**
     * Must be set through setOnItemAddListener before a button can be pressed, because onClick
     * calls it without a null check.
     */
    private OnItemClickListener listener;

    public FunctionAdapter(Context context, List<AppFunModel> mFunctionItemArrayList) {
        this.mContext = context;
        this.mFunctionItemArrayList = mFunctionItemArrayList;
    }

    @Override
    public FunctionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FunctionAdapter.ViewHolder holder, final int position) {
        final AppFunModel appFunModel = mFunctionItemArrayList.get(position);
        // An empty or null FIU2 takes the default-icon branch.
        if (!TextUtils.isEmpty(appFunModel.FIU2)) {
            ImageLoader.get().loadInto(mContext, appFunModel.FIU2, holder.iv);
        } else {
            // A recycled holder drops the last function's icon, and any load of it still running.
            Glide.with(mContext).clear(holder.iv);
            holder.iv.setImageResource(R.mipmap.app_menu_item);
        }
        holder.text.setText(appFunModel.FN);
        // The static flag is read at bind time, so switching edit mode shows only after the tiles
        // are rebound.
        holder.btn.setVisibility(ComFunEditActivity.isEdit ? View.VISIBLE : View.GONE);
        holder.btn.setImageResource(appFunModel.isSelected ? R.mipmap.icon_fun_delete : R.mipmap.icon_add);
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the listener returns false, neither the flag nor the view changes.
                // notifyDataSetChanged rebinds every tile so the button image follows the new
                // flag.
                if (listener.onClick(appFunModel)) {
                    appFunModel.isSelected = !appFunModel.isSelected;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 回调add事件，返回是否切换选中状态
     */
    public interface OnItemClickListener {
        /**
         * Return true to have the adapter toggle isSelected on the pressed model.
         */
        public boolean onClick(AppFunModel appFunModel);
    }

    @Override
    public int getItemCount() {
        return mFunctionItemArrayList.size();
    }


    public void setOnItemAddListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv, btn;
        private TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.text);
            btn = itemView.findViewById(R.id.btn);
            // The item layout is shared with FunctionBlockAdapter; the dashed line it uses for GD
            // placeholders is always hidden here.
            itemView.findViewById(R.id.v_dash_line).setVisibility(View.GONE);
        }
    }

}
