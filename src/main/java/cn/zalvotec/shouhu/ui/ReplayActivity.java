/*
 * Shows one device's track on a map created through MapFactory. onCreate either queries a window
 * that ends now or waits for a day chosen in a picker. query sends that window to MapRepository in
 * UTC, and showTrack, on the main thread, turns the answer into a line and fits the map to it.
 * Success and failure both end in showTrack, which dismisses the loading dialog that query opened.
 */
package cn.zalvotec.shouhu.ui;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.shouhu.R;

import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device's track on the map: the last replay_time (6, 12, 48) hours, or with 0 a day the user
 * picks.
 */
public class ReplayActivity extends BaseActivity {
    private IMapView mIMapView;
    private TextView mTvInfo;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouhu_replay);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        mTvInfo = findViewById(R.id.tv_replay_info);
        ((TextView) findViewById(R.id.tv_title)).setText(mDevice.TN);
        addListener(R.id.rl_return);
        // The map instance is built from the application context; its view goes into fl_replay_map
        // and is released in onDestroy.
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ((FrameLayout) findViewById(R.id.fl_replay_map)).addView(mIMapView.createMapView(this, savedInstanceState, null));
        // Any positive value gives a window of that many hours back from now; for example, 12 at
        // 18:00 gives 06:00 to 18:00 local time. A value of 0 or less opens the day picker
        // instead.
        int hours = getIntent().getIntExtra("replay_time", 6);
        Calendar end = Calendar.getInstance();
        if (hours > 0) {
            Calendar start = (Calendar) end.clone();
            start.add(Calendar.HOUR_OF_DAY, -hours);
            query(start, end);
            return;
        }
        // The picker opens on today, and the chosen day runs from its local midnight to the next
        // one. Dismissing the picker without setting a date sends no query, so the map stays
        // empty.
        new DatePickerDialog(this, (view, y, m, d) -> {
            Calendar start = Calendar.getInstance();
            start.set(y, m, d, 0, 0, 0);
            Calendar dayEnd = (Calendar) start.clone();
            dayEnd.add(Calendar.DATE, 1);
            query(start, dayEnd);
        }, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void query(Calendar start, Calendar end) {
        // Both ends are sent in UTC, so at UTC+8 a local time of 00:00:00 becomes 16:00:00 of the
        // previous day.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        TrackRequestModel model = new TrackRequestModel();
        model.IMEI = mDevice.II;
        model.QueryType = 2;
        model.StartTime = utc.format(start.getTime());
        model.EndTime = utc.format(end.getTime());
        model.MapType = MultilingualUtil.getMapType();
        model.LocateType = new int[]{1, 2, 3};
        mLoadingDialog.show();
        new MapRepository().queryTrail(model).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTrack, e -> showTrack(new TrackModel()));
    }

    private void showTrack(TrackModel track) {
        mLoadingDialog.dismiss();
        List<LocationData> points = new ArrayList<>();
        // A missing Data or TrackList counts as no points; each point is built from LA, then LO.
        if (track.Data != null && track.Data.TrackList != null) {
            for (TrackModel.DataBean.TrackListBean p : track.Data.TrackList) points.add(new LocationData(p.LA, p.LO));
        }
        if (points.isEmpty()) {
            mTvInfo.setText(R.string.shouhu_replay_no_track);
            return;
        }
        mTvInfo.setText(getString(R.string.shouhu_replay_points, points.size()));
        // The line is drawn and the map is fitted only when at least one point came back.
        mIMapView.drawLine(points, Color.parseColor("#1DBFC0"), 6);
        mIMapView.setMapBounds(points, 0, 0, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) finish();
    }

    @Override
    protected void onDestroy() {
        // The map is released before the activity's own teardown.
        mIMapView.onDestroy();
        super.onDestroy();
    }
}
