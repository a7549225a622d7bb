/*
 * Fetches vital-sign curve points from the VitalSignList path and parses them into a BaseModel
 * over a list of StatisticSignModel. A failure returns a new BaseModel with Code 0 and the error
 * message.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description: 统计个人体征曲线数据
 */
public class StatisVitalSignListRequest extends NetRequest<BaseModel<List<StatisticSignModel>>> {

    @Override
    protected BaseModel<List<StatisticSignModel>> onRequestFinish(String response) {
        // The generic type is captured through a TypeToken, so every element is parsed as a
        // StatisticSignModel.
        Type listType = new TypeToken<BaseModel<List<StatisticSignModel>>>(){}.getType();
        return gson.fromJson(response, listType);
    }

    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
        // A fresh model is built for each error; errCode is not copied.
        BaseModel<List<StatisticSignModel>> model = new BaseModel<>();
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
        return "StatisService/v1.0/Statis/VitalSignList";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.20 统计个人体征曲线数据";
    }


}
