/*
 * Fills a ListView with alarm types, each row showing a type's name with a dot to its left in that
 * type's colour.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;

import java.util.List;

public class AlarmSignTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<SignAlarmModel> modelList;

    public AlarmSignTypeAdapter(Context context, List<SignAlarmModel> modelList) {
        this.mContext = context;
        this.modelList = modelList;

    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int i) {
        return modelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids carry no meaning that stays fixed across list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The row is inflated against viewGroup with attachToRoot false, so its layout params come
        // from the parent while the ListView adds the row itself.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_type_listview, viewGroup, false);
        TextView textView = view.findViewById(R.id.tv_alarm_type_title);
        SignAlarmModel model = modelList.get(i);
        textView.setText(model.ShowName);

        // Mutated so that setColor recolours this marker alone, not every one sharing the resource's state.
        GradientDrawable gradientDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
        gradientDrawable.setColor(model.Color);
        // Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // draws with whatever bounds the drawable has. Both sides use the minimum width, which
        // gives a square marker.
        gradientDrawable.setBounds(0, 0,
                gradientDrawable.getMinimumWidth(),
                gradientDrawable.getMinimumWidth());
        textView.setCompoundDrawables(gradientDrawable, null, null, null);
        return view;
    }
}
