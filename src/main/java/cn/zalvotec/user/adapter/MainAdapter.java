/*
 * Fills a list of rows from two parallel arrays of resource ids, titles and icons, inflating
 * user_item_main or reusing the recycled view. The row count comes from titles, so icons needs at
 * least as many entries; an adapter built with type 1 colours every title teal.
 */
package cn.zalvotec.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.user.R;

/**
 * The rows of the Mine tab: an icon and a title each; type 1 (guardian pages) has teal titles.
 */
public class MainAdapter extends BaseAdapter {

    private final Context mContext;
    private final int[] mTitles;
    private final int[] mIcons;
    private final int mType;

    public MainAdapter(Context context, int[] titles, int[] icons, int type) {
        mContext = context;
        mTitles = titles;
        mIcons = icons;
        mType = type;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the title's string resource id, boxed, not its text.
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, so each field below is set again for
        // every position.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.user_item_main, parent, false);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(mIcons[position]);
        TextView tvTitle = view.findViewById(R.id.tv_name);
        tvTitle.setText(mTitles[position]);
        // The colour is only ever set, never reset; since mType is fixed for the adapter, all rows
        // get the same treatment and recycling cannot mix colours.
        if (mType == 1) {
            tvTitle.setTextColor(Color.parseColor("#1DBFC0"));
        }
        return view;
    }
}
