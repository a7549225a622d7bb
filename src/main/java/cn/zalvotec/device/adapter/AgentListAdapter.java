package cn.zalvotec.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.remote.model.AgentModel;

import java.util.List;

/**
 * The shown rows of the agent tree, each indented under its shown parent. The sign before a name
 * expands (+) or collapses (-) the row in place (state 1 / 0; a leaf, state 2, has none); a tap on
 * the name picks the agent.
 */
public class AgentListAdapter extends RecyclerView.Adapter<AgentListAdapter.Holder> {
    private final Context mContext;
    private final List<AgentModel> mList;
    private OnItemClickLitener mListener;

    public interface OnItemClickLitener {
        void onItemSearchClick(AgentModel agentModel);

        /**
         * The rows now are agentModel's children: show its path.
         */
        void parentShow(AgentModel agentModel);
    }

    public AgentListAdapter(Context context, List<AgentModel> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        mListener = listener;
    }

    /**
     * Expands or collapses the row at position. With open, a row whose parent is shown opens one
     * level down instead: the rows become the parent's children with this one expanded, and the
     * listener shows the parent's path. So at most two levels are shown at once.
     */
    public void itemClick(int position, boolean open) {
        if (position < 0 || position >= mList.size()) return;
        AgentModel model = mList.get(position);
        if (model.state == 0) {
            collapse(model);
        } else if (model.state == 1) {
            AgentModel parent = parentOf(model);
            if (parent != null && open) {
                for (AgentModel shown : mList) {
                    if (shown.subAgentList != null) shown.state = 1;
                }
                mList.clear();
                mList.addAll(parent.subAgentList);
                if (mListener != null) mListener.parentShow(parent);
            }
            mList.addAll(mList.indexOf(model) + 1, model.subAgentList);
            model.state = 0;
        }
        notifyDataSetChanged();
    }

    private void collapse(AgentModel model) {
        model.state = 1;
        if (model.subAgentList == null) return;
        for (AgentModel child : model.subAgentList) {
            if (child.state == 0) collapse(child);
            mList.remove(child);
        }
    }

    private AgentModel parentOf(AgentModel model) {
        for (AgentModel shown : mList) {
            if (shown.AgentID == model.ParentID && shown != model) return shown;
        }
        return null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_agent_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AgentModel model = mList.get(position);
        int depth = 0;
        for (AgentModel p = parentOf(model); p != null && depth < mList.size(); p = parentOf(p)) depth++;
        holder.itemView.setPadding(ScreenUtil.dip2px(mContext, 16 + 24 * depth), 0, 0, 0);
        holder.tvExpand.setText(model.state == 0 ? "-" : model.state == 1 ? "+" : "");
        holder.tvName.setText(model.AgentName);
        holder.tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(holder.getAdapterPosition(), true);
            }
        });
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemSearchClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvExpand, tvName;

        Holder(View view) {
            super(view);
            tvExpand = view.findViewById(R.id.tv_agent_expand);
            tvName = view.findViewById(R.id.tv_agent_name);
        }
    }
}
