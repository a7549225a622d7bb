package cn.zalvotec.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.mapbase.plain.PlainMapView;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ApiServer;
import stubserver.ServerRule;
import stubserver.State;

/**
 * What the map screens need around them in a test: the account logged in through the user module,
 * and a stand-in for the Location tab (component_dynamic_main) recording what it is told.
 */
public class Others {
    /** action and device of each call to component_dynamic_main. */
    public final List<Object[]> mainCalls = new CopyOnWriteArrayList<>();
    private final List<ActivityController<?>> mStarted = new ArrayList<>();
    private final State mState;

    /** The device of the last call to component_dynamic_main with that action. */
    public Device lastMain(String action) {
        for (int i = mainCalls.size() - 1; i >= 0; i--) if (mainCalls.get(i)[0].equals(action)) return (Device) mainCalls.get(i)[1];
        throw new AssertionError("no " + action);
    }

    public boolean told(String action) {
        for (Object[] call : mainCalls) if (call[0].equals(action)) return true;
        return false;
    }

    public Others(ServerRule server, String account) {
        mState = server.server.state;
        new UserRepository(RuntimeEnvironment.getApplication()).login(new User(account, "123456")).blockingFirst();
        register("component_dynamic_main", cc -> {
            mainCalls.add(new Object[]{cc.getActionName(), cc.getParamItem("map_key_selected_device")});
            return CCResult.success();
        });
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Forgets the answers the network layer keeps for a while, as that while passing would. */
    public static void forgetKeptAnswers() {
        RuntimeEnvironment.getApplication().getSharedPreferences("net_cache", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public interface Answer {
        CCResult answer(CC cc);
    }

    /** A component of a module outside this program, answering for the test (ServerRule drops it after). */
    public void register(final String name, final Answer answer) {
        IDynamicComponent component = new IDynamicComponent() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean onCall(CC cc) {
                CC.sendCCResult(cc.getCallId(), answer.answer(cc));
                return false;
            }
        };
        CC.registerComponent(component);
    }

    /** Sets the activity up; close() takes it down again. */
    public <T extends Activity> T start(ActivityController<T> controller) {
        mStarted.add(controller);
        return controller.setup().get();
    }

    public void close() {
        for (ActivityController<?> c : mStarted) c.pause().stop().destroy();
    }

    /** The device as the device module hands it on: local "yyyy-MM-dd HH:mm:ss" times (the tests run in UTC). */
    public Device device(long imei) {
        Device d = new Gson().fromJson(ApiServer.GSON.toJson(mState.device(imei)), Device.class);
        d.LT = d.LT.replace('T', ' ');
        return d;
    }

    /**
     * ServerRule.await with room for a loaded machine, whose main looper's clock also moves on, so
     * that delayed work runs while the server answers.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static void locatePhone(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    public static PlainMapView map(View root) {
        return (PlainMapView) ((ViewGroup) root.findViewById(R.id.rl_map_container)).getChildAt(0);
    }

    /** The marker drawn for tag id, or null. */
    public static PlainMapView.Marker marker(PlainMapView map, long tagId) {
        for (PlainMapView.Marker m : map.markers.values()) if (m.tagId == tagId) return m;
        return null;
    }
}
