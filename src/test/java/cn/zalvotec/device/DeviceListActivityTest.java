/*
 * Robolectric tests for the device list and location screens, opened through the device component
 * with a callback that records each result. addDevices appends generated devices to the stub
 * server's state before a screen opens. The tests then scroll, tap tabs, refresh and swap server
 * routes to check paging in steps of fifteen, status filtering with counts, retrying after a
 * failed page and the device handed back to the caller. rows lays the RecyclerView out at a fixed
 * size before each read, since scrolling and view holder lookup need a laid-out list; rows, tapRow
 * and text are shared with the detail tests.
 */
package cn.zalvotec.device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerRule.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.ui.AgentListActivity;
import cn.zalvotec.device.ui.DeviceListActivity;
import cn.zalvotec.device.ui.DeviceLocationActivity;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import android.arch.lifecycle.ViewModelProviders;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiException;
import stubserver.Handler;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    @Rule
    public LoggedInRule rule = new LoggedInRule("agent01");
    /**
     * Results delivered to the component callback, in arrival order.
     */
    private final List<CCResult> results = new ArrayList<>();

    /** Adds count moving (even) and stopped (odd) devices of agent 102 after the seed's three. */
    private void addDevices(int count) {
        // Even i gets RS 1 and counts as moving, odd i gets RS 2 and counts as stopped: for 4
        // devices, i 0 and 2 are moving, 1 and 3 stopped. IMEIs run from 868120000001000 upward,
        // one per i.
        for (int i = 0; i < count; i++) {
            State.Device d = new State.Device();
            d.II = 868120000001000L + i;
            d.TN = "Van " + i;
            d.AgentId = 102;
            d.UserId = 1001;
            d.RS = i % 2 == 0 ? 1 : 2;
            // Latitude steps by 0.001 per device, so every generated device has a nonzero position
            // and can be returned when tapped.
            d.LA = 28.5 + i / 1000.0;
            d.LO = 77.1;
            // The chained assignment gives all three time fields the same value.
            d.LT = d.ST = d.LCT = "2024-05-20T09:00:00";
            rule.server.state.devices.add(d);
        }
    }

    private DeviceListActivity open() throws Exception {
        CC.obtainBuilder("component_device").setActionName("device_open_device_list")
                .setContext(RuntimeEnvironment.getApplication()).build()
                .callAsyncCallbackOnMainThread((cc, result) -> results.add(result));
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        // The all-tab sum shows a dash until the counts arrive, so both the first rows and the
        // counts are awaited.
        await(() -> rows(activity).getAdapter().getItemCount() > 0 && !text(activity, R.id.rb_type_all_sum).equals("-"));
        return activity;
    }

    static RecyclerView rows(Activity activity) {
        return laidOut(activity.findViewById(R.id.rv_data_list));
    }

    static RecyclerView laidOut(RecyclerView rv) {
        // Exact 480 by 800 measure and layout; without it the RecyclerView has no size and creates
        // no row views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapRow(Activity activity, int position) {
        RecyclerView rv = rows(activity);
        // scrollToPosition takes effect at the next layout, which the second rows call performs
        // before the holder is looked up.
        rv.scrollToPosition(position);
        rows(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the main-looper work the click posts, such as delivering the component
        // result.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listPagesByFifteenAndATappedDeviceGoesToTheCaller() throws Exception {
        addDevices(17);
        DeviceListActivity activity = open();
        // 4 seed devices plus 17 added make 21; the first page holds 15 while the counts already
        // show all 21.
        assertEquals(15, rows(activity).getAdapter().getItemCount());
        assertEquals("All(21)", text(activity, R.id.tv_item_counts));
        assertEquals("21", text(activity, R.id.rb_type_all_sum));

        // A large scroll reaches the end of the list and triggers the next page, which brings the
        // remaining 6.
        rows(activity).scrollBy(0, 100000);
        await(() -> rows(activity).getAdapter().getItemCount() == 21);

        // Position 20 is the last row: the four seed devices fill 0 to 3, so 20 is added device
        // 16, IMEI 868120000001000 + 16.
        tapRow(activity, 20);
        // Tapping a device with a position finishes the screen and delivers that device as the
        // single result.
        assertTrue(activity.isFinishing());
        assertEquals(1, results.size());
        assertEquals(868120000001016L, ((Device) results.get(0).getDataItem("map_key_selected_device")).II);
    }

    @Test
    public void aFailedFurtherPageKeepsTheRowsAndIsAskedForAgain() throws Exception {
        addDevices(17);
        DeviceListActivity activity = open();
        // The list route is replaced by a handler that counts and throws, after the first page has
        // already loaded.
        String path = "TerminalService/v1.0/Terminal/GetTerList";
        Handler list = rule.server.routes.get(path);
        int[] refused = {0};
        rule.server.register(path, r -> {
            refused[0]++;
            throw new ApiException(0, "Busy");
        });
        DeviceListViewModel model = ViewModelProviders.of(activity).get(DeviceListViewModel.class);
        rows(activity).scrollBy(0, 100000);
        // Waits for the one refused call and for the loading flag to clear, so the check below
        // sees the settled state.
        await(() -> refused[0] == 1 && !model.getIsLoading().getValue());
        assertEquals(15, rows(activity).getAdapter().getItemCount());

        rule.server.register(path, list);
        // Scrolling away and back makes the list ask for the page again, now served by the
        // restored handler.
        rows(activity).scrollBy(0, -100000);
        rows(activity).scrollBy(0, 100000);
        await(() -> rows(activity).getAdapter().getItemCount() == 21);
    }

    @Test
    public void aStatusTabPagesAgainAfterTheLastListReachedItsEnd() throws Exception {
        // 34 added plus 4 seed give 38 rows; the 17 odd-indexed devices are stopped, and the
        // stopped tab's 19 means 2 seed devices are stopped too.
        addDevices(34);
        DeviceListActivity activity = open();
        // Pages load 15 at a time: 15, then 30, then the last 8 to reach 38; the third scroll
        // finds the end and the count stays at 38.
        for (int n : new int[]{30, 38, 38}) {
            rows(activity).scrollBy(0, 100000);
            await(() -> rows(activity).getAdapter().getItemCount() == n);
        }
        // Switching tab after the full list ended must start paging again: 15 rows first, then the
        // remaining 4 of 19.
        activity.findViewById(R.id.rl_type_offline).performClick();
        await(() -> text(activity, R.id.tv_item_counts).equals("Stopped(19)"));
        assertEquals(15, rows(activity).getAdapter().getItemCount());
        rows(activity).scrollBy(0, 100000);
        await(() -> rows(activity).getAdapter().getItemCount() == 19);
    }

    @Test
    public void tabsAndTheOthersMenuFilterWithTheirCounts() throws Exception {
        addDevices(4);
        DeviceListActivity activity = open();
        // Moving count 3: added devices 0 and 2, plus one moving seed device.
        assertEquals("3", text(activity, R.id.rb_type_online_sum));
        View decor = activity.getWindow().getDecorView();
        // The whole window is laid out so each tab's bounds can be compared with its parent's
        // height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        for (int id : new int[]{R.id.rl_type_all, R.id.rl_type_online, R.id.rl_type_offline, R.id.rl_type_others}) {
            View tab = activity.findViewById(id); // its count line lies inside, above its bottom padding
            assertTrue(tab.getBottom() <= ((View) tab.getParent()).getHeight());
        }

        activity.findViewById(R.id.rl_type_online).performClick();
        await(() -> rows(activity).getAdapter().getItemCount() == 3);
        assertEquals("Moving(3)", text(activity, R.id.tv_item_counts));
        assertTrue(activity.findViewById(R.id.rl_type_online).isSelected());

        activity.findViewById(R.id.tv_others_menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The others menu lists five entries; index 3 is the watched filter with its count.
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals("Watched(1)", ((TextView) menu.getAdapter().getView(3, null, menu)).getText().toString());
        menu.performItemClick(null, 3, 3);
        await(() -> text(activity, R.id.tv_item_counts).equals("Watched(1)"));
        // Choosing a menu entry renames the others tab to that filter and selects it.
        assertEquals("Watched", text(activity, R.id.rb_type_others));
        assertEquals(1, rows(activity).getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.rl_type_others).isSelected());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        DeviceListActivity activity = open();
        assertEquals(4, rows(activity).getAdapter().getItemCount());
        addDevices(2);
        // SwipeRefreshLayout keeps its listener in a private field; calling it directly runs the
        // same reload a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.srf_refresh))).onRefresh();
        // Both the rows and the all-tab sum must pick up the two devices added after opening.
        await(() -> rows(activity).getAdapter().getItemCount() == 6 && text(activity, R.id.rb_type_all_sum).equals("6"));
    }

    @Test
    public void anAgentSwitchesToASubAgentsDevices() throws Exception {
        DeviceListActivity activity = open();
        assertEquals("agent01", text(activity, R.id.tv_userName));
        activity.findViewById(R.id.ll_user_name).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AgentListActivity.class.getName(), started.getComponent().getClassName());

        // The agent picker's result is delivered by hand with the extras the list reads, AgentID
        // and AgentName.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("AgentID", 101).putExtra("AgentName", "Noida Fleet Partners"));
        // Sub-agent 101 owns one device, so the rows and the sum both drop to 1.
        await(() -> rows(activity).getAdapter().getItemCount() == 1 && text(activity, R.id.rb_type_all_sum).equals("1"));
        assertEquals("Noida Fleet Partners", text(activity, R.id.tv_userName));
    }

    @Test
    public void aDeviceWithoutPositionIsNotReturned() throws Exception {
        // Zero latitude and longitude on the first device count as having no position.
        rule.server.state.devices.get(0).LA = 0;
        rule.server.state.devices.get(0).LO = 0;
        DeviceListActivity activity = open();
        tapRow(activity, 0);
        assertEquals("This device has no location yet", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Leaving through the return button ends the call with a failed result instead of a
        // device.
        activity.findViewById(R.id.rl_return).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(results.get(0).isSuccess());
    }

    @Test
    public void theLocationScreenReturnsThePickedDevice() throws Exception {
        // The location screen has its own action and takes a title parameter, which it shows in
        // tv_title.
        CC.obtainBuilder("component_device").setActionName("device_open_device_location").addParam("page_title", "Locate")
                .setContext(RuntimeEnvironment.getApplication()).build()
                .callAsyncCallbackOnMainThread((cc, result) -> results.add(result));
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DeviceLocationActivity activity = Robolectric.buildActivity(DeviceLocationActivity.class, intent).setup().get();
        assertEquals("Locate", text(activity, R.id.tv_title));
        await(() -> rows(activity).getAdapter().getItemCount() == 4);
        tapRow(activity, 1);
        // Row 1 is the second seed device, handed back under the selected-device key.
        assertEquals(868120000000102L, ((Device) results.get(0).getDataItem("map_key_selected_device")).II);
    }
}
