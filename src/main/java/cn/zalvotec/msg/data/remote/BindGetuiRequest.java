package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.StringRequest;

/**
 * 个推绑定: UserId, ClientId, PushToken ("close" unbinds), Account; the answer is the raw JSON.
 */
public class BindGetuiRequest extends StringRequest {

    @Override
    protected String getRequestDiscribe() {
        return "个推绑定";
    }

    @Override
    public String getUrl() {
        return "MsgService/v1.0/Push/BindGetui";
    }
}
