package cn.zalvotec.base.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sets up the network layer: the default base URL and the store that keeps cached responses.
 */
public class RequestT {

    private static Context sContext;

    public static void init(String baseUrl, Context context) {
        sContext = context.getApplicationContext();
        NetRequest.sBaseUrl = baseUrl;
    }

    static SharedPreferences cache() {
        return sContext == null ? null : sContext.getSharedPreferences("net_cache", Context.MODE_PRIVATE);
    }
}
