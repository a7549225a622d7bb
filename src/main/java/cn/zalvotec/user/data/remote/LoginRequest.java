/*
 * Describes the login call. The JSON reply is parsed into a BaseModel wrapping a User, and errors
 * are turned into the same wrapper, so callers read Code and Message the same way in either case.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 3.1 登录
 */
public class LoginRequest extends NetRequest<BaseModel<User>> {


    @Override
    protected BaseModel<User> onRequestFinish(String resnonse) {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, which lets gson
        // build the nested User instead of a plain map.
        Type type = new TypeToken<BaseModel<User>>() {
        }.getType();
        return gson.fromJson(resnonse, type);
    }

    @Override
    protected BaseModel onRequestError(int errcode, String message) {
        BaseModel<User> baseModel = new BaseModel<User>();
        baseModel.Code = errcode;
        baseModel.Message = message;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "3.1 登录";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/Authentication/Login";
    }
}
