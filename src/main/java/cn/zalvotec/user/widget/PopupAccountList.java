/*
 * Shows the saved accounts in a focusable popup dropped below an anchor view. setData copies the
 * list into the popup's own list; tapping a row goes to the caller's item listener, and a row's
 * delete button removes that entry from the shown list and then reports its position. The popup
 * only changes what it shows, so the position must be used by the listener to drop the same
 * account from storage.
 */
package cn.zalvotec.user.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.user.R;
import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts under the account field: a row picks an account, its delete button drops it.
 */
public class PopupAccountList {

    public interface OnPopItemClickListener {
        void onPopItemClick(int position);
    }

    private final PopupWindow mPopupWindow;
    /**
     * The popup's own copy, so deleting a row here never touches the caller's list.
     */
    private final List<UserBean> mData = new ArrayList<>();
    private final BaseAdapter mAdapter;
    private OnPopItemClickListener mOnPopItemClickListener;

    public PopupAccountList(final Context context, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object getItem(int position) {
                return mData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when one is offered, so its text and delete handler are
                // set again below.
                View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.user_item_account, parent, false);
                ((TextView) view.findViewById(R.id.tv_account)).setText(mData.get(position).account);
                // The handler is bound at every getView, so it holds the position of the row it is
                // drawn for.
                view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed and the list redrawn before the listener hears of it;
                        // the position reported is the one the row had before the removal.
                        mData.remove(position);
                        notifyDataSetChanged();
                        if (mOnPopItemClickListener != null) {
                            mOnPopItemClickListener.onPopItemClick(position);
                        }
                    }
                });
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        // Row taps go to the listener given to the constructor, with the ListView's usual item
        // arguments.
        listView.setOnItemClickListener(onItemClickListener);
        // Focusable, so a touch outside or the back key closes the popup.
        mPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        mOnPopItemClickListener = listener;
    }

    public void setData(List<UserBean> data) {
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void showPopup(View anchor) {
        // A width of 0 means the anchor has not been laid out yet, and the popup then fills the
        // parent's width.
        mPopupWindow.setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
