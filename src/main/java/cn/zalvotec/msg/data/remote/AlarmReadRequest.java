/*
 * Reuses StringRequest unchanged except for its path and description, so the caller supplies
 * UserId and AlarmIds.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.StringRequest;

/**
 * 告警已读: UserId, AlarmIds (comma-joined).
 */
public class AlarmReadRequest extends StringRequest {

    @Override
    protected String getRequestDiscribe() {
        return "告警已读";
    }

    @Override
    public String getUrl() {
        return "MsgService/v1.0/Alarm/SetAlarmRead";
    }
}
