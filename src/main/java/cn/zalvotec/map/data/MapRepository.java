/*
 * Builds the map module's two requests, the track query and the driving directions, and returns
 * each request's Observable without subscribing to it.
 */
package cn.zalvotec.map.data;

import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.map.data.remote.GoogleRouteDirectionRequest;
import cn.zalvotec.map.data.remote.TrackRequest;
import cn.zalvotec.map.data.remote.model.GoogleRouteDirectionLineModel;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;
import cn.zalvotec.mapbase.model.LocationData;

import com.google.gson.Gson;

import io.reactivex.Observable;

/**
 * The map module's server calls.
 */
public class MapRepository {

    public Observable<TrackModel> queryTrail(TrackRequestModel model) {
        TrackRequest request = new TrackRequest();
        // The whole query object becomes the JSON body with its field names unchanged, e.g.
        // QueryType 2 is sent as "QueryType":2.
        request.addJsonParam(new Gson().toJson(model));
        return request.request();
    }

    public Observable<GoogleRouteDirectionLineModel> getGoogleRouteDirectionLine(LocationData from, LocationData to, String key) {
        GoogleRouteDirectionRequest request = new GoogleRouteDirectionRequest();
        // Points are sent as "latitude,longitude", e.g. 22.5 and 114.1 give "22.5,114.1".
        request.addParams("origin", from.Latitude + "," + from.Longitude);
        request.addParams("destination", to.Latitude + "," + to.Longitude);
        request.addParams("key", key);
        return request.request();
    }
}
