/*
 * Request for one device's details from TerminalService's GetTerInfo endpoint. The reply becomes a
 * BaseModel whose Data is a DeviceInfoModel, and a failure becomes a Code 0 model, so callers
 * check Code before using Data.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.remote.model.DeviceInfoModel;

import com.google.gson.reflect.TypeToken;

public class DeviceInfoRequest extends NetRequest<BaseModel<DeviceInfoModel>> {
    @Override
    protected BaseModel<DeviceInfoModel> onRequestFinish(String response) {
        // Data is read as DeviceInfoModel, the parcelable model that the field edit screens
        // receive as "device_info" and send back through their saves.
        return gson.fromJson(response, new TypeToken<BaseModel<DeviceInfoModel>>(){}.getType());
    }

    /**
     * Failures give Code 0 with the message.
     */
    @Override
    protected BaseModel<DeviceInfoModel> onRequestError(int errCode, String msg) {
        BaseModel<DeviceInfoModel> model = new BaseModel<>();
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
        return "TerminalService/v1.0/Terminal/GetTerInfo";
    }

    @Override
    protected String getRequestDiscribe() {
        return "设备详情";
    }
}
