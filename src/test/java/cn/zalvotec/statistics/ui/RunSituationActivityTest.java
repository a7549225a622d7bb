/*
 * Tests the running overview screen, opened through the statistics_open_run_situation CC action.
 * It is a pager of Day, Week and Month RunSituationFragment pages, each listing devices five at a
 * time with a line chart per row. openFromTheHomeTab adds seven vans, Van i with an i × 10 km
 * trip, so Van 7 heads the distance order. It also keeps the asynchronous CC result in mAnswer,
 * where a picked device reaches the caller. The tests cover paging, the sort popup, stepping
 * dates, pull to refresh, failed refreshes and pages, search, and a late graph answer arriving
 * after its row was redrawn for another device.
 */
package cn.zalvotec.statistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.zalvotec.statistics.StatisticsServer.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.StatisticsServer;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import stubserver.ApiException;
import stubserver.Handler;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class RunSituationActivityTest {
    @Rule
    public StatisticsServer server = new StatisticsServer();
    /**
     * Filled by the CC callback only when the screen answers the caller; null until then.
     */
    private final CCResult[] mAnswer = new CCResult[1];
    private RunSituationActivity mActivity;

    @Before
    public void openFromTheHomeTab() {
        for (int i = 1; i <= 7; i++) {
            server.addVehicle(868120000009000L + i, "Van " + i, i * 10);
        }
        // Async so the call stays open until the screen answers; Robolectric only records the
        // start, so the activity is built from the recorded intent.
        CC.obtainBuilder("component_statistics").setActionName("statistics_open_run_situation")
                .addParam("page_title", "Running Overview").build()
                .callAsyncCallbackOnMainThread((cc, result) -> mAnswer[0] = result);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup takes the activity through create, start, resume and visible, which lets its
        // fragments start loading.
        mActivity = Robolectric.buildActivity(RunSituationActivity.class, started).setup().get();
    }

    /**
     * Finds the page whose DATE_TYPE matches; every fragment is cast to RunSituationFragment, and
     * no match fails the test.
     */
    private View page(int dateType) {
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (((RunSituationFragment) f).DATE_TYPE == dateType) return f.getView();
        }
        throw new AssertionError("no page " + dateType);
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The private refresh listener is read by reflection and called as a swipe would call it.
     */
    private static void pullToRefresh(View page) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(page.findViewById(R.id.rl_run_situation_refresh))).onRefresh();
    }

    /**
     * Opens the sort popup and clicks the item at that index, handing performItemClick a view the
     * adapter builds; item 2 is the "Number of trips" order.
     */
    private static void sortBy(View page, int item) {
        page.findViewById(R.id.tv_type_select).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** Whether the row's chart is empty or has the distance line of the row's own distance. */
    private static boolean showsItsOwnGraph(View row) {
        // A chart with no data passes; otherwise dataset 0 is the distance line, and its Y values
        // must add up to the row's distance within 0.1, e.g. a shown 70.0 needs a sum between 69.9
        // and 70.1.
        LineChart chart = row.findViewById(R.id.lc_run_situation);
        if (chart.getData() == null) return true;
        ILineDataSet distance = chart.getData().getDataSetByIndex(0);
        double sum = 0;
        for (int j = 0; j < distance.getEntryCount(); j++) sum += distance.getEntryForIndex(j).getY();
        return Math.abs(Double.parseDouble(text(row, R.id.tv_distance)) - sum) < 0.1;
    }

    @Test
    public void dayPageListsDevicesFiveAPageWithChartsAndAPickedOneGoesBackToTheCaller() throws Exception {
        TabLayout tabs = mActivity.findViewById(R.id.tl_run_situation);
        assertEquals("Day Week Month", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        View day = page(RunSituationFragment.DAY);
        // The day page starts on today, formatted like 2024.05.20.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(day, R.id.tv_current_date));
        final RecyclerView list = day.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        View first = row(list, 0);
        // Name, running time, distance, average speed and trips of the first row, joined with
        // spaces.
        assertEquals("Van 7 00:30 70.0 139.9 1", text(first, R.id.tv_device_name) + " " + text(first, R.id.tv_running) + " "
                + text(first, R.id.tv_distance) + " " + text(first, R.id.tv_avg_speed) + " " + text(first, R.id.tv_total_trips));
        final LineChart chart = first.findViewById(R.id.lc_run_situation);
        StatisticsServer.await(() -> chart.getData() != null);
        // Six lines per chart; the first has 96 points, one per quarter hour.
        assertEquals(6, chart.getData().getDataSetCount());
        assertEquals(96, chart.getData().getDataSetByIndex(0).getEntryCount());

        StatisticsServer.awaitLoaded();
        // Scrolling to the fifth row loads the next page, the last two vans.
        row(list, 4);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 7);

        StatisticsServer.awaitLoaded();
        // Picking a row answers the CC call with that Device and closes the screen.
        row(list, 0).performClick();
        StatisticsServer.await(() -> mAnswer[0] != null);
        assertTrue(mAnswer[0].isSuccess());
        assertEquals(868120000009007L, ((Device) mAnswer[0].getDataItem("map_key_selected_device")).II);
        assertTrue(mActivity.isFinishing());
    }

    /** A vehicle with one trip today, which the trips order puts first. */
    private void addShuttle() {
        State.Device shuttle = server.addVehicle(868120000009100L, "Shuttle", 1);
        // After the three points addVehicle gives up to 08:30 come a point at 08:45 and one at
        // 09:00 at speed 10; the sort test expects this track to count as 2 trips.
        State.TrackPoint stop = new State.TrackPoint(), again = new State.TrackPoint();
        stop.LA = again.LA = 28.01;
        stop.LO = again.LO = 77.01;
        stop.LT = StatisticsServer.TODAY + "T08:45:00";
        again.LT = StatisticsServer.TODAY + "T09:00:00";
        again.SP = 10;
        shuttle.Track.add(stop);
        shuttle.Track.add(again);
    }

    @Test
    public void sortPopupAndWeekAndMonthBarsReloadFromTheFirstPage() throws Exception {
        addShuttle();
        View day = page(RunSituationFragment.DAY);
        final RecyclerView list = day.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        StatisticsServer.awaitLoaded();
        day.findViewById(R.id.tv_type_select).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 2 is the trips order, whose label is checked next.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        assertEquals("Number of trips", text(day, R.id.tv_type_select));
        // The row is fetched again on each check because the reload replaces the rows.
        StatisticsServer.await(() -> "Shuttle".equals(text(row(list, 0), R.id.tv_device_name)));
        assertEquals("2", text(row(list, 0), R.id.tv_total_trips));

        ViewPager pager = mActivity.findViewById(R.id.vp_run_situation);
        // Switching tabs and then idling lets the week fragment be created and start loading.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View week = page(RunSituationFragment.WEEK);
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        // The week label begins with the Sunday that opens the current week; only its first 10
        // characters are compared.
        assertEquals(sunday.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(week, R.id.tv_current_date).substring(0, 10));
        final RecyclerView weekList = week.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> weekList.getAdapter().getItemCount() == 5);
        StatisticsServer.awaitLoaded();
        row(weekList, 4);
        // Eight rows: the seven vans and Shuttle.
        StatisticsServer.await(() -> weekList.getAdapter().getItemCount() == 8);
        StatisticsServer.awaitLoaded();
        // One week back reloads the first page of five; all track points are dated today, so that
        // week's first row is expected to show 0.0.
        week.findViewById(R.id.iv_date_last).performClick();
        assertEquals(sunday.minusWeeks(1).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(week, R.id.tv_current_date).substring(0, 10));
        StatisticsServer.awaitLoaded();
        assertEquals(5, weekList.getAdapter().getItemCount());
        assertEquals("0.0", text(row(weekList, 0), R.id.tv_distance));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View month = page(RunSituationFragment.MONTH);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM")), text(month, R.id.tv_current_date));
        month.findViewById(R.id.iv_date_last).performClick();
        // The month label steps back one month, e.g. 2024.05 to 2024.04.
        assertEquals(LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy.MM")), text(month, R.id.tv_current_date));
    }

    @Test
    public void aRowRedrawnForAnotherDeviceShowsThatDevicesGraphOrNone() throws Exception {
        addShuttle();
        View day = page(RunSituationFragment.DAY);
        final RecyclerView list = day.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        // Waits for the first row's chart, so its graph request is done before the route is
        // replaced.
        StatisticsServer.await(() -> ((LineChart) row(list, 0).findViewById(R.id.lc_run_situation)).getData() != null);
        StatisticsServer.awaitLoaded();
        String path = "StatisService/v1.0/Statis/GraphList";
        // The original GraphList handler, which the replacement calls for Van 7.
        Handler graph = server.server.routes.get(path);
        boolean[] released = new boolean[1], van7Answered = new boolean[1];
        // from now on every graph fails but Van 7's, which answers only once released
        server.server.register(path, r -> {
            if (!r.param("IMEI").equals("868120000009007")) throw new ApiException(0, "no graph");
            try {
                for (int i = 0; i < 120 && !released[0]; i++) server.server.state.wait(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            van7Answered[0] = true;
            return graph.handle(r);
        });
        // Van 7's row taken by Shuttle, whose graph fails
        sortBy(day, 2);
        StatisticsServer.await(() -> "Shuttle".equals(text(row(list, 0), R.id.tv_device_name)));
        StatisticsServer.awaitLoaded();
        assertTrue(showsItsOwnGraph(row(list, 0)));

        // Van 7 back in its row, which the user scrolls on till it is drawn for another device
        sortBy(day, 0);
        StatisticsServer.awaitLoaded();
        View van7 = row(list, 0);
        assertEquals("Van 7", text(van7, R.id.tv_device_name));
        // Scrolls on, at most to the fifth row, until the view that showed Van 7 has been recycled
        // for another device.
        for (int p = 1; p < 5 && "Van 7".equals(text(van7, R.id.tv_device_name)); p++) row(list, p);
        StatisticsServer.awaitLoaded();
        assertNotEquals("Van 7", text(van7, R.id.tv_device_name));
        // Set under the lock of the object the handler waits on; with no notify, the handler sees
        // the flag at its next 100 ms wake.
        synchronized (server.server.state) {
            released[0] = true;
        }
        StatisticsServer.await(() -> van7Answered[0]);
        // Gives the late answer time to be posted to the main looper, which the idle then runs.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The recycled view must not show Van 7's late graph.
        assertTrue(showsItsOwnGraph(van7));
    }

    @Test
    public void nextAtTheCurrentWeekIsRefusedAndARefreshStaysOnIt() throws Exception {
        ViewPager pager = mActivity.findViewById(R.id.vp_run_situation);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View week = page(RunSituationFragment.WEEK);
        final RecyclerView list = week.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        StatisticsServer.awaitLoaded();
        String shown = text(week, R.id.tv_current_date);
        // Next is refused while the current week is shown, so the label stays the same.
        week.findViewById(R.id.iv_date_next).performClick();
        assertEquals(shown, text(week, R.id.tv_current_date));
        // A refresh reloads the same week from page 1, with Van 7 first again.
        pullToRefresh(week);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        StatisticsServer.awaitLoaded();
        assertEquals("Van 7 70.0", text(row(list, 0), R.id.tv_device_name) + " " + text(row(list, 0), R.id.tv_distance));
    }

    @Test
    public void aRefreshThatFailsLeavesNoRowOfTheOldList() throws Exception {
        View day = page(RunSituationFragment.DAY);
        final RecyclerView list = day.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        row(list, 0);
        StatisticsServer.awaitLoaded();
        // Stops the server so the refresh fails; the list is then expected to have no child views.
        server.server.stop();
        pullToRefresh(day);
        StatisticsServer.awaitLoaded();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aFurtherPageThatFailsIsAskedForAgain() throws Exception {
        View day = page(RunSituationFragment.DAY);
        final RecyclerView list = day.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        StatisticsServer.awaitLoaded();
        // Row 4 is the last of the first page; the RunningStatus route fails once for the next
        // page and is then restored.
        server.loadMoreFailingOnce(list, "StatisService/v1.0/Statis/RunningStatus", 4);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void searchFindsADeviceAndItGoesBackToTheCaller() throws Exception {
        // The search icon starts the search screen for a result.
        mActivity.findViewById(R.id.iv_head_right).performClick();
        Intent search = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        RunSituationSearchActivity searchActivity = Robolectric.buildActivity(RunSituationSearchActivity.class, search).setup().get();
        ((EditText) searchActivity.findViewById(R.id.et_head_search_body)).setText("van 3");
        searchActivity.findViewById(R.id.tv_head_search_btn).performClick();
        final RecyclerView list = searchActivity.findViewById(R.id.rv_run_situation);
        // Lower-case "van 3" must find Van 3 alone.
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 1);
        StatisticsServer.awaitLoaded();
        row(list, 0).performClick();
        assertTrue(searchActivity.isFinishing());
        Intent picked = shadowOf(searchActivity).getResultIntent();
        // The pick comes back as the selected_device_imei extra.
        assertEquals(868120000009003L, picked.getLongExtra("selected_device_imei", 0));

        // The result is handed back to the running overview by hand, which then answers the CC
        // call with the Device.
        shadowOf(mActivity).receiveResult(search, android.app.Activity.RESULT_OK, picked);
        StatisticsServer.await(() -> mAnswer[0] != null);
        assertNotNull(mAnswer[0].getDataItem("map_key_selected_device"));
        assertEquals(868120000009003L, ((Device) mAnswer[0].getDataItem("map_key_selected_device")).II);
    }
}
