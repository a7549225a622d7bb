/*
 * Robolectric tests of the screen component_map opens to navigate to or follow a device. They use
 * user01's device MY_CAR against the stub server, with the phone placed by a simulated GPS fix.
 * The started helper makes the component call and returns the intent it started; tests build a
 * TraceActivity from it through Others, so tearDown can close it. Assertions read the map's route
 * ids, the text views, the navigation choice popup, and intents started towards other map apps or
 * the built-in navigation.
 */
package cn.zalvotec.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.map.Others;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.plain.PlainMapView;
import cn.zalvotec.trace.ui.NavigationActivity;

import com.billy.cc.core.component.CC;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ApiException;
import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {
    private static final long MY_CAR = 868120000000201L;

    @Rule
    public ServerRule server = new ServerRule();
    private Others others;
    private Application app;

    @Before
    public void setUp() throws Exception {
        others = new Others(server, "user01");
        app = RuntimeEnvironment.getApplication();
        // The phone's fix must exist before any screen starts, because the route begins there:
        // 28.6 is the first route marker's latitude.
        Others.locatePhone(28.6, 77.2);
    }

    @After
    public void tearDown() {
        others.close();
    }

    /**
     * Makes the component call synchronously; Robolectric only records the activity it starts, so
     * the next started intent is that call's.
     */
    private Intent started(String action) {
        CC.obtainBuilder("component_map").setActionName(action)
                .addParam("map_key_selected_device", others.device(MY_CAR)).build().call();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Navigation to My Car as the Location tab's menu opens it, with its route worked out. */
    private TraceActivity open() throws Exception {
        TraceActivity activity = others.start(Robolectric.buildActivity(TraceActivity.class, started("map_open_trace")));
        PlainMapView map = Others.map(activity.getWindow().getDecorView());
        // route is set once directions have answered; the short idle then runs work posted after
        // that.
        Others.await(() -> map.route != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static String text(TraceActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Registers the package with the shadow package manager, so the screen finds that map app
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Picks an entry of the navigation choice popup. */
    private static void choose(TraceActivity activity, int position) {
        activity.findViewById(R.id.tv_nav_type_select).performClick();
        // The content of the latest popup is the choice list; position selects its entry.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
    }

    @Test
    public void showsThePhoneTheDeviceAndTheRouteLength() throws Exception {
        TraceActivity activity = others.start(Robolectric.buildActivity(TraceActivity.class, started("map_open_trace")));
        PlainMapView map = Others.map(activity.getWindow().getDecorView());
        Others.await(() -> map.route != null);
        // route holds ids: index 0 is the phone marker, 1 the device marker, 2 the line between
        // them, here with two points.
        assertEquals(28.6, map.markers.get(map.route[0]).position.Latitude, 1e-9);
        assertEquals(28.6519, map.markers.get(map.route[1]).position.Latitude, 1e-9);
        assertEquals(2, map.lines.get(map.route[2]).points.size());
        assertEquals("Distance: 5.8 km", text(activity, R.id.tv_distance));
        Others.await(() -> text(activity, R.id.tv_device_address).equals("Address: \"Karol Bagh, New Delhi\""));
        Others.await(() -> text(activity, R.id.tv_device_status).equals("Status: Moving"));
    }

    @Test
    public void withoutARouteTheStraightDistanceShows() throws Exception {
        // With the directions endpoint failing, route stays null and the screen falls back to the
        // straight phone-to-device distance, which rounds to 5.8 km.
        server.server.register("maps/api/directions/json", r -> {
            throw new ApiException(0, "no route");
        });
        TraceActivity activity = others.start(Robolectric.buildActivity(TraceActivity.class, started("map_open_trace")));
        Others.await(() -> text(activity, R.id.tv_device_address).startsWith("Address: "));
        // Sleeping, then idling, lets the failed directions call finish before the assertions run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Distance: 5.8 km", text(activity, R.id.tv_distance));
        assertEquals(null, Others.map(activity.getWindow().getDecorView()).route);
    }

    @Test
    public void theOtherMapAppsGetTheirRouteLinks() throws Exception {
        // With only Google Maps installed, the car button starts its navigation link to the
        // device's coordinates in driving mode.
        install("com.google.android.apps.maps");
        TraceActivity activity = open();
        activity.findViewById(R.id.fab_device_nav).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_trace_type).getVisibility());
        activity.findViewById(R.id.rl_car).performClick();
        Intent google = shadowOf(app).getNextStartedActivity();
        assertEquals("google.navigation:q=28.6519,77.1909&mode=d", google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getPackage());

        // Entry 0 selects Baidu. Walking only shows a not-installed toast until the Baidu package
        // is installed; after that the bus button opens a transit direction link.
        choose(activity, 0);
        assertEquals("Baidu Maps navigation", text(activity, R.id.tv_nav_type_select));
        activity.findViewById(R.id.fab_device_nav).performClick();
        activity.findViewById(R.id.rl_walk).performClick();
        assertEquals("Not installed: Baidu Maps", ShadowToast.getTextOfLatestToast());
        install("com.baidu.BaiduMap");
        activity.findViewById(R.id.fab_device_nav).performClick();
        activity.findViewById(R.id.rl_bus).performClick();
        String baidu = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(baidu, baidu.startsWith("baidumap://map/direction?destination=name:|latlng:28.65"));
        assertTrue(baidu, baidu.contains("&mode=transit&"));
    }

    @Test
    public void theBuiltInChoiceStartsNavigation() throws Exception {
        // The ZH_EDITION metadata and is_bai_du are set before opening; with them, popup entry 3
        // is built-in navigation.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("ZH_EDITION", true);
        SPUtil.putInt("is_bai_du", 1);
        TraceActivity activity = open();
        assertEquals("Distance: 5.8 km", text(activity, R.id.tv_distance));
        choose(activity, 3);
        assertEquals("Built-in navigation", text(activity, R.id.tv_nav_type_select));
        activity.findViewById(R.id.fab_device_nav).performClick();
        Intent navigation = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        // Built-in navigation gets the phone and then the device as lat,lng pairs joined by a
        // semicolon.
        assertEquals("28.6,77.2;28.6519,77.1909", navigation.getStringExtra("trace_key_latlng"));
    }

    @Test
    public void liveFollowingOpensTheDeviceScreen() {
        // map_open_realtime opens the same TraceActivity class.
        Intent intent = started("map_open_realtime");
        assertEquals(TraceActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(others.start(Robolectric.buildActivity(TraceActivity.class, intent)).findViewById(R.id.tv_distance) != null);
    }

    @Test
    public void withoutADeviceTheScreenClosesCleanly() {
        // Created without an intent, and so without a device, the activity must already be
        // finishing after create; destroy ends it without going through Others.
        ActivityController<TraceActivity> controller = Robolectric.buildActivity(TraceActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
