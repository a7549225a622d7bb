/*
 * Opens DeviceListActivity with an optional condition string and the call id, and returns true so
 * that the CC result is not sent here.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.device.ui.DeviceListActivity;

import com.billy.cc.core.component.CC;

public class OpenDeviceList implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_open_device_list";
    }

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        String condition = cc.getParamItem("device_key_condition");

        Intent intent = new Intent(context, DeviceListActivity.class);
        intent.putExtra("callId", cc.getCallId());
        // The condition is passed as given, and it is null when the caller omits it.
        intent.putExtra("device_key_condition", condition);
        if (!(context instanceof Activity)) {
            // This flag is needed when the context is not an Activity, because Android then
            // requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // True because this method sends no result itself.
        return true;
    }
}
