/*
 * Keeps one context, set by initContext, and builds every toast from it, so initContext must run
 * before any show call. The centred variants place the toast at the screen centre, with y as a
 * vertical offset from there.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows short toasts with the application context given at start.
 */
public class ToastHelper {

    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context;
    }

    public static void showToast(String text) {
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastCenter(String text) {
        showToastYOffset(text, 0);
    }

    public static void showToastYOffset(String text, int y) {
        Toast toast = Toast.makeText(sContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, y);
        toast.show();
    }
}
