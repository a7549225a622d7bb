/*
 * Robolectric tests for agent01's Location tab: the device carousel, the status bottom sheet with
 * its levels and menu, the location-type explainer and the vital-sign panel. Each test logs in
 * against the stub server, selects tab 1 and hands devices in through component_dynamic_main as
 * the map module would. It then advances the paused main looper with idle so scrolls, sheet
 * animations and posted work finish before asserting. One FakeComponent rule per target module
 * records the calls that menu taps make, so a test can check each call carries the chosen device.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.FakeComponent;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.widget.LocationDititalDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();
    /** Logs the account in through the user module, which keeps it as the logged-in user. */
    static User login(String account) {
        // blockingFirst waits for the first emission, so callers go on only once login has
        // finished, and it throws if the stream fails; the User comes from the reply's Data.
        return new UserRepository(RuntimeEnvironment.getApplication()).login(new User(account, "123456")).blockingFirst().Data;
    }

    private View root;

    /** agent01's main page on the Location tab. */
    private LocationFragment openLocationTab() {
        MainActivity main = MainActivityTest.openAfterLogin("agent01");
        ((TabLayout) main.findViewById(R.id.tl_tab)).getTabAt(1).select();
        // idle(0) runs the pending tab-switch work so the LocationFragment is attached before the
        // search below.
        idle(0);
        // The fragment is found by type rather than by tab position; if none is attached the test
        // fails with "no location tab".
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocationFragment) {
                root = f.getView();
                return (LocationFragment) f;
            }
        }
        throw new AssertionError("no location tab");
    }

    /** agent01's devices as the map module hands them in. */
    private List<Device> devices() {
        // The stub's records go through JSON into the app's own Device class, the same shape the
        // app parses from a reply.
        String json = ApiServer.GSON.toJson(server.server.state.devicesOf(server.server.state.userByAccount("agent01")));
        List<Device> devices = new Gson().fromJson(json, new TypeToken<List<Device>>() {}.getType());
        // Each device gets all twelve codes in MENU order, so a code's index in MENU is its
        // position in the bottom menu, which tapMenu relies on.
        for (Device d : devices) {
            d.menu = new ArrayList<>();
            for (String code : MENU) {
                Menu m = new Menu();
                m.FC = code;
                m.FN = "menu " + code;
                d.menu.add(m);
            }
        }
        return devices;
    }

    /** The bottom menu codes a device has (the device module fills Device.menu from the server). */
    private static final String[] MENU = {"WZXQ", "GGJJ", "DDHH", "JJDD", "CYGL", "OBDD", "SBXQ", "DAOH", "GJHF", "ZZZZ", "QXTJ", "NEWX"};

    private static void idle(long ms) {
        // idleFor moves the looper clock forward by ms and runs everything due by then; with 0 it
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands agent01's devices in as the map does, marks the given one on the map, and returns them. */
    private List<Device> handIn(int selected) {
        List<Device> devices = devices();
        // The list goes in first, and the selected device is taken from that same list, so the
        // selection matches an existing carousel entry.
        CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_receive_device_list")
                .addParam("dynamic_main_key_device_list", devices).build().call();
        CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_action_device")
                .addParam("map_key_selected_device", devices.get(selected)).build().call();
        idle(500);
        return devices;
    }

    /** Swipes the carousel to a device, as the user does. */
    private void choose(int position) {
        ((RecyclerView) root.findViewById(R.id.rv_device_status)).smoothScrollToPosition(position);
        // 2000 ms lets the smooth scroll settle; the status sheet is filled for the device the
        // scroll stops on.
        idle(2000);
    }

    private BottomSheetBehavior sheet() {
        return BottomSheetBehavior.from(root.findViewById(R.id.ll_bottom_sheet));
    }

    @Test
    public void devicesHandedInFillTheCarouselAndChoosingOneFillsTheStatusSheet() {
        openLocationTab();
        handIn(1);
        RecyclerView carousel = root.findViewById(R.id.rv_device_status);
        // agent01 owns four devices on the stub server, and all of them show in the carousel.
        assertEquals(4, carousel.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, carousel.getVisibility());

        choose(0);
        // Choosing a device stores its IMEI under last_selected_IMEI, here the one at position 0.
        assertEquals(868120000000101L, SPUtil.getLong("last_selected_IMEI", 0L));
        assertEquals("40.0km/h", text(R.id.tv_speed));
        assertEquals("12.6V", text(R.id.tv_voltage));
        assertEquals("Satellite, about 10 m", text(R.id.tv_location_description));
        assertEquals("100%", text(R.id.tv_battery_precent));
        assertEquals("ACC on", text(R.id.tv_acc_status));
        assertEquals("Stay time  0", text(R.id.tv_location_stay_time));
        assertEquals(java.time.LocalDate.now() + "T08:25:00", text(R.id.tv_location_refresh_time));
        // After a choice the sheet sits collapsed at its first peek level.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet().getState());

        // a device the list does not have yet is added and brought into view
        Device other = new Gson().fromJson(ApiServer.GSON.toJson(server.server.state.device(868120000000201L)), Device.class);
        CC.obtainBuilder("component_dynamic_main").setActionName("dynamic_main_action_device")
                .addParam("map_key_selected_device", other).build().call();
        idle(500);
        // Device 201 was not in the list, so it is appended as the fifth entry at position 4.
        assertEquals(5, carousel.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for rows not laid out, so a holder here
        // proves the carousel scrolled to the new device.
        assertTrue(carousel.findViewHolderForAdapterPosition(4) != null);
    }

    @Test
    public void theSheetOpensToItsLevelsAndTheRunFiguresStayEmptyWithoutStatistics() {
        openLocationTab();
        handIn(0);
        choose(1);
        View top = root.findViewById(R.id.ll_bottom_sheet_top);
        // At the first level the peek height is exactly the top plus middle sections, and panel
        // root1 stays hidden.
        assertEquals(top.getHeight() + root.findViewById(R.id.v_bottom_sheet_middle).getHeight(), sheet().getPeekHeight());
        assertEquals(View.GONE, root.findViewById(R.id.root1).getVisibility());

        // The arrow raises the peek height to take in the bottom menu while the sheet stays
        // collapsed, and it reveals root1.
        root.findViewById(R.id.iv_top_arrow).performClick();
        idle(2000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet().getState());
        assertTrue(sheet().getPeekHeight() > top.getHeight() + root.findViewById(R.id.rv_bottom_sheet_bottom).getHeight());
        assertEquals(View.VISIBLE, root.findViewById(R.id.root1).getVisibility());
        assertEquals("", text(R.id.tv_running)); // component_statistics is not in this program yet
        // No chart data is set, so getData stays null rather than holding an empty data set.
        assertEquals(null, ((LineChart) root.findViewById(R.id.lc_run_situation)).getData());
    }

    @Rule
    public FakeComponent msg = new FakeComponent("component_msg");
    @Rule
    public FakeComponent individual = new FakeComponent("component_individual_and_student");
    @Rule
    public FakeComponent obd = new FakeComponent("component_obd");
    @Rule
    public FakeComponent device = new FakeComponent("component_device");
    @Rule
    public FakeComponent map = new FakeComponent("component_map");
    @Rule
    public FakeComponent statistics = new FakeComponent("component_statistics");

    private void tapMenu(String code) {
        RecyclerView menu = root.findViewById(R.id.rv_bottom_sheet_bottom);
        // The position is the code's index in MENU, because devices() gives every device the codes
        // in that order.
        int position = java.util.Arrays.asList(MENU).indexOf(code);
        // The row is scrolled in first because an off-screen row has no view holder and the click
        // below would throw.
        menu.scrollToPosition(position);
        idle(0);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    @Test
    public void eachBottomMenuCodeReachesItsTarget() {
        openLocationTab();
        handIn(0);
        choose(1);
        // The IMEI of the device chosen at carousel position 1.
        long imei = 868120000000102L;
        // Each row holds a menu code, the component it must reach, the action, and optionally the
        // parameter key carrying the device; without a key it defaults to map_key_selected_device.
        Object[][] targets = {{"GGJJ", msg, "msg_open_device_msg", "msg_key_selected_device"},
                {"DDHH", individual, "individual_and_student_make_call"}, {"JJDD", individual, "individual_and_student_monitor"},
                {"CYGL", individual, "individual_and_student_open_member_manager"}, {"OBDD", obd, "device_open_obd"},
                {"SBXQ", device, "device_open_device_info"}, {"DAOH", map, "map_open_trace"}, {"GJHF", map, "map_open_trail_replay"},
                {"ZZZZ", map, "map_open_realtime"}, {"QXTJ", statistics, "statistics_open_travel"}};
        for (Object[] t : targets) {
            tapMenu((String) t[0]);
            CC call = ((FakeComponent) t[1]).last((String) t[2]);
            // The code is the assertion message, so a failure names the menu entry that sent the
            // wrong device.
            assertEquals((String) t[0], imei, ((Device) call.getParamItem(t.length > 3 ? (String) t[3] : "map_key_selected_device")).II);
        }

        tapMenu("WZXQ");
        // WZXQ makes no component call; it shows a LocationDititalDialog whose location type
        // matches the sheet.
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof LocationDititalDialog && details.isShowing());
        assertEquals("Satellite", ((TextView) details.findViewById(R.id.tv_location_details_location_type)).getText().toString());

        tapMenu("NEWX");
        assertEquals("Please update the app to use this function", ShadowToast.getTextOfLatestToast());

        // no map on this phone: real-time tracking is refused with the stored reason
        SPUtil.putString("is_map_available", "The map is not available");
        // The call count is taken before the tap, so an unchanged count proves ZZZZ reached no
        // component.
        int calls = map.calls.size();
        tapMenu("ZZZZ");
        assertEquals("The map is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, map.calls.size());
    }

    @Test
    public void theLocationTypeOpensItsExplainerAndBackClosesIt() {
        LocationFragment fragment = openLocationTab();
        handIn(0);
        choose(1);
        root.findViewById(R.id.tv_location_description).performClick();
        // The tap's intent is taken and used to build LocTypeActivity, so whatever extras it
        // carries reach the page.
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        LocTypeActivity explainer = Robolectric.buildActivity(LocTypeActivity.class, intent).setup().get();
        assertEquals("Location Types", ((TextView) explainer.findViewById(R.id.tv_title)).getText().toString());
        // The return button finishes the explainer.
        explainer.findViewById(R.id.rl_return).performClick();
        assertTrue(explainer.isFinishing());
    }

    @Test
    public void theVitalSignPanelShowsTheLatestReadingsAndTheirChart() throws Exception {
        List<JsonObject> readings = new ArrayList<>();
        // The IC 17 watch's readings are pulled out of the stub state before the tab loads, so its
        // first panel has nothing to show.
        for (JsonObject v : server.server.state.vitalSigns) if (v.get("IMEI").getAsLong() == 868120000000017L) readings.add(v);
        server.server.state.vitalSigns.removeAll(readings);
        openLocationTab();
        handIn(0);
        choose(3); // the IC 17 watch, its readings held back
        root.findViewById(R.id.iv_top_arrow).performClick();
        idle(2000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.root3).getVisibility());
        // "--" marks a missing heart-rate reading, and the chart then has no data at all.
        ServerRule.await(() -> "--".equals(text(R.id.tv_hr)));
        assertEquals(null, ((LineChart) root.findViewById(R.id.lc_sign_situation)).getData());

        server.server.state.vitalSigns.addAll(readings); // the seed's, of today
        // Choosing another device and coming back makes the panel fetch again, now with the
        // readings restored.
        choose(0);
        choose(3);
        root.findViewById(R.id.iv_top_arrow).performClick();
        idle(2000);
        ServerRule.await(() -> !"--".equals(text(R.id.tv_hr)));
        assertEquals("37.5", text(R.id.tv_bt));
        assertEquals("104", text(R.id.tv_hr));
        assertEquals("94", text(R.id.tv_bo));
        assertEquals("142/92", text(R.id.tv_bp));
        assertEquals("22", text(R.id.tv_rr));
        assertEquals("3", text(R.id.tv_co));
        // The reading time is stored as today's 08:00 UTC and shown converted by TimeZoneUtil.
        assertEquals(TimeZoneUtil.GetGMTStrFromUTCStr(TimeUtil.getCurrentTime("yyyy-MM-dd") + " 08:00:00", ""), text(R.id.text_sign_time));
        LineData chart = ((LineChart) root.findViewById(R.id.lc_sign_situation)).getData();
        // The chart has seven data sets; set 1 holds three entries, and its last one is 104, the
        // heart rate shown in tv_hr.
        assertEquals(7, chart.getDataSetCount());
        assertEquals(3, chart.getDataSetByIndex(1).getEntryCount());
        assertEquals(104f, chart.getDataSetByIndex(1).getEntryForIndex(2).getY(), 0);
    }
}
