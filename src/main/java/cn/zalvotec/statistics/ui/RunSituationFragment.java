/*
 * Shows a paged list of running-status records for one chosen day, week or month, fetched through
 * RunSituationViewModel and drawn by RunSituationAdapter inside a HeaderAndFooterWrapper.
 * DATE_TYPE picks the mode and is read in onCreateView and initView, which record today's date,
 * set up the date controls and make the first request. The date buttons, day calendar, sort popup,
 * pull-to-refresh, load-more and setTerName each build a yyyyMMdd string from showYear, showMonth
 * and showDay, reset or step pageIndex, and call getRunningStatus with the current sort condition.
 * Results land in mRunSituationObserver, which replaces the list on page 1 and appends on later
 * pages. An isLoading observer drives the loading dialog and makes refresh and load-more ignore
 * triggers while a load runs.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.PlaybackRouteCalendarAdapter;
import cn.zalvotec.statistics.adapter.RunSituationAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.DateModel;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;
import cn.zalvotec.statistics.viewmodel.RunSituationViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RunSituationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read only while the view is built, so it must hold DAY, WEEK or MONTH before onCreateView
     * runs. With any other value, including the default 0, none of the date switches in
     * onCreateView, initView or onClick do anything.
     */
    public int DATE_TYPE = 0;//默认0  2天  3周  4月
    public static final int DAY = 2;
    public static final int WEEK = 3;
    public static final int MONTH = 4;

    private RunSituationAdapter runSituationAdapter;
    private RunSituationViewModel mRunSituationViewModel;

    private RecyclerView mRvRunSituation;
    private RefreshLayout mRefresh;
    private HeaderAndFooterWrapper mWrapper;

    private TextView mTvTypeSelect;
    private View mRootView;

    private boolean isLoading;

    /**
     * Query unit sent to the view model: 1 when DAY mode shows the current day, otherwise
     * DATE_TYPE.
     */
    private int QueryTag = 1;
    private List<RunningStatusModel> mRunningStatusModels = new ArrayList<>();
    /**
     * One-based page number. It goes back to 1 on every new date, sort or name, and only load-more
     * raises it.
     */
    private int pageIndex = 1;//分页索引
    private int pageSize = 5;//单次数据量
    private ImageView mIvDateLast;
    private ImageView mIvDateNext;
    private TextView mTvCurrentDate;
    private LinearLayout mIncludeCalendarContral;//日历控件

    private ImageView mIvArrowLeft;//上一月
    private ImageView mIvArrowRight;//下一月
    private TextView mTvYearAndMonth;
    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;
    /**
     * Cells of the month grid, starting with blank padding cells, then one cell per day. The grid
     * adapter and the item click handler both index this same list.
     */
    private ArrayList<DateModel> listDataShow = new ArrayList<>();
    /**
     * Name filter passed with every request; stays empty until setTerName is called.
     */
    private String mTerName = "";

    /**
     * Draws the sort popup rows from mPopupItemList, which holds string resource ids, so
     * setText(int) resolves each id to its text.
     */
    private BaseAdapter popupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPopupItemList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mPopupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused; the list has
            // only three rows.
            TextView textView = (TextView) View.inflate(getContext(), R.layout.item_device_pop, null);
            Integer data = mPopupItemList.get(position);
            textView.setText(data);
            // Clamps the remembered selection so it stays a valid row even if the list shrinks,
            // then colours the selected row with the primary colour.
            if (mPosition >= mPopupItemList.size()) {
                mPosition = mPopupItemList.size() - 1;
            }
            if (mPosition == position) {
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            textView.setTag(data);
            return textView;
        }
    };

    /**
     * Handles a tap on a day cell. It parses the cell's "yyyy-MM-dd" text into showYear, showMonth
     * and showDay, hides the calendar, and moves the isToday mark, which here means "selected", to
     * the tapped cell alone. Then it requests page 1 for that date.
     */
    PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener mOnAdapterItemClickLisener = new PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener() {
        @Override
        public void onAdapterItemClick(View view, int position) {
            String[] split = listDataShow.get(position).date.split("-");
            showYear = Integer.parseInt(split[0]);
            showMonth = Integer.parseInt(split[1]);
            showDay = Integer.parseInt(split[2]);
            mTvCurrentDate.setText(showYear + "."
                    + (showMonth < 10 ? ("0" + showMonth) : showMonth) + "."
                    + (showDay < 10 ? ("0" + showDay) : showDay));

            mIncludeCalendarContral.setVisibility(View.GONE);

            for (DateModel model : listDataShow) {
                model.isToday = false;
            }
            listDataShow.get(position).isToday = true;
            mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
            pageIndex = 1;
            String date = "" + showYear + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("0" + showDay) : showDay);

            // Only the month and day are compared with today's, so picking today's cell sends tag
            // 1 and any other day sends DAY (2).
            if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
                QueryTag = 1;
            } else {
                QueryTag = DATE_TYPE;
            }
            mRunSituationViewModel.getRunningStatus(mUser.UserId,mTerName, QueryTag, date, pageIndex, pageSize, condition);
            runSituationAdapter.SetDate(date);
        }
    };

    private Observer mRunSituationObserver;
    /**
     * celYear and celMonth are the month drawn in the calendar grid. mActiveYear and mActiveMonth
     * are the earliest month the grid may show.
     */
    private int celYear;
    private int celMonth;
    private int mActiveYear;
    private int mActiveMonth;
    /**
     * Today's date, taken when the view is created. In WEEK mode, resolveWeek overwrites these
     * with the first day of the chosen week.
     */
    private int year;
    private int month;
    /**
     * Offsets from the current week or month. resolveWeek keeps weekCount in -13..0 and
     * resolveMonth keeps monthCount in -3..0.
     */
    int weekCount = 0;
    int monthCount = 0;
    private int day;
    /**
     * The date the list is queried for; every request string is built from these three fields.
     */
    private int showYear;
    private int showMonth;
    private int showDay;
    // 1-按里程排序，2-按趟数排序，3-按时长排序
    private int condition = 1;
    private PopupWindow mPopupWindow;
    private ListView mPopupWindowListView;
    /**
     * Index of the chosen sort row, kept across popup openings so that row stays highlighted.
     */
    private int mPosition = 0;
    private List<Integer> mPopupItemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_run_situation, container, false);

        // Month is stored one-based, unlike Calendar.MONTH. For example, Calendar.MONTH 2 is
        // stored as 3.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        showYear = year;
        celYear = year;
        month = c.get(Calendar.MONTH) + 1;// JANUARY which is 0
        showMonth = month;
        celMonth = month;
        switch (DATE_TYPE) {
            case DAY:
                day = c.get(Calendar.DAY_OF_MONTH);
                showDay = day;
                break;
            case WEEK:
                // Subtracting DAY_OF_WEEK (Sunday is 1) steps back to Sunday. For example, day 10
                // on a Wednesday (4) gives 7. Near the start of a month this can reach zero or
                // below, but in WEEK mode initView calls resolveWeek(0), which replaces day with a
                // value the Calendar has normalized.
                day = c.get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_WEEK) + 1;
                showDay = day;
                break;
            case MONTH:
                day = 1;
                showDay = day;
                break;
        }
        // Calendar is lenient here, so a day-of-month of zero or below rolls back into earlier
        // months. For example, on day 5, setting -85 lands about three months earlier, and its
        // month and year become the lower limit for the calendar's previous-month arrow.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 90);//假设当前三月份，将日期设置为前90天
        mActiveMonth = c.get(Calendar.MONTH) + 1;//激活月份,假设三月份往前90天则为11月份，11月前的点击无效
        mActiveYear = c.get(Calendar.YEAR);

        // Order matters. initView needs the date fields set above, initListener needs the views
        // from initView, and subscribeUI must come last because it sends the first request and
        // needs runSituationAdapter.
        initView();
        initListener();
        int[] view_id = {R.id.iv_type_select, R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.tv_current_date, R.id.iv_date_next, R.id.iv_date_last, R.id.tv_type_select};
        for (int viewId : view_id) {
            mRootView.findViewById(viewId).setOnClickListener(this);
        }
        subscribeUI();
        return mRootView;
    }

    //初始化View
    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRvRunSituation = mRootView.findViewById(R.id.rv_run_situation);
        mRvRunSituation.setLayoutManager(linearLayoutManager);
         // The adapter holds mRunningStatusModels itself, so the observer's clear and addAll
         // change what it shows. Changes are announced through mWrapper, which wraps this adapter.
         runSituationAdapter=new RunSituationAdapter(getContext(),mRunningStatusModels,DATE_TYPE);
        runSituationAdapter.setItemClickListener(new RunSituationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(long uniqueId) {
                // Forwards the tapped row's id to the host. Any host other than
                // RunSituationActivity is cast to RunSituationSearchActivity.
                if (getActivity() instanceof RunSituationActivity) {
                    ((RunSituationActivity) getActivity()).selectedDevice(uniqueId);
                }else{
                    ((RunSituationSearchActivity) getActivity()).selectedDevice(uniqueId);
                }
            }
        });
        mWrapper= new HeaderAndFooterWrapper(runSituationAdapter);
        mRvRunSituation.setAdapter(mWrapper);
        mRefresh = mRootView.findViewById(R.id.rl_run_situation_refresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        mTvTypeSelect = mRootView.findViewById(R.id.tv_type_select);

        mIvDateLast = mRootView.findViewById(R.id.iv_date_last);
        mTvCurrentDate = mRootView.findViewById(R.id.tv_current_date);
        mIvDateNext = mRootView.findViewById(R.id.iv_date_next);
        mIncludeCalendarContral = mRootView.findViewById(R.id.include_calendar_contral);
        mIvArrowLeft = mRootView.findViewById(R.id.iv_arrow_left);
        mIvArrowRight = mRootView.findViewById(R.id.iv_arrow_right);
        mTvYearAndMonth = mRootView.findViewById(R.id.tv_year_and_month);

        switch (DATE_TYPE) {
            case DAY:
                // DAY mode has no previous-day arrow. The next arrow becomes a drop-down that
                // opens the calendar, which starts hidden.
                mIncludeCalendarContral.setVisibility(View.GONE);
                mIvDateLast.setVisibility(View.INVISIBLE);
                mTvCurrentDate.setText(showYear + "."
                        + (showMonth < 10 ? ("0" + showMonth) : showMonth) + "."
                        + (showDay < 10 ? ("0" + showDay) : showDay));
                mIvDateNext.setImageResource(R.mipmap.icon_mileage_down);
                // 设置日历控件
                RecyclerView recyclerView = mRootView.findViewById(R.id.rv_calendar);
                // Seven columns make each grid row one Sunday-to-Saturday week, which the blank
                // padding in resolveDay relies on.
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7, GridLayoutManager.VERTICAL, false));
                mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(getContext(), listDataShow);
                mPlaybackRouteCalendarAdapter.setOnItemClickLitener(mOnAdapterItemClickLisener);
                recyclerView.setAdapter(mPlaybackRouteCalendarAdapter);
                //判断上一月点击按钮是否可点击
                resolveDay(0);
                break;
            case WEEK:
                resolveWeek(0);
                break;
            case MONTH:
                resolveMonth(0);
                break;
        }
    }

    private void initListener() {
        //设置RecyclerView 滚动监听
        mRvRunSituation.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //加载数据的时候，设置Refresh 不可用
                if (isLoading) {
                    mRefresh.setEnabled(false);
                } else {
                    // Pull-to-refresh is allowed only when the list is scrolled to the top,
                    // meaning it cannot scroll further up, and no load is running.
                    mRefresh.setEnabled(!mRvRunSituation.canScrollVertically(-1));
                }
            }

        });
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Skips load-more while a request is running, so a page number is not skipped. If
                // the request returns null, the observer steps pageIndex back.
                if (isLoading) return;
                pageIndex++;
                String date = "" + showYear + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("0" + showDay) : showDay);
                if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                } else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, date, pageIndex, pageSize, condition);
                runSituationAdapter.SetDate(date);
            }
        });

        //刷新控件设置刷新监听
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) return;
                // isLoading is set here at once, not left to the loading observer, so a second
                // refresh gesture before that observer fires is ignored. Clearing the list first
                // leaves it empty until page 1 arrives.
                mRefresh.setRefreshing(false);//设置加载图标旋转为false
                isLoading = true;
                pageIndex = 1;
                mRunningStatusModels.clear();
                mWrapper.notifyDataSetChanged();
                // Builds the date as year, then two-digit month, then two-digit day. For example,
                // month 3 and day 5 append "0305" to the year.
                String date = "" + showYear + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("0" + showDay) : showDay);
                if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                } else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId,mTerName, QueryTag, date, pageIndex, pageSize, condition);
                runSituationAdapter.SetDate(date);
            }
        });
    }

    //订阅UI，监听数据变化
    private void subscribeUI() {
        // The factory gives the view model a new StatisticsRepository. The view model is scoped to
        // this fragment, so every later getRunningStatus call goes through the same instance.
        mRunSituationViewModel = ViewModelProviders.of(this, new RunSituationViewModel.Factory(new StatisticsRepository())).get(RunSituationViewModel.class);
        mRunSituationViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Mirrors the view model's loading flag into the field that guards refresh and
                // load-more, and shows or hides the inherited loading dialog with it.
                isLoading = loading;
                if (isLoading) {
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        String date = "" + showYear + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("0" + showDay) : showDay);
        if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
            QueryTag = 1;
        } else {
            QueryTag = DATE_TYPE;
        }
        mRunSituationObserver = new Observer<List<RunningStatusModel>>() {
            @Override
            public void onChanged(List<RunningStatusModel> list) {
                // Both spinners are stopped on every result, null or not.
                mRefresh.setRefreshing(false);
                mRefresh.setLoading(false);
                // A null list leaves the shown data unchanged. On a later page it also steps
                // pageIndex back, so the next load-more asks for that page again.
                if (list == null && pageIndex > 1) {
                    pageIndex--;
                }
                if (list != null) {
                    // Page 1 replaces the list. A later page that comes back empty marks the end
                    // with setNoMoreData but still appends, which adds nothing.
                    if (pageIndex == 1) {
                        mRunningStatusModels.clear();
                    } else {
                        if (list.isEmpty()) {
                            mRefresh.setNoMoreData();
                        }
                    }
                    mRunningStatusModels.addAll(list);
                    mWrapper.notifyDataSetChanged();
                }
            }
        };
        //获取传过来的标志（单位-queryTag）查询对应的数据
        if (getActivity() instanceof RunSituationActivity) {
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, date, pageIndex, pageSize,condition).observe(this, mRunSituationObserver);
            runSituationAdapter.SetDate(date);
        }else{
            mRefresh.setEnabled(false);
        }
    }
    /**
     * Sets the name filter and requests page 1 for the current date. It uses
     * mRunSituationViewModel and runSituationAdapter, so it must be called only after
     * onCreateView. It observes the returned data with the shared observer, and that observer's
     * page-1 branch clears the old rows.
     */
    public void setTerName(String terName){
        this.mTerName=terName;
        pageIndex = 1;
        String date = "" + showYear + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("0" + showDay) : showDay);
        if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
            QueryTag = 1;
        } else {
            QueryTag = DATE_TYPE;
        }
        mRunSituationViewModel.getRunningStatus(mUser.UserId,mTerName, QueryTag, date, pageIndex, pageSize,condition).observe(this, mRunSituationObserver);
        runSituationAdapter.SetDate(date);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The popup is rebuilt on each tap and shown 20 dp, converted by ScreenUtil.dip2px, above
        // the usual drop-down position.
        if (id == R.id.tv_type_select || id == R.id.iv_type_select) {
            initPopupWindow();
            show(mRootView.findViewById(R.id.iv_type_select), 0, ScreenUtil.dip2px(getContext(), -20));
        } else if (id == R.id.iv_arrow_left) {
            resolveDay(-1);
        } else if (id == R.id.iv_arrow_right) {
            resolveDay(1);
        } else if (id == R.id.tv_current_date) {
            // The date text toggles the calendar only in DAY mode.
            if (DATE_TYPE == DAY) {
                mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
            }
        } else if (id == R.id.iv_date_next) {
            switch (DATE_TYPE) {
                case WEEK:
                    resolveWeek(1);
                    break;
                case MONTH:
                    resolveMonth(1);
                    break;
                case DAY:
                    // In DAY mode this button is the calendar drop-down, not a next-day step.
                    mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                    break;
            }
        } else if (id == R.id.iv_date_last) {
            // There is no DAY case, because initView makes this button invisible in DAY mode.
            switch (DATE_TYPE) {
                case WEEK:
                    resolveWeek(-1);
                    break;
                case MONTH:
                    resolveMonth(-1);
                    break;

            }
        }
    }

    //天的逻辑
    private void resolveDay(int step) {
        // step is -1, 0 or 1 months from the calendar's month. The year wraps at both ends, e.g.
        // January with -1 becomes December of the previous year.
        int targetMonth = celMonth;
        int targetYear = celYear;
        targetMonth += step;
        if (targetMonth <= 0) {
            targetYear--;
            targetMonth = 12;
        }
        if (targetMonth > 12) {
            targetYear++;
            targetMonth = 1;
        }
        // Both month arrows are first reset to enabled and then disabled as needed. The left arrow
        // is disabled at or before the earliest allowed month, and the right arrow at or after the
        // current month.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);
        if (targetYear == mActiveYear) {
            if (targetMonth <= mActiveMonth) {
                mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
            }
        }
        // A month before the earliest allowed one is refused, and the grid keeps its current
        // month.
        if (targetYear == mActiveYear && targetMonth < mActiveMonth) {
            return;
        } else {
            if (targetYear == year && targetMonth >= month || targetYear > year) {
                mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
            }
        }

        // A month after the current one is refused the same way. Only a move that passes both
        // checks updates celYear and celMonth.
        if (targetYear == year && targetMonth > month || targetYear > year) {
            return;
        } else {
            // 解析日历
            Calendar cale = Calendar.getInstance();
            celMonth = targetMonth;
            celYear = targetYear;

            listDataShow.clear();

            cale.set(celYear, celMonth - 1, 1);

            List<DateModel> listData = new ArrayList<DateModel>();
            // 不足少前的补位
            int count = cale.get(Calendar.DAY_OF_WEEK) - 1;
            for (int index = 0; index < count; index++) {
                DateModel dateModel = new DateModel();
                dateModel.dateType = 0;// 空白-不可点击
                listData.add(dateModel);
            }
            //找出最大天数
            int maxDay = cale.getActualMaximum(Calendar.DAY_OF_MONTH);
            // 生成后续日期
            for (int index = 1; index <= maxDay; index++) {
                DateModel dateModel = new DateModel();
                String monthStr = "" + (celMonth < 10 ? "0" : "") + celMonth;
                String dayStr = "" + (index < 10 ? "0" : "") + index;
                dateModel.date = celYear + "-" + monthStr + "-" + dayStr;
                dateModel.Year = celYear;
                dateModel.Month = celMonth;
                dateModel.Day = index;
                // A day is greyed out if it falls in the earliest month before today's
                // day-of-month number, or in the current month after today. For example, with day
                // 20, days 1 to 19 of the earliest month and days 21 onward of this month are
                // greyed. Only month numbers are compared here, not years.
                if (mActiveMonth == dateModel.Month && index < day || month == celMonth && index > day) {
                    dateModel.dateType = 1;// 不可点击
                } else {
                    // Marks the selected date, so it stays highlighted when the user pages away
                    // and back.
                    if (celMonth == showMonth && index == showDay) {
                        dateModel.isToday = true;
                    }
                }
                listData.add(dateModel);
            }
            listDataShow.addAll(listData);
            mTvYearAndMonth.setText(celYear + "-" + (celMonth < 10 ? ("0" + celMonth) : celMonth));

            mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the week by step (-1, 0 or 1), finds that week's Sunday and Saturday with Calendar
     * arithmetic, and uses the Sunday as the query date.
     */
    private void resolveWeek(int step) {
        weekCount += step;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, weekCount * 7);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting weekday - 1 days always lands on that week's
        // Sunday, even across a month or year boundary.
        calendar.add(Calendar.DATE, -weekday + 1);
        int firstYear = calendar.get(Calendar.YEAR);
        int firstMonth = calendar.get(Calendar.MONTH) + 1;
        int firstdayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        //获取本周的星期六
        calendar.add(Calendar.DATE, 6);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH) + 1;
        int lastdayOfWeekDay = calendar.get(Calendar.DAY_OF_MONTH);
        mIvDateNext.setImageResource(R.mipmap.icon_right_date_arrow);
        mIvDateLast.setImageResource(R.mipmap.icon_left_date_arrow);
        // The oldest week allowed is -13: at -13 the back arrow is greyed, and a step to -14 is
        // undone. In the same way, the forward arrow is greyed at week 0 and a step to +1 is
        // undone. A refused step returns before any label or request change.
        if (weekCount < -12) {
            mIvDateLast.setImageResource(R.mipmap.icon_left_disable_date_arrow);
        }
        if (weekCount < -13) {
            this.weekCount -= step;
            return;
        }
        if (weekCount > -1) {
            mIvDateNext.setImageResource(R.mipmap.icon_right_disable_date_arrow);
        }
        if (weekCount > 0) {
            this.weekCount -= step;
            return;
        }
        // In WEEK mode, year, month and day are overwritten with the week's start, once the step
        // is allowed.
        showYear = year = firstYear;
        showMonth = month = firstMonth;
        showDay = day = firstdayOfMonth;
        // Shows the range as "yyyy.MM.dd - MM.dd". The end year is added only when the week spans
        // two years, for example "…12.29 - 2025.01.04"-style labels.
        mTvCurrentDate.setText(showYear + "."
                + (showMonth < 10 ? ("0" + showMonth) : showMonth) + "."
                + (showDay < 10 ? ("0" + showDay) : showDay)
                + " - "
                + (firstYear == lastYear ? "" : (lastYear + "."))
                + (lastMonth < 10 ? ("0" + lastMonth) : lastMonth) + "."
                + (lastdayOfWeekDay < 10 ? ("0" + lastdayOfWeekDay) : lastdayOfWeekDay));

        // A step of 0 only draws the label. initView calls this before subscribeUI has created
        // mRunSituationViewModel, so a request here would fail, and the first request comes from
        // subscribeUI instead.
        if (step != 0) {
            pageIndex = 1;
            String date = "" + showYear + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("0" + showDay) : showDay);

            // Passes DATE_TYPE directly as the query unit; the today check applies only to DAY
            // mode.
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, DATE_TYPE, date, pageIndex, pageSize,condition);
            runSituationAdapter.SetDate(date);
        }
    }

    /**
     * Works like resolveWeek but with months: monthCount ranges from -3 (back arrow greyed) to 0
     * (forward arrow greyed). A step out of range is undone before showMonth changes.
     */
    private void resolveMonth(int step) {
        monthCount += step;
        mIvDateNext.setImageResource(R.mipmap.icon_right_date_arrow);
        mIvDateLast.setImageResource(R.mipmap.icon_left_date_arrow);
        if (monthCount < -2) {
            mIvDateLast.setImageResource(R.mipmap.icon_left_disable_date_arrow);
        }
        if (monthCount < -3) {
            this.monthCount -= step;
            return;
        }

        if (monthCount > -1) {
            mIvDateNext.setImageResource(R.mipmap.icon_right_disable_date_arrow);
        }
        if (monthCount > 0) {
            this.monthCount -= step;
            return;
        }
        // Wraps the month across years. For example, month 1 stepped back becomes month 12 of the
        // previous year.
        showMonth += step;
        if (showMonth <= 0) {
            showYear--;
            showMonth = 12;
        }
        if (showMonth > 12) {
            showYear++;
            showMonth = 1;
        }
        mTvCurrentDate.setText(showYear + "."
                + (showMonth < 10 ? ("0" + showMonth) : showMonth));

        if (step != 0) {
            pageIndex = 1;
            // showDay is 1 in MONTH mode, so the query date is the 1st of the shown month.
            String date = "" + showYear + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("0" + showDay) : showDay);
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, DATE_TYPE, date, pageIndex, pageSize, condition);
            runSituationAdapter.SetDate(date);
        }
    }

    /**
     * Builds a new ListView and refills mPopupItemList with the three sort-label resource ids on
     * each call. The PopupWindow itself is created only on the first call, and it is focusable so
     * outside taps can close it.
     */
    public void initPopupWindow() {

        mPopupWindowListView = new ListView(getContext());
        mPopupWindowListView.setDividerHeight(1);//分割宽度
        mPopupWindowListView.setDivider(getResources().getDrawable(R.mipmap.main_icon_sheet_split_line_1px));
        mPopupWindowListView.setEnabled(true);
        mPopupWindowListView.setBackgroundResource(R.mipmap.pulldown_bg);

        mPopupItemList = new ArrayList<>();
        mPopupItemList.add(R.string.map_travel_distance_sort);
        mPopupItemList.add(R.string.map_driving_time_sort);
        mPopupItemList.add(R.string.map_sort_of_driving_times);
        mPopupWindowListView.setAdapter(popupAdapter);

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mPopupWindowListView, ScreenUtil.dip2px(getContext(), 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mPopupWindow.setOutsideTouchable(true);
        // Outside-touch dismissal only works when the PopupWindow has a background set, which is
        // why a plain ColorDrawable is given.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());//要为popupWindow设置一个背景才有效,
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                Integer data = mPopupItemList.get(position);
                // Maps each label to a server sort code: distance gives 1, driving time gives 3
                // and trip count gives 2. So list position 1 means condition 3, as the field
                // comment on condition describes.
                if (data == R.string.map_travel_distance_sort) {
                    condition = 1;
                } else if (data == R.string.map_driving_time_sort) {
                    condition = 3;
                } else if (data == R.string.map_sort_of_driving_times) {
                    condition = 2;
                }
                mTvTypeSelect.setText(data);

                // A new sort restarts at page 1 for the same date. The page-1 branch in the
                // observer then replaces the old rows.
                pageIndex = 1;
                String date = "" + showYear + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("0" + showDay) : showDay);

                if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                } else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, date, pageIndex, pageSize,condition);
                runSituationAdapter.SetDate(date);
            }
        });
    }


    public void show(View anchor, int x, int y) {
        // Ignores the call while the popup is already open. After showing, it refreshes the rows
        // so the highlight follows mPosition.
        if (!mPopupWindow.isShowing()) {

            mPopupWindow.showAsDropDown(anchor, x, y);
            popupAdapter.notifyDataSetChanged();
        }
    }
}
