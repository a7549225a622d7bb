package com.zalvotec.individualandstudent.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * Has the device call a family number back to listen in (IMEI, UserId, Phone)
 */
public class MonitorRequest extends NetRequest<BaseModel> {
    @Override
    protected BaseModel onRequestFinish(String response) {
        return gson.fromJson(response, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
        BaseModel model = new BaseModel();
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
        return "DeviceService/v1.0/Family/Monitor";
    }

    @Override
    protected String getRequestDiscribe() {
        return "Has the device call a family number back to listen in (IMEI, UserId, Phone)";
    }
}
