/*
 * Handles the "device_open_device_info" CC action. It opens DeviceInfoActivity with the device
 * passed in as "map_key_selected_device" and reports success right away.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.ui.DeviceInfoActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenDeviceInfo implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_open_device_info";
    }

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device device = cc.getParamItem("map_key_selected_device");

        Intent intent = new Intent(context, DeviceInfoActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("map_key_selected_device", device);
        context.startActivity(intent);

        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // The result was already sent on the line above, so this returns false.
        return false;
    }
}
