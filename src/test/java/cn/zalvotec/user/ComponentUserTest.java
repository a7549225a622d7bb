/*
 * Checks the user component's login action that runs without an interface, against ServerRule. A
 * first login through UserRepository stores credentials and a token. The autoLogin helper then
 * makes the CC call and polls until its callback has filled a reference. After the password is
 * changed on the server, the same call fails with the server's message.
 */
package cn.zalvotec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ComponentUserTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static CCResult autoLogin() throws Exception {
        // The callback runs on the main thread while await polls, so the result is passed through
        // an atomic reference.
        AtomicReference<CCResult> result = new AtomicReference<>();
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return").build()
                .callAsyncCallbackOnMainThread((cc, r) -> result.set(r));
        ServerRule.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void autoLoginUsesTheStoredCredentialsAndFailsOnceThePasswordChanged() throws Exception {
        new UserRepository(RuntimeEnvironment.getApplication()).login(new User("user01", "123456")).blockingFirst();
        String firstToken = User.sToken;

        assertTrue(autoLogin().isSuccess());
        String token = server.server.state.user(1002).Token;
        // Auto-login must obtain a new token from the server, not reuse the first one, and store
        // it in User.sToken.
        assertFalse(token.equals(firstToken));
        assertEquals(token, User.sToken);

        // The stored password no longer matches the server's record, so the next auto-login must
        // fail.
        server.server.state.user(1002).Password = "changed";
        CCResult result = autoLogin();
        assertFalse(result.isSuccess());
        assertEquals("Wrong account or password", result.getErrorMessage());
    }
}
