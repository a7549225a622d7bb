/*
 * Fetches the list of app functions from the APPFuns path and parses the reply into a BaseModel
 * that wraps a list of AppFunModel. A failure comes back as a model with Code 0 and the message
 * instead of a thrown error.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description: 获取所有APP功能列表
 */
public class AllAPPFunsRequest  extends NetRequest<BaseModel<List<AppFunModel>>> {
    @Override
    protected BaseModel<List<AppFunModel>> onRequestFinish(String response) {

        // A TypeToken keeps the List element type. A plain class literal would lose it, and Gson
        // would then build generic maps instead of AppFunModel objects.
        Type listType = new TypeToken<BaseModel<List<AppFunModel>>>(){}.getType();
        return gson.fromJson(response, listType);
    }

    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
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
        return "StatisService/v1.0/Statis/APPFuns";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.1 根据用户Id获取已添加至首页的APP功能列表";
    }

}
