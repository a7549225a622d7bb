package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.zalvotec.indiamarket.ytmb.FakeComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void waitSplashDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstRunShowsTheAgreementAndAgreeSavesItSetsTheMapTypeAndOpensTheGuideAfterTheDelay() {
        SPUtil.putInt("is_bai_du", 1);
        SplashActivity splash = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("User Agreement and Privacy Policy", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("Privacy Policy"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SPUtil.getBoolean("is_agree", false));
        assertNull(shadowOf(splash).getNextStartedActivity());
        waitSplashDelay();
        assertEquals(4, MultilingualUtil.getMapType()); // English locale: Google map
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeClosesTheApp() {
        SplashActivity splash = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertFalse(SPUtil.getBoolean("is_agree", false));
    }

    @Test
    public void laterStartShowsNoDialogAndGoesOnPastComponentsNotInThisProgram() {
        SPUtil.putBoolean("is_agree", true);
        SplashActivity splash = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Splash calls component_web and component_update, which are outside this program
        assertFalse(CC.obtainBuilder("component_web").setActionName("web_init_webview").build().call().isSuccess());
        waitSplashDelay();
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Rule
    public FakeComponent userModule = new FakeComponent("component_user");
    @Rule
    public FakeComponent shouhuModule = new FakeComponent("component_shouhu");

    @Test
    public void laterStartWithNoStoredUserOpensTheLogin() {
        SPUtil.putBoolean("is_agree", true);
        SPUtil.putBoolean("is_first_run", false);
        SplashActivity splash = start();
        waitSplashDelay();
        assertNotNull(userModule.last("user_open_login"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartWithAStoredUserOpensThePageOfItsIndustryCode() {
        SPUtil.putBoolean("is_agree", true);
        SPUtil.putBoolean("is_first_run", false);
        User watch = new User("868120000000005", "123456");
        watch.ExtraData = "{\"IC\":\"5\"}";
        userModule.answer("user_get_user", CCResult.success("user_key_user", watch));
        start();
        waitSplashDelay();
        assertEquals(true, shouhuModule.last("shouhu_open_main_page").getParamItem("is_auto_login"));
        assertNull(userModule.last("user_open_login"));

        User car = new User("user01", "123456");
        car.ExtraData = "{\"IC\":\"1\"}";
        userModule.answer("user_get_user", CCResult.success("user_key_user", car));
        SplashActivity splash = start();
        waitSplashDelay();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
