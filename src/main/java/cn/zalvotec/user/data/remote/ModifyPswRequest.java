/*
 * Describes the change-password call. Its reply is read into a raw BaseModel, and an error becomes
 * a BaseModel that carries only the message text.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * 3.3 修改密码
 */
public class ModifyPswRequest extends NetRequest<BaseModel> {


    @Override
    protected BaseModel onRequestFinish(String resnonse) {
        // Parsing by the raw class gives no type for the wrapped data, so only the wrapper's own
        // fields are meaningful to callers.
        return gson.fromJson(resnonse, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int errcode, String message) {
        BaseModel baseModel = new BaseModel<>();
        baseModel.Message = message;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "3.3 修改密码";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/Authentication/ChangePwd";
    }
}
