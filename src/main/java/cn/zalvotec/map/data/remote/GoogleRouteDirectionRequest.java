/*
 * Turns a directions answer into a GoogleRouteDirectionLineModel. onRequestFinish parses the JSON
 * text and reads the first route. onRequestError gives null, as an empty answer does.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.map.data.remote.model.GoogleRouteDirectionLineModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Google's directions web API (GET, params origin, destination, key): the first route's length and
 * encoded line; null when it found none.
 */
public class GoogleRouteDirectionRequest extends NetRequest<GoogleRouteDirectionLineModel> {

    @Override
    protected GoogleRouteDirectionLineModel onRequestFinish(String response) {
        JsonObject answer = JsonParser.parseString(response).getAsJsonObject();
        // The API stand-in wraps its answers in Code/Message/Data.
        if (answer.has("Data")) answer = answer.getAsJsonObject("Data");
        // After the optional unwrap, a missing or empty routes array gives null rather than a
        // model.
        JsonArray routes = answer.getAsJsonArray("routes");
        if (routes == null || routes.size() == 0) return null;
        JsonObject route = routes.get(0).getAsJsonObject();
        GoogleRouteDirectionLineModel model = new GoogleRouteDirectionLineModel();
        // The length is the first leg's distance value, which the API gives in metres; with only
        // origin and destination there is one leg. The line is the route's overview_polyline
        // points, still encoded.
        model.distance = route.getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonObject("distance").get("value").getAsDouble();
        model.overview_polyline = route.getAsJsonObject("overview_polyline").get("points").getAsString();
        return model;
    }

    @Override
    protected GoogleRouteDirectionLineModel onRequestError(int errCode, String msg) {
        return null;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String getRequestDiscribe() {
        return "Google路线规划";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getCompleteUrl() {
        return "http://maps.googleapis.com/maps/api/directions/json";
    }
}
