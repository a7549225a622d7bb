package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * StatisService/v1.0/Statis/{APPFuns,UserAPPFuns,SaveUserAPPFuns}: the home page's functions.
 * State.functions is the catalogue ({Id, FC, FN, FNO, FU, FIU1, FIU2, Home}); a user who never saved
 * a choice gets the ones with Home true. "GD" is the "more" tile, last by FNO.
 */
public class AppApi {
    static final String BASE = "StatisService/v1.0/Statis/";

    static void register(ApiServer s) {
        Map<Integer, List<JsonObject>> chosen = new HashMap<>();
        // UserId -> the whole catalogue by FNO
        s.register(BASE + "APPFuns", r -> {
            r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : r.state.functions) out.add(view(f, f.get("FNO").getAsInt()));
            out.sort(Comparator.comparingInt(o -> o.get("FNO").getAsInt()));
            return out;
        });
        // UserId -> the user's saved functions, else the catalogue's home ones, by FNO
        s.register(BASE + "UserAPPFuns", r -> {
            List<JsonObject> mine = chosen.get(r.user().UserId);
            if (mine != null) return mine;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : r.state.functions) {
                if (f.has("Home") && f.get("Home").getAsBoolean()) out.add(view(f, f.get("FNO").getAsInt()));
            }
            out.sort(Comparator.comparingInt(o -> o.get("FNO").getAsInt()));
            return out;
        });
        // JSON body {UserId, APPFuns:[{FC, FNO, ...}]} -> stores the user's choice (codes must be in the catalogue)
        s.register(BASE + "SaveUserAPPFuns", r -> {
            State.User u = r.user();
            JsonElement funs = r.json == null ? null : r.json.get("APPFuns");
            if (funs == null || !funs.isJsonArray()) throw new ApiException(0, "Missing parameter APPFuns");
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : (JsonArray) funs) {
                JsonObject f = find(r.state, e.getAsJsonObject().get("FC").getAsString());
                if (f == null) throw new ApiException(0, "Unknown function " + e.getAsJsonObject().get("FC"));
                out.add(view(f, e.getAsJsonObject().get("FNO").getAsInt()));
            }
            out.sort(Comparator.comparingInt(o -> o.get("FNO").getAsInt()));
            chosen.put(u.UserId, out);
            r.message = "Saved";
            return null;
        });
    }

    static JsonObject find(State state, String fc) {
        for (JsonObject f : state.functions) if (f.get("FC").getAsString().equalsIgnoreCase(fc)) return f;
        return null;
    }

    /** A catalogue row as the app reads it, at position fno. */
    static JsonObject view(JsonObject f, int fno) {
        JsonObject o = f.deepCopy();
        o.remove("Home");
        o.addProperty("FNO", fno);
        return o;
    }
}
