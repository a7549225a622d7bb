/*
 * Fetches the app functions already added for a user from the UserAPPFuns path and parses them
 * into a BaseModel over a list of AppFunModel. An error yields a model with Code 0 and the
 * message.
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
 * Description: 获取已添加到首页的APP功能
 */
public class UserAPPFunsRequest extends NetRequest<BaseModel<List<AppFunModel>>> {
    @Override
    protected BaseModel<List<AppFunModel>> onRequestFinish(String response) {

        // The TypeToken carries the AppFunModel element type through erasure, so Gson builds typed
        // entries, including FNO for sorting, rather than maps.
        Type listType = new TypeToken<BaseModel<List<AppFunModel>>>(){}.getType();
        return gson.fromJson(response, listType);
    }

    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
        // Only msg is kept from the failure; errCode is ignored.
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
        return "StatisService/v1.0/Statis/UserAPPFuns";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.1 根据用户Id获取已添加至首页的APP功能列表";
    }
}
