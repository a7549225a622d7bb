/*
 * Sent through the shared NetRequest machinery to the alarm list path. Gson parses the response
 * JSON into BaseModel<List<Alarm>>. Any request error becomes a BaseModel with Code 0 and the
 * error message, so subscribers get a failure model instead of an error signal.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.local.Alarm;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 告警列表: UserId, optional IMEI (one device), StartTime (alarms after it, UTC), PageIndex and
 * PageSize; newest first.
 */
public class AlarmListRequest extends NetRequest<BaseModel<List<Alarm>>> {

    @Override
    protected BaseModel<List<Alarm>> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds Alarm
        // objects inside the list.
        return gson.fromJson(response, new TypeToken<BaseModel<List<Alarm>>>() {
        }.getType());
    }

    @Override
    protected BaseModel<List<Alarm>> onRequestError(int errCode, String msg) {
        BaseModel<List<Alarm>> baseModel = new BaseModel<>();
        // Code 0 fails a caller's Code == 1 test, so an error is treated like an empty answer.
        // Data is not set here.
        baseModel.Code = 0;
        baseModel.Message = msg;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "告警列表";
    }

    @Override
    public String getUrl() {
        return "MsgService/v1.0/Alarm/AlarmList";
    }
}
