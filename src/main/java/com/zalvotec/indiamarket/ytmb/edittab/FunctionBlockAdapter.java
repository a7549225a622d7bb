/*
 * Shows the user's chosen functions as tiles from the public mSelectedAppFunModels list, which
 * DefaultItemCallback also reorders in place. A model whose FC is "GD" is drawn as a white
 * placeholder showing only a dashed line. Every other model shows an icon, a name and a delete
 * button. Pressing delete clears isSelected on the model, takes it out of the list and rebinds all
 * tiles. The model is then passed to the OnItemRemoveListener, if one is set, so another list can
 * reflect the removal.
 */
package com.zalvotec.indiamarket.ytmb.edittab;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.ImageLoader;

import com.bumptech.glide.Glide;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.ui.ComFunEditActivity;

import java.util.ArrayList;

public class FunctionBlockAdapter extends RecyclerView.Adapter<FunctionBlockAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Public and shared with DefaultItemCallback, which reads FC and moves entries here. Any
     * outside change must be followed by a notify call on this adapter.
     */
    public ArrayList<AppFunModel> mSelectedAppFunModels;
    private OnItemRemoveListener listener;

    public FunctionBlockAdapter(Context context, ArrayList<AppFunModel> mSelectedAppFunModels) {
        this.mContext = context;
        this.mSelectedAppFunModels = mSelectedAppFunModels;
    }

    @Override
    public FunctionBlockAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FunctionBlockAdapter.ViewHolder holder, final int position) {
        final AppFunModel appFunModel = mSelectedAppFunModels.get(position);
        // FC must be non-null. Both branches set the visibility of every view, because a recycled
        // holder may last have shown the other kind of tile.
        if (appFunModel.FC.equals("GD")) {
            holder.item.setBackgroundColor(Color.WHITE);
            holder.layout.setVisibility(View.GONE);
            holder.btn.setVisibility(View.GONE);
            holder.v_dash_line.setVisibility(View.VISIBLE);
        } else {
            holder.item.setBackgroundColor(Color.parseColor("#f5f5f5"));
            holder.layout.setVisibility(View.VISIBLE);
            holder.btn.setVisibility(View.VISIBLE);
            holder.v_dash_line.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(appFunModel.FIU2)) {
                ImageLoader.get().loadInto(mContext, appFunModel.FIU2, holder.iv);
            } else {
                // A recycled holder drops the last function's icon, and any load of it still running.
                Glide.with(mContext).clear(holder.iv);
                holder.iv.setImageResource(R.mipmap.app_menu_item);
            }
            holder.text.setText(appFunModel.FN);
            // This replaces the VISIBLE set above, so outside edit mode the delete button is
            // hidden.
            holder.btn.setVisibility(ComFunEditActivity.isEdit ? View.VISIBLE : View.GONE);
            holder.btn.setImageResource(R.mipmap.icon_fun_delete);
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model, not the bound position, is removed. This way, drags made after
                    // the bind cannot make it delete a different tile. remove(Object) takes out
                    // the first equal entry.
                    appFunModel.isSelected = false;
                    mSelectedAppFunModels.remove(appFunModel);
                    notifyDataSetChanged();
                    // The listener is optional and runs only after the list and views are updated.
                    if (listener != null) {
                        listener.remove(appFunModel);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mSelectedAppFunModels.size();
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv, btn;
        private TextView text;
        private LinearLayout layout;
        private RelativeLayout item;
        private View v_dash_line;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.text);
            btn = itemView.findViewById(R.id.btn);
            layout = itemView.findViewById(R.id.layout);
            item = itemView.findViewById(R.id.item);
            v_dash_line = itemView.findViewById(R.id.v_dash_line);
        }
    }

    public interface OnItemRemoveListener {
        /**
         * Receives a model that is already out of the list and marked unselected.
         */
        public void remove(AppFunModel appFunModel);
    }
}
