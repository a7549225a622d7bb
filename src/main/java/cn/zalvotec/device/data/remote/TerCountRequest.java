/*
 * Request for the per-state device counts from TerminalService's GetTerCount endpoint. The reply
 * becomes a BaseModel holding a TerCountModel, and a failure becomes a Code 0 model with null
 * Data.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.remote.model.TerCountModel;

import com.google.gson.reflect.TypeToken;

public class TerCountRequest extends NetRequest<BaseModel<TerCountModel>> {
    @Override
    protected BaseModel<TerCountModel> onRequestFinish(String response) {
        // Counts missing from the reply stay 0 in TerCountModel, so a zero there does not prove
        // the server sent one.
        return gson.fromJson(response, new TypeToken<BaseModel<TerCountModel>>(){}.getType());
    }

    /**
     * Failures give Code 0 with the message.
     */
    @Override
    protected BaseModel<TerCountModel> onRequestError(int errCode, String msg) {
        BaseModel<TerCountModel> model = new BaseModel<>();
        model.Code = 0;
        model.Message = msg;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "TerminalService/v1.0/Terminal/GetTerCount";
    }

    @Override
    protected String getRequestDiscribe() {
        return "各状态设备数";
    }
}
