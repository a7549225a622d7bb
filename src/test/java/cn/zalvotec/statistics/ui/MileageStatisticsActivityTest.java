/*
 * Exercises the fleet mileage list against vehicles whose mileage equals their index, so the
 * expected order is known. The first page holds 15 rows sorted high to low, and the rest arrive on
 * scrolling to the end. The sort icon reverses the order from page 1, pull to refresh keeps that
 * order, and a tap opens the device's histogram. It also checks that the list empties after a
 * failed refresh and asks again for a failed further page. openWith17Vans sets up the two paged
 * tests and returns once the first page is shown.
 */
package cn.zalvotec.statistics.ui;

import static org.junit.Assert.assertEquals;
import static cn.zalvotec.statistics.StatisticsServer.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.StatisticsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MileageStatisticsActivityTest {
    @Rule
    public StatisticsServer server = new StatisticsServer();


    /**
     * Name and total of the row at position, e.g. "Van 17 17.00 km".
     */
    private static String mileage(RecyclerView list, int position) throws Exception {
        View row = row(list, position);
        return ((TextView) row.findViewById(R.id.tv_tername)).getText() + " " + ((TextView) row.findViewById(R.id.tv_total_mileages)).getText();
    }

    /** The list with 17 vans added, once its first page of 15 is in. */
    private MileageStatisticsActivity openWith17Vans() throws Exception {
        for (int i = 1; i <= 17; i++) {
            // Van i has an i km trip, so Van 17 leads the high-to-low order.
            server.addVehicle(868120000009000L + i, "Van " + i, i);
        }
        MileageStatisticsActivity activity = Robolectric.buildActivity(MileageStatisticsActivity.class,
                new Intent().putExtra("page_title", "Mileage")).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 15);
        return activity;
    }

    @Test
    public void listsTheDevicesByMileageInPagesOf15AndOpensADevicesHistogram() throws Exception {
        MileageStatisticsActivity activity = openWith17Vans();
        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals("Mileage", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Van 17 17.00 km", mileage(list, 0));
        assertEquals("Van 3 3.00 km", mileage(list, 14));

        // scrolled to the end: the next page
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 17);
        // Reading row 14 scrolled to the end of page one, which loaded rows 15 and 16.
        assertEquals("Van 1 1.00 km", mileage(list, 16));

        // Each action waits for the loading dialog to close, so no earlier request is still open
        // when it starts.
        StatisticsServer.awaitLoaded();
        // the sort icon turns the order round and starts again from page 1
        activity.findViewById(R.id.iv_head_agent).performClick();
        StatisticsServer.await(() -> list.getAdapter().getItemCount() > 0);
        // Low to high now, so Van 1 leads.
        assertEquals("Van 1 1.00 km", mileage(list, 0));

        // pull to refresh reloads page 1 in the same order
        StatisticsServer.awaitLoaded();
        // A 0.5 km bike sorts below Van 1; finding it first after the refresh shows the
        // low-to-high order was kept.
        server.addVehicle(868120000009100L, "Bike", 0.5);
        // The refresh listener is private, so it is read by reflection and called as a swipe would
        // call it.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(activity.findViewById(R.id.refresh))).onRefresh();
        StatisticsServer.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Bike 0.50 km", mileage(list, 0));
        row(list, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MileageHistogramStatisticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(868120000009100L, started.getLongExtra("IMEI", 0));
    }

    @Test
    public void aRefreshThatFailsLeavesNoRowOfTheOldList() throws Exception {
        server.addVehicle(868120000009001L, "Van 1", 1);
        MileageStatisticsActivity activity = Robolectric.buildActivity(MileageStatisticsActivity.class,
                new Intent().putExtra("page_title", "Mileage")).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 1);
        // Makes sure a row is laid out before the refresh, so zero children afterwards means it
        // was removed.
        row(list, 0);
        StatisticsServer.awaitLoaded();
        // Stops the server so the refresh request fails.
        server.server.stop();
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(activity.findViewById(R.id.refresh))).onRefresh();
        StatisticsServer.awaitLoaded();
        // Lets a layout pass run so removed rows leave the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aFurtherPageThatFailsIsAskedForAgain() throws Exception {
        MileageStatisticsActivity activity = openWith17Vans();
        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        StatisticsServer.awaitLoaded();
        // Row 14 is the last of page one; the MileageStatis route fails for the first further
        // page, then is restored and scrolled to again.
        server.loadMoreFailingOnce(list, "StatisService/v1.0/Statis/MileageStatis", 14);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 17);
    }
}
