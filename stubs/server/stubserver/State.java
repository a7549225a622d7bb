package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

/**
 * The stand-in server's data, in memory, seeded by Gson from data.json. Field names are the app's.
 * ApiServer runs every handler inside synchronized (state), so handlers may read and change the lists directly;
 * code outside a handler should use the synchronized methods or lock the State itself.
 */
public class State {
    public List<Agent> agents = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    /** Filled by the modules that need them (alarm, vital-sign and app-function rows, app field names). */
    public List<JsonObject> alarms = new ArrayList<>();
    public List<JsonObject> vitalSigns = new ArrayList<>();
    public List<JsonObject> functions = new ArrayList<>();
    /** The alarm-type catalogue {AMId, AlarmName, IsCheck: watched on the home page until the user saves a choice} (StatisApi). */
    public List<JsonObject> alarmTypes = new ArrayList<>();
    /** Device function menus by terminal type (TTID, FC, FN, FU) and the geocoder's places (Address, LA, LO). */
    public List<JsonObject> menus = new ArrayList<>(), places = new ArrayList<>();
    /** OBD car brands and series, the vehicle of a device; family members of devices, listen-in requests (ObdApi, FamilyApi). */
    public List<JsonObject> brands = new ArrayList<>(), series = new ArrayList<>(), vehicles = new ArrayList<>(), families = new ArrayList<>(), monitors = new ArrayList<>();
    /** Power orders posted to the SMS gateway {IMEI, Iccid, Content, Sender} (ShouHuApi). */
    public List<JsonObject> smsOrders = new ArrayList<>();
    /** Getui client id bound per UserId (MsgApi). */
    public Map<Integer, String> pushClientIds = new HashMap<>();

    public static class Agent {
        public int AgentId;
        public String AgentName;
        public int ParentId;
    }

    public static class User {
        public int UserId;
        public String UserAccount;
        public String Password;
        public int AccountType;
        public int AgentId;
        public int IndexType;
        /** A JSON object string, e.g. {"IC":"1"}: IC is the industry code the app routes on. */
        public String ExtraData;
        /** Issued at login, cleared at logout. */
        public String Token;

        /** The user as the API returns it (no Password). */
        public JsonObject view() {
            JsonObject o = ApiServer.GSON.toJsonTree(this).getAsJsonObject();
            o.remove("Password");
            return o;
        }
    }

    public static class TrackPoint {
        public double LA, LO, SP;
        public String LT;
        /** How the point was located: 4 base station, 8 wifi, else satellite. */
        public int LOT;
    }

    public static class Device {
        public long II;
        public String TN;
        public int IC;
        /** Owner: the agent it belongs to and the user account that owns it. */
        public int AgentId, UserId;
        public double LA, LO;
        public int CA;
        /** Location time, last communication time, call/status time: UTC "yyyy-MM-ddTHH:mm:ss". */
        public String LT, ST, LCT;
        public int RS;
        public double SP, OV;
        public float DI;
        public int PR, GSM, GPS, DR, LOT, AS;
        /** A JSON array string. */
        public String EI;
        public String TMB, HPU, IID, Icon;
        /** The province it is registered in (GB/T 2260 code, e.g. 110000) and its name; 0 when none. */
        public int DistrictId;
        public String DistrictName;
        /** Details: type TTC and its menu type TTID, customer ORN, contact OP, plate PN, remark RK, VIN, IMEI login IOL,
         *  service start INT and end ET (UTC); Attention 1 when its agent watches it. */
        public String TTC, ORN, OP, PN, RK, VIN, INT, ET;
        public int TTID, IOL, Attention;
        /** A watch's work mode MV, wear state WS (1 worn, 2 charging), steps WA and last vital signs (BP "s/d"). */
        public int MV, WS, WA, CO;
        public double BT, TA, HR, BO, RR;
        public String BP;
        public List<TrackPoint> Track = new ArrayList<>();
    }

