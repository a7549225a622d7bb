package cn.zalvotec.map.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.map.R;

/**
 * Builds the bubble of a stop or alarm marker on the playback map; the address is filled in once
 * it is known.
 */
public class InfoWindowCreater {
    private final Context mContext;
    private TextView mAddress;

    public InfoWindowCreater(Context context) {
        mContext = context;
    }

    /** nextStopNo is the number the next stop would get, so one more than the stops shown. */
    public View create(Context context, TrackModel.DataBean.TravelListBean travelListBean, int nextStopNo) {
        return create(context.getString(R.string.map_stop_info, travelListBean.pno, nextStopNo - 1));
    }

    public View create(TrackModel.DataBean.AlarmListBean alarmListBean) {
        return create(mContext.getString(R.string.map_alarm_info));
    }

    private View create(String title) {
        View view = View.inflate(mContext, R.layout.view_info_window, null);
        ((TextView) view.findViewById(R.id.tv_info_title)).setText(title);
        mAddress = view.findViewById(R.id.tv_info_address);
        return view;
    }

    public void refreshAddress(String address) {
        if (mAddress != null) mAddress.setText(address);
    }
}
