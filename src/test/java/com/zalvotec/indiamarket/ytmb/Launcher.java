/*
 * Runs the app's startup flow outside a test suite. main starts ApiServer, routes HTTP through it
 * as a proxy, and runs Flow through JUnitCore so that Robolectric provides the Android
 * environment. Flow begins with the package's launch intent and, for each screen, starts the
 * activity, prints it, acts on it, advances the main looper by 1.5 s and takes the next started
 * activity. The loop stops after 10 screens, when act returns false, or when no activity was
 * started.
 */
package com.zalvotec.indiamarket.ytmb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/**
 * Starts the app (not a test): runs the API stand-in, points the HTTP proxy at it, launches the
 * manifest's launcher activity on Robolectric and follows the app's own flow, printing each screen
 * (its activity and visible texts) and each dialog. It taps Agree on a dialog, swipes the guide and
 * taps its last page, and stops at the first screen that needs the user's input.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer();
        // The port returned by start is the one the proxy properties below point at.
        int port = server.start(0);
        // The standard http.proxyHost and http.proxyPort properties send plain-HTTP connections
        // that use the JVM's proxy settings to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.out.println("API stand-in on 127.0.0.1:" + port);
        // JUnitCore runs Flow under RobolectricTestRunner, which is what sets up the Android
        // environment; each failure's trace is printed.
        Result result = new JUnitCore().run(Flow.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        server.stop();
        // Exits with 1 when the run failed; System.exit also ends any threads still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Flow {
        @Test
        public void run() {
            Application app = RuntimeEnvironment.getApplication();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The limit of 10 steps ends a flow that keeps starting screens.
            for (int step = 0; next != null && step < 10; step++) {
                Activity activity = start(next);
                print(activity.getClass().getName(), activity.getWindow().getDecorView());
                if (!act(activity)) break;
                // 1500 ms of main-looper time lets delayed posts run before the next started
                // activity is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                next = shadowOf(app).getNextStartedActivity();
                if (next == null) System.out.println("(no further screen)");
            }
        }

        @SuppressWarnings("unchecked")
        private static Activity start(Intent intent) {
            try {
                // The activity class is loaded by the name in the intent's component; an unknown
                // class aborts the run with IllegalStateException.
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Does what the user does on this screen; false when it waits for input we do not give. */
        private static boolean act(Activity activity) {
            // Only the latest dialog is examined, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print("dialog", dialog.getWindow().getDecorView());
                View agree = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) : null;
                // Only an AlertDialog's positive button counts as Agree; any other showing dialog
                // ends the flow.
                if (agree == null) return false;
                System.out.println("  tap: " + ((TextView) agree).getText());
                agree.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
            // The guide is recognised by its simple class name; pages 2 to the last are selected
            // in turn, then the pager's last child is tapped.
            if (activity.getClass().getSimpleName().equals("GuideActivity") && pager != null) {
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("  swipe: page " + (i + 1) + " of " + pager.getAdapter().getCount());
                }
                System.out.println("  tap: last page");
                pager.getChildAt(pager.getChildCount() - 1).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            // a screen the flow only passes (the splash) goes on by itself
            return activity.isFinishing();
        }

        private static void print(String what, View root) {
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            // Prints the label, then each shown non-empty text, indenting any continuation lines
            // of that text.
            System.out.println("screen: " + what + (texts.isEmpty() ? "  (no text)" : ""));
            for (String t : texts) System.out.println("  " + t.replace("\n", "\n  "));
        }

        private static void collect(View view, List<String> texts) {
            // A view that is not shown is skipped together with everything under it.
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }

        /**
         * Searches depth-first and returns the first match in child order, or null.
         */
        private static <T> T find(View view, Class<T> type) {
            if (type.isInstance(view)) return type.cast(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    T found = find(((ViewGroup) view).getChildAt(i), type);
                    if (found != null) return found;
                }
            }
            return null;
        }
    }
}
