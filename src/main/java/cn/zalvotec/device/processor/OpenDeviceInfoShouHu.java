/*
 * Opens DeviceInfoShouHuActivity for the selected device and answers the CC call with success as
 * soon as the activity is started. The device is passed as an intent extra under the same key it
 * was read from, and no call id is passed on.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.ui.DeviceInfoShouHuActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenDeviceInfoShouHu implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_open_device_info_shouhu";
    }

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device device = cc.getParamItem("map_key_selected_device");

        Intent intent = new Intent(context, DeviceInfoShouHuActivity.class);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("map_key_selected_device", device);
        context.startActivity(intent);

        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // False because the result was sent just above.
        return false;
    }
}
