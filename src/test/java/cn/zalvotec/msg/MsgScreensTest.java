/*
 * Opens the message screens through component_msg actions, with seed user 1002 logged in and the
 * database opened before each test, then lays out lists by hand to read their rows. The alarms tab
 * is hosted in a bare FragmentActivity; the device message and settings screens are started from
 * the intents the CC calls leave in Robolectric's queue. Stored alarms are read through
 * LoggedInUser.onDisk, and server-side changes are awaited under the state lock.
 */
package cn.zalvotec.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.ui.DeviceMsgActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MsgScreensTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private LoggedInUser mUser;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        mUser = LoggedInUser.login(rule.server, 1002);
        MsgDatabase.getInstance(app, "");
    }

    @After
    public void logout() {
        CC.unregisterComponent(mUser);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        // RecyclerView creates its rows only after measure and layout; 480 by 2000 gives room for
        // every row here, so getChildAt(i) is the i-th item.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    @Test
    public void msgTabListsAlarmsNewestFirstAndATapMarksOneRead() throws Exception {
        // Opening the tab must reset this new-alarm count to 0.
        SPUtil.putInt("1002new_alarm_count", 5);
        Fragment fragment = CC.obtainBuilder("component_msg").setActionName("get_message_fragment")
                .addParam("user_key_main_fragment_type", 0).build().call().getDataItem("msg_key_msg_fragment");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for findViewById.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(0, SPUtil.getInt("1002new_alarm_count", -1));
        final RecyclerView list = activity.findViewById(R.id.rv_msg_list);
        // The list fills from the server on another thread.
        ServerRule.await(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        // the user's seed alarms: 7 (08:23, unread), 6 (08:19, unread), 5 (08:14, read)
        assertEquals("Overspeed", text(list.getChildAt(0), R.id.tv_alarm_name));
        assertEquals("Low battery", text(list.getChildAt(1), R.id.tv_alarm_name));
        assertEquals("Left fence", text(list.getChildAt(2), R.id.tv_alarm_name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.v_unread).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.v_unread).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.v_unread).getVisibility());

        // A tap marks the row read at once and stores that locally; the server update is
        // asynchronous, so it is awaited below.
        list.getChildAt(0).performClick();
        // Laying out again rebinds the changed row.
        layout(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.v_unread).getVisibility());
        List<Alarm> stored = LoggedInUser.onDisk(() -> MsgDatabase.getInstance(app, "1002").alarmDao().queryAlarmList());
        assertEquals(7, stored.get(0).AlarmId);
        assertTrue(stored.get(0).read);
        ServerRule.await(() -> {
            synchronized (rule.server.state) {
                for (JsonObject a : rule.server.state.alarms) {
                    if (a.get("AlarmId").getAsInt() == 7) return a.get("IsRead").getAsInt() == 1;
                }
            }
            return false;
        });
    }

    @Test
    public void deviceMsgShowsOnlyThatDevicesAlarms() throws Exception {
        Device device = new Device();
        // Only the id and the name are set; the name becomes the title.
        device.II = 868120000000201L;
        device.TN = "My Car";
        CC.obtainBuilder("component_msg").setActionName("msg_open_device_msg").addParam("msg_key_selected_device", device).build().call();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceMsgActivity.class.getName(), intent.getComponent().getClassName());
        DeviceMsgActivity activity = Robolectric.buildActivity(DeviceMsgActivity.class, intent).setup().get();
        assertEquals("My Car", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        final RecyclerView list = activity.findViewById(R.id.rv_msg_list);
        ServerRule.await(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        // Two of the user's three seed alarms belong to this device; Low battery is left out.
        assertEquals(2, list.getChildCount());
        assertEquals("Overspeed", text(list.getChildAt(0), R.id.tv_alarm_name));
        assertEquals("Left fence", text(list.getChildAt(1), R.id.tv_alarm_name));
        assertEquals("My Car", text(list.getChildAt(1), R.id.tv_alarm_device));
    }

    @Test
    public void msgSetOpensTheSettingsScreen() {
        CC.obtainBuilder("component_msg").setActionName("msg_open_device_msg_set").build().call();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageSettingActivity.class.getName(), intent.getComponent().getClassName());
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class, intent).setup().get();
        // Notifications are enabled by default here, so the screen shows the on state.
        assertEquals(app.getString(R.string.msg_notify_on), ((TextView) activity.findViewById(R.id.tv_notify_state)).getText().toString());
        activity.findViewById(R.id.ll_notify).performClick();
        // The row opens the system's per-app notification settings, with this package as the
        // extra.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
