/*
 * Builds CalendarActivity from a list of months passed in its intent and checks its rows. There is
 * one row per month. Each row holds a grid of day cells that starts with one blank cell per
 * weekday before the 1st, counting from Sunday. Days after the endTime date are drawn grey, and a
 * dot appears only on days with a route. Rows are reached with StatisticsServer.row, which scrolls
 * them into view first.
 */
package cn.zalvotec.statistics.ui;

import static cn.zalvotec.statistics.StatisticsServer.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.StatisticsServer;
import cn.zalvotec.statistics.data.remote.entity.RouteCalendarEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    @Rule
    public StatisticsServer server = new StatisticsServer();

    /**
     * One entry per day with zero-padded dates, e.g. ("2024-04", 30, 5) gives 2024-04-01 to
     * 2024-04-30 with only the 5th having a route; routeDay 0 marks none, as days start at 1.
     */
    private static ArrayList<RouteCalendarEntity> month(String yearMonth, int days, int routeDay) {
        ArrayList<RouteCalendarEntity> list = new ArrayList<>();
        for (int d = 1; d <= days; d++) {
            RouteCalendarEntity day = new RouteCalendarEntity();
            day.date = yearMonth + "-" + (d < 10 ? "0" : "") + d;
            day.hasRoute = d == routeDay;
            list.add(day);
        }
        return list;
    }

    @Test
    public void showsTheMonthsItIsGivenOpenedAtTheLast() throws Exception {
        ArrayList<ArrayList<RouteCalendarEntity>> months = new ArrayList<>();
        months.add(month("2024-04", 30, 5));
        months.add(month("2024-05", 31, 0));
        // The nested ArrayList goes in as a Serializable extra; endTime falls on May 20.
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, new Intent()
                .putExtra("RouteCalendarList", months).putExtra("endTime", "2024-05-20 18:00:00")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_calendar);
        assertEquals(2, list.getAdapter().getItemCount());

        View may = row(list, 1);
        assertEquals("2024-05", ((TextView) may.findViewById(R.id.tv_month)).getText().toString());
        RecyclerView mayDays = may.findViewById(R.id.rv_days);
        // May 2024 starts on a Wednesday: three blank cells, then the 1st
        assertEquals(3 + 31, mayDays.getAdapter().getItemCount());
        // Day 1 sits at index 3 after the blanks, so the 20th is at 3 + 19 = 22 and the 21st at
        // 23.
        TextView may20 = row(mayDays, 3 + 19).findViewById(R.id.tv_date), may21 = row(mayDays, 3 + 20).findViewById(R.id.tv_date);
        assertEquals("20 21", may20.getText() + " " + may21.getText());
        // The 21st is past endTime's day and takes the grey colour; the 20th keeps the normal one.
        assertEquals(ContextCompat.getColor(activity, R.color.device_info_line_graw), may21.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.playback_select_type_tv_time_color), may20.getCurrentTextColor());

        View april = row(list, 0);
        // April 2024 starts on a Monday; a dot marks the 5th, the day with a route
        assertEquals(View.VISIBLE, row((RecyclerView) april.findViewById(R.id.rv_days), 1 + 4).findViewById(R.id.tv_dot).getVisibility());
        // Index 1 + 5 is the 6th, which has no route: its dot is hidden but keeps its space.
        assertEquals(View.INVISIBLE, row((RecyclerView) april.findViewById(R.id.rv_days), 1 + 5).findViewById(R.id.tv_dot).getVisibility());
    }
}
