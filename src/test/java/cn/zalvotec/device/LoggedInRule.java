/*
 * A JUnit rule built on the stub server rule for tests that need a logged-in account. Before each
 * test it loads the account's User from server state and registers a component_user component that
 * answers every call with it. It also resets the device module's static cache. After the test, the
 * component is unregistered before the server rule's own teardown.
 */
package cn.zalvotec.device;

import cn.zalvotec.base.bean.User;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;

import stubserver.ServerRule;

/**
 * The API stand-in plus a logged-in seed account: answers component_user/user_get_user with it, as
 * the user module does after login, and clears the device list cache of earlier tests.
 */
public class LoggedInRule extends ServerRule {
    private final String mAccount;
    public User user;
    private IDynamicComponent mComponent;

    public LoggedInRule(String account) {
        mAccount = account;
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        // The server state's JSON view is parsed into the app's User bean, so the component hands
        // out what the server holds for that account.
        user = new Gson().fromJson(server.state.userByAccount(mAccount).view(), User.class);
        mComponent = new IDynamicComponent() {
            @Override
            public String getName() {
                return "component_user";
            }

            @Override
            public boolean onCall(CC cc) {
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_user", user));
                // False tells the component framework the result was already sent inside onCall.
                return false;
            }
        };
        CC.registerComponent(mComponent);
        // A zero save time and an empty list keep the device module from reusing a previous test's
        // device list.
        ComponentDevice.sSaveTime = 0;
        ComponentDevice.sDeviceList.clear();
        ComponentDevice.sAgentId = "";
        ComponentDevice.sAgentName = "";
    }

    @Override
    protected void after() {
        CC.unregisterComponent(mComponent);
        super.after();
    }
}
