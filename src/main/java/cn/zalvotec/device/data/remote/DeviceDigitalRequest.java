/*
 * Request for a device's live data from LocationService's GetTerDigital endpoint. The reply is
 * parsed into a BaseModel holding a Device, and a failure still gives a model, so callers branch
 * on Code alone.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.bean.Device;

import com.google.gson.reflect.TypeToken;

public class DeviceDigitalRequest extends NetRequest<BaseModel<Device>> {
    @Override
    protected BaseModel<Device> onRequestFinish(String response) {
        // Data is read as a Device, so the reply's field names must match Device's fields; any
        // that do not match are left at their defaults.
        return gson.fromJson(response, new TypeToken<BaseModel<Device>>(){}.getType());
    }

    /**
     * Failures give Code 0 with the message.
     */
    @Override
    protected BaseModel<Device> onRequestError(int errCode, String msg) {
        BaseModel<Device> model = new BaseModel<>();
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
        return "LocationService/v1.0/Location/GetTerDigital";
    }

    @Override
    protected String getRequestDiscribe() {
        return "设备实时数据";
    }
}
