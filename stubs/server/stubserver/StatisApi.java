package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * StatisService paths of the home and location pages: vehicle status counts, alarm statistics and
 * alarm-type settings, vital-sign status counts, vital-sign counts by district, vital-sign readings.
 * Alarm rows (State.alarms) are read as {AMId, AlarmName, IMEI, ...}; vital-sign rows (State.vitalSigns)
 * as {IMEI, DT (UTC "yyyy-MM-ddTHH:mm:ss"), BT, HR, BO, BP "sys/dia", RR, CO}.
 */
public class StatisApi {
    static final String V10 = "StatisService/v1.0/Statis/";
    /** Vital-sign status codes: 0 all wearers, 10000 normal, 10001 abnormal, then one bit per abnormal sign. */
    static final int ALL = 0, NORMAL = 10000, ABNORMAL = 10001, BAD_RR = 4, COUGH = 8, LOW_BO = 16, BAD_HR = 32, HIGH_BP = 64, HIGH_BT = 128;
    static final String[] PALETTE = {"#F2637B", "#3AA1FF", "#4ECB73", "#FBD437", "#975FE4", "#36CBCB", "#F2AA63", "#8C8C8C"};

    static void register(ApiServer s) {
        Map<Integer, Set<Integer>> checked = new HashMap<>();
        // UserId -> device counts by run status (the device list's conditions: "0" all, "1" running, "2" stopped, "3" offline) and their share in %
        s.register("StatisService/v1.2/Statis/VehicleStatis", r -> {
            List<State.Device> devices = r.state.devicesOf(r.user());
            String[][] kinds = {{"0", "All"}, {"1", "Running"}, {"2", "Stopped"}, {"3", "Offline"}};
            List<JsonObject> out = new ArrayList<>();
            for (String[] k : kinds) {
                int n = 0;
                for (State.Device d : devices) if (k[0].equals("0") || String.valueOf(d.RS).equals(k[0])) n++;
                JsonObject o = new JsonObject();
                o.addProperty("ShowName", k[1]);
                o.addProperty("RunStatus", k[0]);
                o.addProperty("Count", String.valueOf(n));
                o.addProperty("Rate", devices.isEmpty() ? 0 : Math.round(n * 10000.0 / devices.size()) / 100.0);
                out.add(o);
            }
            return out;
        });
        // UserId -> the user's devices' alarms by type, every checked type (0 when none); Rate is the share (0..1)
        s.register("StatisService/v1.1/Statis/AlarmStatis", r -> {
            State.User u = r.user();
            Set<Integer> on = checkedOf(r.state, checked, u.UserId);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : alarmCounts(r.state, u)) {
                int type = o.remove("AMId").getAsInt();
                if (on.contains(type)) out.add(o);
            }
            return share(out);
        });
        // UserId, PageIndex (from 1), PageSize -> every alarm type by count, paged
        s.register(V10 + "AllAlarmStatis", r -> {
            List<JsonObject> all = share(alarmCounts(r.state, r.user()));
            all.sort((a, b) -> b.get("Count").getAsInt() - a.get("Count").getAsInt());
            int size = r.intParam("PageSize", 10), from = (r.intParam("PageIndex", 1) - 1) * size;
            for (JsonObject o : all) o.remove("AMId");
            return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + size, all.size()));
        });
        // UserId -> every alarm type {AlarmName, AMId, IsCheck}; with no saved choice the catalogue's IsCheck
        s.register(V10 + "GetAgentOfAlarmTypes", r -> {
            Set<Integer> on = checkedOf(r.state, checked, r.user().UserId);
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<Integer, String> t : alarmTypes(r.state).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("AlarmName", t.getValue());
                o.addProperty("AMId", t.getKey());
                o.addProperty("IsCheck", on.contains(t.getKey()) ? 1 : 0);
                out.add(o);
            }
            return out;
        });
        // UserId, AMIds ("3,7", may be empty) -> stores the checked types
        s.register(V10 + "SaveAgentOfAlarmTypes", r -> {
            State.User u = r.user();
            Set<Integer> on = new TreeSet<>();
            for (String id : r.param("AMIds", "").split(",")) {
                if (id.trim().isEmpty()) continue;
                if (!alarmTypes(r.state).containsKey(Integer.parseInt(id.trim()))) throw new ApiException(0, "Unknown alarm type " + id);
                on.add(Integer.parseInt(id.trim()));
            }
            checked.put(u.UserId, on);
            r.message = "Saved";
            return null;
        });
        // AgentId -> wearers of the agent's tree by their latest reading: all, normal, abnormal, and each abnormal sign
        s.register(V10 + "GetVitalSignStatis", r -> {
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (int code : new int[]{ALL, NORMAL, ABNORMAL, HIGH_BT, BAD_HR, HIGH_BP, LOW_BO, BAD_RR, COUGH}) counts.put(code, 0);
            for (State.Device d : agentDevices(r)) {
                JsonObject last = latest(r.state, d.II);
                if (last == null) continue;
                int flags = StatisticsApi.alarms(last);
                counts.merge(ALL, 1, Integer::sum);
                counts.merge(flags == 0 ? NORMAL : ABNORMAL, 1, Integer::sum);
                for (int bit = BAD_RR; bit <= HIGH_BT; bit <<= 1) if ((flags & bit) != 0) counts.merge(bit, 1, Integer::sum);
            }
            String[] names = {"All", "Normal", "Abnormal", "High temperature", "Abnormal heart rate", "High blood pressure", "Low blood oxygen", "Abnormal breathing", "Cough"};
            List<JsonObject> out = new ArrayList<>();
            int i = 0;
            for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("ShowName", names[i++]);
                o.addProperty("SignStatus", c.getKey());
                o.addProperty("Count", c.getValue());
                out.add(o);
            }
            return out;
        });
        // AgentId, DParentId (100000: the provinces) -> per district of the agent's wearers, the abnormal latest readings
        s.register("StatisService/v1.0/DistrictStat/DistrictSigns", r -> {
            int parent = r.intParam("DParentId", 100000);
            Map<Integer, JsonObject> byDistrict = new LinkedHashMap<>();
            for (State.Device d : agentDevices(r)) {
                JsonObject last = latest(r.state, d.II);
                if (d.DistrictId == 0 || parent != 100000 || last == null) continue;
                JsonObject o = byDistrict.computeIfAbsent(d.DistrictId, id -> district(id, d.DistrictName, parent));
                int flags = StatisticsApi.alarms(last);
                o.addProperty("VSCount", o.get("VSCount").getAsInt() + 1);
                String[][] counted = {{"SBTCount", "" + HIGH_BT}, {"SHRCount", "" + BAD_HR}, {"SBPCount", "" + HIGH_BP}, {"LBOCount", "" + LOW_BO}, {"CoughCount", "" + COUGH}};
                for (String[] c : counted) if ((flags & Integer.parseInt(c[1])) != 0) o.addProperty(c[0], o.get(c[0]).getAsInt() + 1);
            }
            return new ArrayList<>(byDistrict.values());
        });
        // Fields ("BT,HR,..."), IMEI, Date (yyyyMMdd) -> that day's readings of the device, by time, with DT and the fields asked for
        s.register(V10 + "VitalSignList", r -> {
            long imei = r.longParam("IMEI");
            String date = r.required("Date");
            if (date.length() != 8) throw new ApiException(0, "Bad parameter Date: " + date);
            String day = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : r.state.vitalSigns) {
                if (v.get("IMEI").getAsLong() != imei || !v.get("DT").getAsString().startsWith(day)) continue;
                JsonObject o = new JsonObject();
                o.add("DT", v.get("DT"));
                for (String f : r.param("Fields", "BT,HR,BO,BP,RR,CO").split(",")) if (v.has(f.trim())) o.add(f.trim(), v.get(f.trim()));
                out.add(o);
            }
            out.sort((a, b) -> a.get("DT").getAsString().compareTo(b.get("DT").getAsString()));
            return out;
        });
    }

    /** The alarm-type catalogue, then types seen only in the alarm rows, by AMId. */
    static Map<Integer, String> alarmTypes(State state) {
        Map<Integer, String> types = new java.util.TreeMap<>();
        for (JsonObject a : state.alarms) types.put(a.get("AMId").getAsInt(), a.get("AlarmName").getAsString());
        for (JsonObject t : state.alarmTypes) types.put(t.get("AMId").getAsInt(), t.get("AlarmName").getAsString());
        return types;
    }

    /** The user's saved alarm types, else the catalogue's checked ones. */
    static Set<Integer> checkedOf(State state, Map<Integer, Set<Integer>> checked, int userId) {
        Set<Integer> on = checked.get(userId);
        if (on != null) return on;
        on = new TreeSet<>();
        for (JsonObject t : state.alarmTypes) if (t.get("IsCheck").getAsInt() == 1) on.add(t.get("AMId").getAsInt());
        return on;
    }

    /** {AMId, ShowName, Count, Color} per alarm type (0 when the user's devices have none of it). */
    static List<JsonObject> alarmCounts(State state, State.User u) {
        Set<Long> imeis = new TreeSet<>();
        for (State.Device d : state.devicesOf(u)) imeis.add(d.II);
        Map<Integer, JsonObject> byType = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> t : alarmTypes(state).entrySet()) {
            JsonObject n = new JsonObject();
            n.addProperty("AMId", t.getKey());
            n.addProperty("ShowName", t.getValue());
            n.addProperty("Count", 0);
            n.addProperty("Color", PALETTE[t.getKey() % PALETTE.length]);
            byType.put(t.getKey(), n);
        }
        for (JsonObject a : state.alarms) {
            JsonObject o = byType.get(a.get("AMId").getAsInt());
            if (imeis.contains(a.get("IMEI").getAsLong())) o.addProperty("Count", o.get("Count").getAsInt() + 1);
        }
        return new ArrayList<>(byType.values());
    }

    static List<JsonObject> share(List<JsonObject> rows) {
        int total = 0;
        for (JsonObject o : rows) total += o.get("Count").getAsInt();
        for (JsonObject o : rows) o.addProperty("Rate", total == 0 ? 0 : o.get("Count").getAsInt() / (double) total);
        return rows;
    }

    static List<State.Device> agentDevices(Request r) throws ApiException {
        Set<Integer> tree = r.state.agentTree(r.intParam("AgentId"));
        List<State.Device> out = new ArrayList<>();
        for (State.Device d : r.state.devices) if (tree.contains(d.AgentId)) out.add(d);
        return out;
    }

    static JsonObject latest(State state, long imei) {
        JsonObject last = null;
        for (JsonObject v : state.vitalSigns) {
            if (v.get("IMEI").getAsLong() == imei && (last == null || v.get("DT").getAsString().compareTo(last.get("DT").getAsString()) > 0)) last = v;
        }
        return last;
    }

    static JsonObject district(int id, String name, int parent) {
        JsonObject o = new JsonObject();
        o.addProperty("DistrictId", id);
        o.addProperty("DistrictName", name);
        o.addProperty("DParentId", parent);
        o.addProperty("Code", String.valueOf(id));
        o.addProperty("DistrictLevel", 1);
        o.addProperty("HasChild", 0);
        for (String c : new String[]{"VSCount", "SBTCount", "SHRCount", "SBPCount", "LBOCount", "CoughCount", "TotalCount"}) o.addProperty(c, 0);
        return o;
    }
}
