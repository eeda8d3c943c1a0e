/*
 * A one-off form POST. Parameters collect in an insertion-ordered map, and send hands url,
 * parameters and both hooks straight to Http.exchange. exchange runs the request on its own thread
 * and calls the matching hook on the main thread.
 */
package com.solmerio.cabdriver.utils;

import android.content.Context;

import com.solmerio.cabdriver.models.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One form POST per instance; the answer goes to whichever of onSuccess and onError applies.
 */
public class Post {

    public interface OnSuccess {
        void success(String result);
    }

    public interface OnError {
        void error(String message);
    }

    private final Map<String, Object> params = new LinkedHashMap<>();
    private String url;
    private OnSuccess onSuccess;
    private OnError onError;

    public Post(Context ctx) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(User user) {
        // A user without a token adds a null value, which exchange skips, so no token parameter is
        // sent.
        addParam("token", user.getToken());
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public void onSuccess(OnSuccess onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void onError(OnError onError) {
        this.onError = onError;
    }

    public void send() {
        Http.exchange("POST", url, params, onSuccess, onError);
    }
}
