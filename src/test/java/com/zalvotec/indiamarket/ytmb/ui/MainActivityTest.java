package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.zalvotec.indiamarket.ytmb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    /** Logs the account in and opens the main page the way the login screen does. */
    static MainActivity openAfterLogin(String account) {
        LocationFragmentTest.login(account);
        CC.obtainBuilder("component_app").setActionName("app_open_main").build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String[] tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            titles[i] = ((TextView) tab.findViewById(R.id.tv_menu_item)).getText().toString();
            assertNotNull(((ImageView) tab.findViewById(R.id.iv_icon)).getDrawable());
        }
        return titles;
    }

    @Test
    public void afterLoginTheMainPageHasTheTabsOfTheAccountKind() {
        MainActivity agent = openAfterLogin("agent01");
        assertEquals("[Home, Location, Messages, Mine]", java.util.Arrays.toString(tabTitles(agent)));
        MainActivity user = openAfterLogin("user01");
        assertEquals("[Location, Messages, Mine]", java.util.Arrays.toString(tabTitles(user)));
    }

    @Test
    public void msgBadgeShowsTheStoredCountAndHidesOnTheMsgTab() {
        SPUtil.putInt("1001new_alarm_count", 120);
        MainActivity main = openAfterLogin("agent01");
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        TextView badge = tabs.getTabAt(2).getCustomView().findViewById(R.id.tv_new_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(" 99+ ", badge.getText().toString());

        tabs.getTabAt(2).select();
        assertEquals(View.GONE, badge.getVisibility());
        SPUtil.putInt("1001new_alarm_count", 7);
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals(View.GONE, badge.getVisibility()); // not while the Msg tab is chosen

        tabs.getTabAt(1).select();
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(" 7 ", badge.getText().toString());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = openAfterLogin("user01");
        main.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void autoLoginFailureShowsTheErrorThenTheLogin() throws Exception {
        User user = LocationFragmentTest.login("user01");
        server.server.state.userByAccount("user01").Password = "changed elsewhere";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // as Splash starts it
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your login has expired. Please log in again.", ((TextView) shadowOf(dialog).getView()).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
