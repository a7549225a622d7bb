/*
 * Fetches the alarm configuration list. The response text is parsed into an AlarmDataModel, and a
 * failure becomes a model with Code 0 that carries the error message.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;

/**
 * Description: 告警配置列表
 */
public class AlarmMoniteringSettingListRequest extends NetRequest<AlarmDataModel> {

    /**
     * Holds the most recent error model; each error replaces it.
     */
    private AlarmDataModel errorModel;
    @Override
    protected AlarmDataModel onRequestFinish(String response) {
        return gson.fromJson(response, AlarmDataModel.class);
    }

    @Override
    protected AlarmDataModel onRequestError(int errCode, String msg) {
        // errCode is not kept; only msg is copied into the model.
        errorModel = new AlarmDataModel();
        errorModel.Code = 0;
        errorModel.Message = msg;
        return errorModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetAgentOfAlarmTypes";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.5 获取告警配置列表";
    }
}
