package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** DeviceService/v1.0/OBD/*: car brands, the series of a brand, the vehicle fitted with a device's OBD unit. */
public class ObdApi {
    static final String BASE = "DeviceService/v1.0/OBD/";

    static void register(ApiServer s) {
        // -> every brand {BrandId, Name, Logo}
        s.register(BASE + "BrandList", r -> r.state.brands);
        // BrandId -> its series {BrandId, SeriesId, SeriesName, ObdCode, ModelList}
        s.register(BASE + "SeriesList", r -> {
            int brandId = r.intParam("BrandId");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : r.state.series) {
                if (o.get("BrandId").getAsInt() != brandId) continue;
                JsonObject v = o.deepCopy();
                if (!v.has("ModelList")) v.add("ModelList", new JsonArray());
                out.add(v);
            }
            return out;
        });
        // IMEI, UserId -> the device's vehicle {IMEI, BrandId, BrandName, SeriesId, SeriesName, ObdCode, BMDL}
        s.register(BASE + "DeviceOBDInfo", r -> view(r.state, device(r).II));
        // IMEI, UserId, BrandId, SeriesId, ObdCode, BMDL -> stores the device's vehicle and returns it
        s.register(BASE + "SaveDeviceOBDInfo", r -> {
            long imei = device(r).II;
            JsonObject series = find(r.state.series, "SeriesId", r.intParam("SeriesId"));
            if (series == null || series.get("BrandId").getAsInt() != r.intParam("BrandId")) throw new ApiException(0, "Unknown series");
            JsonObject v = vehicle(r.state, imei);
            if (v == null) r.state.vehicles.add(v = new JsonObject());
            v.addProperty("IMEI", imei);
            v.addProperty("BrandId", r.intParam("BrandId"));
            v.addProperty("SeriesId", r.intParam("SeriesId"));
            v.addProperty("ObdCode", r.param("ObdCode", series.get("ObdCode").getAsString()));
            v.addProperty("BMDL", r.param("BMDL", ""));
            r.message = "Saved";
            return view(r.state, imei);
        });
    }

    /** The device named by IMEI, if the calling user may see it. */
    static State.Device device(Request r) throws ApiException {
        State.Device d = r.state.device(r.longParam("IMEI"));
        if (d == null || !r.state.devicesOf(r.user()).contains(d)) throw new ApiException(0, "Unknown device");
        return d;
    }

    static JsonObject find(List<JsonObject> list, String key, long id) {
        for (JsonObject o : list) if (o.get(key).getAsLong() == id) return o;
        return null;
    }

    static JsonObject vehicle(State s, long imei) {
        return find(s.vehicles, "IMEI", imei);
    }

    static JsonObject view(State s, long imei) {
        JsonObject v = vehicle(s, imei);
        JsonObject out = v == null ? new JsonObject() : v.deepCopy();
        out.addProperty("IMEI", imei);
        JsonObject brand = v == null ? null : find(s.brands, "BrandId", v.get("BrandId").getAsLong());
        JsonObject series = v == null ? null : find(s.series, "SeriesId", v.get("SeriesId").getAsLong());
        if (brand != null) out.add("BrandName", brand.get("Name"));
        if (series != null) out.add("SeriesName", series.get("SeriesName"));
        return out;
    }
}
