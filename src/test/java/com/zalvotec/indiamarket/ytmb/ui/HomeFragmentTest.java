/*
 * Tests agent01's Home tab in MainActivity and the screens it opens: function tiles, device status
 * counts, watched alarm types, status polling, pull to refresh, alarm statistics, alarm settings
 * and the function editor. Each test edits the ServerRule's state and then waits for the views to
 * show the change, because loads are asynchronous; openHome waits for every first load to settle
 * before any change is made. Helpers read RecyclerView rows as strings joined by | so whole lists
 * can be compared at once. A FakeComponent registered as component_statistics records the calls
 * the statistics tiles make.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerRule.await;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.device.ui.DeviceListActivity;
import cn.zalvotec.device.ui.DeviceLocationActivity;

import com.billy.cc.core.component.CCResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvotec.indiamarket.ytmb.FakeComponent;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.viewmodel.AlarmDataViewModel;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * statistics_open_run_situation is answered with an error and every other action with success;
     * each call is kept so last() can find it.
     */
    @Rule
    public FakeComponent statistics = new FakeComponent("component_statistics")
            .answer("statistics_open_run_situation", CCResult.error("closed without a pick"));
    private MainActivity main;
    private View root;

    /**
     * Advances the main looper's clock by ms and runs the posts that fall due; used for polling,
     * image loads and touch timing.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the first fragment of that class that MainActivity holds, and fails the test if
     * there is none.
     */
    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays the list out at its width with every row, and gives each row's texts of ids (space-joined), rows joined by "|". */
    static String rows(RecyclerView rv, int... ids) {
        // 480 px is used when the list has no width yet, so a list that was never laid out still
        // gets rows.
        int width = rv.getWidth() > 0 ? rv.getWidth() : 480;
        // An UNSPECIFIED height lets the list lay out every row, so each position normally has a
        // holder; a position without one is written as ?.
        rv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + width, rv.getTop() + rv.getMeasuredHeight());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            sb.append(i > 0 ? "|" : "");
            if (holder == null) {
                sb.append("?");
                continue;
            }
            View row = holder.itemView;
            // For the ids title and sum, a row gives, for example, "Running 1", and the status
            // list reads "All 4|Running 1|Stopped 2|Offline 1".
            for (int j = 0; j < ids.length; j++) sb.append(j > 0 ? " " : "").append(((TextView) row.findViewById(ids[j])).getText());
        }
        return sb.toString();
    }

    static View row(RecyclerView rv, int position) {
        // Lays the list out first so the holder at position exists.
        rows(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void pullToRefresh(View layout) throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a finished pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The next activity started, once the component call that starts it has run. */
    static Intent started() throws Exception {
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        // the Location tab's map asks for the location permission with an intent of the platform's: skip it
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private RecyclerView list(int id) {
        return root.findViewById(id);
    }

    private List<String> alarms() {
        ListView lv = root.findViewById(R.id.lv_alarm_type_list);
        List<String> out = new ArrayList<>();
        // Each row view is built from the adapter rather than taken from the screen, so every
        // alarm title is read even when not laid out.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_alarm_type_title)).getText().toString());
        }
        return out;
    }

    /** agent01's main page on its Home tab, with the functions and alarm types in. */
    private HomeFragment openHome() throws Exception {
        main = MainActivityTest.openAfterLogin("agent01");
        HomeFragment home = tab(main, HomeFragment.class);
        root = home.getView();
        // The first load asks twice (subscribe and resume); a test that changes the server's data
        // waits for both answers, so a late first answer can't overwrite a later one.
        await(() -> rows(list(R.id.rv_fun_list), R.id.text).endsWith("More") && !alarms().isEmpty()
                && rows(list(R.id.rv_device_list_s), R.id.tv_device_state_title).startsWith("All")
                && !Boolean.TRUE.equals(ViewModelProviders.of(home).get(HomeViewModel.class).getIsLoading().getValue())
                && !Boolean.TRUE.equals(ViewModelProviders.of(home).get(AlarmDataViewModel.class).getIsLoading().getValue()));
        return home;
    }

    @Test
    public void dashboardShowsFunctionsStatusesAndWatchedAlarmsAndPollsTheStatusesEvery15s() throws Exception {
        openHome();
        assertEquals("Device Location|Running Overview|Mileage Statistics|More", rows(list(R.id.rv_fun_list), R.id.text));
        // The status list shows 4 devices in all: 1 running, 2 stopped and 1 offline.
        assertEquals("All 4|Running 1|Stopped 2|Offline 1", rows(list(R.id.rv_device_list_s), R.id.tv_device_state_title, R.id.tv_device_state_sum));
        TextView running = row(list(R.id.rv_device_list_s), 1).findViewById(R.id.tv_device_state_sum);
        // The Running count is drawn in #08B810.
        assertEquals(Color.parseColor("#08B810"), running.getCurrentTextColor());
        // Each percentage is the type's count over the 4 alarms: Overspeed 2 gives 50.0%, and
        // Power cut 1 and Vibration 1 give 25.0% each.
        assertEquals("[SOS  0  (0.0%), Overspeed  2  (50.0%), Low battery  0  (0.0%), Power cut  1  (25.0%), Vibration  1  (25.0%), Left fence  0  (0.0%)]",
                alarms().toString());

        // After one device's RS changes, the counts are unchanged at 14 s, and the poll due at 15
        // s moves that device from Running to Offline.
        server.server.state.device(868120000000101L).RS = 3;
        idle(14000);
        assertEquals("All 4|Running 1|Stopped 2|Offline 1", rows(list(R.id.rv_device_list_s), R.id.tv_device_state_title, R.id.tv_device_state_sum));
        idle(1000);
        await(() -> rows(list(R.id.rv_device_list_s), R.id.tv_device_state_title, R.id.tv_device_state_sum).equals("All 4|Running 0|Stopped 2|Offline 2"));
    }

    @Test
    public void aStatusOpensTheDeviceListByThatStatusAndFunctionsCallTheirComponents() throws Exception {
        openHome();
        row(list(R.id.rv_device_list_s), 1).performClick();
        Intent devices = started();
        assertEquals(DeviceListActivity.class.getName(), devices.getComponent().getClassName());
        // Row 1 (Running) opens DeviceListActivity with condition "1"; row 0 (All) passes "0".
        assertEquals("1", devices.getStringExtra("device_key_condition"));
        row(list(R.id.rv_device_list_s), 0).performClick(); // All
        assertEquals("0", started().getStringExtra("device_key_condition"));

        row(list(R.id.rv_fun_list), 0).performClick();
        Intent location = started();
        assertEquals(DeviceLocationActivity.class.getName(), location.getComponent().getClassName());
        // Tile 0 opens DeviceLocationActivity with the tile's name as page_title.
        assertEquals("Device Location", location.getStringExtra("page_title"));

        row(list(R.id.rv_fun_list), 1).performClick();
        row(list(R.id.rv_fun_list), 2).performClick();
        // Both statistics tiles call component_statistics with their names as page_title; even
        // with the error answer to the first call, the pager stays on tab 0.
        await(() -> statistics.last("statistics_open_run_situation") != null && statistics.last("statistics_open_mileage_stastistics") != null);
        assertEquals("Running Overview", statistics.last("statistics_open_run_situation").getParamItem("page_title"));
        assertEquals("Mileage Statistics", statistics.last("statistics_open_mileage_stastistics").getParamItem("page_title"));
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
    }

    @Test
    public void pullToRefreshReloadsFunctionsStatusesAndAlarms() throws Exception {
        openHome();
        // Puts WLTJ on the home page, sets one device's RS to 3 and adds one SOS alarm; a single
        // pull must then reload all three lists.
        for (JsonObject f : server.server.state.functions) if (f.get("FC").getAsString().equals("WLTJ")) f.addProperty("Home", true);
        server.server.state.device(868120000000101L).RS = 3;
        JsonObject sos = new JsonObject();
        sos.addProperty("AMId", 1);
        sos.addProperty("AlarmName", "SOS");
        sos.addProperty("IMEI", 868120000000103L);
        server.server.state.alarms.add(sos);

        pullToRefresh(root.findViewById(R.id.rl_refresh));
        await(() -> rows(list(R.id.rv_fun_list), R.id.text).equals("Device Location|Running Overview|Mileage Statistics|Fence Statistics|More"));
        // 1 SOS alarm out of the 5 alarms now gives 20.0%.
        await(() -> alarms().get(0).equals("SOS  1  (20.0%)"));
        await(() -> rows(list(R.id.rv_device_list_s), R.id.tv_device_state_title, R.id.tv_device_state_sum).equals("All 4|Running 0|Stopped 2|Offline 2"));
        // The spinner stops only once the reloads have finished.
        await(() -> !((SwipeRefreshLayout) root.findViewById(R.id.rl_refresh)).isRefreshing());
    }

    @Test
    public void alarmStatisticsListEachTypeWithRateAndCount() throws Exception {
        openHome();
        root.findViewById(R.id.tv_show_more_alram).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlarmMonitoringInfoActivity page = Robolectric.buildActivity(AlarmMonitoringInfoActivity.class, intent).setup().get();
        RecyclerView rv = page.findViewById(R.id.recyclerview);
        // The adapter is filled asynchronously, so the count is checked only once rows have
        // arrived.
        await(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals("Alarm Statistics", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(10, rv.getAdapter().getItemCount());
        // Ten types are listed, starting with Overspeed 2, then Power cut and Vibration with 1
        // each, then SOS with 0.
        assertTrue(rows(rv, R.id.mAlarmType, R.id.mAlarmRatio, R.id.mAlarmNum).startsWith("Overspeed 50.0% 2|Power cut 25.0% 1|Vibration 25.0% 1|SOS 0.0% 0|"));
    }

    /** The sheet's rows as "+name" (checked) or "-name". */
    private static String checks(RecyclerView rv) {
        rows(rv);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            sb.append(i > 0 ? "|" : "").append(((CheckBox) row.findViewById(R.id.mCheckBox)).isChecked() ? "+" : "-")
                    .append(((TextView) row.findViewById(R.id.mTVTerName)).getText());
        }
        return sb.toString();
    }

    private static BottomSheetDialog sheet() {
        // Scans every shown dialog for a BottomSheetDialog still showing, because the sheet need
        // not be the latest dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof BottomSheetDialog && d.isShowing()) return (BottomSheetDialog) d;
        return null;
    }

    @Test
    public void alarmSettingsRefuseANinthCheckAndConfirmSavesAndReloadsTheDashboard() throws Exception {
        openHome();
        root.findViewById(R.id.iv_setting).performClick();
        // Settings is started for a result, so main can reload the alarms after an OK.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AlarmMonitoringInfoSettingActivity settings = Robolectric.buildActivity(AlarmMonitoringInfoSettingActivity.class, intent).setup().get();
        await(() -> sheet() != null);
        assertTrue(settings.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        RecyclerView rv = sheet().findViewById(R.id.mRecycleView);
        // The six types the dashboard shows start checked, and the other four start unchecked.
        assertEquals("+SOS|+Overspeed|+Low battery|+Power cut|+Vibration|+Left fence|-Entered fence|-Displacement|-Fatigue driving|-Offline", checks(rv));

        // Unchecking Overspeed and checking positions 6 to 8 gives 6 - 1 + 3 = 8 checked types.
        for (int position : new int[]{1, 6, 7, 8}) row(rv, position).performClick();
        row(rv, 9).performClick();
        // A ninth check, on Offline, is refused with this toast and leaves the boxes as they were.
        assertEquals("Select at most 8 alarm types", ShadowToast.getTextOfLatestToast());
        assertEquals("+SOS|-Overspeed|+Low battery|+Power cut|+Vibration|+Left fence|+Entered fence|+Displacement|+Fatigue driving|-Offline", checks(rv));

        // Confirm saves, and the activity finishes with RESULT_OK; the sheet closes together with
        // it.
        sheet().findViewById(R.id.mBtnConfirm).performClick();
        await(settings::isFinishing);
        assertNull(sheet()); // closed with its screen
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not deliver results itself, so main is handed the result, which reloads
        // the alarm list.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // With Overspeed no longer watched, the total is 2 alarms, so Power cut and Vibration show
        // 50.0% each.
        await(() -> alarms().toString().equals("[SOS  0  (0.0%), Low battery  0  (0.0%), Power cut  1  (50.0%), Vibration  1  (50.0%), Left fence  0  (0.0%), "
                + "Entered fence  0  (0.0%), Displacement  0  (0.0%), Fatigue driving  0  (0.0%)]"));
    }

    private static void touch(RecyclerView rv, int action, long down, float x, float y) {
        // Every event shares the down time, and its event time is the current uptime.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
        // 20 ms of idle time lets the list handle each event before the next one.
        idle(20);
    }

    /** Long-presses the tile at from and drags it onto the tile at to (in the row above or below). */
    private static void drag(RecyclerView rv, int from, int to) {
        idle(100);
        View a = row(rv, from), b = row(rv, to);
        // Starts at the centre of tile from; dy is the vertical distance to tile to.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f, dy = b.getTop() - a.getTop();
        // dy is pushed 10 px further in its own direction so the drop lands past the target tile's
        // top.
        dy += dy < 0 ? -10 : 10;
        long down = SystemClock.uptimeMillis();
        touch(rv, MotionEvent.ACTION_DOWN, down, x, y);
        // Holding for 1 s before moving makes the touch a long press, which begins the drag.
        idle(1000);
        // Four MOVE events reach y + dy in equal steps; for example, a dy of 110 moves 27.5 px per
        // step.
        for (int step = 1; step <= 4; step++) touch(rv, MotionEvent.ACTION_MOVE, down, x, y + dy * step / 4);
        touch(rv, MotionEvent.ACTION_UP, down, x, y + dy);
        idle(1000);
    }

    /** The editor, with two functions more in the catalogue so that its limit of six tiles can be reached. */
    private ComFunEditActivity openEditor() throws Exception {
        // Adds EXT1 and EXT2 with Ids 6 and 7 and FNO 5 and 6, both off the home page, so the
        // catalogue holds six functions.
        for (int i = 1; i <= 2; i++) {
            server.server.state.functions.add(JsonParser.parseString("{Id:" + (5 + i) + ",FC:'EXT" + i + "',FN:'Extra " + i
                    + "',FNO:" + (4 + i) + ",FU:'',FIU1:'',FIU2:'',Home:false}").getAsJsonObject());
        }
        openHome();
        row(list(R.id.rv_fun_list), 3).performClick(); // More
        ComFunEditActivity editor = Robolectric.buildActivity(ComFunEditActivity.class, started()).setup().get();
        // Waits until all six catalogue functions are listed.
        await(() -> ((RecyclerView) editor.findViewById(R.id.rv_base_fun)).getAdapter().getItemCount() == 6);
        return editor;
    }

    private static int buttonIcon(View row) {
        ImageView btn = row.findViewById(R.id.btn);
        // Gives the resource id of the row's button drawable, or 0 when the button is hidden.
        return btn.getVisibility() == View.VISIBLE ? shadowOf(btn.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void editFunctionsAddRemoveAtMostSixDragAndSaveForTheDashboardsNextLoad() throws Exception {
        ComFunEditActivity editor = openEditor();
        RecyclerView selected = editor.findViewById(R.id.rv_selected_fun), all = editor.findViewById(R.id.rv_base_fun);
        // The chosen list ends with a tile without text, the More tile.
        assertEquals("Device Location|Running Overview|Mileage Statistics|", rows(selected, R.id.text));
        assertEquals("Device Location|Running Overview|Mileage Statistics|Fence Statistics|Extra 1|Extra 2", rows(all, R.id.text));
        // Outside edit mode the catalogue's buttons are hidden.
        assertEquals(0, buttonIcon(row(all, 0)));

        TextView action = editor.findViewById(R.id.tv_clear_msg);
        // tv_clear_msg toggles between Edit and Save; in edit mode, chosen functions show the
        // delete icon and the others show the add icon, in both lists.
        action.performClick();
        assertEquals("Save", action.getText().toString());
        assertEquals(R.mipmap.icon_fun_delete, buttonIcon(row(selected, 0)));
        assertEquals(R.mipmap.icon_fun_delete, buttonIcon(row(all, 0)));
        assertEquals(R.mipmap.icon_add, buttonIcon(row(all, 3)));
        row(all, 3).findViewById(R.id.btn).performClick();
        row(all, 4).findViewById(R.id.btn).performClick();
        row(all, 5).findViewById(R.id.btn).performClick(); // a sixth tile with More: refused
        // Fence Statistics and Extra 1 make five chosen tiles plus More, the limit of six, so
        // Extra 2 was refused and keeps its add icon.
        assertEquals("Device Location|Running Overview|Mileage Statistics|Fence Statistics|Extra 1|", rows(selected, R.id.text));
        assertEquals(R.mipmap.icon_add, buttonIcon(row(all, 5)));
        row(selected, 1).findViewById(R.id.btn).performClick();
        assertEquals("Device Location|Mileage Statistics|Fence Statistics|Extra 1|", rows(selected, R.id.text));
        // Removing Running Overview from the chosen list turns its catalogue button back to add.
        assertEquals(R.mipmap.icon_add, buttonIcon(row(all, 1)));

        drag(selected, 3, 0); // "Extra 1" (second row) up onto "Device Location"
        // The dragged tile takes the target's place, and the tiles from there on move one place
        // down.
        assertEquals("Extra 1|Device Location|Mileage Statistics|Fence Statistics|", rows(selected, R.id.text));

        action.performClick(); // Save
        assertEquals("Edit", action.getText().toString());
        assertEquals("Extra 1|Device Location|Mileage Statistics|Fence Statistics|", rows(selected, R.id.text));
        Dialog saving = ShadowDialog.getLatestDialog();
        // A dialog shows while saving, and the dashboard is refreshed only after it closes.
        assertTrue(saving.isShowing());
        await(() -> !saving.isShowing());
        pullToRefresh(root.findViewById(R.id.rl_refresh));
        await(() -> rows(list(R.id.rv_fun_list), R.id.text).equals("Extra 1|Device Location|Mileage Statistics|Fence Statistics|More"));
    }

    @Test
    public void aTileWithoutAnIconAddressShowsThePlainIconOnAHolderThatHadAnother() throws Exception {
        // Only Running Overview is given an FIU2 address.
        for (JsonObject f : server.server.state.functions) if (f.get("FC").getAsString().equals("YXGK")) f.addProperty("FIU2", "http://webapi.example.com/fun/yxgk.png");
        ComFunEditActivity editor = openEditor();
        RecyclerView selected = editor.findViewById(R.id.rv_selected_fun);
        ((TextView) editor.findViewById(R.id.tv_clear_msg)).performClick();
        row(selected, 1).findViewById(R.id.btn).performClick(); // Running Overview, the one with an icon address
        // Lets the list settle after the removal before the icon is read.
        idle(1000);
        ImageView icon = row(selected, 1).findViewById(R.id.iv); // Mileage Statistics now
        assertEquals("Mileage Statistics", ((TextView) row(selected, 1).findViewById(R.id.text)).getText().toString());
        // Position 1 now holds Mileage Statistics, which has no icon address, so it must show
        // app_menu_item rather than an image left from the earlier tile.
        assertTrue(icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.app_menu_item);
    }

    @Test
    public void theMoreTileNeitherMovesNorIsPassedAndARefusedSaveShowsTheServersMessage() throws Exception {
        ComFunEditActivity editor = openEditor();
        RecyclerView selected = editor.findViewById(R.id.rv_selected_fun), all = editor.findViewById(R.id.rv_base_fun);
        TextView action = editor.findViewById(R.id.tv_clear_msg);
        action.performClick();
        drag(selected, 3, 0); // "More" is not picked up
        drag(selected, 0, 3); // nor passed
        // Neither drag changed the order.
        assertEquals("Device Location|Running Overview|Mileage Statistics|", rows(selected, R.id.text));

        server.server.state.functions.removeIf(f -> f.get("FC").getAsString().equals("EXT1")); // withdrawn meanwhile
        // Adds Extra 1 (catalogue row 4), which the server no longer knows, so the save is refused
        // and the server's message is shown as a toast.
        row(all, 4).findViewById(R.id.btn).performClick();
        action.performClick();
        await(() -> "Unknown function \"EXT1\"".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alarmSettingsLeaveWithoutOkWhenTheSheetIsClosedOrTheTypesDoNotLoad() throws Exception {
        openHome();
        root.findViewById(R.id.iv_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AlarmMonitoringInfoSettingActivity closed = Robolectric.buildActivity(AlarmMonitoringInfoSettingActivity.class, intent).setup().get();
        await(() -> sheet() != null);
        sheet().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());
        // Cancelling the sheet finishes the settings activity with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        // With agent01 gone from the server's users, the types do not load, and the activity
        // finishes without showing a sheet.
        server.server.state.users.remove(server.server.state.userByAccount("agent01"));
        AlarmMonitoringInfoSettingActivity failed = Robolectric.buildActivity(AlarmMonitoringInfoSettingActivity.class, intent).setup().get();
        await(failed::isFinishing);
        assertNull(sheet());
    }
}
