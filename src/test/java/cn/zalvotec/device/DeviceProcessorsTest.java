/*
 * Robolectric tests for the device component's non-UI actions, each called through call with key
 * and value pairs and checked on the returned CCResult. The first test asks for device data, alarm
 * counts, agent names and addresses for seed values, unknown values and missing parameters, and
 * reads the error messages of failed calls. The second registers a dynamic component named
 * component_dynamic_device and records what the device actions push to it. It shows that a
 * live-location request for an unknown device reports success without pushing anything.
 */
package cn.zalvotec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubserver.ServerRule.await;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.bean.User;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceProcessorsTest {
    /**
     * A seed device and an IMEI the stub server has no record of.
     */
    private static final long IMEI = 868120000000101L, UNKNOWN = 868120000009999L;
    @Rule
    public LoggedInRule rule = new LoggedInRule("agent01");

    /**
     * params alternate key and value, so an odd count would read past the end; the result arrives
     * through the callback and is awaited.
     */
    private static CCResult call(String action, Object... params) throws Exception {
        CC.Builder builder = CC.obtainBuilder("component_device").setActionName(action).setContext(RuntimeEnvironment.getApplication());
        for (int i = 0; i < params.length; i += 2) builder.addParam((String) params[i], params[i + 1]);
        CCResult[] result = new CCResult[1];
        // A one-element array lets the callback hand the result out of the lambda.
        builder.build().callAsyncCallbackOnMainThread((cc, r) -> result[0] = r);
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void answersForASeedDeviceAndErrorsForAnUnknownOne() throws Exception {
        CCResult digital = call("device_get_device_digital", "map_key_selected_device", new Device(IMEI));
        Device device = digital.getDataItem("device_key_device_digital");
        assertEquals("DL-01-AB-1234", device.TN);
        assertEquals(28.6315, device.LA, 1e-9);
        // An unknown device fails, and a call with no device parameter fails with its own message.
        assertFalse(call("device_get_device_digital", "map_key_selected_device", new Device(UNKNOWN)).isSuccess());
        assertEquals("device is null", call("device_get_device_digital").getErrorMessage());

        device = call("device_get_device_info_by_imei", "map_key_selected_device", new Device(IMEI)).getDataItem("map_key_selected_device");
        assertEquals("8991000000000000101|+919810000101", device.IID + "|" + device.TMB);
        assertEquals("data null", call("device_get_device_info_by_imei", "map_key_selected_device", new Device(UNKNOWN)).getErrorMessage());
        assertEquals("device is null", call("device_get_device_info_by_imei").getErrorMessage());

        // Three alarms for the seed device: the first two fall inside the queried day, one written
        // with T and one with a space, and the third is a day earlier. The count of 2 shows both
        // formats are read and the earlier alarm is left out.
        for (String time : new String[]{"2024-06-20T07:00:00", "2024-06-20 08:00:00", "2024-06-19 08:00:00"}) {
            JsonObject alarm = new JsonObject();
            alarm.addProperty("IMEI", IMEI);
            alarm.addProperty("AlarmTime", time);
            rule.server.state.alarms.add(alarm);
        }
        Object[] range = {"device_key_start_time", "2024-06-20 00:00:00", "device_key_end_time", "2024-06-20 23:59:59"};
        device = call("device_get_new_count_by_imei", "map_key_selected_device", new Device(IMEI), range[0], range[1], range[2], range[3])
                .getDataItem("map_key_selected_device");
        assertEquals(2, device.newMsgCount);
        assertEquals("Unknown device", call("device_get_new_count_by_imei", "map_key_selected_device", new Device(UNKNOWN),
                range[0], range[1], range[2], range[3]).getErrorMessage());

        // The logged-in user's agent name is looked up from its AgentId.
        assertEquals("Delhi Fleet Services", call("device_get_agent_by_agent_name", "user_key_user", rule.user).getDataItem("device_key_agent_name"));
        User stranger = new User();
        stranger.AgentId = 999;
        assertFalse(call("device_get_agent_by_agent_name", "user_key_user", stranger).isSuccess());
        // With the agent list route returning an empty array, the lookup fails with the message
        // agent is null.
        rule.server.register("UserService/v1.0/Agent/GetAgentList", r -> new JsonArray());
        stranger.AgentId = 300;
        assertEquals("agent is null", call("device_get_agent_by_agent_name", "user_key_user", stranger).getErrorMessage());

        // The latlng parameter holds latitude, longitude and a third field, separated by commas;
        // three known points resolve to addresses and the fourth does not.
        assertEquals("Connaught Place, New Delhi", call("device_get_address_by_latlng", "device_key_latlog", "28.6316,77.2168,0").getDataItem("device_key_device_address"));
        assertEquals("2.0 km from Sector 18, Noida", call("device_get_address_by_latlng", "device_key_latlog", "28.5700,77.3410,0").getDataItem("device_key_device_address"));
        assertEquals("Wangfujing, Dongcheng, Beijing", call("device_get_address_by_latlng", "device_key_latlog", "39.905,116.408,0").getDataItem("device_key_device_address"));
        assertFalse(call("device_get_address_by_latlng", "device_key_latlog", "10.0,10.0,0").isSuccess());
        assertEquals("latlng is null", call("device_get_address_by_latlng").getErrorMessage());
    }

    @Test
    public void pushesGoToTheDynamicDeviceComponentOnlyForKnownDevices() throws Exception {
        // A copy-on-write list, since the receiver may add to it while await reads it.
        List<Object[]> pushes = new CopyOnWriteArrayList<>();
        IDynamicComponent receiver = new IDynamicComponent() {
            @Override
            public String getName() {
                return "component_dynamic_device";
            }

            @Override
            public boolean onCall(CC cc) {
                pushes.add(new Object[]{cc.getActionName(), cc.getParamItem("device_key_device_digital"), cc.getParamItem("device_key_device_list")});
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            }
        };
        CC.registerComponent(receiver);
        try {
            // The unknown device's call still succeeds, but only the seed device's call pushes, so
            // exactly one push arrives.
            assertTrue(call("device_get_device_digital_by_terid", "map_key_selected_device", new Device(UNKNOWN)).isSuccess());
            assertTrue(call("device_get_device_digital_by_terid", "map_key_selected_device", new Device(IMEI)).isSuccess());
            await(() -> pushes.size() == 1);
            assertEquals("dynamic_device_receive_livelocation", pushes.get(0)[0]);
            assertEquals("DL-01-AB-1234", ((Device) pushes.get(0)[1]).TN);

            Device car = new Device(IMEI), watch = new Device(868120000000017L);
            // Bottom-menu calls fill the menu list of each Device passed in and push once per
            // device, bringing the total to 3.
            for (Device d : new Device[]{car, watch}) assertTrue(call("device_get_device_bottommenu_by_terid", "map_key_selected_device", d).isSuccess());
            await(() -> pushes.size() == 3);
            assertEquals("dynamic_device_receive_appfun", pushes.get(1)[0]);
            StringBuilder codes = new StringBuilder();
            // The menu codes of both devices are joined in order, car first, and compared as one
            // string.
            for (Device d : new Device[]{car, watch}) for (Menu menu : d.menu) codes.append(menu.FC).append(' ');
            assertEquals("ZZZZ DAOH GJHF SBXQ WZXQ GGJJ QXTJ OBDD GJHF SBXQ WZXQ GGJJ DDHH JJDD CYGL ", codes.toString());

            assertTrue(call("device_get_collect_device_list_by_user", "user_key_user", rule.user).isSuccess());
            await(() -> pushes.size() == 4);
            assertEquals("dynamic_device_receive_terlist", pushes.get(3)[0]);
            // The collected list pushes the logged-in user's 4 devices under the list parameter.
            assertEquals(4, ((List<?>) pushes.get(3)[2]).size());
            assertFalse(call("device_get_collect_device_list_by_user").isSuccess());
        } finally {
            // The receiver is removed even when an assertion fails, so it does not stay
            // registered.
            CC.unregisterComponent(receiver);
        }
    }
}
