/*
 * Answers the CC action shouhu_open_main_page by starting ShouHuMainActivity with the
 * is_auto_login flag, which is true when the caller gave none.
 */
package cn.zalvotec.shouhu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.shouhu.ui.ShouHuMainActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Component "component_shouhu": the guardian main page of single-device accounts.
 */
public class ComponentShouHu implements IComponent {

    @Override
    public String getName() {
        return "component_shouhu";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("shouhu_open_main_page".equals(cc.getActionName())) {
            Context context = cc.getContext();
            Intent intent = new Intent(context, ShouHuMainActivity.class)
                    .putExtra("is_auto_login", (boolean) cc.<Boolean>getParamItem("is_auto_login", true));
            // Starting an activity from a context that is not an Activity needs a new task.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Success goes back for every action name, known or not, and returning false tells CC that
        // the result has already been sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
