/*
 * Fetches per-district statistics from the DistrictSigns path and parses the reply into a
 * BaseModel that holds a list of DistrictsModel. On error it returns a new BaseModel with Code 0
 * and the message set.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description: 获取行政区域列表
 *
 */
public class DistrictsListRequest extends NetRequest<BaseModel<List<DistrictsModel>>> {
    @Override
    protected BaseModel<List<DistrictsModel>> onRequestFinish(String response) {
        // The anonymous TypeToken subclass captures the full generic type, so each list element is
        // built as a DistrictsModel rather than a map.
        Type listType = new TypeToken<BaseModel<List<DistrictsModel>>>(){}.getType();
        return gson.fromJson(response, listType);
    }

    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
        // errCode is not stored; only msg is copied.
        BaseModel<List<DistrictsModel>> model = new BaseModel<>();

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
        return "StatisService/v1.0/DistrictStat/DistrictSigns";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.24 行政区统计列表";
    }
}
