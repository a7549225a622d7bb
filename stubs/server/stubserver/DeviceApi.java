package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device module's paths: the paged device list and its counts by state, the agent tree, a
 * device's position, details, function menu and new alarm count, the geocoder, and the saves of a
 * device's details.
 */
public class DeviceApi {
    static final String TER = "TerminalService/v1.0/Terminal/";

    static void register(ApiServer s) {
        // JSON {PageIndex, PageSize, UserId, AgentId ("" = all the user's devices), Key, Condition {RS}}
        // -> {TotalCount, TerItems (the page), FunItems (the menus of the page's device types)}
        s.register(TER + "GetTerList", r -> {
            String rs = r.json != null && r.json.has("Condition") ? r.json.getAsJsonObject("Condition").get("RS").getAsString() : "0";
            String key = r.param("Key", "").toLowerCase();
            List<State.Device> found = new ArrayList<>();
            for (State.Device d : devices(r)) {
                if (inState(r.state, d, rs) && (d.TN.toLowerCase().contains(key) || String.valueOf(d.II).contains(key))) found.add(d);
            }
            int size = r.intParam("PageSize"), from = (r.intParam("PageIndex", 1) - 1) * size;
            JsonArray items = new JsonArray(), funs = new JsonArray();
            Set<Integer> types = new HashSet<>();
            for (int i = Math.max(from, 0); i < Math.min(found.size(), from + size); i++) {
                items.add(view(found.get(i)));
                types.add(found.get(i).TTID);
            }
            for (JsonObject m : r.state.menus) if (types.contains(m.get("TTID").getAsInt())) funs.add(m);
            JsonObject data = new JsonObject();
            data.addProperty("TotalCount", found.size());
            data.add("TerItems", items);
            data.add("FunItems", funs);
            return data;
        });
        // UserId, AgentId -> how many of those devices are in each state
        s.register(TER + "GetTerCount", r -> {
            String[][] counts = {{"TerAllCount", "0"}, {"TerRunCount", "1"}, {"TerStopCount", "2"}, {"TerOfflineCount", "3"},
                    {"TerSleepCount", "4"}, {"AttentionTerCount", "5"}, {"TerUnUseCount", "9"}, {"TerAlarmCount", "10"}};
            List<State.Device> list = devices(r);
            JsonObject data = new JsonObject();
            for (String[] c : counts) {
                int n = 0;
                for (State.Device d : list) if (inState(r.state, d, c[1])) n++;
                data.addProperty(c[0], n);
            }
            return data;
        });
        // AgentId -> that agent, then every agent below it: AgentID, AgentName, ParentID, AgentLevel (1 = top)
        s.register("UserService/v1.0/Agent/GetAgentList", r -> {
            State.Agent top = r.state.agent(r.intParam("AgentId"));
            if (top == null) throw new ApiException(0, "Unknown agent");
            List<State.Agent> tree = new ArrayList<>();
            tree.add(top);
            for (int i = 0; i < tree.size(); i++) tree.addAll(r.state.subAgents(tree.get(i).AgentId));
            JsonArray out = new JsonArray();
            for (State.Agent a : tree) {
                JsonObject o = new JsonObject();
                o.addProperty("AgentID", a.AgentId);
                o.addProperty("AgentName", a.AgentName);
                o.addProperty("ParentID", a.ParentId);
                int level = 1;
                for (State.Agent p = r.state.agent(a.ParentId); p != null; p = r.state.agent(p.ParentId)) level++;
                o.addProperty("AgentLevel", level);
                out.add(o);
            }
            return out;
        });
        // IMEI, MapType -> the device with its last position and state
        s.register("LocationService/v1.0/Location/GetTerDigital", r -> view(device(r)));
        // IMEI -> the device's details
        s.register(TER + "GetTerInfo", r -> {
            State.Device d = device(r);
            JsonObject all = view(d), out = new JsonObject();
            for (String f : new String[]{"II", "TN", "ORN", "OP", "PN", "RK", "TMB", "TTC", "IOL", "INT", "ET", "Icon", "HPU", "IID", "VIN"}) {
                out.add(f, all.get(f));
            }
            return out;
        });
        // IMEI -> the function menu of the device's type
        s.register(TER + "GetAppFunList", r -> {
            State.Device d = device(r);
            JsonArray out = new JsonArray();
            for (JsonObject m : r.state.menus) if (m.get("TTID").getAsInt() == d.TTID) out.add(m);
            return out;
        });
        // IMEI, StartTime, EndTime (UTC) -> how many of the device's alarms fall in that time
        s.register("AlarmService/v1.0/Alarm/GetNewCount", r -> {
            State.Device d = device(r);
            String start = r.required("StartTime").replace('T', ' '), end = r.required("EndTime").replace('T', ' ');
            int n = 0;
            for (JsonObject a : r.state.alarms) {
                String time = a.has("AlarmTime") ? a.get("AlarmTime").getAsString().replace('T', ' ') : "";
                if (a.has("IMEI") && a.get("IMEI").getAsLong() == d.II && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) n++;
            }
            return n;
        });
        // latitude, longitude, coordArea, MapType -> the address of the nearest place within 50 km, as a string
        s.register("LocationService/v1.0/Geocoder/Address", r -> {
            double la = r.doubleParam("latitude", Double.NaN), lo = r.doubleParam("longitude", Double.NaN), best = 50;
            String address = null;
            for (JsonObject p : r.state.places) {
                double dy = (p.get("LA").getAsDouble() - la) * 111.2, dx = (p.get("LO").getAsDouble() - lo) * 111.2 * Math.cos(Math.toRadians(la));
                double km = Math.sqrt(dx * dx + dy * dy);
                if (km < best) {
                    best = km;
                    address = km < 1 ? p.get("Address").getAsString() : String.format("%.1f km from %s", km, p.get("Address").getAsString());
                }
            }
            if (address == null) throw new ApiException(0, "No address here");
            return address;
        });
        // IMEI and any of Contact, Telphone, PlateNo, VIN
        s.register(TER + "SaveCarInfo", r -> {
            State.Device d = device(r);
            d.ORN = r.params.getOrDefault("Contact", d.ORN);
            d.OP = r.params.getOrDefault("Telphone", d.OP);
            d.PN = r.params.getOrDefault("PlateNo", d.PN);
            d.VIN = r.params.getOrDefault("VIN", d.VIN);
            r.message = "Saved";
            return null;
        });
        // IMEI and any of TN, RK, TMB, Icon
        s.register(TER + "SaveTerInfo", r -> {
            State.Device d = device(r);
            if ("".equals(r.param("TN"))) throw new ApiException(0, "The name must not be empty");
            d.TN = r.params.getOrDefault("TN", d.TN);
            d.RK = r.params.getOrDefault("RK", d.RK);
            d.TMB = r.params.getOrDefault("TMB", d.TMB);
            d.Icon = r.params.getOrDefault("Icon", d.Icon);
            r.message = "Saved";
            return null;
        });
        // IMEI -> back to the default head picture
        s.register(TER + "DeleteHeadPic", r -> {
            device(r).HPU = "";
            return null;
        });
        // IMEI, Image (Base64) -> the picture becomes the device's head picture
        s.register(TER + "UploadHeadPic", r -> {
            State.Device d = device(r);
            byte[] image;
            try {
                image = Base64.getDecoder().decode(r.required("Image"));
            } catch (IllegalArgumentException e) {
                throw new ApiException(0, "The picture is not readable");
            }
            if (image.length == 0) throw new ApiException(0, "The picture is empty");
            d.HPU = "http://webapi.example/HeadPic/" + d.II + "-" + image.length + ".jpg";
            r.message = "Uploaded";
            return null;
        });
    }

