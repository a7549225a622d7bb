/*
 * Request for the DeleteHeadPic endpoint of TerminalService. Gson parses the whole reply into a
 * BaseModel, and a failed call also yields a BaseModel, so callers only need to test Code.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

public class DeleteHeadPicRequest extends NetRequest<BaseModel> {
    @Override
    protected BaseModel onRequestFinish(String response) {
        // With the raw BaseModel type Gson has no type argument, so any Data in the reply stays in
        // Gson's generic map or list form.
        return gson.fromJson(response, new TypeToken<BaseModel>(){}.getType());
    }

    /**
     * Failures give Code 0 with the message.
     */
    @Override
    protected BaseModel onRequestError(int errCode, String msg) {
        BaseModel model = new BaseModel();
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
        return "TerminalService/v1.0/Terminal/DeleteHeadPic";
    }

    @Override
    protected String getRequestDiscribe() {
        return "恢复默认头像";
    }
}
