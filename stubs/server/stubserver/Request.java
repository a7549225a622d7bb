package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/** One call as a handler sees it: the API path, the parameters (case-insensitive names), the raw JSON body, the Token header. */
public class Request {
    public final String path;
    public final String method;
    public final Map<String, String> params;
    /** The body when it was a JSON object, else null. */
    public final JsonObject json;
    /** HTTP header "Token", else the "Token" parameter, else null. */
    public final String token;
    public final State state;
    /** Message of a successful answer ("Success" unless a handler sets it). */
    public String message = "Success";

    Request(String path, String method, Map<String, String> params, JsonObject json, String token, State state) {
        this.path = path;
        this.method = method;
        this.params = params;
        this.json = json;
        this.token = token;
        this.state = state;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** A required parameter: missing or empty gives Code 0 "Missing parameter NAME". */
    public String required(String name) throws ApiException {
        String v = params.get(name);
        if (v == null || v.isEmpty()) throw new ApiException(0, "Missing parameter " + name);
        return v;
    }

    public int intParam(String name) throws ApiException {
        String v = required(name);
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(0, "Bad parameter " + name + ": " + v);
        }
    }

    public int intParam(String name, int def) throws ApiException {
        return param(name) == null || param(name).isEmpty() ? def : intParam(name);
    }

    public long longParam(String name) throws ApiException {
        String v = required(name);
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(0, "Bad parameter " + name + ": " + v);
        }
    }

    public long longParam(String name, long def) throws ApiException {
        return param(name) == null || param(name).isEmpty() ? def : longParam(name);
    }

    public double doubleParam(String name, double def) throws ApiException {
        String v = param(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(0, "Bad parameter " + name + ": " + v);
        }
    }

    /** The calling user: by the "UserId" parameter if given, else by the token; Code 0 "Unknown user" if none. */
    public State.User user() throws ApiException {
        State.User u = param("UserId") != null && !param("UserId").isEmpty()
                ? state.user(intParam("UserId")) : state.userByToken(token);
        if (u == null) throw new ApiException(0, "Unknown user");
        return u;
    }
}
