/*
 * Handles calls routed by the CC component framework under the name "component_app" and picks the
 * work by action name: one action opens the main screen, another builds a location fragment and
 * hands it back to the caller. Every call ends with a result sent under its call id.
 */
package com.zalvotec.indiamarket.ytmb;

import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.zalvotec.indiamarket.ytmb.ui.LocationFragment;
import com.zalvotec.indiamarket.ytmb.ui.MainActivity;

public class ComponentApp implements IComponent {

    @Override
    public boolean onCall(CC cc) {
        String actionName = cc.getActionName();
        Context context = cc.getContext();
        CCResult ccResult = null;
        switch (actionName) {
            case "app_open_main":
                boolean isAutoLogin = cc.getParamItem("is_auto_login", false);
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("is_auto_login", isAutoLogin);
                // The context from the call may not be an activity, and starting an activity from
                // such a context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case "app_get_location_fragment":
                LocationFragment locationFragment = new LocationFragment();
                // The type defaults to 0 when the caller passes none.
                int type = cc.getParamItem("user_key_main_fragment_type", 0);
                locationFragment.setType(type);
                ccResult = CCResult.success("app_key_location_fragment", locationFragment);
                break;
        }
        // Unknown actions and the open-main action both get an empty success, so the caller is
        // always answered before this returns false.
        if (ccResult == null) {
            ccResult = CCResult.success();
        }
        CC.sendCCResult(cc.getCallId(), ccResult);
        return false;
    }

    @Override
    public String getName() {
        return "component_app";
    }
}
