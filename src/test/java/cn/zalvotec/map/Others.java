package cn.zalvotec.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.mapbase.plain.PlainMapView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ApiServer;
import stubserver.ServerRule;
import stubserver.State;

/**
 * Test-only stand-ins for the components of other modules that the map screens call: the logged-in
 * user (component_user), the device module (component_device, answering from the API stand-in's
 * data) and the Location tab (component_dynamic_main, recording what it is told).
 */
public class Others {
    /** action and device of each call to component_dynamic_main. */
    public final List<Object[]> mainCalls = new ArrayList<>();

    /** The device of the last call to component_dynamic_main with that action. */
    public Device lastMain(String action) {
        for (int i = mainCalls.size() - 1; i >= 0; i--) if (mainCalls.get(i)[0].equals(action)) return (Device) mainCalls.get(i)[1];
        throw new AssertionError("no " + action);
    }
    private final List<IDynamicComponent> mRegistered = new ArrayList<>();
    private final State mState;

    public Others(ServerRule server, String account) throws ReflectiveOperationException {
        // The CC stand-in keeps the first application it saw; each Robolectric test has a new one.
        Field appContext = CC.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
        mState = server.server.state;
        NetRequest.sBaseUrl = "http://webapi.example/";
        final User user = new Gson().fromJson(mState.userByAccount(account).view(), User.class);
        register("component_user", cc -> CCResult.success("user_key_user", user));
        register("component_dynamic_main", cc -> {
            mainCalls.add(new Object[]{cc.getActionName(), cc.getParamItem("map_key_selected_device")});
            return CCResult.success();
        });
        register("component_device", this::device);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public interface Answer {
        CCResult answer(CC cc);
    }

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
        mRegistered.add(component);
        CC.registerComponent(component);
    }

    public void close() {
        for (IDynamicComponent c : mRegistered) CC.unregisterComponent(c);
    }

    /** The device as the device module hands it on: local "yyyy-MM-dd HH:mm:ss" times (the tests run in UTC). */
    public Device device(long imei) {
        Device d = new Gson().fromJson(ApiServer.GSON.toJson(mState.device(imei)), Device.class);
        d.LT = d.LT.replace('T', ' ');
        return d;
    }

    private CCResult device(CC cc) {
        switch (cc.getActionName()) {
            case "device_get_collect_device_list_by_user": {
                List<Device> list = new ArrayList<>();
                for (State.Device d : mState.devicesOf(mState.user(((User) cc.getParamItem("user_key_user")).UserId))) {
                    list.add(device(d.II));
                }
                push("dynamic_device_receive_terlist", "device_key_device_list", list);
                break;
            }
            case "device_get_device_digital_by_terid":
                push("dynamic_device_receive_livelocation", "device_key_device_digital",
                        device(((Device) cc.getParamItem("map_key_selected_device")).II));
                break;
            case "device_get_new_count_by_imei":
                return CCResult.success("map_key_selected_device", cc.getParamItem("map_key_selected_device"));
            case "device_get_address_by_latlng":
                return CCResult.success("device_key_device_address", "Near " + cc.getParamItem("device_key_latlog"));
            default:
                break;
        }
        return CCResult.success();
    }

    private static void push(String action, String key, Object value) {
        CC.obtainBuilder("component_dynamic_device").setActionName(action).addParam(key, value).build().call();
    }

    /** ServerRule.await with room for a loaded machine: the main looper runs until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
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
