/*
 * Requests statistics for all alarms and maps the reply to an AlarmStatisticsModel. An error
 * becomes a model with Code 0 and the message, and that model is also kept in errorModel.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;

/**
 * Description: 获取所有告警统计
 */
public class AlarmStatisticsListRequest extends NetRequest<AlarmStatisticsModel> {

    /**
     * Overwritten on each error, so it reflects only the latest failure on this request object.
     */
    private AlarmStatisticsModel errorModel;
    @Override
    protected AlarmStatisticsModel onRequestFinish(String response) {
        return gson.fromJson(response, AlarmStatisticsModel.class);
    }

    @Override
    protected AlarmStatisticsModel onRequestError(int errCode, String msg) {
        // errCode is dropped here; only the message survives.
        errorModel = new AlarmStatisticsModel();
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
        return "StatisService/v1.0/Statis/AllAlarmStatis";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.7 获取所有告警统计";
    }
}
