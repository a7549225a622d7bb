/*
 * Robolectric tests of the map fragment that component_map hands out for
 * map_get_agent_map_fragment, hosted in a bare FragmentActivity against the stub server. The open
 * helper logs an account in through Others, adds the fragment, waits for the first markers and
 * lets delayed work run. Others records every call the fragment makes to component_dynamic_main,
 * and the tests read the selected device back from those calls. tearDown closes the activities
 * Others started, so each test has to call open first.
 */
package cn.zalvotec.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.MRegionModel;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.map.Others;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.plain.PlainMapView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.ServerRule;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class MainMapFragmentTest {
    /**
     * IMEIs of seed devices whose markers the agent01 map shows.
     */
    private static final long CAR = 868120000000101L, VAN = 868120000000102L;

    @Rule
    public ServerRule server = new ServerRule();
    private Others others;

    @After
    public void tearDown() {
        others.close();
    }

    /** The Location tab's map as the tab gets it, hosted in a plain activity. */
    private Fragment open(String account) throws Exception {
        others = new Others(server, account);
        FragmentActivity host = others.start(Robolectric.buildActivity(FragmentActivity.class));
        Fragment fragment = CC.obtainBuilder("component_map").setActionName("map_get_agent_map_fragment")
                .build().call().getDataItem("map_key_agent_fragment");
        // commitNow attaches the fragment synchronously, so its view exists for the await below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Markers only appear once the device list has come from the server; the 300 ms idle then
        // runs work posted with a delay.
        Others.await(() -> !Others.map(fragment.getView()).markers.isEmpty());
        idle(300);
        return fragment;
    }

    /**
     * Advances the main looper's clock by ms, running everything that falls due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheDevicesAndSelectsTheTappedOneUntilTheMapIsTapped() throws Exception {
        Fragment fragment = open("agent01");
        PlainMapView map = Others.map(fragment.getView());
        assertNotNull(Others.marker(map, CAR));
        assertNotNull(Others.marker(map, VAN));
        assertNotNull(Others.marker(map, 868120000000103L));

        // Tapping the van selects it. The tab is told with the van, the trail button shows, and
        // the map centres on it at zoom 18 or more. The car's marker goes and the van's label
        // turns white.
        Others.marker(map, VAN).view.performClick();
        idle(300);
        assertEquals(VAN, others.lastMain("dynamic_main_action_device").II);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.iv_show_trail_replay).getVisibility());
        assertEquals(28.5355, map.center.Latitude, 1e-6);
        assertTrue(map.zoom >= 18);
        assertNull(Others.marker(map, CAR));
        assertEquals(Color.WHITE, ((TextView) Others.marker(map, VAN).view.findViewById(R.id.tv_body)).getCurrentTextColor());

        // A tap on the bare map clears the selection: the tab is told again, now with a null
        // device, and the label returns to blue.
        map.performClick();
        idle(300);
        // lastMain throws when the action was never sent, so this passes only if the last call
        // carried null.
        assertNull(others.lastMain("dynamic_main_action_device"));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.iv_show_trail_replay).getVisibility());
        assertEquals(Color.parseColor("#3385FF"), ((TextView) Others.marker(map, VAN).view.findViewById(R.id.tv_body)).getCurrentTextColor());
    }

    @Test
    public void pushesWhileNothingIsSelectedArePassedOnWithoutASelection() throws Exception {
        open("agent01");
        // Both pushes arrive while nothing is selected; each must succeed, and the tab must have
        // been told with a null device.
        for (String action : new String[]{"dynamic_device_receive_livelocation", "dynamic_device_receive_appfun"}) {
            CCResult result = CC.obtainBuilder("component_dynamic_device").setActionName(action)
                    .addParam("device_key_device_digital", others.device(CAR)).build().call();
            assertTrue(action + ": " + result, result.isSuccess());
        }
        assertNull(others.lastMain("dynamic_main_receive_selected_device"));
    }

    @Test
    public void theButtonsActOnTheMap() throws Exception {
        Fragment fragment = open("agent01");
        View root = fragment.getView();
        PlainMapView map = Others.map(root);
        // Each zoom button moves exactly one level: one step in gives zoom+1, then two steps out
        // give zoom-1.
        float zoom = map.zoom;
        root.findViewById(R.id.rl_zoomin).performClick();
        assertEquals(zoom + 1, map.zoom, 0);
        root.findViewById(R.id.rl_zoomout).performClick();
        root.findViewById(R.id.rl_zoomout).performClick();
        assertEquals(zoom - 1, map.zoom, 0);
        root.findViewById(R.id.rl_map_type).performClick();
        assertFalse(map.normal);
        assertTrue(((CheckBox) root.findViewById(R.id.cb_map_type)).isChecked());
        root.findViewById(R.id.rl_lukuang).performClick();
        assertTrue(map.traffic);
        assertTrue(((CheckBox) root.findViewById(R.id.cb_lukuang)).isChecked());

        // Moving the centre to 0,0 first shows that full view really recentres over the devices,
        // near latitude 28.54.
        map.setCenter(new cn.zalvotec.mapbase.model.LocationData(0, 0));
        root.findViewById(R.id.iv_full_view).performClick();
        assertEquals(28.54, map.center.Latitude, 0.1);

        Others.marker(map, CAR).view.performClick();
        idle(300);
        // With the car selected, refresh must fetch it again and centre on the latitude the server
        // reports for it, 28.6315.
        map.setCenter(new cn.zalvotec.mapbase.model.LocationData(0, 0));
        root.findViewById(R.id.device_refresh).performClick();
        Others.await(() -> map.center.Latitude == 28.6315);

        root.findViewById(R.id.iv_show_trail_replay).performClick();
        root.findViewById(R.id.tv_trail_replay_24).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrailReplayActivity.class.getName(), started.getComponent().getClassName());
        // The 24 h replay opens TrailReplayActivity with the expected int under
        // map_key_trail_model.
        assertEquals(10183, started.getIntExtra("map_key_trail_model", 0));
    }

    @Test
    public void theListPollsAndTheOwnPositionShows() throws Exception {
        Fragment fragment = open("agent01");
        PlainMapView map = Others.map(fragment.getView());
        // The car is moved in server state, given a time stamp of today, and the kept net_cache
        // answers are dropped so the next poll has to fetch it.
        State.Device car = server.server.state.device(CAR);
        car.LA = 28.64;
        car.LT = java.time.LocalDate.now() + "T09:00:00";
        Others.forgetKeptAnswers();
        // Advancing 21 s of looper time runs the polling due in that time; await then waits for
        // the car's marker to move.
        idle(21000);
        Others.await(() -> Others.marker(map, CAR).position.Latitude == 28.64);

        // A simulated GPS fix has to show as the map's own-location point.
        Others.locatePhone(28.6, 77.2);
        idle(100);
        assertEquals(28.6, map.myLocation.Latitude, 1e-9);
    }

    @Test
    public void theFenceIsDrawnOnlyWhenTheFenceModuleAnswers() throws Exception {
        Fragment fragment = open("agent01");
        PlainMapView map = Others.map(fragment.getView());
        Others.marker(map, CAR).view.performClick();
        idle(300);
        // No component_fence is registered yet, so selecting the car draws no circle.
        assertTrue(map.circles.isEmpty());

        others.register("component_fence", cc -> {
            Device d = others.device(((Device) cc.getParamItem("map_key_selected_device")).II);
            d.deviceFence = new Device.DeviceFence();
            d.deviceFence.FenceId = 7;
            d.deviceFence.MRegionS = new MRegionModel();
            d.deviceFence.MRegionS.Center = new double[]{77.2, 28.6};
            d.deviceFence.MRegionS.SR = 500;
            return CCResult.success("map_key_selected_device", d);
        });
        // Deselect, go back to full view, then select the van so the fence lookup runs against the
        // registered module.
        map.performClick();
        fragment.getView().findViewById(R.id.iv_full_view).performClick();
        Others.marker(map, VAN).view.performClick();
        Others.await(() -> !map.circles.isEmpty());
        PlainMapView.Circle fence = map.circles.values().iterator().next();
        assertEquals(28.6, fence.center.Latitude, 1e-9);
        assertEquals(500, fence.radius);
        // The fence is filled red at alpha 10, and exactly one line is on the map.
        assertEquals(Color.argb(10, 0xFF, 0, 0), fence.color);
        assertEquals(1, map.lines.size());
    }

    @Test
    public void aUserGetsTheLastSelectedDeviceAgain() throws Exception {
        // A stored last_selected_IMEI makes the user01 map select that device again; await waits
        // until the tab has been told any device.
        SPUtil.init(RuntimeEnvironment.getApplication());
        SPUtil.putLong("last_selected_IMEI", 868120000000202L);
        open("user01");
        Others.await(() -> others.told("dynamic_main_action_device"));
        assertEquals(868120000000202L, others.lastMain("dynamic_main_action_device").II);
    }
}
