package cn.zalvotec.obd.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.obd.data.remote.model.SecBrandModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * OBD series of a brand (BrandId)
 */
public class SeriesListRequest extends NetRequest<BaseModel<List<SecBrandModel>>> {
    @Override
    protected BaseModel<List<SecBrandModel>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<SecBrandModel>>>(){}.getType());
    }

    @Override
    protected BaseModel<List<SecBrandModel>> onRequestError(int errCode, String msg) {
        BaseModel<List<SecBrandModel>> model = new BaseModel<>();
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
        return "DeviceService/v1.0/OBD/SeriesList";
    }

    @Override
    protected String getRequestDiscribe() {
        return "OBD series of a brand (BrandId)";
    }
}
