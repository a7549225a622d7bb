package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.remote.model.AgentModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The agent AgentId and every agent below it, the agent itself first. A failure or a Code other
 * than 1 gives no list, so the request ends with an error.
 */
public class AgentListRequest extends NetRequest<List<AgentModel>> {
    @Override
    protected List<AgentModel> onRequestFinish(String response) {
        BaseModel<List<AgentModel>> model = gson.fromJson(response, new TypeToken<BaseModel<List<AgentModel>>>(){}.getType());
        return model.Code == 1 ? model.Data : null;
    }

    @Override
    protected List<AgentModel> onRequestError(int errCode, String msg) {
        return null;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/Agent/GetAgentList";
    }

    @Override
    protected String getRequestDiscribe() {
        return "代理商列表";
    }
}
