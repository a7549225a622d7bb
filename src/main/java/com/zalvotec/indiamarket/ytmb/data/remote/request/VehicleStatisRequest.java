/*
 * Requests vehicle statistics from the v1.2 VehicleStatis path and parses the reply into a
 * BaseModel over a list of VehicleStatisModel. A failure is returned as a model with Code 0 and
 * the error message.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;

import java.lang.reflect.Type;
import java.util.List;

public class VehicleStatisRequest extends NetRequest<BaseModel<List<VehicleStatisModel>>> {
    @Override
    protected BaseModel<List<VehicleStatisModel>> onRequestFinish(String response) {
        // A TypeToken is needed because a class literal cannot express the list's element type,
        // and without it Gson would produce maps instead of VehicleStatisModel rows.
        Type listType = new TypeToken<BaseModel<List<VehicleStatisModel>>>(){}.getType();
        return gson.fromJson(response, listType);
    }

    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
        // errCode is dropped; the message and Code 0 are the only error details set.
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
        return "StatisService/v1.2/Statis/VehicleStatis";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.4 车辆统计";
    }
}
