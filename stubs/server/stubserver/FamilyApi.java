package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * DeviceService/v1.0/Family/*: a device's family members {IMEI, Sort, Name, Tel, ShortNum} (Sort 1 is the main
 * guardian), the device's own phone number, and the listen-in request that has the device call a family number.
 */
public class FamilyApi {
    static final String BASE = "DeviceService/v1.0/Family/";

    static void register(ApiServer s) {
        // IMEI, UserId -> the device's members in Sort order
        s.register(BASE + "FamilyAccount", r -> members(r.state, ObdApi.device(r).II));
        // IMEI, UserId, Sort, Name, Tel -> sets that member, or adds it
        s.register(BASE + "SetFamilyAccount", r -> {
            long imei = ObdApi.device(r).II;
            int sort = r.intParam("Sort");
            JsonObject m = null;
            for (JsonObject o : members(r.state, imei)) if (o.get("Sort").getAsInt() == sort) m = o;
            if (m == null) {
                r.state.families.add(m = new JsonObject());
                m.addProperty("IMEI", imei);
                m.addProperty("Sort", sort);
                m.addProperty("ShortNum", "");
            }
            m.addProperty("Name", r.required("Name"));
            m.addProperty("Tel", r.required("Tel"));
            r.message = "Saved";
            return m;
        });
        // IMEI, UserId, Phone -> the device's own number (TMB)
        s.register(BASE + "SetDevicePhone", r -> {
            ObdApi.device(r).TMB = r.required("Phone");
            r.message = "Saved";
            return null;
        });
        // IMEI, UserId, Phone -> the device is told to call Phone, which must be a member's Tel or ShortNum
        s.register(BASE + "Monitor", r -> {
            long imei = ObdApi.device(r).II;
            String phone = r.required("Phone");
            boolean member = false;
            for (JsonObject o : members(r.state, imei)) {
                member |= phone.equals(o.get("Tel").getAsString()) || phone.equals(o.get("ShortNum").getAsString());
            }
            if (!member) throw new ApiException(0, "Not a family number");
            JsonObject m = new JsonObject();
            m.addProperty("IMEI", imei);
            m.addProperty("Phone", phone);
            m.addProperty("UserId", r.user().UserId);
            r.state.monitors.add(m);
            r.message = "The device will call " + phone;
            return null;
        });
    }

    static List<JsonObject> members(State s, long imei) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.families) if (o.get("IMEI").getAsLong() == imei) out.add(o);
        out.sort(Comparator.comparingInt(o -> o.get("Sort").getAsInt()));
        return out;
    }
}
