/*
 * Runs the trace module's navigation screens under Robolectric with a ServerRule and an Others
 * instance that each test creates and closes, with external storage reported as mounted. One test
 * hides the app's requested permissions while the screen starts, then restores them and delivers a
 * grant while the screen is paused. The other enters through the CC route-plan action, follows the
 * started activities to the guidance screen, and checks its text before and after the end point is
 * moved through a second CC action.
 */
package cn.zalvotec.trace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.map.Others;

import com.billy.cc.core.component.CC;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    private Others others;

    @Before
    public void setUp() throws Exception {
        others = new Others(server, "user01");
        // Storage is reported as mounted for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        others.close();
    }

    @Test
    public void theScreenStaysOpenThroughThePermissionDialogAndOpensGuidance() {
        Application app = RuntimeEnvironment.getApplication();
        // the screen asks the package manager, which grants what the package info lists
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The real list is kept so it can be restored; emptying it leaves the needed permissions
        // ungranted, so the screen has to ask for them.
        String[] requested = info.requestedPermissions;
        info.requestedPermissions = new String[0];
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("trace_key_latlng", "28.6,77.2;28.6519,77.1909"));
        NavigationActivity activity = others.start(controller);
        // the permission dialog pauses the screen; granting hands the result over before it resumes
        controller.pause();
        // The permissions are restored before the result is delivered, so any check made after the
        // grant finds them granted.
        info.requestedPermissions = requested;
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0, 0});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The screen must both stay open and go on to start guidance.
        assertEquals(BNGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routePlanOpensGuidanceWhoseEndPointCanMove() {
        Application app = RuntimeEnvironment.getApplication();
        CC.obtainBuilder("component_trace_ytmb").setActionName("trace_route_plan")
                .addParam("trace_key_latlng", "28.6,77.2;28.6519,77.1909").build().call();
        Intent plan = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), plan.getComponent().getClassName());
        others.start(Robolectric.buildActivity(NavigationActivity.class, plan));
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(BNGuideActivity.class.getName(), guide.getComponent().getClassName());

        BNGuideActivity activity = others.start(Robolectric.buildActivity(BNGuideActivity.class, guide));
        // The guidance text is the first child of the first view in the content area.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The full text is passed as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(text.getText().toString(), text.getText().toString().contains("To 28.65190, 77.19090\n5839 m to go"));
        CC.obtainBuilder("component_trace_ytmb").setActionName("trace_reset_end_point")
                .addParam("trace_key_latlng", "28.61,77.2").build().call();
        // The same TextView now shows the new end point; 1112 m is close to the length of 0.01° of
        // latitude, the gap between this point and the first point passed in.
        assertTrue(text.getText().toString(), text.getText().toString().contains("To 28.61000, 77.20000\n1112 m to go"));
    }
}
