/*
 * Handles calls routed by the CC component framework under the name returned by getName, and
 * dispatches on the action name. One action opens NavigationActivity and passes the
 * trace_key_latlng parameter through unchanged. The other parses that parameter and moves the
 * destination of the navigation already running in the Baidu navigation SDK.
 */
package cn.zalvotec.trace;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.trace.ui.NavigationActivity;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentTrace implements IComponent {
    @Override
    public boolean onCall(CC cc) {
        // The parameter is read once for both actions. Route planning expects "lat,lng;lat,lng",
        // and resetting the end point expects a single "lat,lng".
        String latLng = cc.getParamItem("trace_key_latlng");
        switch (cc.getActionName()) {
            case "trace_route_plan":
                Context context = cc.getContext();
                Intent intent = new Intent(context, NavigationActivity.class);
                intent.putExtra("trace_key_latlng", latLng);
                // NEW_TASK is needed because the context supplied by the call may not be an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case "trace_reset_end_point":
                String[] split = latLng.split(",");
                double latitude = Double.parseDouble(split[0]);
                double longitude = Double.parseDouble(split[1]);
                LogUtil.e("重设导航点 latitude" + latitude + " :longitude " + longitude);
                // The node constructor takes longitude before latitude, the reverse of the
                // parameter's order.
                BNRoutePlanNode nodeEnd = new BNRoutePlanNode(longitude, latitude, null, null, 3);
                BaiduNaviManagerFactory.getRouteGuideManager().resetEndNodeInNavi(nodeEnd);
                break;
            default:
                break;
        }
        // A success result is sent for every action, including unrecognised ones.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        return "component_trace_ytmb";
    }
}
