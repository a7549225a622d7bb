/*
 * Checks the user module's MainFragment, which is obtained through component_user's
 * user_get_main_fragment action with a type parameter and hosted in a bare FragmentActivity. Type
 * 0 shows the account's name, a list of entries and a logout button; type 1 hides that head and
 * shows the special head titled More. Clicks on the list are checked by reading the next activity
 * started from the host's shadow.
 */
package cn.zalvotec.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.CCRecorder;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    private FragmentActivity host(int type) {
        MainFragment fragment = CC.obtainBuilder("component_user").setActionName("user_get_main_fragment")
                .addParam("user_key_main_fragment_type", type).build().call().getDataItem("user_key_main_fragment");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found on the host as
        // soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /**
     * Clicks one row of lv_item, passing the position as the row id too, and returns the intent it
     * started, or null if it started none.
     */
    private static Intent click(FragmentActivity host, int position) {
        ListView list = host.findViewById(R.id.lv_item);
        list.performItemClick(null, position, position);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void mineTabShowsTheAccountOpensSettingsAboutShareAndLogsOut() throws Exception {
        // Logs agent01 in through the repository and blocks on the first emission, so the fragment
        // finds a logged-in user when it is created.
        new UserRepository(RuntimeEnvironment.getApplication()).login(new User("agent01", "123456")).blockingFirst();
        FragmentActivity host = host(0);
        assertEquals("agent01", ((TextView) host.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.i_specil_head).getVisibility());

        // Row 0 opens MainSettingActivity, row 1 opens About, and row 2 shows a dialog.
        assertEquals(MainSettingActivity.class.getName(), click(host, 0).getComponent().getClassName());
        Intent about = click(host, 1);
        // The About intent is built into a real activity to check the version label it shows.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("V1.0.0", ((TextView) aboutActivity.findViewById(R.id.tv_version_number)).getText().toString());
        click(host, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // component_msg is registered only around the logout click and unregistered in finally, so
        // a failed assert does not leave it registered.
        CCRecorder msg = new CCRecorder("component_msg");
        try {
            host.findViewById(R.id.btn_login_out).performClick();
            assertEquals("[msg_stop_msg_service]", msg.actions.toString());
        } finally {
            msg.unregister();
        }
        // Logout clears the login user, sets the stored token to an empty string, finishes the
        // host and starts LoginActivity.
        assertNull(UserRepository.getLoginUser());
        assertEquals("", SPUtil.getString("key_token", null));
        assertTrue(host.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The server-side token of user 1001 is cleared asynchronously, after the local steps, so
        // it is awaited last.
        ServerRule.await(() -> server.server.state.user(1001).Token == null);
    }

    @Test
    public void typeOneShowsTheGuardianHeadWithItsTitle() {
        FragmentActivity host = host(1);
        assertEquals(View.GONE, host.findViewById(R.id.rl_used_head).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.i_specil_head).getVisibility());
        assertEquals(host.getString(R.string.text_more), ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
    }
}
