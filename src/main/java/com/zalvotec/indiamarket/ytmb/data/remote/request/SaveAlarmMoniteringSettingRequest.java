/*
 * Sends the chosen alarm settings and turns both outcomes into one BaseModel: a reply is parsed
 * whole, and a request error becomes Code 0 with its message.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * Description: 保存告警配置 (the checked alarm types, AMIds comma-joined)
 */
public class SaveAlarmMoniteringSettingRequest extends NetRequest<BaseModel> {

    @Override
    protected BaseModel onRequestFinish(String response) {
        return gson.fromJson(response, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
        BaseModel model = new BaseModel();
        // Code 0 lets callers treat a transport failure the same way as a refused save.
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
        return "StatisService/v1.0/Statis/SaveAgentOfAlarmTypes";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.5 保存告警配置";
    }
}
