package com.zalvotec.individualandstudent.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * Sets the device's own phone number (IMEI, UserId, Phone)
 */
public class SetDevicePhoneRequest extends NetRequest<BaseModel> {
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
        return "DeviceService/v1.0/Family/SetDevicePhone";
    }

    @Override
    protected String getRequestDiscribe() {
        return "Sets the device's own phone number (IMEI, UserId, Phone)";
    }
}
