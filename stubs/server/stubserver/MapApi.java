/*
 * Serves a device's filtered track as trip, travel and alarm lists, and answers the directions
 * path with a synthetic route.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map module: a device's track (LocationService/v1.0/Track/History) and, for the Google host,
 * the directions answer (maps/api/directions/json) as the straight way between the two points.
 */
public class MapApi {

    static void register(ApiServer s) {
        // JSON body IMEI, QueryType (1: the last TravelTimes trips, 2: StartTime..EndTime, UTC),
        // LocateType [k+1 or 0, ...] (1 satellite, 2 base station, 3 wifi) -> TrackModel.Data
        s.register("LocationService/v1.0/Track/History", MapApi::track);
        // origin, destination "lat,lng" -> {routes: [{legs: [{distance: {value}}], overview_polyline: {points}}]}
        s.register("maps/api/directions/json", r -> {
            // Unlike the Directions service, which follows roads and returns fuller routes, this
            // answer is one leg whose distance is StatisticsApi.km of origin and destination times
            // 1000, rounded, with a two-point polyline; mode, key and other parameters are
            // ignored.
            State.TrackPoint from = latLng(r.required("origin")), to = latLng(r.required("destination"));
            JsonObject distance = new JsonObject();
            distance.addProperty("value", Math.round(StatisticsApi.km(from, to) * 1000));
            JsonObject leg = new JsonObject(), line = new JsonObject(), route = new JsonObject(), answer = new JsonObject();
            leg.add("distance", distance);
            line.addProperty("points", encode(0, 0, from) + encode(Math.round(from.LA * 1e5), Math.round(from.LO * 1e5), to));
            route.add("legs", array(leg));
            route.add("overview_polyline", line);
            answer.add("routes", array(route));
            answer.addProperty("status", "OK");
            return answer;
        });
    }

    /** The app's locate type of a point: LOT 4 is a base station fix, 8 a wifi one, anything else satellite. */
    private static int locateType(State.TrackPoint p) {
        return p.LOT == 4 ? 2 : p.LOT == 8 ? 3 : 1;
    }

    private static Object track(Request r) throws ApiException {
        State.Device d = StatisticsApi.device(r);
        Set<Integer> types = new HashSet<>();
        JsonElement wanted = r.json == null ? null : r.json.get("LocateType");
        if (wanted != null && wanted.isJsonArray()) for (JsonElement t : wanted.getAsJsonArray()) types.add(t.getAsInt());
        else types.add(1);
        List<State.TrackPoint> points = new ArrayList<>();
        for (State.TrackPoint p : d.Track) if (types.contains(locateType(p))) points.add(p);
        if (r.intParam("QueryType") == 2) {
            String from = r.required("StartTime").replace('T', ' '), to = r.required("EndTime").replace('T', ' ');
            points.removeIf(p -> p.LT.replace('T', ' ').compareTo(from) < 0 || p.LT.replace('T', ' ').compareTo(to) > 0);
        } else {
            // a trip is a run of moving points; keep from the start of the N-th last trip to the end of the last
            List<int[]> trips = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                if (points.get(i).SP <= 0) continue;
                if (i == 0 || points.get(i - 1).SP <= 0) trips.add(new int[]{i, i});
                trips.get(trips.size() - 1)[1] = i;
            }
            int n = Math.max(1, r.intParam("TravelTimes", 1));
            points = trips.isEmpty() ? new ArrayList<>() : new ArrayList<>(points.subList(
                    trips.get(Math.max(0, trips.size() - n))[0], trips.get(trips.size() - 1)[1] + 1));
        }
        List<Map<String, Object>> track = new ArrayList<>(), travel = new ArrayList<>(), alarms = new ArrayList<>();
        double total = 0, tripKm = 0;
        int tid = 1;
        for (int i = 0; i < points.size(); i++) {
            State.TrackPoint p = points.get(i);
            if (i > 0) {
                State.TrackPoint q = points.get(i - 1);
                double km = StatisticsApi.km(q, p);
                total += km;
                tripKm += km;
                if (p.SP > 0 && q.SP <= 0) {
                    tid++;
                    tripKm = 0;
                }
            }
            if (i == 0 || (p.SP > 0) != (points.get(i - 1).SP > 0)) {
                travel.add(StatisticsApi.map("SLA", p.LA, "SLO", p.LO, "SA", d.CA, "IT", p.SP > 0 ? 1 : 0));
            }
            track.add(StatisticsApi.map("LA", p.LA, "LO", p.LO, "LT", p.LT, "SP", p.SP, "TM", tripKm, "TID", tid,
                    "LOT", p.LOT, "PR", d.PR, "CA", d.CA));
        }
        if (!points.isEmpty()) {
            String first = points.get(0).LT.replace('T', ' '), last = points.get(points.size() - 1).LT.replace('T', ' ');
            for (JsonObject a : r.state.alarms) {
                String at = a.has("AlarmTime") ? a.get("AlarmTime").getAsString().replace('T', ' ') : "";
                if (a.has("IMEI") && a.get("IMEI").getAsLong() == d.II && a.has("Latitude") && at.compareTo(first) >= 0 && at.compareTo(last) <= 0) {
                    alarms.add(StatisticsApi.map("LA", a.get("Latitude").getAsDouble(), "LO", a.get("Longitude").getAsDouble(), "CA", d.CA));
                }
            }
        }
        long seconds = points.size() < 2 ? 0 : StatisticsApi.time(points.get(0))
                .until(StatisticsApi.time(points.get(points.size() - 1)), java.time.temporal.ChronoUnit.SECONDS);
        return StatisticsApi.map("TrackList", track, "TravelList", travel, "AlarmList", alarms, "Duration", seconds,
                "TotalMileage", total, "AvgSpeed", seconds == 0 ? 0 : total / (seconds / 3600.0));
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /**
     * Only a "lat,lng" pair is read, unlike the Directions service, which also takes addresses or
     * place ids; anything unparsable throws ApiException "Bad point" instead of a status such as
     * NOT_FOUND, and extra comma parts are ignored.
     */
    private static State.TrackPoint latLng(String s) throws ApiException {
        try {
            String[] parts = s.split(",");
            State.TrackPoint p = new State.TrackPoint();
            p.LA = Double.parseDouble(parts[0].trim());
            p.LO = Double.parseDouble(parts[1].trim());
            return p;
        } catch (RuntimeException e) {
            throw new ApiException(0, "Bad point " + s);
        }
    }

    /** One step of Google's encoded polyline: the offset of point from the previous (lat, lng) in 1e-5 degrees. */
    private static String encode(long lat, long lng, State.TrackPoint point) {
        StringBuilder out = new StringBuilder();
        for (long e : new long[]{Math.round(point.LA * 1e5) - lat, Math.round(point.LO * 1e5) - lng}) {
            e = e < 0 ? ~(e << 1) : e << 1;
            while (e >= 0x20) {
                out.append((char) ((0x20 | (e & 0x1f)) + 63));
                e >>= 5;
            }
            out.append((char) (e + 63));
        }
        return out.toString();
    }
}
