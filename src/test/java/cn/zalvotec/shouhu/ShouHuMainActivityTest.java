/*
 * Robolectric tests for the guardian main page and the pages it opens, run against the stub server
 * in ServerRule. login is the shared entry point, also used by PhysicalSignActivityTest: it fills
 * the login form, waits for the login page to finish, builds the main page from the intent that
 * login started and waits for the device name. The tests then check labels and visibility for two
 * seeded watches. They also tap through the guide, sign tiles, power-off dialog, track replay and
 * side drawer, and read back from the stub server's state what the page sent.
 */
package cn.zalvotec.shouhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.shouhu.ui.ShouHuMainActivity;
import cn.zalvotec.user.ui.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ShouHuMainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Logs in through the login page and opens the page component_shouhu starts. */
    static ShouHuMainActivity login(String account) throws Exception {
        // Each call uses the same password; only the account differs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(cn.zalvotec.user.R.id.et_account)).setText(account);
        ((EditText) login.findViewById(cn.zalvotec.user.R.id.password)).setText("123456");
        login.findViewById(cn.zalvotec.user.R.id.tv_login).performClick();
        // The login page finishes once login succeeds, so this waits for the server round trip.
        ServerRule.await(login::isFinishing);
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The login must send this account to the guardian page.
        assertEquals(ShouHuMainActivity.class.getName(), intent.getComponent().getClassName());
        ShouHuMainActivity activity = Robolectric.buildActivity(ShouHuMainActivity.class, intent).setup().get();
        // A filled device name marks the device data as loaded.
        ServerRule.await(() -> text(activity, R.id.tv_device_title_name).length() > 0);
        return activity;
    }

    /**
     * Package access so PhysicalSignActivityTest can share it.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anIc5AccountSeesItsWatchOnTheGuardianPage() throws Exception {
        ShouHuMainActivity activity = login("868120000000005");
        // Account 868120000000005 is seeded with a watch named Grandpa Watch at 72% battery.
        assertEquals("Grandpa Watch", text(activity, R.id.tv_device_title_name));
        assertEquals("72%", text(activity, R.id.tv_battary_lever_percent));
        assertEquals(activity.getString(R.string.wei_xin_station), text(activity, R.id.tv_loc_type));
        // Hours appear only when there are any, so both "Stay time  1h 5min" and "Stay time  5min"
        // match.
        assertTrue(text(activity, R.id.tv_location_stay_time).matches("Stay time  (\\d+h )?\\d+min"));
        // For this watch the bottom bar shows while chat, sign tiles and the power button stay
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_small_chat).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_device_list_sign).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_power_button).getVisibility());

        // 120 alarms are stored under the count key, then the message component is asked to report
        // counts.
        cn.zalvotec.base.utils.SPUtil.putInt("1003new_alarm_count", 120);
        com.billy.cc.core.component.CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts over 99 show as 99+ with a space on each side.
        assertEquals(" 99+ ", text(activity, R.id.tv_alert_count));
    }

    @Test
    public void theGuideShowsItsTwoPagesOnlyOnTheFirstOpen() throws Exception {
        ShouHuMainActivity activity = login("868120000000005");
        // Tapping the first guide image shows the second, and tapping that one removes the guide
        // from the view tree.
        activity.findViewById(R.id.iv_guide1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.iv_guide2));
        activity.findViewById(R.id.iv_guide2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.iv_guide2));

        // A second page, built directly with is_auto_login false, must not show the guide again.
        ShouHuMainActivity again = Robolectric.buildActivity(ShouHuMainActivity.class, new Intent().putExtra("is_auto_login", false)).setup().get();
        assertEquals(null, again.findViewById(R.id.iv_guide1));
    }

    @Test
    public void anIc17WatchShowsSixSignTilesAndItsPowerButtonSendsTheOrderToTheSmsGateway() throws Exception {
        ShouHuMainActivity activity = login("868120000000018");
        RecyclerView signs = activity.findViewById(R.id.rv_device_list_sign);
        assertEquals(View.VISIBLE, signs.getVisibility());
        assertEquals(6, signs.getAdapter().getItemCount());
        // Measuring and laying out creates the tile children that getChildAt reads.
        signs.measure(0, 0);
        signs.layout(0, 0, 900, 600);
        int alarm = activity.getResources().getColor(R.color.text_sign_alarm), normal = activity.getResources().getColor(R.color.text_sign_color);
        // Values and colours by tile in order; tiles 0, 1 and 3 must use the alarm colour.
        String[] values = {"37.6/25.0", "110", "118/76", "93", "16", "2"};
        int[] colours = {alarm, alarm, normal, alarm, normal, normal};
        for (int i = 0; i < 6; i++) {
            TextView value = signs.getChildAt(i).findViewById(R.id.tv_sign_value);
            assertEquals(values[i], value.getText().toString());
            assertEquals(colours[i], value.getCurrentTextColor());
        }
        // The wear label and step count come from the same seeded watch.
        assertEquals(activity.getString(R.string.shouhu_sign_text_wear), text(activity, R.id.tv_loc_ws));
        assertEquals("3456", text(activity, R.id.tv_walk_text));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_power_button).getVisibility());
        activity.findViewById(R.id.ll_power_button).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog may not exist right after the click, so the wait polls until the latest
        // dialog is showing, and it is read again after.
        ServerRule.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_text_power_off), ((TextView) dialog.findViewById(R.id.tv_power_tips)).getText().toString());
        // Confirming must send an order for this IMEI through the SMS gateway, checked in the
        // stub's smsOrders list.
        dialog.findViewById(R.id.tv_power_confirm).performClick();
        ServerRule.await(() -> !server.server.state.smsOrders.isEmpty());
        com.google.gson.JsonObject order = server.server.state.smsOrders.get(0);
        assertEquals(868120000000018L, order.get("IMEI").getAsLong());
        assertEquals("at+wpar=OnLine,0#", order.get("Content").getAsString());
    }

    @Test
    public void trackReplayShowsTheTrackOfTheLastHoursAndNavigationOpensTheTracePage() throws Exception {
        ShouHuMainActivity activity = login("868120000000005");
        stubserver.State.Device d = server.server.state.device(868120000000005L);
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.ENGLISH);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // Point i is stamped (9 - 4i) hours ago in UTC: 9 h, 5 h and 1 h ago for i = 0, 1, 2, so
        // of these only the last two fall in the last 6 hours, the 2 points expected.
        for (int i = 0; i < d.Track.size(); i++) d.Track.get(i).LT = utc.format(new java.util.Date(System.currentTimeMillis() - (9 - 4 * i) * 3600_000L));
        activity.findViewById(R.id.iv_trail_replay).performClick();
        // The 6-hour option must pass replay_time 6 to the replay page.
        activity.findViewById(R.id.tv_trail_replay_6).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(6, intent.getIntExtra("replay_time", 0));
        cn.zalvotec.shouhu.ui.ReplayActivity replay = Robolectric.buildActivity(cn.zalvotec.shouhu.ui.ReplayActivity.class, intent).setup().get();
        ServerRule.await(() -> text(replay, R.id.tv_replay_info).length() > 0);
        assertEquals(replay.getString(R.string.shouhu_replay_points, 2), text(replay, R.id.tv_replay_info));

        // The 48-hour replay must count every point in the track.
        activity.findViewById(R.id.tv_trail_replay_48).performClick();
        cn.zalvotec.shouhu.ui.ReplayActivity replay48 = Robolectric.buildActivity(cn.zalvotec.shouhu.ui.ReplayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ServerRule.await(() -> text(replay48, R.id.tv_replay_info).length() > 0);
        assertEquals(replay.getString(R.string.shouhu_replay_points, d.Track.size()), text(replay48, R.id.tv_replay_info));

        activity.findViewById(R.id.iv_map_nav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Navigation must start the map component's trace page, compared by class name.
        assertEquals("cn.zalvotec.map.ui.TraceActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsReachTheirTargetsAndOnesOutsideTheProgramBreakNothing() throws Exception {
        ShouHuMainActivity activity = login("868120000000005");
        // The more item opens the shared blank page, whose fragment is chosen by
        // user_key_main_fragment_type; 1 gives the user MainFragment.
        activity.findViewById(R.id.ll_side_bar_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, more.getIntExtra("user_key_main_fragment_type", 0));
        cn.zalvotec.shouhu.ui.BlankActivity blank = Robolectric.buildActivity(cn.zalvotec.shouhu.ui.BlankActivity.class, more).setup().get();
        assertTrue(blank.getSupportFragmentManager().findFragmentById(R.id.fl_blank_container) instanceof cn.zalvotec.user.ui.MainFragment);
        // The message item opens the same blank page, this time hosting MsgFragment.
        activity.findViewById(R.id.rl_msg_end).performClick();
        cn.zalvotec.shouhu.ui.BlankActivity msgs = Robolectric.buildActivity(cn.zalvotec.shouhu.ui.BlankActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(msgs.getSupportFragmentManager().findFragmentById(R.id.fl_blank_container) instanceof cn.zalvotec.msg.ui.MsgFragment);

        // Device info and member management must each start some activity.
        activity.findViewById(R.id.ll_side_bar_device_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.ll_side_bar_member_anagerment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Only that the message settings tap breaks nothing is checked.
        activity.findViewById(R.id.ll_side_bar_msg_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // web pages, fences are outside this program: CC answers with an error and the page stays
        for (int id : new int[]{R.id.ll_side_bar_device_traffic_card, R.id.ll_side_bar_device_operate, R.id.ll_side_bar_safety_area}) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The main page must still be open after every tap.
        assertTrue(!activity.isFinishing());
    }
}
