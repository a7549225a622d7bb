/*
 * Builds the month rows of a route calendar from a list of months, each a list of
 * RouteCalendarEntity days. onBindViewHolder puts blank DateModel cells before a month's days so
 * its first listed day sits under the right weekday. It marks days after the end day as dateType 1
 * and hands the cells to a PlaybackRouteCalendarAdapter on the row's own seven-column
 * RecyclerView. The end day and the screen width are fixed at construction and shared by every
 * row.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.entity.RouteCalendarEntity;
import cn.zalvotec.statistics.data.remote.model.DateModel;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One row per month: its title and a Sunday-first grid of its days, the screen wide. Days with a
 * route get a dot; days after endTime are greyed.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<ArrayList<RouteCalendarEntity>> mMonths;
    private final int mScreenWidth;
    private final String mEndDay;

    public CalendarAdapter(Context context, ArrayList<ArrayList<RouteCalendarEntity>> months, int screenWidth, String endTime) {
        mContext = context;
        // A null list counts as no months, so getItemCount returns 0.
        mMonths = months == null ? new ArrayList<ArrayList<RouteCalendarEntity>>() : months;
        mScreenWidth = screenWidth;
        // Keeps only the leading yyyy-MM-dd part, so it can be compared as a string with each
        // day's date. A null or shorter value leaves mEndDay null, and then no day is greyed.
        mEndDay = endTime == null || endTime.length() < 10 ? null : endTime.substring(0, 10);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_calendar_month, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ArrayList<RouteCalendarEntity> days = mMonths.get(position);
        ArrayList<DateModel> cells = new ArrayList<>();
        if (!days.isEmpty()) {
            String[] first = days.get(0).date.split("-");
            // The row title is year-month, taken from the first entry's yyyy-MM-dd date.
            holder.tv_month.setText(first[0] + "-" + first[1]);
            Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(first[0]), Integer.parseInt(first[1]) - 1, Integer.parseInt(first[2]));
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. A month whose first listed day is a
            // Wednesday (4) gets three blank cells, and a month starting on a Sunday gets none.
            for (int i = 1; i < c.get(Calendar.DAY_OF_WEEK); i++) {
                DateModel blank = new DateModel();
                blank.dateType = 0;
                cells.add(blank);
            }
        }
        for (RouteCalendarEntity day : days) {
            DateModel cell = new DateModel();
            cell.date = day.date;
            cell.hasRoute = day.hasRoute;
            // Zero-padded yyyy-MM-dd strings sort like dates, so compareTo > 0 means strictly
            // after the end day. The end day itself keeps the default dateType.
            if (mEndDay != null && day.date.compareTo(mEndDay) > 0) {
                cell.dateType = 1;
            }
            cells.add(cell);
        }
        // The day grid is widened to the screen width given at construction. A new cell adapter is
        // built on every bind, so recycled rows never keep old cells.
        holder.rv_days.getLayoutParams().width = mScreenWidth;
        holder.rv_days.setAdapter(new PlaybackRouteCalendarAdapter(mContext, cells));
    }

    @Override
    public int getItemCount() {
        return mMonths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_month;
        private final RecyclerView rv_days;

        public ViewHolder(View view) {
            super(view);
            tv_month = view.findViewById(R.id.tv_month);
            rv_days = view.findViewById(R.id.rv_days);
            // Seven columns match the Sunday-first blank count worked out in onBindViewHolder.
            rv_days.setLayoutManager(new GridLayoutManager(mContext, 7));
        }
    }
}
