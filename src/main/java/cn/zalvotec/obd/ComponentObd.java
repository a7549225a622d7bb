package cn.zalvotec.obd;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.obd.ui.OBDDeviceInfoActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * CC component of the OBD module: device_open_obd opens the OBD page of map_key_selected_device.
 */
public class ComponentObd implements IComponent {

    @Override
    public String getName() {
        return "component_obd";
    }

    @Override
    public boolean onCall(CC cc) {
        if (!"device_open_obd".equals(cc.getActionName())) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
            return false;
        }
        Device device = cc.getParamItem("map_key_selected_device");
        if (device != null) {
            Context context = cc.getContext();
            Intent intent = new Intent(context, OBDDeviceInfoActivity.class);
            intent.putExtra("map_key_selected_device", device);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
