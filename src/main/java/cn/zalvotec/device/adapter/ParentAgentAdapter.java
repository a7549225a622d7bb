/*
 * Shows each agent of a path list as one text row and appends " >" to every row but the last, so
 * the rows read as a path from the top agent down. The list is held by reference, so the caller
 * changes it and then calls notifyDataSetChanged. getView reuses convertView and casts it, so the
 * item layout's root must be a TextView.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvotec.device.R;
import cn.zalvotec.device.data.remote.model.AgentModel;

import java.util.List;

/**
 * The breadcrumb of the agent tree, top agent first.
 */
public class ParentAgentAdapter extends BaseAdapter {
    private final List<AgentModel> mList;
    private final Context mContext;

    public ParentAgentAdapter(List<AgentModel> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AgentModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView : View.inflate(mContext, R.layout.item_parent_agent, null));
        textView.setText(mList.get(position).AgentName + (position < mList.size() - 1 ? " >" : ""));
        return textView;
    }
}
