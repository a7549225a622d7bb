package cn.zalvotec.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvotec.obd.data.remote.model.BrandModel;

import java.util.List;

/**
 * One row per brand, showing its name.
 */
public class BrandListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<BrandModel> mList;

    public BrandListAdapter(Context context, List<BrandModel> list) {
        mContext = context;
        mList = list;
    }

    public void updata(List<BrandModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BrandModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position).Name);
        return convertView;
    }
}
