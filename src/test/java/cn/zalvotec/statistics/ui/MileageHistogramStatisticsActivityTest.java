/*
 * Checks the per-device mileage histogram and its search screen against vehicles from
 * StatisticsServer.addVehicle, each with one trip between 08:00 and 08:30. One test moves the trip
 * to yesterday, so today's bars are empty, then picks yesterday in the inline calendar and checks
 * the bars, the axis labels and the date label. Another taps every blank or grey calendar cell and
 * expects nothing to change. The last searches by name and opens the match. Screen text is read
 * from the decor view or a row through the text helper.
 */
package cn.zalvotec.statistics.ui;

import static org.junit.Assert.assertEquals;
import static cn.zalvotec.statistics.StatisticsServer.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.StatisticsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import stubserver.State;

/**
 * Every test here runs on a 360dp by 1200dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MileageHistogramStatisticsActivityTest {
    @Rule
    public StatisticsServer server = new StatisticsServer();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysHoursAndLoadsTheDayPickedInItsCalendar() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        State.Device van = server.addVehicle(868120000009001L, "Van", 22);
        // substring(10) keeps the time part, so 2024-05-20T08:15:00 becomes yesterday's date
        // followed by T08:15:00; today then has no track.
        for (State.TrackPoint p : van.Track) p.LT = yesterday + p.LT.substring(10);

        MileageHistogramStatisticsActivity activity = Robolectric.buildActivity(MileageHistogramStatisticsActivity.class,
                new Intent().putExtra("IMEI", van.II)).setup().get();
        final RecyclerView bars = activity.findViewById(R.id.mRecyclerView);
        // Waits for all 30 bars before the axis is read.
        StatisticsServer.await(() -> bars.getAdapter().getItemCount() == 30);
        StatisticsServer.awaitLoaded();
        assertEquals("10km", text(activity.getWindow().getDecorView(), R.id.tvTopMilleage));

        activity.findViewById(R.id.tvDateShow).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_calendar_contral).getVisibility());
        // When today is the 1st, yesterday lies in the previous month, so the calendar steps back
        // once.
        if (yesterday.getMonthValue() != LocalDate.now().getMonthValue()) {
            activity.findViewById(R.id.iv_arrow_left).performClick();
        }
        RecyclerView days = activity.findViewById(R.id.rv_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        // getValue runs from Monday 1 to Sunday 7, so % 7 gives the blank cells before the 1st in
        // a Sunday-first grid, then day − 1 is added; e.g. for 2024-05-20, May 1 is a Wednesday,
        // so 3 + 19 = 22.
        int cell = yesterday.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + yesterday.getDayOfMonth() - 1;
        row(days, cell).performClick();
        StatisticsServer.await(() -> "30km".equals(text(activity.getWindow().getDecorView(), R.id.tvTopMilleage)));
        // The whole 22 km trip falls in the 08:00-09:00 bar, which the screen shows as selected.
        assertEquals("8:00-9:00 Mileage 22.0km", text(activity.getWindow().getDecorView(), R.id.mTvItemSelected));
        assertEquals("15km", text(activity.getWindow().getDecorView(), R.id.tvMidMilleage));
        // The date label is unpadded, e.g. 2024.5.20.
        assertEquals(yesterday.getYear() + "." + yesterday.getMonthValue() + "." + yesterday.getDayOfMonth(),
                text(activity.getWindow().getDecorView(), R.id.tvDateShow));
        assertEquals(View.GONE, activity.findViewById(R.id.include_calendar_contral).getVisibility());
    }

    @Test
    public void aGreyedDayOfTheCalendarTakesNoTap() throws Exception {
        State.Device van = server.addVehicle(868120000009001L, "Van", 22);
        MileageHistogramStatisticsActivity activity = Robolectric.buildActivity(MileageHistogramStatisticsActivity.class,
                new Intent().putExtra("IMEI", van.II)).setup().get();
        StatisticsServer.awaitLoaded();
        // Kept to prove afterwards that no tap changed the day.
        String shown = text(activity.getWindow().getDecorView(), R.id.tvDateShow);
        activity.findViewById(R.id.tvDateShow).performClick();
        RecyclerView days = activity.findViewById(R.id.rv_calendar);
        int grey = ContextCompat.getColor(activity, R.color.device_info_line_graw);
        // Month by month to the earliest, which greys the days before today's day, and back to the
        // current one, which greys those after it; each laid out in the cells of the last.
        for (int arrow : new int[]{R.id.iv_arrow_left, R.id.iv_arrow_right}) {
            for (int i = 0; i < 4; i++) {
                activity.findViewById(arrow).performClick();
                // row waits until the month just shown is laid out before the next arrow tap.
                row(days, 0);
            }
            for (int p = 0; p < days.getAdapter().getItemCount(); p++) {
                TextView day = row(days, p).findViewById(R.id.tv_date);
                // A blank cell has empty text; only blank or grey cells are tapped, and none of
                // them may pick a day or close the calendar.
                if (day.getText().length() == 0 || day.getCurrentTextColor() == grey) row(days, p).performClick();
            }
        }
        assertEquals(shown, text(activity.getWindow().getDecorView(), R.id.tvDateShow));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_calendar_contral).getVisibility());
    }

    @Test
    public void searchFindsADeviceByName() throws Exception {
        server.addVehicle(868120000009001L, "Van 1", 1);
        server.addVehicle(868120000009002L, "Truck 2", 2);
        MileageStatisticsSearchActivity activity = Robolectric.buildActivity(MileageStatisticsSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_head_search_body)).setText("truck");
        activity.findViewById(R.id.tv_head_search_btn).performClick();
        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Searching "truck" in lower case must find "Truck 2" alone.
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("Truck 2", text(row, R.id.tv_tername));
        row.performClick();
        // Tapping the result starts a screen with that device's IMEI extra.
        assertEquals(868120000009002L, shadowOf(activity).getNextStartedActivity().getLongExtra("IMEI", 0));
    }
}
