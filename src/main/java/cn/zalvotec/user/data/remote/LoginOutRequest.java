/*
 * Describes the logout call to the user service's LoginOut endpoint. The reply body is discarded,
 * so success and failure both give the caller an empty string and nothing else.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.network.NetRequest;

/**
 * 3.2 退出登录
 */
public class LoginOutRequest extends NetRequest<String> {


    @Override
    protected String onRequestFinish(String resnonse) {
        return "";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String onRequestError(int errcode, String message) {
        return "";
    }

    @Override
    protected String getRequestDiscribe() {
        return "3.2 登出";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/Authentication/LoginOut";
    }
}
