// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk): starts the app's push service,
// whose GTServiceManager hands the registered GTIntentService a client id, and stops it again.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    Class<? extends GTIntentService> mIntentService;
    private Class<? extends Service> mPushService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        mIntentService = service;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        mPushService = pushService;
        context.startService(new Intent(context, pushService));
    }

    public void stopService(Context context) {
        if (mPushService != null) {
            context.stopService(new Intent(context, mPushService));
        }
    }
}
