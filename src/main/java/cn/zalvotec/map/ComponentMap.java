/*
 * Answers calls to the map component by action name. One action hands back a new map fragment; the
 * others start a map screen for the device passed under map_key_selected_device. Every branch
 * sends its CCResult before onCall returns false, so no result is left pending.
 */
package cn.zalvotec.map;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.MainMapFragment;
import cn.zalvotec.map.ui.TraceActivity;
import cn.zalvotec.map.ui.TrailReplayActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * The map module, "component_map": the device map fragment and the playback and navigation screens.
 */
public class ComponentMap implements IComponent {

    @Override
    public String getName() {
        return "component_map";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        Device device = cc.getParamItem("map_key_selected_device");
        Intent intent;
        switch (cc.getActionName()) {
            case "map_get_agent_map_fragment":
                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_agent_fragment", new MainMapFragment()));
                return false;
            case "map_open_trail_replay":
                intent = new Intent(context, TrailReplayActivity.class);
                // The trail model defaults to 0 when the caller omits it; the time string is
                // passed as given, possibly null.
                intent.putExtra("map_key_trail_model", (int) cc.getParamItem("map_key_trail_model", 0));
                intent.putExtra("map_key_trail_model_time", (String) cc.getParamItem("map_key_trail_model_time"));
                break;
            case "map_open_trace":
            // Live following has no screen of its own: the navigation screen follows the device live.
            case "map_open_realtime":
                intent = new Intent(context, TraceActivity.class);
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
                return false;
        }
        // A missing device parameter is put into the extra as null.
        intent.putExtra("map_key_selected_device", device);
        // The call's context need not be an Activity, and Android requires this flag to start an
        // activity from any other context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
