/*
 * Reads display metrics for the screen width and for dp to pixel conversion.
 */
package cn.zalvotec.base.utils;

import android.content.Context;

/**
 * Screen sizes and dp to pixel conversion.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
