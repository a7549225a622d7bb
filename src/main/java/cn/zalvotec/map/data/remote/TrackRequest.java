package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * The track of a device: the query goes as a JSON body (TrackRequestModel).
 */
public class TrackRequest extends NetRequest<TrackModel> {

    @Override
    protected TrackModel onRequestFinish(String response) {
        return gson.fromJson(response, TrackModel.class);
    }

    /**
     * A failure gives a model without Data, which the screen shows as "no track".
     */
    @Override
    protected TrackModel onRequestError(int errCode, String msg) {
        return new TrackModel();
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "查询轨迹";
    }

    @Override
    public String getUrl() {
        return "LocationService/v1.0/Track/History";
    }
}
