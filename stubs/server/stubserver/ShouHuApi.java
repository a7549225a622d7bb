package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The guardian module: the SMS gateway (sms host, api/msg/sendbyiccid) the power button posts to.
 * It checks the order's signature, finds the device by its SIM card (TMB) and records the command
 * for it in State.smsOrders. The day's vital signs of a device are StatisApi's VitalSignList.
 */
public class ShouHuApi {
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    static void register(ApiServer s) {
        // JSON {AppId, Nonce, Client, Iccids: [..], Content, Sender, Sign = md5(AppId=..&Client=..&Content=..&Nonce=..&Sender=..&Key=..)}
        s.register("api/msg/sendbyiccid", r -> {
            JsonObject o = r.json;
            if (o == null || !o.has("Iccids") || !o.get("Iccids").isJsonArray()) throw new ApiException(0, "Missing Iccids");
            String sign = "AppId=" + str(o, "AppId") + "&Client=" + str(o, "Client") + "&Content=" + str(o, "Content")
                    + "&Nonce=" + str(o, "Nonce") + "&Sender=" + str(o, "Sender") + "&Key=" + SIGN_KEY;
            if (!md5(sign).equalsIgnoreCase(str(o, "Sign"))) throw new ApiException(0, "Bad signature");
            int sent = 0;
            for (JsonElement iccid : o.getAsJsonArray("Iccids")) {
                State.Device d = null;
                for (State.Device x : r.state.devices) if (!iccid.isJsonNull() && iccid.getAsString().equals(x.TMB)) d = x;
                if (d == null) throw new ApiException(0, "Unknown ICCID " + iccid);
                JsonObject order = new JsonObject();
                order.addProperty("IMEI", d.II);
                order.addProperty("Iccid", d.TMB);
                order.addProperty("Content", str(o, "Content"));
                order.addProperty("Sender", str(o, "Sender"));
                r.state.smsOrders.add(order);
                sent++;
            }
            return sent;
        });
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
