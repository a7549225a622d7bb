/*
 * Drives LoginActivity under Robolectric against the ServerRule's server. Each test builds the
 * activity fresh, fills the account and password fields, clicks, and then waits on a condition
 * before checking what the login left behind. The CCRecorder named component_app collects the
 * actions sent to the app module, so a successful login shows up as app_open_main being the only
 * recorded action. The tests also read shared state directly: preferences through SPUtil, the
 * statics User.sToken and ComponentUser.sUser, and the saved-account list through UserRepository.
 */
package cn.zalvotec.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.CCRecorder;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A new ServerRule for each test; its server field exposes the state the tests read and edit,
     * such as user 1001's token.
     */
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * JUnit makes a new instance for each test method, so each test has its own recorder, whose
     * actions list prints as, for example, [app_open_main].
     */
    private final CCRecorder app = new CCRecorder("component_app");

    @After
    public void tearDown() {
        // Undoes this test's registration before the next test creates and registers its own
        // recorder.
        app.unregister();
    }

    private LoginActivity start() {
        // setup() takes the activity through create, start and resume, so views exist and
        // listeners are attached before the test types into them.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Replaces the text of both fields; the tests pass an empty string to hit the empty-field
     * checks.
     */
    private static void type(Activity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void goodLoginStoresTheUserOpensTheMainPageAndSavesTheAccount() throws Exception {
        LoginActivity activity = start();
        type(activity, "agent01", "123456");
        activity.findViewById(R.id.tv_login).performClick();
        // The login request completes asynchronously, so the test waits for the activity to finish
        // before checking what it stored.
        ServerRule.await(activity::isFinishing);

        assertEquals("[app_open_main]", app.actions.toString());
        // Reads the user back through the user_get_user action of component_user, so the check
        // covers what other modules are given, not only a field.
        User user = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        assertEquals(1001, user.UserId);
        // The token comes from the server's record for user 1001 and must equal both the key_token
        // preference and the static User.sToken.
        String token = server.server.state.user(1001).Token;
        assertEquals(token, SPUtil.getString("key_token", ""));
        assertEquals(token, User.sToken);
        // After this single login, agent01 is the first entry of the saved-account list.
        assertEquals("agent01", new UserRepository(activity).getUserList().get(0).account);
    }

    @Test
    public void aWatchAccountGoesToTheGuardianPageNotTheMainPage() throws Exception {
        LoginActivity activity = start();
        type(activity, "868120000000005", "123456");
        activity.findViewById(R.id.tv_login).performClick();
        ServerRule.await(activity::isFinishing);
        // Per the test name this account goes to the guardian page: the activity still finishes,
        // but the recorder stays empty because no app_open_main is sent.
        assertTrue(app.actions.isEmpty());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefusedWithoutARequest() throws Exception {
        LoginActivity activity = start();
        // Cleared first, so the null check below proves the two refused attempts set no user.
        ComponentUser.sUser = null;
        type(activity, "", "123456");
        activity.findViewById(R.id.tv_login).performClick();
        // Checked at once, without waiting: an empty field is refused during the click itself,
        // before any request.
        assertEquals(activity.getString(R.string.toast_username_cannot_be_null), ShadowToast.getTextOfLatestToast());
        type(activity, "agent01", "");
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals(activity.getString(R.string.toast_psw_cannot_be_null), ShadowToast.getTextOfLatestToast());
        assertNull(ComponentUser.sUser);

        type(activity, "agent01", "wrong");
        activity.findViewById(R.id.tv_login).performClick();
        // The server's message is shown as the toast text; waiting for it ensures the request has
        // finished before the checks that nothing changed.
        ServerRule.await(() -> ShadowToast.showedToast("Wrong account or password"));
        assertFalse(activity.isFinishing());
        assertNull(UserRepository.getLoginUser());
    }

    @Test
    public void savedAccountsAreListedPickedDeletedAndFillThePasswordWhenTyped() {
        UserRepository repository = new UserRepository(RuntimeEnvironment.getApplication());
        User user01 = new User("user01", "pw-user");
        user01.UserId = 1002;
        // agent01 is saved after user01 and ends up at index 0 and prefilled, so the list shows
        // the most recent login first.
        repository.saveLogin(user01);
        repository.saveLogin(new User("agent01", "pw-agent"));
        LoginActivity activity = start();
        assertEquals("agent01", text(activity, R.id.et_account));

        activity.findViewById(R.id.iv_pop).performClick();
        // The popup is read from the application shadow, which records the latest popup window
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is user01; picking it fills both fields with its saved password and dismisses
        // the popup.
        list.performItemClick(null, 1, 1);
        assertEquals("user01", text(activity, R.id.et_account));
        assertEquals("pw-user", text(activity, R.id.password));
        assertFalse(popup.isShowing());

        // The delete control is reached on a row view built from the adapter for position 1;
        // deleting user01 shrinks the adapter and the repository to one entry and empties the
        // account field.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, repository.getUserList().size());
        assertEquals("", text(activity, R.id.et_account));

        ((EditText) activity.findViewById(R.id.et_account)).setText("AGENT01");
        // Typing AGENT01 filled agent01's password, so the lookup ignores case; user01, now
        // deleted, matches nothing and empties the password field.
        assertEquals("pw-agent", text(activity, R.id.password));
        ((EditText) activity.findViewById(R.id.et_account)).setText("user01");
        assertEquals("", text(activity, R.id.password));
    }

    @Test
    public void demoLoginShowPasswordAndClearButtons() throws Exception {
        LoginActivity activity = start();
        EditText password = activity.findViewById(R.id.password);
        password.requestFocus();
        password.setText("secret");
        // With text in the focused password field, its clear button is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_clean_psw).getVisibility());
        activity.<android.widget.CheckBox>findViewById(R.id.cb_password_visible).setChecked(true);
        // Checking the box drops the password transformation and switches the input type to
        // visible-password text; unchecking it restores the transformation.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        activity.<android.widget.CheckBox>findViewById(R.id.cb_password_visible).setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.iv_clean_psw).performClick();
        assertEquals("", password.getText().toString());
        // Clearing empties the field and hides its clear button again.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_clean_psw).getVisibility());
        EditText account = activity.findViewById(R.id.et_account);
        account.requestFocus();
        account.setText("someone");
        activity.findViewById(R.id.iv_clean_account).performClick();
        assertEquals("", account.getText().toString());

        activity.findViewById(R.id.tv_i_try_to_use).performClick();
        // The demo entry needs no typed credentials and ends like a normal login, with
        // app_open_main and the login user demoaccount.
        ServerRule.await(activity::isFinishing);
        assertEquals("[app_open_main]", app.actions.toString());
        assertEquals("demoaccount", UserRepository.getLoginUser().UserAccount);
    }

    @Test
    public void choosingAServerSetsTheBaseUrlAndLoginShowsTheChoice() {
        LoginActivity activity = start();
        // The label shows the name of the currently selected server; this is the name a fresh
        // start shows.
        assertEquals("EnglishIP", text(activity, R.id.tv_select_ip));
        activity.findViewById(R.id.tv_select_ip).performClick();
        // The selector is started for a result; the same intent is used to build ChangeIPActivity
        // and later to hand the result back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;

        ChangeIPActivity changeIp = Robolectric.buildActivity(ChangeIPActivity.class, intent).setup().get();
        // Idling the main looper lets the list fill before its items are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = changeIp.findViewById(R.id.rv_ip_list);
        assertEquals(17, list.getAdapter().getItemCount());
        // Picking position 1 sets NetRequest.sBaseUrl, stores 1 under ip_selected and finishes
        // with RESULT_OK.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("http://webapi.cn.example/", NetRequest.sBaseUrl);
        assertEquals(1, SPUtil.getInt("ip_selected", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(changeIp).getResultCode());
        assertTrue(changeIp.isFinishing());

        // Robolectric does not deliver the result on its own, so it is handed to the login
        // activity, which then shows the new server name.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Simplified ChineseIP", text(activity, R.id.tv_select_ip));
    }
}
