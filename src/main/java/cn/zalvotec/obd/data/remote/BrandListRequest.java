package cn.zalvotec.obd.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.obd.data.remote.model.BrandModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * OBD brand list
 */
public class BrandListRequest extends NetRequest<BaseModel<List<BrandModel>>> {
    @Override
    protected BaseModel<List<BrandModel>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<BrandModel>>>(){}.getType());
    }

    @Override
    protected BaseModel<List<BrandModel>> onRequestError(int errCode, String msg) {
        BaseModel<List<BrandModel>> model = new BaseModel<>();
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
        return "DeviceService/v1.0/OBD/BrandList";
    }

    @Override
    protected String getRequestDiscribe() {
        return "OBD brand list";
    }
}
