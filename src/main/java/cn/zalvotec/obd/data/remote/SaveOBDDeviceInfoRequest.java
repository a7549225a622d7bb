package cn.zalvotec.obd.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.obd.data.remote.model.OBDDeviceInfoModel;

import com.google.gson.reflect.TypeToken;

/**
 * Saves the vehicle of a device (IMEI, UserId, BrandId, SeriesId, ObdCode, BMDL)
 */
public class SaveOBDDeviceInfoRequest extends NetRequest<BaseModel<OBDDeviceInfoModel>> {
    @Override
    protected BaseModel<OBDDeviceInfoModel> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<OBDDeviceInfoModel>>(){}.getType());
    }

    @Override
    protected BaseModel<OBDDeviceInfoModel> onRequestError(int errCode, String msg) {
        BaseModel<OBDDeviceInfoModel> model = new BaseModel<>();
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
        return "DeviceService/v1.0/OBD/SaveDeviceOBDInfo";
    }

    @Override
    protected String getRequestDiscribe() {
        return "Saves the vehicle of a device (IMEI, UserId, BrandId, SeriesId, ObdCode, BMDL)";
    }
}
