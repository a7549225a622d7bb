/*
 * Request for a count from AlarmService's GetNewCount endpoint. The reply is parsed into a
 * BaseModel whose Data is a single Integer, and a failure gives a Code 0 model instead.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

public class GetNewCountByIMEIRequest extends NetRequest<BaseModel<Integer>> {
    @Override
    protected BaseModel<Integer> onRequestFinish(String response) {
        // Data is a boxed Integer that stays null when absent, so unboxing it without checking
        // Code and Data first would throw.
        return gson.fromJson(response, new TypeToken<BaseModel<Integer>>(){}.getType());
    }

    /**
     * Failures give Code 0 with the message.
     */
    @Override
    protected BaseModel<Integer> onRequestError(int errCode, String msg) {
        BaseModel<Integer> model = new BaseModel<>();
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
        return "AlarmService/v1.0/Alarm/GetNewCount";
    }

    @Override
    protected String getRequestDiscribe() {
        return "时间段内新告警数";
    }
}
