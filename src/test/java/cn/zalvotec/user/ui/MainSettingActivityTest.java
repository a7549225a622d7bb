/*
 * Exercises MainSettingActivity with agent01 logged in. The language entry opens LanguageActivity.
 * The password form sends the old and new passwords to the server, which keeps the stored password
 * after a wrong old one and replaces it after a right one.
 */
package cn.zalvotec.user.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Fills both fields and submits; the answer arrives asynchronously, so callers wait for a
     * toast or for the activity to finish.
     */
    private static void change(MainSettingActivity activity, String oldPsw, String newPsw) {
        ((EditText) activity.findViewById(R.id.et_old_psw)).setText(oldPsw);
        ((EditText) activity.findViewById(R.id.et_new_psw)).setText(newPsw);
        activity.findViewById(R.id.btn_modify_psw).performClick();
    }

    @Test
    public void settingsOpenTheLanguagesAndChangeThePassword() throws Exception {
        UserRepository repository = new UserRepository(RuntimeEnvironment.getApplication());
        repository.login(new User("agent01", "123456")).blockingFirst();
        MainSettingActivity activity = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        activity.findViewById(R.id.tv_language).performClick();
        assertEquals(LanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        change(activity, "bad", "654321");
        ServerRule.await(() -> ShadowToast.showedToast("Old password is wrong"));
        // The wrong old password leaves the server's stored password unchanged.
        assertEquals("123456", server.server.state.user(1001).Password);

        change(activity, "123456", "654321");
        ServerRule.await(activity::isFinishing);
        assertEquals("654321", server.server.state.user(1001).Password);
        assertEquals("654321", UserRepository.getLoginUser().Password);
        // After the change, a login with the old password returns Code 0 and one with 654321
        // returns Code 1, matching the new password held by the server and by the local login
        // user.
        assertEquals(0, repository.login(new User("agent01", "123456")).blockingFirst().Code);
        assertEquals(1, repository.login(new User("agent01", "654321")).blockingFirst().Code);
    }
}
