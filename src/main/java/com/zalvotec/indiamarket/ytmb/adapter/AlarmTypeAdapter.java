/*
 * Shows the home page's alarm types, one row each, with a coloured dot, the type's name, its count
 * and its share of the static AlarmDateBean.total. Rows reuse the recycled view, and the dot is a
 * mutated copy of a shared shape drawable, so each row's colour stays its own.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The home page's alarm-type list: a dot in the type's colour, its name, count and share of all
 * alarms (AlarmDateBean.total).
 */
public class AlarmTypeAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<AlarmStatisticsModel.AlarmDateBean> mList;

    public AlarmTypeAdapter(Context context, ArrayList<AlarmStatisticsModel.AlarmDateBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_type_listview, parent, false);
        }
        AlarmStatisticsModel.AlarmDateBean bean = mList.get(i);
        // A total of 0 gives a share of 0 instead of dividing by zero; otherwise a Count of 3 with
        // a total of 12 gives 25.0.
        double share = AlarmStatisticsModel.AlarmDateBean.total == 0 ? 0 : bean.Count * 100.0 / AlarmStatisticsModel.AlarmDateBean.total;
        TextView textView = view.findViewById(R.id.tv_alarm_type_title);
        // Locale.ENGLISH keeps the decimal point a dot on any device; a count of 3 and a share of
        // 25.0 print as "Name  3  (25.0%)".
        textView.setText(String.format(Locale.ENGLISH, "%s  %d  (%.1f%%)", bean.ShowName, bean.Count, share));
        // mutate() gives this row its own drawable state, so setting the colour does not recolour
        // every other use of the shape.
        GradientDrawable dot = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
        // An empty colour string falls back to grey; a non-empty one goes to Color.parseColor.
        dot.setColor(TextUtils.isEmpty(bean.Color) ? Color.GRAY : Color.parseColor(bean.Color));
        // setCompoundDrawables draws the drawable at the bounds it is given, so they must be set;
        // the minimum width is used for both sides, which makes the dot square.
        dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumWidth());
        textView.setCompoundDrawables(dot, null, null, null);
        return view;
    }
}
