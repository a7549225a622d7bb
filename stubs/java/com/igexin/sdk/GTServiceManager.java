// Stand-in for the Getui push SDK's GTServiceManager (com.igexin.sdk): the push service run inside
// the app's own Service. It keeps one client id per install and hands it to the GTIntentService
// registered with PushManager.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        SharedPreferences sp = service.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        Class<? extends GTIntentService> receiver = PushManager.getInstance().mIntentService;
        if (receiver != null) {
            service.startService(new Intent(service, receiver).putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
        }
        return Service.START_STICKY;
    }
}
