package cn.zalvotec.base.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Sends the app's custom events to Umeng while event statistics are switched on.
 */
public class UmengStatisticUtil {

    private static boolean sOpen;

    public static void setUmengOnEventOpenOrNot(boolean open) {
        sOpen = open;
    }

    public static void setUmengOnEvent(Context context, String eventId, String label) {
        if (sOpen) {
            MobclickAgent.onEvent(context, eventId, label);
        }
    }
}
