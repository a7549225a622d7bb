/*
 * Opens AgentListActivity, passes along the call id and returns true, so this method leaves the CC
 * result unsent.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.device.ui.AgentListActivity;

import com.billy.cc.core.component.CC;

public class OpenAgentList implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_open_agent_list";
    }

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();

        Intent intent = new Intent(context, AgentListActivity.class);
        intent.putExtra("callId", cc.getCallId());
        // The agent id passed is the fixed value 1.
        intent.putExtra("device_key_agent_id", 1);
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
