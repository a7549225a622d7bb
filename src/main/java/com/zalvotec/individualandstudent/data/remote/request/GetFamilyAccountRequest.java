package com.zalvotec.individualandstudent.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;

import java.util.ArrayList;

/**
 * A device's family members (IMEI, UserId)
 */
public class GetFamilyAccountRequest extends NetRequest<BaseModel<ArrayList<FamilyModel>>> {
    @Override
    protected BaseModel<ArrayList<FamilyModel>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<ArrayList<FamilyModel>>>(){}.getType());
    }

    @Override
    protected BaseModel<ArrayList<FamilyModel>> onRequestError(int errCode, String msg) {
        BaseModel<ArrayList<FamilyModel>> model = new BaseModel<>();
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
        return "DeviceService/v1.0/Family/FamilyAccount";
    }

    @Override
    protected String getRequestDiscribe() {
        return "A device's family members (IMEI, UserId)";
    }
}
