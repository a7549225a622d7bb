/*
 * Robolectric tests of the splash screen's start-up path. They cover the user agreement dialog on
 * first start, its agree and disagree buttons, and where the screen goes after its delay: the
 * guide, the login, the main page or the guardian-watch module. That choice depends on the stored
 * agreement, the first-run flag and the stored user. All of this state is written through SPUtil
 * before the activity is built, because the dialog already appears during setup.
 */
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

import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import cn.zalvotec.user.ui.LoginActivity;

import com.zalvotec.indiamarket.ytmb.FakeComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * setup() takes the splash through create, start and resume, which is enough for the agreement
     * dialog to be showing.
     */
    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Moves the main looper's clock on by one second, so the splash's delayed navigation runs.
     * Before this, nothing has been started.
     */
    private static void waitSplashDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstRunShowsTheAgreementAndAgreeSavesItSetsTheMapTypeAndOpensTheGuideAfterTheDelay() {
        // A map setting is stored first, so the test shows that after agreeing the map type still
        // comes out as 4.
        SPUtil.putInt("is_bai_du", 1);
        SplashActivity splash = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("User Agreement and Privacy Policy", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("Privacy Policy"));

        // Agreeing saves is_agree at once, but the next screen waits for the delay; the assertNull
        // after idling checks this.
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
        // Disagreeing finishes the splash without saving is_agree.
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
        // Even though those component calls fail, the delay still leads to the guide, because
        // is_first_run was not stored and the first-run path holds.
        waitSplashDelay();
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * JUnit applies these rules to every test in the class, wherever the fields are declared. So
     * every test has a fresh API server and a recording component_shouhu.
     */
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * FakeComponent answers component_shouhu and records its calls, which last(action) reads back
     * by action name.
     */
    @Rule
    public FakeComponent shouhuModule = new FakeComponent("component_shouhu");

    @Test
    public void laterStartWithNoStoredUserOpensTheLogin() {
        SPUtil.putBoolean("is_agree", true);
        // With first run over and no stored user, the splash opens the login and shows no toast.
        SPUtil.putBoolean("is_first_run", false);
        SplashActivity splash = start();
        waitSplashDelay();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void laterStartWithAStoredUserOpensThePageOfItsIndustryCode() {
        SPUtil.putBoolean("is_agree", true);
        SPUtil.putBoolean("is_first_run", false);
        LocationFragmentTest.login("868120000000005"); // IC 5, a guardian watch
        SplashActivity splash = start();
        waitSplashDelay();
        // A watch user is handed to component_shouhu with is_auto_login set, and the splash starts
        // no activity of its own.
        assertEquals(true, shouhuModule.last("shouhu_open_main_page").getParamItem("is_auto_login"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Logging in again replaces the stored user, and a new splash instance then opens
        // MainActivity for the vehicle account.
        LocationFragmentTest.login("user01"); // IC 1, a vehicle
        splash = start();
        waitSplashDelay();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
