/*
 * Builds form-encoded HTTP requests and hands Gson-parsed answers to an L callback. Callers add
 * parameters with param, api or paramModel and then call get or post. send merges the base map
 * with those per-request parameters, empties the latter and passes everything to exchange.
 * exchange does the round trip on a new thread and posts the outcome back through a main-looper
 * Handler. Post calls exchange directly with its own hooks.
 */
package com.solmerio.cabdriver.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.solmerio.cabdriver.listeners.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared client: base parameters go with every request, the others only with the next one.
 * The exchange runs on its own thread and answers on the main thread.
 */
public class Http {

    private final Gson gson = new Gson();
    /**
     * Sent with every request and never cleared; a per-request parameter with the same key
     * overrides it for that request only.
     */
    private final Map<String, Object> base = new LinkedHashMap<>();
    private Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Kept across requests; only the overloads without a url argument read it.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public void paramBase(String key, Object value) {
        base.put(key, value);
    }

    public void api(String name) {
        // The endpoint name is an ordinary per-request parameter named api, so calling api twice
        // before sending keeps only the last name.
        param("api", name);
    }

    public void param(String key, Object value) {
        params.put(key, value);
    }

    public void paramModel(String key, Object model) {
        // The model is sent as one form value holding its Gson JSON text, which exchange then
        // percent-encodes like any other value.
        param(key, gson.toJson(model));
    }

    public void get() {
        get(url, null, null);
    }

    public <T> void get(Type type, L<T> callback) {
        get(url, type, callback);
    }

    public <T> void get(String url, Type type, L<T> callback) {
        send("GET", url, type, callback);
    }

    public void post() {
        post(url, null, null);
    }

    public <T> void post(Type type, L<T> callback) {
        post(url, type, callback);
    }

    public <T> void post(String url, Type type, L<T> callback) {
        send("POST", url, type, callback);
    }

    private <T> void send(String method, String url, Type type, L<T> callback) {
        // The base map goes in first and the per-request map second. A shared key keeps its first
        // position but takes the per-request value: base token=a plus param token=b sends token=b.
        Map<String, Object> all = new LinkedHashMap<>(base);
        all.putAll(params);
        // Swapped after copying, so parameters set once this returns belong to the next request
        // only.
        params = new LinkedHashMap<>();
        exchange(method, url, all, callback == null ? null : body -> {
            T result;
            // A body Gson can't map to the type, such as a JSON array requested as a Race, ends in
            // onError instead of an exception on the main thread.
            try { result = gson.fromJson(body, type); }
            catch (Exception e) { callback.onError(); return; }
            // This call is outside the try, so an exception thrown by onSuccess itself propagates
            // instead of becoming an onError call.
            callback.onSuccess(result);
        }, callback == null ? null : message -> callback.onError());
    }

    /**
     * Sends the parameters that are set as a query string (GET) or a form body (POST), and hands
     * the body of a 2xx answer to success, any other outcome to error, on the main thread.
     */
    static void exchange(String method, String url, Map<String, Object> params,
                         Post.OnSuccess success, Post.OnError error) {
        // The Handler is bound to the main looper whichever thread calls exchange, so both hooks
        // always run on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, Object> p : params.entrySet()) {
                    // Null values are skipped, so a missing token is simply absent rather than
                    // sent as the text null.
                    if (p.getValue() == null) continue;
                    if (form.length() > 0) form.append('&');
                    // Values go through String.valueOf before UTF-8 encoding, so a float 45
                    // becomes 45.0 and a boolean becomes true.
                    form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
                }
                boolean get = method.equals("GET");
                // GET puts the form after a question mark, as in url?api=get_races&token=abc. POST
                // keeps the url as given and writes the form as the body.
                HttpURLConnection conn = (HttpURLConnection) new URL(get ? url + "?" + form : url).openConnection();
                conn.setRequestMethod(method);
                if (!get) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Any status outside 200–299 is thrown here (401 / 100 = 4), so it takes the same
                // error path as a network failure, and its body is never read.
                if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
                if (success != null) main.post(() -> success.success(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                // Every failure lands here, from a malformed URL to an I/O error or the status
                // check, and reaches the error hook as the exception's text.
                if (error != null) main.post(() -> error.error(String.valueOf(e)));
            }
        }).start();
    }
}
