/*
 * Shows the languages, one row each, with the language's own name, its name as a string resource
 * and a marker on the selected one. A tap hands the row's LanguageModel to an optional listener.
 * The list is the caller's and is not copied, so a change to the selection only shows after the
 * caller notifies the adapter.
 */
package cn.zalvotec.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.LanguageModel;
import cn.zalvotec.user.R;

import java.util.List;

/**
 * The languages: each one's own name and its name in the app's language; the current one is marked.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(LanguageModel languageModel);
    }

    private final Context mContext;
    private final List<LanguageModel> mList;
    private OnItemClickListener mOnItemClickListener;

    public LanguageAdapter(Context context, List<LanguageModel> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the context given to the constructor, not with the parent's
        // context.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.user_item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LanguageModel model = mList.get(position);
        // mCharacters is set as plain text.
        holder.mTvName.setText(model.mCharacters);
        // mNameResId is a string resource id, so setText(int) looks it up in the app's current
        // language.
        holder.mTvLocalName.setText(model.mNameResId);
        // GONE, not INVISIBLE, so unselected rows leave no empty space for the marker; both cases
        // are set so recycled rows do not keep an old mark.
        holder.mTvSelected.setVisibility(model.mSelected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The model captured at bind is passed, not a position, so the listener gets
                    // the language itself.
                    mOnItemClickListener.onItemClick(model);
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
        final TextView mTvLocalName;
        final TextView mTvSelected;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvLocalName = itemView.findViewById(R.id.tv_local_name);
            mTvSelected = itemView.findViewById(R.id.tv_selected);
        }
    }
}
