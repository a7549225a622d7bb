/*
 * Opens the search screen for a component call and passes the call id in the callId extra;
 * returning true reports the call as handled synchronously.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.device.ui.SearchActivity;

import com.billy.cc.core.component.CC;

public class OpenDeviceSearch implements IActionProcessor{
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("callId",cc.getCallId());
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;//返回true表示同步调用全部成功
    }

    @Override
    public String getActionName() {
        return "device_open_device_search";
    }
}
