/*
 * Shows a list of strings, one per row of user_item_text, and reports the position of a tapped row
 * to an optional listener.
 */
package cn.zalvotec.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.user.R;

import java.util.List;

/**
 * The server regions to choose from, one name a row.
 */
public class IPListAdapter extends RecyclerView.Adapter<IPListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<String> mList;
    private OnItemClickListener mOnItemClickListener;

    public IPListAdapter(List<String> list) {
        // The caller's list is kept as the backing data itself, so a change the caller makes to it
        // needs a notify call to show up.
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mTvName.setText(mList.get(position));
        // The listener is set again at every bind, so a recycled row never keeps an old click
        // handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens, not captured at bind, so it stays
                    // right after rows move; it is NO_POSITION (-1) while the row is being
                    // removed.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvName;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
