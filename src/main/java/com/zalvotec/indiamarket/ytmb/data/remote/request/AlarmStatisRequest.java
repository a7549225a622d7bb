/*
 * Requests alarm statistics from the v1.1 AlarmStatis path. The reply is parsed into an
 * AlarmStatisticsModel, and on error a fresh model with Code 0 and the message is returned.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;

//8.6 获取告警统计
public class AlarmStatisRequest extends NetRequest<AlarmStatisticsModel> {
    @Override
    protected AlarmStatisticsModel onRequestFinish(String response) {
        return gson.fromJson(response,AlarmStatisticsModel.class);
    }

    @Override
    protected AlarmStatisticsModel onRequestError(int errCode, String msg) {
        // A new model is built for each error, so no error result is shared between calls. errCode
        // is not copied.
        AlarmStatisticsModel model = new AlarmStatisticsModel();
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
        return "StatisService/v1.1/Statis/AlarmStatis";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.6 获取告警统计";
    }
}
