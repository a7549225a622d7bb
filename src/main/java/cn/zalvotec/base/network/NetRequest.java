/*
 * Base for the app's web API calls. Callers add params or a JSON body, then request returns a cold
 * Observable. On each subscription it checks an optional cache in shared preferences; otherwise it
 * sends the HTTP call with the saved Token header and hands the text to onRequestFinish. HTTP
 * errors and I/O failures go to fallback, which uses a kept answer if allowed or else
 * onRequestError, and a null result makes the Observable fail. The work runs on whatever thread
 * subscribes, so callers choose the scheduler.
 */
package cn.zalvotec.base.network;

import android.content.SharedPreferences;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One call to the web API: posts its params (form fields, or a JSON body) to sBaseUrl + getUrl()
 * and turns the answer into T through onRequestFinish, or a failure through onRequestError.
 */
public abstract class NetRequest<T> {

    /**
     * Set by RequestT.init; getCompleteUrl reads it on each request, so a change affects later
     * calls.
     */
    public static String sBaseUrl = "";

    protected Gson gson = new Gson();

    /**
     * Insertion order is kept, so the form body and the cache key list the params in the order
     * they were added.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    /**
     * When set, this replaces the form params as the body.
     */
    private String mJsonParam;

    protected abstract T onRequestFinish(String response);

    /**
     * Returning null makes the Observable fail with an IOException.
     */
    protected abstract T onRequestError(int errCode, String msg);

    /**
     * 1 posts the params, 0 sends them in the query string.
     */
    public abstract int getHttpMethod();

    /**
     * Used in log lines and in the failure message.
     */
    protected abstract String getRequestDiscribe();

    public abstract String getUrl();

    public String getCompleteUrl() {
        return sBaseUrl + getUrl();
    }

    public NetRequest<T> addParams(String key, String value) {
        // A repeated key replaces the earlier value.
        mParams.put(key, value);
        return this;
    }

    public NetRequest<T> addParams(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public NetRequest<T> addJsonParam(String json) {
        mJsonParam = json;
        return this;
    }

    public Observable<T> request() {
        // No cache and no fallback: every subscription asks the server.
        return request(false, "", 0, false);
    }

    public Observable<T> request(boolean persist, long seconds, boolean fallbackToCache) {
        return request(persist, "", seconds, fallbackToCache);
    }

    /**
     * With persist the answer is kept for the given seconds under key, URL and params, and a later
     * call in that time gets it without asking the server; with fallbackToCache a failed call falls
     * back to an older kept answer.
     */
    public Observable<T> request(final boolean persist, final String key, final long seconds, final boolean fallbackToCache) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // The key covers key, URL, params and JSON, so the same params added in another
                // order make a different entry.
                String cacheKey = key + "|" + getCompleteUrl() + "|" + mParams + "|" + mJsonParam;
                SharedPreferences cache = persist ? RequestT.cache() : null;
                // A kept answer counts while it is younger than seconds: with 60, one saved 59 s
                // ago is used and one saved 61 s ago is not. With no saved time, the default 0
                // makes it stale, and seconds 0 never hits.
                if (cache != null && System.currentTimeMillis() - cache.getLong(cacheKey + "#time", 0) < seconds * 1000) {
                    String kept = cache.getString(cacheKey, null);
                    if (kept != null) {
                        return onRequestFinish(kept);
                    }
                }
                T result;
                try {
                    String response = send();
                    result = onRequestFinish(response);
                    if (cache != null) {
                        // Only a response that onRequestFinish handled without throwing is stored,
                        // with the time it arrived.
                        cache.edit().putString(cacheKey, response).putLong(cacheKey + "#time", System.currentTimeMillis()).apply();
                    }
                } catch (HttpError e) {
                    // HttpError, listed first because it extends IOException, keeps the HTTP
                    // status as the code; other I/O errors report -1.
                    result = fallback(cache, fallbackToCache, cacheKey, e.code, e.getMessage());
                } catch (IOException e) {
                    result = fallback(cache, fallbackToCache, cacheKey, -1, String.valueOf(e.getMessage()));
                }
                if (result == null) {
                    // A null from onRequestFinish or onRequestError ends the Observable with this
                    // error.
                    throw new IOException(getRequestDiscribe() + " failed");
                }
                return result;
            }
        });
    }

    private T fallback(SharedPreferences cache, boolean fallbackToCache, String cacheKey, int code, String msg) {
        LogUtil.e(getRequestDiscribe() + " " + code + " " + msg);
        // Fallback ignores age, so any kept answer is used however old it is.
        String kept = cache != null && fallbackToCache ? cache.getString(cacheKey, null) : null;
        return kept != null ? onRequestFinish(kept) : onRequestError(code, msg);
    }

    private String send() throws IOException {
        String body = mJsonParam != null ? mJsonParam : formBody();
        boolean post = getHttpMethod() == 1;
        String url = getCompleteUrl();
        // Query mode appends the body: url "a?x=1" with body "k=v" becomes "a?x=1&k=v".
        if (!post && !body.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + body;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 15 s per read; a timeout surfaces as an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        // Every call carries the saved login token; a null token sends an empty header.
        conn.setRequestProperty("Token", User.sToken == null ? "" : User.sToken);
        if (post) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", mJsonParam != null
                    ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
            // Closing the stream ends the body before the response is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try {
            int code = conn.getResponseCode();
            // Any status but 200 becomes HttpError, so 201 or 204 also count as failures.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpError(code, String.valueOf(code));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every throw.
            conn.disconnect();
        }
    }

    private String formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static class HttpError extends IOException {
        /**
         * The HTTP status, passed on to onRequestError.
         */
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
