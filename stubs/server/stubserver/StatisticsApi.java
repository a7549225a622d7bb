package stubserver;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * StatisService/v1.0/Statis/* of the statistics module: mileage, running figures and graph points
 * computed from the devices' tracks, and the vital-sign status of an agent's wearers. Track and
 * reading times are UTC; a day is a UTC day. A track segment (one point to the next, at most
 * GAP_MINUTES apart; a longer gap is offline) counts as moving when its end point's speed is above
 * 0, else as stopped; a trip is a run of moving segments. A segment counts where it ends.
 */
public class StatisticsApi {
    static final String BASE = "StatisService/v1.0/Statis/";
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    static final int GAP_MINUTES = 30;

    static void register(ApiServer s) {
        // UserId, TerName (part of the name), OrderBy (0 name, 1 mileage), AscDesc (1 ascending, 0 descending), PageIndex, PageSize
        s.register(BASE + "MileageStatis", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (State.Device d : named(r.state.devicesOf(r.user()), r.param("TerName", ""))) {
                rows.add(row(d, "TM", round(figures(sorted(d)).TM)));
            }
            Comparator<Map<String, Object>> order = r.intParam("OrderBy", 1) == 0
                    ? Comparator.comparing(m -> ((String) m.get("TN")).toLowerCase())
                    : Comparator.comparingDouble(m -> (Double) m.get("TM"));
            rows.sort("1".equals(r.param("AscDesc")) ? order : order.reversed());
            return page(rows, r);
        });
        // IMEI, Date yyyyMMdd -> 24 hours: H the hour a slot ends at (1-24), M the km of segments ending in it
        s.register(BASE + "OneDayMileage", r -> {
            State.Device d = device(r);
            LocalDateTime day = LocalDate.parse(r.required("Date"), DAY).atStartOfDay();
            List<Map<String, Object>> hours = new ArrayList<>();
            for (int h = 0; h < 24; h++) {
                hours.add(map("H", h + 1, "M", round(figures(points(d, day.plusHours(h), day.plusHours(h + 1))).TM)));
            }
            return hours;
        });
        // UserId, TerName, QueryTag (1 today, 2 day, 3 week, 4 month), Date, PageIndex, PageSize, Condition (sort: 1 mileage, 2 trips, 3 running time)
        s.register(BASE + "RunningStatus", r -> {
            LocalDateTime[] p = period(r.intParam("QueryTag", 1), r.required("Date"));
            long elapsed = Math.max(0, Duration.between(p[0], min(p[1], LocalDateTime.now(ZoneOffset.UTC))).getSeconds());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (State.Device d : named(r.state.devicesOf(r.user()), r.param("TerName", ""))) {
                Figures f = figures(points(d, p[0], p[1]));
                rows.add(row(d, "TD", f.TD, "SD", f.SD, "OD", Math.max(0, elapsed - f.TD - f.SD), "TM", round(f.TM),
                        "AS", round(f.AS()), "TT", f.TT));
            }
            String key = new String[]{"TM", "TM", "TT", "TD"}[Math.max(0, Math.min(3, r.intParam("Condition", 1)))];
            rows.sort(Comparator.comparingDouble((Map<String, Object> m) -> ((Number) m.get(key)).doubleValue()).reversed());
            return page(rows, r);
        });
        // IMEI, Tag (0 day in 96 quarter hours, 1 week in 7 days, 2 month in its days), Date, Fields (e.g. TM,SP,GSM,OV,CLT,ROL)
        s.register(BASE + "GraphList", r -> {
            State.Device d = device(r);
            int tag = r.intParam("Tag", 0);
            LocalDateTime start = LocalDate.parse(r.required("Date"), DAY).atStartOfDay();
            int count = tag == 0 ? 96 : tag == 1 ? 7 : start.toLocalDate().lengthOfMonth();
            List<String> fields = Arrays.asList(r.param("Fields", "TM,SP,GSM,OV,CLT,ROL").split(","));
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                LocalDateTime from = tag == 0 ? start.plusMinutes(15L * i) : start.plusDays(i);
                List<State.TrackPoint> in = points(d, from, tag == 0 ? from.plusMinutes(15) : from.plusDays(1));
                double sp = 0;
                for (State.TrackPoint t : in) sp = Math.max(sp, t.SP);
                // the device reports signal and voltage, not coolant or oil
                Map<String, Object> all = map("TM", round(figures(in).TM), "SP", sp, "GSM", in.isEmpty() ? 0 : d.GSM,
                        "OV", in.isEmpty() ? 0 : d.OV, "CLT", 0, "ROL", 0);
                all.keySet().retainAll(fields);
                out.add(all);
            }
            return out;
        });
        // IMEI, QueryTag, Date -> the period's figures and the ends of its last trip (zeros and the period's bounds when none)
        s.register(BASE + "TrackStatisByDWM", r -> {
            LocalDateTime[] p = period(r.intParam("QueryTag", 1), r.required("Date"));
            Figures f = figures(points(device(r), p[0], p[1]));
            State.TrackPoint a = f.tripStart, b = f.tripEnd;
            return map("StartLatitude", a == null ? 0 : a.LA, "StartLongitude", a == null ? 0 : a.LO,
                    "EndLatitude", b == null ? 0 : b.LA, "EndLongitude", b == null ? 0 : b.LO,
                    "StartTime", a == null ? p[0].toString() + ":00" : a.LT, "EndTime", b == null ? p[1].toString() + ":00" : b.LT,
                    "TD", f.TD, "TM", round(f.TM), "AS", round(f.AS()), "TT", f.TT);
        });
        // AgentId (with its sub-agents), Type (0 all, 10000 normal, 10001 abnormal, else alarm bits), Date yyyyMMdd, QueryVal (name or IMEI), PageIndex, PageSize
        s.register(BASE + "SignStatus", r -> {
            Set<Integer> agents = r.state.agentTree(r.intParam("AgentId"));
            String day = LocalDate.parse(r.required("Date"), DAY).toString();
            String query = r.param("QueryVal", "").toLowerCase();
            int type = r.intParam("Type", 0);
            List<Map<String, Object>> items = new ArrayList<>();
            for (State.Device d : r.state.devices) {
                if (!agents.contains(d.AgentId) || !Arrays.asList(5, 6, 17).contains(d.IC)
                        || !(d.TN.toLowerCase().contains(query) || String.valueOf(d.II).contains(query))) continue;
                List<JsonObject> readings = new ArrayList<>();
                for (JsonObject v : r.state.vitalSigns) {
                    if (v.get("IMEI").getAsLong() == d.II && v.get("DT").getAsString().startsWith(day)) readings.add(v);
                }
                readings.sort(Comparator.comparing(v -> v.get("DT").getAsString()));
                JsonObject last = readings.isEmpty() ? new JsonObject() : readings.get(readings.size() - 1);
                int alarms = alarms(last);
                if (type == StatisApi.NORMAL ? alarms != 0 : type == StatisApi.ABNORMAL ? alarms == 0 : type != 0 && (alarms & type) == 0) continue;
                items.add(map("IMEI", d.II, "FullName", d.TN, "RS", d.RS, "WearStatus", readings.isEmpty() ? 0 : 1,
                        "PowerRate", d.PR, "BT", num(last, "BT"), "HR", num(last, "HR"), "BP", last.has("BP") ? last.get("BP").getAsString() : "",
                        "BO", num(last, "BO"), "RR", num(last, "RR"), "CO", (int) num(last, "CO"), "Data", readings));
            }
            return map("Items", page(items, r));
        });
    }

    /**
     * The alarm bits of a reading, on the app's own limits: 4 respiration outside 12-24, 8 a
     * cough, 16 blood oxygen under 95, 32 heart rate outside 60-100, 64 pressure above 140 or
     * under 60, 128 temperature from 37.3.
     */
    static int alarms(JsonObject v) {
        int bits = 0;
        double rr = num(v, "RR"), bo = num(v, "BO"), hr = num(v, "HR");
        if (rr != 0 && (rr < 12 || rr > 24)) bits |= StatisApi.BAD_RR;
        if (num(v, "CO") > 0) bits |= StatisApi.COUGH;
        if (bo != 0 && bo < 95) bits |= StatisApi.LOW_BO;
        if (hr != 0 && (hr <= 60 || hr >= 100)) bits |= StatisApi.BAD_HR;
        if (v.has("BP") && v.get("BP").getAsString().contains("/")) {
            String[] bp = v.get("BP").getAsString().split("/");
            if (Integer.parseInt(bp[0].trim()) > 140 || Integer.parseInt(bp[1].trim()) < 60) bits |= StatisApi.HIGH_BP;
        }
        if (num(v, "BT") >= 37.3) bits |= StatisApi.HIGH_BT;
        return bits;
    }

    /** Running and stopped seconds, km and trips of a run of points, and the ends of its last trip. */
    static class Figures {
        int TD, SD, TT;
        double TM;
        State.TrackPoint tripStart, tripEnd;

        double AS() {
            return TD == 0 ? 0 : TM / (TD / 3600.0);
        }
    }

    static Figures figures(List<State.TrackPoint> points) {
        Figures f = new Figures();
        for (int i = 1; i < points.size(); i++) {
            State.TrackPoint a = points.get(i - 1), b = points.get(i);
            long secs = Duration.between(time(a), time(b)).getSeconds();
            if (secs > GAP_MINUTES * 60) continue;
            f.TM += km(a, b);
            if (b.SP > 0) {
                f.TD += secs;
                if (f.tripEnd != a) {
                    f.TT++;
                    f.tripStart = a;
                }
                f.tripEnd = b;
            } else {
                f.SD += secs;
            }
        }
        return f;
    }

    /** The device's points from `from` (inclusive) to `to`, in time order, with the one before them so the first segment counts. */
    static List<State.TrackPoint> points(State.Device d, LocalDateTime from, LocalDateTime to) {
        List<State.TrackPoint> all = sorted(d), out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            LocalDateTime t = time(all.get(i));
            if (!t.isBefore(from) && t.isBefore(to)) {
                if (out.isEmpty() && i > 0 && time(all.get(i - 1)).isAfter(from.minusMinutes(GAP_MINUTES))) out.add(all.get(i - 1));
                out.add(all.get(i));
            }
        }
        return out;
    }

    static List<State.TrackPoint> sorted(State.Device d) {
        List<State.TrackPoint> all = new ArrayList<>(d.Track);
        all.sort(Comparator.comparing(StatisticsApi::time));
        return all;
    }

    /** QueryTag 1 or 2: the day; 3: the 7 days from Date; 4: the month Date starts. */
    static LocalDateTime[] period(int tag, String date) {
        LocalDateTime start = LocalDate.parse(date, DAY).atStartOfDay();
        return new LocalDateTime[]{start, tag == 3 ? start.plusDays(7) : tag == 4 ? start.plusMonths(1) : start.plusDays(1)};
    }

    static LocalDateTime time(State.TrackPoint p) {
        return LocalDateTime.parse(p.LT.length() > 19 ? p.LT.substring(0, 19) : p.LT);
    }

    static double km(State.TrackPoint a, State.TrackPoint b) {
        double dLa = Math.toRadians(b.LA - a.LA), dLo = Math.toRadians(b.LO - a.LO);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(Math.toRadians(a.LA)) * Math.cos(Math.toRadians(b.LA)) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static State.Device device(Request r) throws ApiException {
        State.Device d = r.state.device(r.longParam("IMEI"));
        if (d == null) throw new ApiException(0, "Unknown device");
        return d;
    }

    static List<State.Device> named(List<State.Device> devices, String name) {
        List<State.Device> out = new ArrayList<>();
        for (State.Device d : devices) if (d.TN.toLowerCase().contains(name.trim().toLowerCase())) out.add(d);
        return out;
    }

    /** A device row: II, Icon, RS, TN and the given figures. */
    static Map<String, Object> row(State.Device d, Object... kv) {
        Map<String, Object> m = map("II", d.II, "Icon", d.Icon, "RS", d.RS, "TN", d.TN);
        m.putAll(map(kv));
        return m;
    }

    static <T> List<T> page(List<T> all, Request r) throws ApiException {
        int size = Math.max(1, r.intParam("PageSize", 15)), from = (Math.max(1, r.intParam("PageIndex", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static double num(JsonObject v, String key) {
        return v.has(key) && !v.get(key).isJsonNull() ? v.get(key).getAsDouble() : 0;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
        return a.isBefore(b) ? a : b;
    }
}
