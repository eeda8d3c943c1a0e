/*
 * Process-wide wrapper over one private SharedPreferences file. It is created from the context of
 * the first ins call and shared after that. Strings are stored as given, while the user and the
 * last position are kept as Gson JSON under the keys user and point.
 */
package com.solmerio.cabdriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solmerio.cabdriver.models.Point;
import com.solmerio.cabdriver.models.User;

/**
 * The app's stored values: strings as they are, the user and the last position as JSON.
 */
public class Pref {

    private static Pref instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public static Pref ins(Context ctx) {
        if (instance == null) {
            instance = new Pref(ctx);
        }

        return instance;
    }

    private Pref(Context ctx) {
        prefs = ctx.getSharedPreferences("cabdriver", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, never null, which getUser and getPoint treat as
        // nothing stored.
        return prefs.getString(key, "");
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public User getUser() {
        String json = getString("user");
        return json.isEmpty() ? new User() : gson.fromJson(json, User.class);
    }

    public void setUser(User user) {
        setString("user", gson.toJson(user));
    }

    public Point getPoint() {
        String json = getString("point");
        return json.isEmpty() ? new Point(0, 0, 0, 0) : gson.fromJson(json, Point.class);
    }

    public void setPoint(Point point) {
        setString("point", gson.toJson(point));
    }
}
