/*
 * Shows one day's riding mileage as a horizontal bar chart of hourly slots, with a month calendar
 * for picking another day. subscribeUI asks RouteViewModel for today's mileage by IMEI; on each
 * result it pads the 24 hourly entries into mileageDatalist, scales the axis and scrolls the
 * chart. Taps and scroll stops then highlight a slot and write its hour range and mileage into
 * mTvItemSelected. The date label toggles a grid built by resolveDate, bounded by today's month
 * and the month about 90 days back, and a tapped cell starts a new mileage request. initView must
 * run before subscribeUI and initListener, which use the views and adapters it creates.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.MileageHistogramStatisticsAdapter;
import cn.zalvotec.statistics.adapter.PlaybackRouteCalendarAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.DateModel;
import cn.zalvotec.statistics.data.remote.model.MileageModel;
import cn.zalvotec.statistics.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MileageHistogramStatisticsActivity extends BaseActivity implements PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener {
    private RouteViewModel mRouteViewModel;
    /**
     * After each result it holds 30 entries: three empty MileageModel slots, the 24 hourly entries
     * at indices 3 to 26, then three more empty slots.
     */
    private List<MileageModel> mileageDatalist= new ArrayList<>();
    private TextView mTvItemSelected;
    private RecyclerView mRecyclerView;
    private MileageHistogramStatisticsAdapter mMileageAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Positions of the first and last fully visible bars when scrolling stops, and the bar midway
     * between them, which the tap handler uses to pick a scroll direction.
     */
    private int firstPos,lastPos,ceterPos;
    private StringBuffer stringBuffer;
    private TextView mTvMidMilleage;
    private TextView mTvTopMilleage;
    private LinearLayout mIncludeCalendarContral;
    /**
     * year, month and day are today's date with a 1-based month; showYear/showMonth/showDay are
     * the day whose mileage is displayed; celYear/celMonth are the month laid out in the calendar
     * grid.
     */
    private int year,month,day,showYear,showMonth,showDay,celYear,celMonth;
    private TextView tvDateShow;
    private Calendar mCalendar;
    private ImageView mIvArrowLeft,mIvArrowRight;
    private TextView mTvYearAndMonth;
    private ArrayList<DateModel> listDataShow=new ArrayList<>();
    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;
    /**
     * Set in initView to the month and year of the date 90 days before today; resolveDate disables
     * the left arrow there and pages no earlier within that year.
     */
    private int mActiveMonth; //当前活跃月份
    private int mActiveYear; //当前活跃年份
    private boolean isLoading;
    /**
     * Device IMEI from the launching Intent, 0 if absent, sent with each mileage request.
     */
    private long mIMEI;

    /**
     * Handles a tap on a bar; only slots 3 to 26 carry real hours, so taps on the padding slots
     * are ignored.
     */
    private MileageHistogramStatisticsAdapter.OnItemClickListener onItemClickListener=new MileageHistogramStatisticsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {

            if(position<3||position>26){
                return;
            }
            // Brings the bar three slots beyond the tapped one into view, toward the side of the
            // tap; taps on the centre bar or within three slots of the end do not scroll.
            if(position>=3&&position<ceterPos){
                mRecyclerView.scrollToPosition(position-3);
            }else if(position>ceterPos&&position<mMileageAdapter.getItemCount()-3){
                mRecyclerView.scrollToPosition(position+3);
            }
            mMileageAdapter.highLight(position);
            // The label runs from the previous slot's H to this slot's H, e.g. H 9 and 10 give
            // "9:00-10:00 ", then the mileage text and the value from NumberUtil.format with "km".
            double formatM= NumberUtil.format(1,mileageDatalist.get(position).M);
            stringBuffer=new StringBuffer();
            stringBuffer.append(mileageDatalist.get(position-1).H)
                    .append(":").append("00-").append(mileageDatalist.get(position).H)
                    .append(":").append("00 ")
                    .append(getString(R.string.ride_stastics_ride_mileages)).append(formatM).append("km");
            mTvItemSelected.setText(stringBuffer.toString());
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_histogram_statistics);
        mIMEI= getIntent().getLongExtra("IMEI", 0);
        initView();
        subscribeUI();
        initListener();
        addListener(R.id.rl_return, R.id.tvDateShow, R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.tv_year_and_month);
    }


    private void initListener() {

        // When scrolling settles, the bar midway between the fully visible ones becomes the
        // selection, so flings and the smooth scroll after each data load end with the centre bar
        // highlighted and labelled.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    firstPos=linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    lastPos=linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Integer midpoint, e.g. first 5 and last 11 give 8.
                    ceterPos=(firstPos+lastPos)/2;
                    mMileageAdapter.highLight(ceterPos);
                    double formatM=NumberUtil.format(1,mileageDatalist.get(ceterPos).M);
                    stringBuffer=new StringBuffer();
                    stringBuffer.append(mileageDatalist.get(ceterPos-1).H)
                            .append(":").append("00-").append(mileageDatalist.get(ceterPos).H)
                            .append(":").append("00 ").append(getString(R.string.ride_stastics_ride_mileages))
                            .append(formatM).append("km");
                    mTvItemSelected.setText(stringBuffer.toString());
                }
            }
        });

        // Registered here rather than in initView, after the adapter has been created there.
        mMileageAdapter.setItemClickListener(onItemClickListener);

    }

    private void initView() {

       mCalendar = Calendar.getInstance();

        year = mCalendar.get(Calendar.YEAR);
        showYear = year;
        celYear = year;//当前选择的年份

        // Adding 1 converts Calendar's 0-based month to the 1..12 range used throughout this
        // class.
        month = mCalendar.get(Calendar.MONTH) + 1;
        showMonth = month;
        celMonth = month;

        day = mCalendar.get(Calendar.DATE);
        showDay = day;
        // Calendar is lenient by default, so a DATE below 1 rolls back into earlier months;
        // mCalendar becomes the date 90 days ago, e.g. day 10 turns into day -80.
        mCalendar.set(Calendar.DATE, mCalendar.get(Calendar.DATE) - 90);
        mActiveMonth = mCalendar.get(Calendar.MONTH) + 1;
        mActiveYear = mCalendar.get(Calendar.YEAR);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.map_statistics_data));
        mTvItemSelected = findViewById(R.id.mTvItemSelected);
        // Stays hidden until the first mileage result arrives.
        mTvItemSelected.setVisibility(View.GONE);
        mIncludeCalendarContral = findViewById(R.id.include_calendar_contral);
        tvDateShow = findViewById(R.id.tvDateShow);
        tvDateShow.setText(showYear + "." + showMonth + "." + showDay);
        mIvArrowLeft = findViewById(R.id.iv_arrow_left);
        mIvArrowRight = findViewById(R.id.iv_arrow_right);
        mTvYearAndMonth = findViewById(R.id.tv_year_and_month);




        mRecyclerView=findViewById(R.id.mRecyclerView);

        // Overrides smooth scrolling so the target bar's start edge is moved to the list's start
        // edge (offset boxStart - viewStart), whatever snap preference is asked;
        // smoothScrollToPosition(8) thus aims to leave slot 8 as the first bar.
        linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()){
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return (boxStart - viewStart);
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };

        mRecyclerView.setLayoutManager(linearLayoutManager);


        mMileageAdapter=new MileageHistogramStatisticsAdapter(this);
        mRecyclerView.setAdapter(mMileageAdapter);





        mTvMidMilleage = findViewById(R.id.tvMidMilleage);
        mTvTopMilleage = findViewById(R.id.tvTopMilleage);


        // The 7-column month grid; the mRecyclerView field stays the hourly histogram.
        RecyclerView rvCalendar = findViewById(R.id.rv_calendar);
        rvCalendar.setLayoutManager(new GridLayoutManager(this,7, GridLayoutManager.VERTICAL, false));
        // The grid shares listDataShow with resolveDate, which refills it and calls
        // notifyDataSetChanged; cell taps come back to onAdapterItemClick.
        mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(this, listDataShow);
        mPlaybackRouteCalendarAdapter.setOnItemClickLitener( this);
        rvCalendar.setAdapter(mPlaybackRouteCalendarAdapter);






    }

    private void subscribeUI(){
        // The factory supplies a new StatisticsRepository; ViewModelProviders keeps the same
        // RouteViewModel for this activity across configuration changes.
        mRouteViewModel=ViewModelProviders.of(this,new RouteViewModel.Factory(new StatisticsRepository())).get(RouteViewModel.class);
        // Shows mLoadingDialog while a request runs, without showing it twice, and dismisses it
        // when the flag turns false.
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                isLoading=loading;
                if(isLoading){
                    if(!mLoadingDialog.isShow()){
                        mLoadingDialog.show();
                    }
                }else{
                    mLoadingDialog.dismiss();
                }
            }
        });
        // Builds today's date as yyyyMMdd by zero-padding month and day, e.g. month 3 and day 7
        // append "03" and "07" after the year; onAdapterItemClick repeats the same rules.
        String date="";
        if(showMonth<10){
            if(showDay<10){
                date=""+showYear+"0"+showMonth+"0"+showDay;
            }else{
                date=""+showYear+"0"+showMonth+showDay;
            }
        }else{
            if(showDay<10){
                date=""+showYear+showMonth+"0"+showDay;
            }else{
                date=""+showYear+showMonth+showDay;
            }
        }
        // Each result redraws the chart; mileageModels must hold at least 24 entries, since
        // indices 0 to 23 are read.
        mRouteViewModel.getOneDayMileage(mIMEI,date).observe(this, new Observer<List<MileageModel>>() {
            @Override
            public void onChanged(List<MileageModel> mileageModels) {
                mTvItemSelected.setVisibility(View.VISIBLE);
                mileageDatalist.clear();
                double maxM=0.0f;
                // 8*3+6 gives 30 slots: slots 3 to 26 take result entries 0 to 23 and track the
                // largest M, and the three slots on each side get empty MileageModel objects.
                for(int i=0;i<8*3+6;i++){
                    if(i>=3&&i<=26){
                        MileageModel mileageModel=mileageModels.get(i-3);
                        mileageDatalist.add(mileageModel);
                        if(maxM<mileageModel.M){
                            maxM=mileageModel.M;
                        }

                    }else{
                        mileageDatalist.add(new MileageModel());
                    }
                }

                // The first label covers slot 11 and the slot before it.
                double formatM= NumberUtil.format(1,mileageDatalist.get(11).M);
                stringBuffer=new StringBuffer();
                stringBuffer.append(mileageDatalist.get(10).H)
                        .append(":").append("00-").append(mileageDatalist.get(11).H)
                        .append(":").append("00 ")
                        .append(getResources().getString(R.string.ride_stastics_ride_mileages)).append(formatM).append("km");

                // The axis top is maxM rounded up to the next multiple of 10 above it, and the
                // middle line is half of that. For example, maxM 23.4 gives (int)2.34 = 2, so 30km
                // and 15km, while maxM 20 gives 30km and no mileage gives 10km and 5km. The
                // adapter gets the same top value.
                mTvTopMilleage.setText(((int)(maxM/10.f)+1)*10+"km");
                mTvMidMilleage.setText(((int)(maxM/10.f)+1)*5+"km");
                mMileageAdapter.setData(mileageDatalist,((int)(maxM/10.f)+1)*10);
                mTvItemSelected.setText(stringBuffer.toString());
                // With the overridden layout manager this aligns slot 8 at the start; once
                // scrolling stops, the scroll listener replaces the first label with the centre
                // slot's.
                mRecyclerView.smoothScrollToPosition(8);
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
        } else if (view.getId() == R.id.tvDateShow) {
            resolveDate(0);
            mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            mTvItemSelected.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.INVISIBLE);
        } else if (view.getId() == R.id.iv_arrow_left) {
            resolveDate(-1);
        } else if (view.getId() == R.id.iv_arrow_right) {
            resolveDate(1);
        }
    }

    @Override
    public void onAdapterItemClick(View view, int postion) {
        // Cell dates are "yyyy-MM-dd" strings set in resolveDate, split here into the shown year,
        // month and day.
        String[] selectedDate = listDataShow.get(postion).date.split("-");
        showYear = Integer.parseInt(selectedDate[0]);
        showMonth = Integer.parseInt(selectedDate[1]);
        showDay = Integer.parseInt(selectedDate[2]);
        tvDateShow.setText(showYear + "." + showMonth + "." + showDay);
        String date="";
        if(showMonth<10){
            if(showDay<10){
                date=""+showYear+"0"+showMonth+"0"+showDay;
            }else{
                date=""+showYear+"0"+showMonth+showDay;
            }
        }else{
            if(showDay<10){
                date=""+showYear+showMonth+"0"+showDay;
            }else{
                date=""+showYear+showMonth+showDay;
            }
        }
        // Passes the picked day to the view model; the returned value is not observed here.
        mRouteViewModel.getOneDayMileage(mIMEI,date);
        mIncludeCalendarContral.setVisibility(View.GONE);
        // Clears every isToday flag and sets it only on the tapped cell, so the grid marks the
        // chosen day.
        for (DateModel model : listDataShow) {
            model.isToday = false;
        }
        listDataShow.get(postion).isToday = true;
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
        mTvItemSelected.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * offsetMonth is -1, 0 or 1 from onClick; the month wraps across years, e.g. month 1 with -1
     * becomes month 12 of the previous year.
     */
    private void resolveDate(int offsetMonth) {
        // These locals shadow the fields; this.year and this.month below are today's date.
        int year = celYear;
        int month = celMonth + offsetMonth;
        if (month <= 0) {
            month = 12;
            year -= 1;
        }
        if (month > 12) {
            month = 1;
            year += 1;
        }
        // Both arrows are reset to enabled, then get the disabled image at a bound: left at or
        // before the active month, right at or after today's month.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);
        if (year == mActiveYear && month <= mActiveMonth) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }
        // Months before the active one in its year, or after today's month, return here and leave
        // the grid and celYear/celMonth unchanged.
        if ((year == mActiveYear && month < mActiveMonth)) {//小于活跃年月
            return;
        }
        if ((year == this.year && month >= this.month) || year > this.year) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }
        if ((year == this.year && month > this.month) || year > this.year) {//大于今年或者本月
            return;
        }
        Calendar selectCalendar = Calendar.getInstance();
        //现在正在显示的
        celMonth = month;
        celYear = year;

        listDataShow.clear();
        // Calendar months are 0-based, hence celMonth - 1.
        selectCalendar.set(celYear, celMonth - 1, 1);
        List<DateModel> tmplist = new ArrayList<>();
        // DAY_OF_WEEK is 1 for Sunday, so weeks start on Sunday; a month beginning on a Wednesday
        // (4) gets 3 blank cells with dateType 0 before day 1.
        int weekDay = selectCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < weekDay; i++) {
            DateModel dateModel = new DateModel();
            dateModel.dateType = 0;
            tmplist.add(dateModel);
        }
        // getActualMaximum gives the month's real length, e.g. 28 or 29 for February.
        int maxDay = selectCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String formatMonth;
        String formatDay;
        for (int i = 1; i <= maxDay; i++) {

            DateModel dateModel = new DateModel();
            formatMonth = celMonth < 10 ? "0" + celMonth : celMonth + "";
            formatDay = i < 10 ? "0" + i : i + "";
            dateModel.date = celYear + "-" + formatMonth + "-" + formatDay;
            dateModel.Year = celYear;
            dateModel.Month = celMonth;
            dateModel.Day = i;
            // dateType 1 marks days before today's day number in the active month and days after
            // today in the current month; otherwise, the cell matching showMonth and showDay is
            // flagged isToday.
            if ((mActiveMonth == dateModel.Month && i < day) || this.month == celMonth && i > day) {
                dateModel.dateType = 1;
            } else if (celMonth == showMonth && i == showDay) {
                dateModel.isToday = true;
            }
            tmplist.add(dateModel);
        }
        listDataShow.addAll(tmplist);
        // The header shows the year and an unpadded month, e.g. "-3" after the year for March.
        mTvYearAndMonth.setText(celYear + "-" + celMonth);
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }


}
