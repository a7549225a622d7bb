/*
 * Request for one page of devices from TerminalService's GetTerList endpoint. DeviceListModel
 * extends BaseModel, so the same object carries Code, Message and the page's DataBean.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.remote.model.DeviceListModel;

import com.google.gson.reflect.TypeToken;

public class DeviceListRequest extends NetRequest<DeviceListModel> {
    @Override
    protected DeviceListModel onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<DeviceListModel>(){}.getType());
    }

    /**
     * Failures give Code 0 with the message.
     */
    @Override
    protected DeviceListModel onRequestError(int errCode, String msg) {
        // Data stays null here, so readers such as DeviceLocationActivity check Data before they
        // reach TerItems.
        DeviceListModel model = new DeviceListModel();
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
        return "TerminalService/v1.0/Terminal/GetTerList";
    }

    @Override
    protected String getRequestDiscribe() {
        return "设备列表";
    }
}
