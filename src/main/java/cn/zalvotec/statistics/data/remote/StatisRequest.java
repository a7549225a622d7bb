package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import java.lang.reflect.Type;

/**
 * A call to one StatisService path whose answer parses into the given BaseModel type. A failed
 * call answers Code 0 with the message.
 */
public class StatisRequest<T extends BaseModel<?>> extends NetRequest<T> {
    private final String mPath;
    private final Type mType;

    public StatisRequest(String path, Type type) {
        mPath = path;
        mType = type;
    }

    @Override
    protected T onRequestFinish(String response) {
        return gson.fromJson(response, mType);
    }

    @Override
    protected T onRequestError(int errCode, String msg) {
        T model = gson.fromJson("{}", mType);
        model.Code = 0;
        model.Message = msg;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return mPath;
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/" + mPath;
    }
}
