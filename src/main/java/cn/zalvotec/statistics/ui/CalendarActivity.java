/*
 * Shows a scrolling list of route calendar data handed over by the launching Intent. onCreate
 * reads the nested entity lists and an end-time string. initView passes both, with the screen
 * width in pixels, to CalendarAdapter in a vertical RecyclerView, and the return button only
 * closes the screen.
 */
package cn.zalvotec.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.CalendarAdapter;
import cn.zalvotec.statistics.data.remote.entity.RouteCalendarEntity;

import java.util.ArrayList;

public class CalendarActivity extends BaseActivity {


    private RecyclerView mRvCalendar;
    private ArrayList<ArrayList<RouteCalendarEntity>> routeCalendarList;
    private CalendarAdapter mCalendarAdapter;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        Intent intent=getIntent();
        // The extra must have been put as a serializable list of lists; a missing extra leaves the
        // field null when it reaches the adapter.
        routeCalendarList= (ArrayList<ArrayList<RouteCalendarEntity>>) intent.getSerializableExtra("RouteCalendarList");
        endTime=intent.getStringExtra("endTime");
        initView();
        addListener(R.id.rl_return);
    }

    private void initView(){
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.playback_route_calendar_title));
        mRvCalendar = findViewById(R.id.rv_calendar);
        mRvCalendar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCalendarAdapter = new CalendarAdapter(this, routeCalendarList,getScreenWidth(),endTime);
        mRvCalendar.setAdapter(mCalendarAdapter);
        // Jumps to the last adapter item so the end of the list is visible when the screen opens.
        mRvCalendar.scrollToPosition(mCalendarAdapter.getItemCount() -1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
        }
    }

    /**
     * Width of the default display in pixels, read through DisplayMetrics and handed to the
     * adapter in initView.
     */
    private int getScreenWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }



}
