/*
 * Shows a month calendar grid and a mileage list for the value passed as the "IMEI" extra.
 * onCreate records today's date and an earliest allowed month about three months back. initView
 * then builds a seven-column grid, and resolveDay fills the shared listDataShow list that the
 * calendar adapter renders. The arrow buttons move the shown month within that range through
 * resolveDay, and the calendar icon toggles the grid panel. Tapping a day stores it as the
 * selected day and moves the highlight to that cell.
 */
package cn.zalvotec.statistics.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.MileageInfoAdapter;
import cn.zalvotec.statistics.adapter.PlaybackRouteCalendarAdapter;
import cn.zalvotec.statistics.data.remote.model.DateModel;

import java.util.ArrayList;
import java.util.Calendar;

//里程信息
public class MileageInfoActivity extends BaseActivity {

    private TextView mTvYearAndMonth;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;
    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;

    /**
     * Earliest year and 1-based month the grid may show, derived in onCreate.
     */
    private int mActiveYear;
    private int mActiveMonth;

    /**
     * Backing list shared with the calendar adapter; it is cleared and refilled in place so the
     * adapter keeps seeing the same reference.
     */
    private ArrayList<DateModel> listDataShow = new ArrayList<>();
    /**
     * Today's date with a 1-based month, fixed after onCreate; it also marks the latest month the
     * grid may show.
     */
    private int year, month, day;
    /**
     * Year and month currently drawn in the grid; only resolveDay changes them, and only after its
     * range checks pass.
     */
    private int celYear, celMonth;
    /**
     * Selected day, starting at today and replaced by a day tap; resolveDay highlights it when the
     * drawn month number equals showMonth.
     */
    private int showYear, showMonth, showDay;
    private View mIncludeCalendarContral;
    private RecyclerView mRvMileageinfoList;
    private long mIMEI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_info);
        // Falls back to 0 when the extra is absent.
        mIMEI = getIntent().getLongExtra("IMEI", 0);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        showYear = year;
        celYear = year;
        month = calendar.get(Calendar.MONTH) + 1;
        showMonth = month;
        celMonth = month;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDay = day;
        // With a lenient Calendar, day 0 is the last day of the previous month, so -90 lands 90
        // days before it; for a June date this gives March 2, making mActiveMonth 3.
        calendar.set(Calendar.DAY_OF_MONTH, -90);
        mActiveMonth = calendar.get(Calendar.MONTH) + 1;
        mActiveYear = calendar.get(Calendar.YEAR);
        initView();
        addListener(R.id.rl_return, R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.iv_head_right);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.statistics_mileage_info_title);
        ImageView iv_right = findViewById(R.id.iv_head_right);
        iv_right.setImageResource(R.mipmap.icon_calendar);
        iv_right.setVisibility(View.VISIBLE);

        mIncludeCalendarContral = findViewById(R.id.include_calendar_contral);

        mIvArrowLeft = findViewById(R.id.iv_arrow_left);
        mIvArrowRight = findViewById(R.id.iv_arrow_right);
        mTvYearAndMonth = findViewById(R.id.tv_year_and_month);

        RecyclerView rv_calendar = findViewById(R.id.rv_calendar);
        mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(this, listDataShow);
        // Seven columns, one per weekday, line up with the leading blank cells resolveDay inserts.
        rv_calendar.setLayoutManager(new GridLayoutManager(this, 7));
        mPlaybackRouteCalendarAdapter.setOnItemClickLitener(mOnAdapterItemClickLisener);
        rv_calendar.setAdapter(mPlaybackRouteCalendarAdapter);
        // Step 0 draws the current month and sets the arrow images, so the arrow views and the
        // adapter must already be set up.
        resolveDay(0);

        mRvMileageinfoList = findViewById(R.id.rv_mileageinfo_list);
        mRvMileageinfoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // MileageInfoAdapter receives only the context here; this class passes it no rows.
        mRvMileageinfoList.setAdapter(new MileageInfoAdapter(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // Toggles the calendar panel; a day tap also hides it.
            mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (id == R.id.iv_arrow_left) {
            resolveDay(-1);
        } else if (id == R.id.iv_arrow_right) {
            resolveDay(1);
        }
    }

    /**
     * Moves the shown month by step (-1, 0 or 1) and rebuilds the grid. It returns early without
     * changing celYear or celMonth when the target falls before the active month or after the
     * current month. The arrow icons are still updated in that case.
     */
    private void resolveDay(int step) {
        int tempMonth = this.celMonth;
        int tempYear = this.celYear;
        // The wrap below only handles one-step moves: celMonth 1 with step -1 gives 0, which
        // becomes month 12 of the previous year.
        tempMonth += step;

        if (tempMonth <= 0) {
            tempMonth = 12;
            tempYear--;
        }

        if (tempMonth > 12) {
            tempMonth = 1;
            tempYear++;
        }

        // Both arrows are reset to their enabled images first, so the checks below only ever need
        // to swap in a disabled image.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);

        // The left arrow is disabled once the target reaches the earliest month, since a further
        // step back would leave the range.
        if ((tempYear == mActiveYear) && (tempMonth <= mActiveMonth)) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }

        if ((tempYear == mActiveYear) && (tempMonth < mActiveMonth)) {
            return;
        }

        // The right arrow is disabled from the current month on, because later months are refused
        // just below.
        if (((tempYear == year) && (tempMonth >= month)) || (tempYear > year)) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }

        if (((tempYear == year) && (tempMonth > month)) || (tempYear > year)) {
            return;
        }
        Calendar c = Calendar.getInstance();

        this.celMonth = tempMonth;
        this.celYear = tempYear;

        listDataShow.clear();

        // Calendar months are 0-based, hence celMonth - 1; day 1 gives the weekday on which the
        // month starts.
        c.set(celYear, celMonth - 1, 1);

        ArrayList<DateModel> tempList = new ArrayList<>();

        // DAY_OF_WEEK is 1 for Sunday, so the grid starts on Sunday; a month starting on Wednesday
        // (4) gets three blank cells of dateType 0 with no date string.
        int before = c.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < before; i++) {
            DateModel model = new DateModel();
            model.dateType = 0;
            tempList.add(model);
        }

        int maxDay = c.getActualMaximum(Calendar.DATE);
        for (int i = 1; i <= maxDay; i++) {
            DateModel model = new DateModel();
            // Zero-pads the month and day into "year-MM-dd", so month 3 day 5 ends in "-03-05";
            // the tap listener splits this string on "-" to read the day back.
            String monthStr = (celMonth < 10 ? "0" : "") + celMonth;
            String dayStr = (i < 10 ? "0" : "") + i;
            model.date = celYear + "-" + monthStr + "-" + dayStr;
            model.Year = celYear;
            model.Month = celMonth;
            model.Day = i;

            // dateType 1 marks days before today's day number in the earliest month and days after
            // it in the current month; only month numbers are compared, and marked days never
            // receive isToday here.
            if (((mActiveMonth == celMonth) && (i < day))
                    || ((month == celMonth) && (i > day))) {
                model.dateType = 1;
            } else if ((celMonth == showMonth) && (i == showDay)) {
                model.isToday = true;
            }
            tempList.add(model);
        }

        listDataShow.addAll(tempList);
        // The header shows the drawn month as "year-MM", padding single-digit months with a
        // leading zero.
        mTvYearAndMonth.setText(celYear + "-" + (celMonth < 10 ? "0" + celMonth : celMonth));
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }

    PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener mOnAdapterItemClickLisener = new PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener() {
        @Override
        public void onAdapterItemClick(View view, int position) {

            // Reads the tapped cell's "year-MM-dd" string back into the selected year, month and
            // day.
            String[] date = listDataShow.get(position).date.split("-");
            showYear = Integer.parseInt(date[0]);
            showMonth = Integer.parseInt(date[1]);
            showDay = Integer.parseInt(date[2]);
            mIncludeCalendarContral.setVisibility(View.GONE);

            // Every highlight is cleared first so that only the tapped cell keeps isToday when the
            // grid redraws.
            for (DateModel model : listDataShow) {
                model.isToday = false;
            }
            listDataShow.get(position).isToday = true;

            mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
            String playbackTime = showYear + "" + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay);

        }
    };
}
