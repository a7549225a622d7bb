/*
 * Request for the function menus from TerminalService's GetAppFunList endpoint. The reply is
 * parsed into a BaseModel whose Data is an ArrayList of Menu, and a failure gives a Code 0 model
 * with no Data.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.bean.Menu;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public class GetAppFunctionListRequest extends NetRequest<BaseModel<ArrayList<Menu>>> {
    @Override
    protected BaseModel<ArrayList<Menu>> onRequestFinish(String response) {
        // The full generic type is passed in the TypeToken so that Gson builds Menu objects for
        // the list items, not generic maps.
        return gson.fromJson(response, new TypeToken<BaseModel<ArrayList<Menu>>>(){}.getType());
    }

    /**
     * Failures give Code 0 with the message.
     */
    @Override
    protected BaseModel<ArrayList<Menu>> onRequestError(int errCode, String msg) {
        BaseModel<ArrayList<Menu>> model = new BaseModel<>();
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
        return "TerminalService/v1.0/Terminal/GetAppFunList";
    }

    @Override
    protected String getRequestDiscribe() {
        return "设备功能菜单";
    }
}