    /** The device named by IMEI; Code 0 when there is none. */
    static State.Device device(Request r) throws ApiException {
        State.Device d = r.state.device(r.longParam("IMEI"));
        if (d == null) throw new ApiException(0, "Unknown device");
        return d;
    }

    /** The user's devices, narrowed to the tree of AgentId when one is given. */
    static List<State.Device> devices(Request r) throws ApiException {
        List<State.Device> list = r.state.devicesOf(r.user());
        if (!r.param("AgentId", "").isEmpty()) {
            Set<Integer> tree = r.state.agentTree(r.intParam("AgentId"));
            list.removeIf(d -> !tree.contains(d.AgentId));
        }
        return list;
    }

    /**
     * The list conditions: 0 all, 1 moving, 2 stopped, 3 offline, 4 sleeping, 5 watched, 9 not in
     * use (RS 0), 10 with an alarm not yet handled.
     */
    static boolean inState(State state, State.Device d, String condition) throws ApiException {
        switch (condition) {
            case "0": return true;
            case "1": case "2": case "3": case "4": return d.RS == Integer.parseInt(condition);
            case "5": return d.Attention == 1;
            case "9": return d.RS == 0;
            case "10":
                for (JsonObject a : state.alarms) {
                    if (a.has("IMEI") && a.get("IMEI").getAsLong() == d.II && !(a.has("IsHand") && a.get("IsHand").getAsInt() == 1)) return true;
                }
                return false;
            default: throw new ApiException(0, "Bad condition " + condition);
        }
    }

    /** The run status texts by RS, as the app names the states: 0 not in use, 1 moving, 2 stopped, 3 offline, 4 sleeping. */
    static final String[] STATES = {"Not in use", "Moving", "Stopped", "Offline", "Sleeping"};

    /** The device as the API returns it: without its track, with its run status text RSD and stay time SID. */
    static JsonObject view(State.Device d) {
        JsonObject o = ApiServer.GSON.toJsonTree(d).getAsJsonObject();
        o.remove("Track");
        o.addProperty("RSD", STATES[d.RS >= 0 && d.RS < STATES.length ? d.RS : 0]);
        o.addProperty("SID", d.RS == 0 || d.RS == 1 ? "" : stay(d));
        return o;
    }

    /**
     * How long the device has stayed where it is, as "1d 2h 5min": from the first point of the stop that ends its
     * track (else from its location time) to now.
     */
    static String stay(State.Device d) {
        String since = d.LT;
        List<State.TrackPoint> track = StatisticsApi.sorted(d);
        for (int i = track.size() - 1; i >= 0 && track.get(i).SP <= 0; i--) since = track.get(i).LT;
        if (since == null || since.length() < 19) return "";
        long m = Math.max(0, Duration.between(LocalDateTime.parse(since.substring(0, 19).replace(' ', 'T')), LocalDateTime.now(ZoneOffset.UTC)).toMinutes());
        return (m >= 1440 ? m / 1440 + "d " : "") + (m >= 60 ? m / 60 % 24 + "h " : "") + m % 60 + "min";
    }
}
