/*
 * Targets the SaveUserAPPFuns path. The reply is parsed as a raw BaseModel with no typed payload,
 * and an error yields a model with Code 0 and the message.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;

/**
 * Description: 保存已添加到首页的APP功能列表
 */
public class SaveUserAPPFunsRequest extends NetRequest<BaseModel> {
    @Override
    protected BaseModel onRequestFinish(String response) {

        // Parsing against the raw class leaves the generic payload untyped, so Gson fills it with
        // its default map or list structures if it is present.
        return gson.fromJson(response,BaseModel.class);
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
        return "StatisService/v1.0/Statis/SaveUserAPPFuns";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.1 根据用户Id获取已添加至首页的APP功能列表";
    }
}
