package cn.zalvotec.statistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.zalvotec.statistics.StatisticsServer.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class RunSituationActivityTest {
    @Rule
    public StatisticsServer server = new StatisticsServer();
    private final CCResult[] mAnswer = new CCResult[1];
    private RunSituationActivity mActivity;

    @Before
    public void openFromTheHomeTab() {
        for (int i = 1; i <= 7; i++) {
            server.addVehicle(868120000009000L + i, "Van " + i, i * 10);
        }
        CC.obtainBuilder("component_statistics").setActionName("statistics_open_run_situation")
                .addParam("page_title", "Running Overview").build()
                .callAsyncCallbackOnMainThread((cc, result) -> mAnswer[0] = result);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mActivity = Robolectric.buildActivity(RunSituationActivity.class, started).setup().get();
    }

    private View page(int dateType) {
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (((RunSituationFragment) f).DATE_TYPE == dateType) return f.getView();
        }
        throw new AssertionError("no page " + dateType);
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dayPageListsDevicesFiveAPageWithChartsAndAPickedOneGoesBackToTheCaller() throws Exception {
        TabLayout tabs = mActivity.findViewById(R.id.tl_run_situation);
        assertEquals("Day Week Month", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        View day = page(RunSituationFragment.DAY);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(day, R.id.tv_current_date));
        final RecyclerView list = day.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        View first = row(list, 0);
        assertEquals("Van 7 00:30 70.0 139.9 1", text(first, R.id.tv_device_name) + " " + text(first, R.id.tv_running) + " "
                + text(first, R.id.tv_distance) + " " + text(first, R.id.tv_avg_speed) + " " + text(first, R.id.tv_total_trips));
        final LineChart chart = first.findViewById(R.id.lc_run_situation);
        StatisticsServer.await(() -> chart.getData() != null);
        assertEquals(6, chart.getData().getDataSetCount());
        assertEquals(96, chart.getData().getDataSetByIndex(0).getEntryCount());

        StatisticsServer.awaitLoaded();
        row(list, 4);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 7);

        StatisticsServer.awaitLoaded();
        row(list, 0).performClick();
        StatisticsServer.await(() -> mAnswer[0] != null);
        assertTrue(mAnswer[0].isSuccess());
        assertEquals(868120000009007L, ((Device) mAnswer[0].getDataItem("map_key_selected_device")).II);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void sortPopupAndWeekAndMonthBarsReloadFromTheFirstPage() throws Exception {
        State.Device shuttle = server.addVehicle(868120000009100L, "Shuttle", 1);
        State.TrackPoint stop = new State.TrackPoint(), again = new State.TrackPoint();
        stop.LA = again.LA = 28.01;
        stop.LO = again.LO = 77.01;
        stop.LT = StatisticsServer.TODAY + "T08:45:00";
        again.LT = StatisticsServer.TODAY + "T09:00:00";
        again.SP = 10;
        shuttle.Track.add(stop);
        shuttle.Track.add(again);
        View day = page(RunSituationFragment.DAY);
        final RecyclerView list = day.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        StatisticsServer.awaitLoaded();
        day.findViewById(R.id.tv_type_select).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        assertEquals("Number of trips", text(day, R.id.tv_type_select));
        StatisticsServer.await(() -> "Shuttle".equals(text(row(list, 0), R.id.tv_device_name)));
        assertEquals("2", text(row(list, 0), R.id.tv_total_trips));

        ViewPager pager = mActivity.findViewById(R.id.vp_run_situation);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View week = page(RunSituationFragment.WEEK);
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        assertEquals(sunday.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(week, R.id.tv_current_date).substring(0, 10));
        final RecyclerView weekList = week.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> weekList.getAdapter().getItemCount() == 5);
        StatisticsServer.awaitLoaded();
        row(weekList, 4);
        StatisticsServer.await(() -> weekList.getAdapter().getItemCount() == 8);
        StatisticsServer.awaitLoaded();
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
        assertEquals(LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy.MM")), text(month, R.id.tv_current_date));
    }

    @Test
    public void searchFindsADeviceAndItGoesBackToTheCaller() throws Exception {
        mActivity.findViewById(R.id.iv_head_right).performClick();
        Intent search = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        RunSituationSearchActivity searchActivity = Robolectric.buildActivity(RunSituationSearchActivity.class, search).setup().get();
        ((EditText) searchActivity.findViewById(R.id.et_head_search_body)).setText("van 3");
        searchActivity.findViewById(R.id.tv_head_search_btn).performClick();
        final RecyclerView list = searchActivity.findViewById(R.id.rv_run_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 1);
        StatisticsServer.awaitLoaded();
        row(list, 0).performClick();
        assertTrue(searchActivity.isFinishing());
        Intent picked = shadowOf(searchActivity).getResultIntent();
        assertEquals(868120000009003L, picked.getLongExtra("selected_device_imei", 0));

        shadowOf(mActivity).receiveResult(search, android.app.Activity.RESULT_OK, picked);
        StatisticsServer.await(() -> mAnswer[0] != null);
        assertNotNull(mAnswer[0].getDataItem("map_key_selected_device"));
        assertEquals(868120000009003L, ((Device) mAnswer[0].getDataItem("map_key_selected_device")).II);
    }
}
