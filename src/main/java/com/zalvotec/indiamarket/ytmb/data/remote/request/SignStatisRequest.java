/*
 * Fetches vital-sign statistic rows from GetVitalSignStatis and parses the reply into a BaseModel
 * over a list of SignAlarmModel. On error it returns a model with Code 0 and the message instead
 * of throwing.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description: 个人体征统计的指标
 */
public class SignStatisRequest extends NetRequest<BaseModel<List<SignAlarmModel>>> {

    @Override
    protected BaseModel<List<SignAlarmModel>> onRequestFinish(String response) {

        // Without this TypeToken, type erasure would hide SignAlarmModel from Gson, and the list
        // would hold maps instead of typed rows.
        Type listType = new TypeToken<BaseModel<List<SignAlarmModel>>>(){}.getType();
        return gson.fromJson(response, listType);
    }

    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
        // errCode is discarded; Code 0 together with the message is all that records the failure.
        BaseModel model = new AlarmDataModel();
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
        return "StatisService/v1.0/Statis/GetVitalSignStatis";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.21 代理商统计个人体征数据";
    }

}
