/*
 * Exercises the component_msg actions that start and stop background messaging, under Robolectric
 * with a stub server. A test logs a seed user in through LoggedInUser, calls
 * msg_start_msg_service, takes the service intent Robolectric recorded and runs that service by
 * hand. It then adds alarms to the server state and advances the main looper by
 * AlarmPollingService.PERIOD to trigger a poll. User 1001 gets the polling service, while user
 * 1002 gets the push services and the client id binding to the server.
 */
package cn.zalvotec.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.service.GeTuiPushService;
import cn.zalvotec.msg.service.GeTuiReceiveIntentService;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Handler;
import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ComponentMsgTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private LoggedInUser mUser;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        // Every test sets mUser, so the user component is removed before the next test registers
        // another.
        CC.unregisterComponent(mUser);
    }

    private static CCResult call(String action) {
        return CC.obtainBuilder("component_msg").setActionName(action).build().call();
    }

    private Intent nextService() {
        // Robolectric queues started services; each call removes and returns the oldest, so calls
        // must follow the order of the starts.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void agentPollingStoresNewAlarmRaisesBadgeAndNotifies() throws Exception {
        mUser = LoggedInUser.login(rule.server, 1001);
        MsgDatabase.getInstance(app, "");
        final AtomicInteger badge = new AtomicInteger(-1);
        // Registered as component_dynamic_main_msg so the test sees the call made after a poll; it
        // records the stored count at that moment and answers at once.
        IDynamicComponent mainPage = new IDynamicComponent() {
            public String getName() {
                return "component_dynamic_main_msg";
            }

            public boolean onCall(CC cc) {
                // The count key is the user id followed by new_alarm_count.
                badge.set(SPUtil.getInt("1001new_alarm_count", 0));
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                // The result has already been sent before returning, so the call is answered
                // synchronously.
                return false;
            }
        };
        CC.registerComponent(mainPage);
        // Starting from 2, one new alarm should raise the count to 3.
        SPUtil.putInt("1001new_alarm_count", 2);
        assertTrue(call("msg_start_msg_service").isSuccess());
        // Notifications are enabled by default here, so no permission dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        Intent intent = nextService();
        assertEquals(AlarmPollingService.class.getName(), intent.getComponent().getClassName());
        // Creates the service and delivers the start intent the way the system would.
        Robolectric.buildService(AlarmPollingService.class, intent).create().startCommand(0, 1);

        // Alarm 100 is dated a minute plus 100 seconds ahead, later than anything stored.
        addAlarms(100, 1);
        // One period of looper time triggers a poll, but the server answers on another thread,
        // hence the await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AlarmPollingService.PERIOD));
        ServerRule.await(() -> badge.get() == 3);
        CC.unregisterComponent(mainPage);

        List<Alarm> stored = LoggedInUser.onDisk(() -> MsgDatabase.getInstance(app, "1001").alarmDao().queryAlarmList());
        assertEquals(1, stored.size());
        assertEquals(100, stored.get(0).AlarmId);
        // Exactly one notification, titled with the alarm's device name.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("DL-01-AB-1234", shadowOf(posted.get(0)).getContentTitle());

        // stopping ends the polling; the next stop is the push's
        assertTrue(call("msg_stop_msg_service").isSuccess());
        assertEquals(AlarmPollingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Alarms id, id + 1, ... of DL-01-AB-1234, a second apart from a minute ahead. */
    private void addAlarms(int id, int count) {
        // The server's handler threads share this state, so writes take its lock.
        synchronized (rule.server.state) {
            for (int i = 0; i < count; i++) {
                JsonObject alarm = new JsonObject();
                alarm.addProperty("AlarmId", id + i);
                alarm.addProperty("AlarmName", "SOS");
                alarm.addProperty("TerName", "DL-01-AB-1234");
                alarm.addProperty("IMEI", 868120000000101L);
                // Each time is now plus 60 s plus id+i seconds, turned into a UTC string; for id
                // 100 that is 160 s ahead, and higher ids are later, so every new batch is newer
                // than the last.
                alarm.addProperty("AlarmTime", TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(System.currentTimeMillis() + 60000 + (id + i) * 1000L), ""));
                rule.server.state.alarms.add(alarm);
            }
        }
    }

    @Test
    public void pollingTakesEveryPageOfAPeriodAndThenOnlyLaterAlarms() throws Exception {
        mUser = LoggedInUser.login(rule.server, 1001);
        MsgDatabase.getInstance(app, "");
        call("msg_start_msg_service");
        Robolectric.buildService(AlarmPollingService.class, nextService()).create().startCommand(0, 1);
        // 150 alarms land in one period; the count reaching 150 means every page of that period
        // was fetched.
        addAlarms(1000, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AlarmPollingService.PERIOD));
        ServerRule.await(() -> SPUtil.getInt("1001new_alarm_count", 0) == 150);
        // Id 1150 is dated after all earlier ones, so the next poll adds exactly one, making 151,
        // with nothing stored twice.
        addAlarms(1150, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AlarmPollingService.PERIOD));
        ServerRule.await(() -> SPUtil.getInt("1001new_alarm_count", 0) == 151);
        assertEquals(151, LoggedInUser.onDisk(() -> MsgDatabase.getInstance(app, "1001").alarmDao().queryAlarmList()).size());
        call("msg_stop_msg_service");
    }

    @Test
    public void notificationsOffFirstAsksToTurnThemOn() {
        mUser = LoggedInUser.login(rule.server, 1001);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        call("msg_start_msg_service");
        // With notifications off, a dialog asks to turn them on, and polling is still started.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.notify_permission), shadowOf(dialog).getTitle().toString());
        assertEquals(AlarmPollingService.class.getName(), nextService().getComponent().getClassName());
        call("msg_stop_msg_service");
    }

    @Test
    public void otherUserBindsPushClientIdAndStopUnbindsIt() throws Exception {
        // User 1002 takes the push path instead of polling.
        mUser = LoggedInUser.login(rule.server, 1002);
        call("msg_start_msg_service");
        Intent push = nextService();
        assertEquals(GeTuiPushService.class.getName(), push.getComponent().getClassName());
        // Running the push service starts the receive service, which stores a client id and binds
        // it to the user on the server.
        Robolectric.buildService(GeTuiPushService.class, push).create().startCommand(0, 1);
        Intent receive = nextService();
        assertEquals(GeTuiReceiveIntentService.class.getName(), receive.getComponent().getClassName());
        Robolectric.buildService(GeTuiReceiveIntentService.class, receive).create().startCommand(0, 1);
        final String cid = SPUtil.getString("clientID", "");
        assertFalse(cid.isEmpty());
        // Binding happens on another thread, so the server's map is polled.
        ServerRule.await(() -> cid.equals(rule.server.state.pushClientIds.get(1002)));

        call("msg_stop_msg_service");
        assertEquals(GeTuiPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The default of x shows the id was set to empty rather than removed.
        ServerRule.await(() -> SPUtil.getString("clientID", "x").isEmpty());
        assertNull(rule.server.state.pushClientIds.get(1002));
    }

    @Test
    public void failedUnbindKeepsClientId() throws Exception {
        mUser = LoggedInUser.login(rule.server, 1002);
        // Keeps the existing handler and wraps it with a counter, so the answers stay the same.
        final Handler unbind = rule.server.routes.get("MsgService/v1.0/Push/BindGetui");
        final AtomicInteger asked = new AtomicInteger();
        rule.server.register("MsgService/v1.0/Push/BindGetui", r -> {
            asked.incrementAndGet();
            return unbind.handle(r);
        });
        // The server never bound this id, so the unbind is refused.
        SPUtil.putString("clientID", "never-bound");
        call("msg_stop_msg_service");
        // refused, asked once more, then kept for the next stop
        ServerRule.await(() -> asked.get() == 2);
        assertEquals("never-bound", SPUtil.getString("clientID", ""));
    }
}