    /** Loads -Dstubserver.data, else stubs/server/data.json relative to the working directory. */
    public static State load() {
        Path p = Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            return load(r);
        } catch (IOException e) {
            throw new UncheckedIOException("stubserver: cannot read " + p.toAbsolutePath(), e);
        }
    }

    public static State load(Reader r) {
        State s = ApiServer.GSON.fromJson(r, State.class);
        if (s.agents == null) s.agents = new ArrayList<>();
        if (s.users == null) s.users = new ArrayList<>();
        if (s.devices == null) s.devices = new ArrayList<>();
        if (s.alarms == null) s.alarms = new ArrayList<>();
        if (s.vitalSigns == null) s.vitalSigns = new ArrayList<>();
        if (s.functions == null) s.functions = new ArrayList<>();
        if (s.alarmTypes == null) s.alarmTypes = new ArrayList<>();
        for (Device d : s.devices) if (d.Track == null) d.Track = new ArrayList<>();
        s.moveToToday();
        return s;
    }

    /**
     * Moves every seed date by the same number of days, so that the newest day of the devices' times, tracks, alarms
     * and vital signs is the server's today; times of day are kept. The service dates INT and ET move along but do
     * not count for the newest day.
     */
    void moveToToday() {
        LocalDate[] newest = {null};
        dates(t -> {
            if (newest[0] == null || day(t).isAfter(newest[0])) newest[0] = day(t);
            return t;
        }, false);
        if (newest[0] == null) return;
        long days = ChronoUnit.DAYS.between(newest[0], LocalDate.now());
        dates(t -> day(t).plusDays(days) + t.substring(10), true);
    }

    private static LocalDate day(String time) {
        return LocalDate.parse(time.substring(0, 10));
    }

    /** Replaces each seed time ("yyyy-MM-dd" then "THH:mm:ss" or " HH:mm:ss") by f's answer; INT and ET too when service. */
    private void dates(UnaryOperator<String> f, boolean service) {
        UnaryOperator<String> g = t -> t == null || t.length() < 10 ? t : f.apply(t);
        for (Device d : devices) {
            d.LT = g.apply(d.LT);
            d.ST = g.apply(d.ST);
            d.LCT = g.apply(d.LCT);
            if (service) {
                d.INT = g.apply(d.INT);
                d.ET = g.apply(d.ET);
            }
            for (TrackPoint p : d.Track) p.LT = g.apply(p.LT);
        }
        for (JsonObject a : alarms) if (a.has("AlarmTime")) a.addProperty("AlarmTime", g.apply(a.get("AlarmTime").getAsString()));
        for (JsonObject v : vitalSigns) if (v.has("DT")) v.addProperty("DT", g.apply(v.get("DT").getAsString()));
    }

    public synchronized User user(int id) {
        for (User u : users) if (u.UserId == id) return u;
        return null;
    }

    public synchronized User userByAccount(String account) {
        for (User u : users) if (u.UserAccount.equalsIgnoreCase(account == null ? "" : account.trim())) return u;
        return null;
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (token.equals(u.Token)) return u;
        return null;
    }

    /** Checks the password and issues a fresh token; null when the account is unknown or the password wrong. */
    public synchronized User login(String account, String password) {
        User u = userByAccount(account);
        if (u == null || u.Password == null || !u.Password.equals(password)) return null;
        u.Token = UUID.randomUUID().toString().replace("-", "");
        return u;
    }

    public synchronized Agent agent(int id) {
        for (Agent a : agents) if (a.AgentId == id) return a;
        return null;
    }

    /** The agent and all agents below it. */
    public synchronized Set<Integer> agentTree(int agentId) {
        Set<Integer> ids = new HashSet<>();
        ids.add(agentId);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Agent a : agents) if (ids.contains(a.ParentId) && ids.add(a.AgentId)) grew = true;
        }
        return ids;
    }

    public synchronized List<Agent> subAgents(int agentId) {
        List<Agent> out = new ArrayList<>();
        for (Agent a : agents) if (a.ParentId == agentId) out.add(a);
        return out;
    }

    public static boolean isAgent(User u) {
        return u != null && u.AccountType == 1;
    }

    /** An agent account sees the devices of its agent and every sub-agent; any other user its own devices. */
    public synchronized List<Device> devicesOf(User u) {
        List<Device> out = new ArrayList<>();
        if (u == null) return out;
        Set<Integer> tree = isAgent(u) ? agentTree(u.AgentId) : null;
        for (Device d : devices) if (tree != null ? tree.contains(d.AgentId) : d.UserId == u.UserId) out.add(d);
        return out;
    }

    public synchronized Device device(long imei) {
        for (Device d : devices) if (d.II == imei) return d;
        return null;
    }
}
