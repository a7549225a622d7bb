/*
 * Looks up the agent for a user's AgentId and answers the CC call with the first agent's
 * AgentName. onActionCall checks the User parameter and sends an AgentListRequest together with
 * the user's account. The two consumers run on the main thread, and each sends the call's result.
 */
package cn.zalvotec.device.processor;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.remote.AgentListRequest;
import cn.zalvotec.device.data.remote.model.AgentModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GetAgentByAgentName implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_get_agent_by_agent_name";
    }

    @Override
    public boolean onActionCall(CC cc) {
        User user = cc.getParamItem("user_key_user");
        if (user == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("user is null"));
            return false;
        }

        AgentListRequest request = new AgentListRequest();
        // The lookup uses the user's AgentId; no agent name is sent as a parameter.
        request.addParams("AgentId", user.AgentId + "");
        // The first argument is fixed at true and 30L is fixed here, instead of being read from
        // persistent_timeout as other actions do.
        request.request(true, user.UserAccount, 30L, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AgentModel>>() {
                    @Override
                    public void accept(List<AgentModel> agentModels) throws Exception {
                        // A null or empty list is an error. When several agents come back, only
                        // the one at index 0 is returned.
                        if (agentModels != null && !agentModels.isEmpty()) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_agent_name", agentModels.get(0).AgentName));
                            return;
                        }

                        CC.sendCCResult(cc.getCallId(), CCResult.error("agent is null"));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });

        // True because a consumer sends the answer later.
        return true;
    }
}
