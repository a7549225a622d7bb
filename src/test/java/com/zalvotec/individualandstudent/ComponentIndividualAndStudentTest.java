/*
 * Robolectric tests of the individual-and-student component's menu actions: calling a device,
 * listening in, and managing family members. Each action is called through CC from a bare host
 * activity, the way a device screen's menu calls it. SeedComponents answers the user and device
 * components that the module calls. ServerRule's API server holds the state that the tests edit
 * beforehand and read back afterwards. Each test takes the intent an action starts, builds that
 * screen, drives its views, and checks the server's recorded requests or the next screen started.
 */
package com.zalvotec.individualandstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonObject;
import com.zalvotec.individualandstudent.ui.IASDevicePhoneNumEditActivity;
import com.zalvotec.individualandstudent.ui.IASMakeCallDialogActivity;
import com.zalvotec.individualandstudent.ui.IASMakeMonitorDialogActivity;
import com.zalvotec.individualandstudent.ui.IASMemberManagerActivity;
import com.zalvotec.individualandstudent.ui.IASMemberPhoneEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Handler;
import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ComponentIndividualAndStudentTest {

    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * SeedComponents keeps the ServerRule object itself, not its server. It reads rule.server only
     * when a test calls use, device or the device component, so it works whatever order JUnit runs
     * the two rules' before hooks in.
     */
    @Rule
    public SeedComponents seed = new SeedComponents(rule);

    /** Calls the action from a Location-tab-like screen as its bottom menu does; returns the screen it opens. */
    private Intent menu(int userId, long imei, String action) throws Exception {
        // Sets which seed user component_user returns before the action runs.
        seed.use(userId);
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host becomes the CC call's context, so any screen the action starts is recorded on
        // the host's shadow.
        CC.obtainBuilder("component_individual_and_student").setActionName(action).setContext(host)
                .addParam("map_key_selected_device", seed.device(imei)).build().call();
        // Some actions first fetch data over HTTP off the main thread, so this waits for the
        // start. peek leaves the intent in place for the getNextStartedActivity call below to
        // return.
        ServerRule.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * String.valueOf turns a null text into "null" rather than throwing.
     */
    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void callingADeviceWithAPhoneNumberDialsIt() throws Exception {
        // User 1001's device 101 has a phone number, so the call dialog opens directly.
        Intent intent = menu(1001, 868120000000101L, "individual_and_student_make_call");
        assertEquals(IASMakeCallDialogActivity.class.getName(), intent.getComponent().getClassName());
        IASMakeCallDialogActivity dialog = start(IASMakeCallDialogActivity.class, intent);
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent dial = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the device's phone number as a tel: URI and only opens the
        // dialer; it does not place the call.
        assertEquals("tel:+919810000101", dial.getDataString());
    }

    @Test
    public void callingADeviceWithoutAPhoneNumberAsksForItFirst() throws Exception {
        // Blanking the device's TMB on the server makes the action open the phone number editor
        // first.
        rule.server.state.device(868120000000202L).TMB = "";
        Intent intent = menu(1002, 868120000000202L, "individual_and_student_make_call");
        final IASDevicePhoneNumEditActivity editor = start(IASDevicePhoneNumEditActivity.class, intent);
        ((EditText) editor.findViewById(R.id.et_phone)).setText("+919810000202");
        // Saving writes the number to the server, finishes the editor and starts the call dialog,
        // passing the number as the phoneNum extra.
        editor.findViewById(R.id.tv_save).performClick();
        ServerRule.await(editor::isFinishing);
        assertEquals("+919810000202", rule.server.state.device(868120000000202L).TMB);
        Intent call = shadowOf(editor).getNextStartedActivity();
        assertEquals(IASMakeCallDialogActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+919810000202", call.getStringExtra("phoneNum"));
    }

    @Test
    public void listeningInOffersTheUsersOwnNumberAndSendsTheRequest() throws Exception {
        // For this user the action offers the listen-in number 6201, and confirming posts a
        // monitor request carrying the IMEI and that number.
        Intent intent = menu(1002, 868120000000201L, "individual_and_student_monitor");
        assertEquals("6201", intent.getStringExtra("mFamilyNumber"));
        final IASMakeMonitorDialogActivity dialog = start(IASMakeMonitorDialogActivity.class, intent);
        dialog.findViewById(R.id.tv_confirm).performClick();
        ServerRule.await(dialog::isFinishing);
        // The server keeps each monitor request it receives; this test sends only one.
        JsonObject sent = rule.server.state.monitors.get(0);
        assertEquals(868120000000201L, sent.get("IMEI").getAsLong());
        assertEquals("6201", sent.get("Phone").getAsString());
    }

    @Test
    public void listeningInNumberForAgentsAndImeiAccountsAndTheMainGuardianWhenThereIsNoFamily() throws Exception {
        // agents: entry 0's Tel, even where an entry of their own exists
        assertEquals("+919811100101", menu(1001, 868120000000101L, "individual_and_student_monitor").getStringExtra("mFamilyNumber"));
        // an IMEI account: entry 0, its short number before its Tel
        assertEquals("605", menu(1003, 868120000000005L, "individual_and_student_monitor").getStringExtra("mFamilyNumber"));

        // Device 202 has no family entry, so the action asks for a main guardian's number instead
        // of opening the monitor dialog.
        Intent intent = menu(1002, 868120000000202L, "individual_and_student_monitor");
        assertEquals(IASMemberPhoneEditActivity.class.getName(), intent.getComponent().getClassName());
        final IASMemberPhoneEditActivity editor = start(IASMemberPhoneEditActivity.class, intent);
        assertEquals("Main guardian", text(editor, R.id.tv_title));
        ((EditText) editor.findViewById(R.id.et_phone)).setText("+919811100202");
        editor.findViewById(R.id.tv_save).performClick();
        ServerRule.await(editor::isFinishing);
        // The newest family entry on the server is the one this save created. It is sent with Sort
        // 1 and the "Main guardian" name.
        JsonObject guardian = rule.server.state.families.get(rule.server.state.families.size() - 1);
        assertEquals(868120000000202L, guardian.get("IMEI").getAsLong());
        assertEquals(1, guardian.get("Sort").getAsInt());
        assertEquals("Main guardian", guardian.get("Name").getAsString());
        assertEquals("+919811100202", guardian.get("Tel").getAsString());
        // With a guardian now stored, the same action goes straight to the monitor dialog.
        intent = menu(1002, 868120000000202L, "individual_and_student_monitor");
        assertEquals(IASMakeMonitorDialogActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void anUnreadableFamilyAnswerClosesTheSpinnerAndTheNextTryGoesThrough() throws Exception {
        // Swaps the family-list handler for one that answers with an empty JSON object. The
        // original handler is kept so it can be put back later.
        String path = "DeviceService/v1.0/Family/FamilyAccount";
        Handler members = rule.server.routes.get(path);
        rule.server.register(path, r -> new JsonObject());
        seed.use(1002);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CC.obtainBuilder("component_individual_and_student").setActionName("individual_and_student_monitor").setContext(host)
                .addParam("map_key_selected_device", seed.device(868120000000201L)).build().call();
        // The empty answer produces a toast. The spinner dialog must be closed by then, or the
        // screen would stay blocked.
        ServerRule.await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the real handler back, a second try returns the number, so the failed attempt
        // leaves nothing behind that stops a retry.
        rule.server.register(path, members);
        assertEquals("6201", menu(1002, 868120000000201L, "individual_and_student_monitor").getStringExtra("mFamilyNumber"));
    }

    @Test
    public void memberManagerListsTheFamilyAndShowsAnEdit() throws Exception {
        Intent intent = menu(1002, 868120000000201L, "individual_and_student_open_member_manager");
        ActivityController<IASMemberManagerActivity> controller = Robolectric.buildActivity(IASMemberManagerActivity.class, intent).setup();
        final ListView list = controller.get().findViewById(R.id.lv_member);
        // The member list fills in after its request answers, so the test waits until it has two
        // entries. Each item reads as name, colon, phone number.
        ServerRule.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Dad: +919811100201", list.getAdapter().getItem(0));

        // Clicking the second entry opens the member editor in its "Family member" form.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        final IASMemberPhoneEditActivity editor = start(IASMemberPhoneEditActivity.class, shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("Family member", text(editor, R.id.tv_title));
        ((EditText) editor.findViewById(R.id.et_name)).setText("Mom");
        editor.findViewById(R.id.tv_save).performClick();
        ServerRule.await(editor::isFinishing);

        // Pausing and resuming the manager makes it load the list again, and the edited entry then
        // shows the new name Mom.
        controller.pause().resume();
        ServerRule.await(() -> "Mom: user01".equals(list.getAdapter().getItem(1)));
    }
}
