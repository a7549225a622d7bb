package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** MsgService/v1.0/*: alarm lists (a user's devices or one of them, after a time, paged), read marks, Getui bind/unbind. */
public class MsgApi {
    static final String BASE = "MsgService/v1.0/";

    static void register(ApiServer s) {
        // UserId (or Token), optional IMEI, StartTime (alarms after it), EndTime (up to it), PageIndex (from 1), PageSize
        // -> the alarms of the user's devices, newest first. Times are UTC "yyyy-MM-dd HH:mm:ss".
        s.register(BASE + "Alarm/AlarmList", r -> {
            long imei = r.longParam("IMEI", 0);
            String start = r.param("StartTime", ""), end = r.param("EndTime", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : alarmsOf(r)) {
                String t = a.get("AlarmTime").getAsString();
                if ((imei == 0 || a.get("IMEI").getAsLong() == imei) && t.compareTo(start) > 0 && (end.isEmpty() || t.compareTo(end) <= 0)) out.add(a);
            }
            out.sort((a, b) -> b.get("AlarmTime").getAsString().compareTo(a.get("AlarmTime").getAsString()));
            int size = r.intParam("PageSize", 20), from = Math.max(0, r.intParam("PageIndex", 1) - 1) * size;
            return out.subList(Math.min(from, out.size()), Math.min(from + size, out.size()));
        });
        // UserId (or Token), AlarmIds "3,7" -> IsRead 1 on those of the user's alarms
        s.register(BASE + "Alarm/SetAlarmRead", r -> {
            List<String> ids = Arrays.asList(r.required("AlarmIds").split(","));
            for (JsonObject a : alarmsOf(r)) if (ids.contains(a.get("AlarmId").getAsString())) a.addProperty("IsRead", 1);
            return null;
        });
        // UserId (or Token), ClientId, PushToken ("close" unbinds, else binds), Account -> the user's Getui client id
        s.register(BASE + "Push/BindGetui", r -> {
            State.User u = r.user();
            String cid = r.required("ClientId");
            if (!"close".equals(r.param("PushToken"))) r.state.pushClientIds.put(u.UserId, cid);
            else if (cid.equals(r.state.pushClientIds.get(u.UserId))) r.state.pushClientIds.remove(u.UserId);
            else throw new ApiException(0, "Client id not bound");
            return null;
        });
    }

    /** The alarms of the calling user's devices. */
    static List<JsonObject> alarmsOf(Request r) throws ApiException {
        Set<Long> imeis = new HashSet<>();
        for (State.Device d : r.state.devicesOf(r.user())) imeis.add(d.II);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : r.state.alarms) if (imeis.contains(a.get("IMEI").getAsLong())) out.add(a);
        return out;
    }
}
