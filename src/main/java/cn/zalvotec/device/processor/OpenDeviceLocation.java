/*
 * Opens DeviceLocationActivity with a page title and the call id, and returns true so that the CC
 * result is not sent here.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.device.ui.DeviceLocationActivity;

import com.billy.cc.core.component.CC;

public class OpenDeviceLocation implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_open_device_location";
    }

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        String title = cc.getParamItem("page_title");

        Intent intent = new Intent(context, DeviceLocationActivity.class);
        // The title is passed as given, and it is null when the caller supplies none.
        intent.putExtra("page_title", title);
        intent.putExtra("callId", cc.getCallId());
        if (!(context instanceof Activity)) {
            // Android requires a new task when an activity is started from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // True because this method sends no result itself.
        return true;
    }
}
