/*
 * Wraps the driver app's backend HTTP calls in one class and turns replies into model objects for
 * listener callbacks. It keeps a single shared Http client, built once with the driver endpoint as
 * its default URL and the stored user's token as a base parameter. Most methods stage parameters
 * on that client and then call get or post. Others build a fresh Post object per request, attach
 * the cached user, and parse the reply string with Gson inside their own success and error
 * handlers. Many calls also read the last stored position from Pref so the server gets the
 * driver's latitude and longitude with the action.
 */
package com.solmerio.cabdriver.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmerio.cabdriver.listeners.L;
import com.solmerio.cabdriver.listeners.LBoolean;
import com.solmerio.cabdriver.listeners.LDots;
import com.solmerio.cabdriver.listeners.LDriver;
import com.solmerio.cabdriver.listeners.LDriverFull;
import com.solmerio.cabdriver.listeners.LIModel;
import com.solmerio.cabdriver.listeners.LMessages;
import com.solmerio.cabdriver.listeners.LRace;
import com.solmerio.cabdriver.listeners.LRating;
import com.solmerio.cabdriver.listeners.LRefer;
import com.solmerio.cabdriver.listeners.LReviews;
import com.solmerio.cabdriver.listeners.LWeek;
import com.solmerio.cabdriver.models.DataRegister;
import com.solmerio.cabdriver.models.Dot;
import com.solmerio.cabdriver.models.DriverFull;
import com.solmerio.cabdriver.models.First;
import com.solmerio.cabdriver.models.IModel;
import com.solmerio.cabdriver.models.MapRoute;
import com.solmerio.cabdriver.models.Message;
import com.solmerio.cabdriver.models.Parada;
import com.solmerio.cabdriver.models.Point;
import com.solmerio.cabdriver.models.Race;
import com.solmerio.cabdriver.models.Rating;
import com.solmerio.cabdriver.models.Refer;
import com.solmerio.cabdriver.models.Review;
import com.solmerio.cabdriver.models.User;
import com.solmerio.cabdriver.models.Week;
import com.solmerio.cabdriver.utils.Http;
import com.solmerio.cabdriver.utils.Post;
import com.solmerio.cabdriver.utils.Pref;

import java.util.List;

/**
 * Used as a process-wide singleton through ins, although the constructor is also public, so a
 * direct new creates an independent client with its own Http and user.
 */
public class Api {

    public static final boolean DEBUG = false;

    private static final String TAG = "ACS";

    /**
     * Holds the Context passed to whichever call created the instance; later ins calls ignore
     * their ctx argument because the existing instance is returned unchanged.
     */
    private Context ctx;
    private static Api instance;

    // The backend's address, from the system property cab.url where it is set.
    private static final String URL_BASE = System.getProperty("cab.url", "https://cab-backend.example/");
    /**
     * The URLs build on each other. With base B, URL_APP is B + "app/", URL_DRIVER is B +
     * "app/driver/", and URL_AUTH is B + "app/driver/auth.php".
     */
    private static final String URL_APP = URL_BASE + "app/";
    private static final String URL_DRIVER = URL_APP + "driver/";
    private static final String URL_AUTH = URL_DRIVER + "auth.php";

    /**
     * Ends in "?query=", so callers append the search text directly to this string to form a
     * complete request URL.
     */
    public static final String AUTOCOMPLETE_ADDRESS = URL_APP + "autocomplete-address.php?query=";
    public static final String ADDRESS_DETAILS = URL_APP + "address-details.php";
    public static final String FARE_ESTIMATE = URL_APP + "fare-estimate.php";
    public static final String URL_DRIVER_UPLOAD = URL_DRIVER + "upload.php";
    public static final String URL_TERMS = URL_BASE + "legal.html";

    private Gson gson;
    private Http http;
    /**
     * Snapshot of the stored user, taken in reload. Every Post-based method hands it to setUser,
     * so it must reflect the current login before those calls run.
     */
    private User user;

    /**
     * Lazy initialisation without synchronisation: the first call creates the instance with its
     * Context, and every later call returns that same object.
     */
    public static Api ins(Context ctx) {
        if (instance == null) {
            instance = new Api(ctx);
        }

        return instance;
    }

    /**
     * The Http client must be created and given its default URL before reload runs, because reload
     * writes the token onto that client as a base parameter.
     */
    public Api(Context ctx) {
        this.ctx = ctx;
        gson = new Gson();
        http = new Http();
        http.setUrl(URL_DRIVER);
        reload();
    }

    /**
     * Re-reads the user from preferences and replaces the token base parameter on the shared
     * client. Calling it after the stored user changes keeps both transport styles in step, since
     * Post calls read the refreshed user field.
     */
    public void reload() {
        user = Pref.ins(ctx).getUser();
        http.paramBase("token", user.getToken());
    }

    /**
     * Sends the credentials together with the last stored position, and overrides the default URL
     * so the post goes to the auth endpoint. The reply is parsed as a User for the callback.
     */
    public void login(String email, String clave, L<User> callback) {
        Point point = Pref.ins(ctx).getPoint();
        http.api("login");
        http.param("email", email);
        http.param("clave", clave);
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.post(URL_AUTH, User.class, callback);
    }

    /**
     * Sets the api value as a plain parameter rather than through http.api, then sends a GET to
     * the auth endpoint. The reply is parsed as a generic IModel.
     */
    public void recover(String email, L<IModel> callback) {
        http.param("api", "recover");
        http.param("email", email);
        http.get(URL_AUTH, IModel.class, callback);
    }

    /**
     * Issues a GET to the default driver endpoint with a fixed v value of 32 and the stored
     * position. The reply is parsed as a First object.
     */
    public void check(L<First> callback) {
        Point point = Pref.ins(ctx).getPoint();
        http.api("check");
        http.param("v", 32);
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.get(First.class, callback);
    }

    /**
     * Maps the Point's course onto the "direction" parameter and its speed onto "speed", alongside
     * the race id the position belongs to.
     */
    public void sendLocation(Point point, int id_race, L<IModel> callback) {
        http.api("set_location");
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.param("direction", point.getCourse());
        http.param("speed", point.getSpeed());
        http.param("id_race", id_race);
        http.get(IModel.class, callback);
    }

    /**
     * Uses the no-argument get, so no callback is registered and the reply is not parsed here.
     */
    public void sendFirebaseToken(String token) {
        http.api("set_firebase_token");
        http.param("firebase", token);
        http.get();
    }

    /**
     * Converts the boolean to 1 or 0 for the server; for example, going available sends activo=1.
     * It also attaches the push token stored in preferences under "frb_token" and the current
     * position.
     */
    public void changeAvailability(boolean activo, L<IModel> callback) {
        Point point = Pref.ins(ctx).getPoint();
        http.api("set_status");
        http.param("activo", activo ? 1 : 0);
        http.param("firebase", Pref.ins(ctx).getString("frb_token"));
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.post(IModel.class, callback);
    }

    public void getRaces(L<List<Race>> callback) {
        http.api("get_races");
        // The anonymous TypeToken subclass keeps the List<Race> element type at runtime, which a
        // plain List.class could not carry, so each entry is deserialized as a Race.
        http.get(new TypeToken<List<Race>>(){}.getType(), callback);
    }

    public void getRace(int id, L<Race> callback) {
        http.api("get_race");
        http.param("id", id);
        http.get(Race.class, callback);
    }

    /**
     * Builds a fresh Post with the driver URL and cached user. Any exception while parsing the
     * reply as a Race is turned into callback.onError, the same path taken when the request itself
     * fails.
     */
    public void getRequest(final int id, final LRace callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "get_request");
        post.addParam("id", id);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                Race newRace = gson.fromJson(result, Race.class);
                callback.onSuccess(newRace);
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Sends only the race's id. The reply's IModel goes to onSuccess, and a parse failure or
     * request error goes to onError.
     */
    public void acceptRace(final Race race, final LIModel callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "accept_race");
        post.addParam("id", race.getId());
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                IModel iModel = gson.fromJson(result, IModel.class);
                callback.onSuccess(iModel);
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Fire-and-forget: no success or error handler is attached, so the caller gets no signal of
     * the outcome.
     */
    public void rejectRace(final Race race) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "reject_race");
        post.addParam("id", race.getId());
        post.send();
    }

    /**
     * Sends the three extra charges as floats under the keys espera, peaje and estacionamiento,
     * and passes the updated Race from the reply to the callback. This success handler has no try
     * block around the Gson parse.
     */
    public void setRaceOtherPayments(int id, float espera, float peaje, float estacionamiento, final LRace callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "set_race_other_payments");
        post.addParam("id", id);
        post.addParam("espera", espera);
        post.addParam("peaje", peaje);
        post.addParam("estacionamiento", estacionamiento);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            Race race = gson.fromJson(result, Race.class);
            callback.onSuccess(race);
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Sends a POST on the shared client with the race id and current position; the server's
     * updated Race comes back through the callback. The play and complete-stop calls below follow
     * the same shape with a different api value.
     */
    public void setRacePause(int id, L<Race> callback) {
        Point point = Pref.ins(ctx).getPoint();
        http.param("api", "set_race_pause");
        http.param("id", id);
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.post(Race.class, callback);
    }

    public void setRacePlay(int id, L<Race> callback) {
        Point point = Pref.ins(ctx).getPoint();
        http.param("api", "set_race_play");
        http.param("id", id);
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.post(Race.class, callback);
    }

    public void setCompleteStop(int id, L<Race> callback) {
        Point point = Pref.ins(ctx).getPoint();
        http.param("api", "set_complete_stop");
        http.param("id", id);
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.post(Race.class, callback);
    }

    /**
     * General state change, sending the state string with the current position. Callers give the
     * server's own state names, as setRaceWaiting does.
     */
    public void setRaceState(int id, String state, L<Race> callback) {
        Point point = Pref.ins(ctx).getPoint();
        http.param("api", "set_state_race");
        http.param("id", id);
        http.param("state", state);
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.post(Race.class, callback);
    }

    /**
     * Shortcut that sends the state "esperando" through setRaceState.
     */
    public void setRaceWaiting(int id, L<Race> callback) {
        setRaceState(id, "esperando", callback);
    }

    /**
     * Posts the float star value and the free-text opinion for the given race. The reply is read
     * only as an IModel.
     */
    public void reviewRace(int id, float stars, String opinion, L<IModel> callback) {
        http.param("api", "review_race");
        http.param("id", id);
        http.param("stars", stars);
        http.param("opinion", opinion);
        http.post(IModel.class, callback);
    }

    /**
     * Posts the cancellation reason text under "motivo" with the race id.
     */
    public void cancelRace(int id, String motivo, L<IModel> callback) {
        http.param("api", "cancel_race");
        http.param("id", id);
        http.param("motivo", motivo);
        http.post(IModel.class, callback);
    }

    /**
     * Sends only the race id for a scheduled race. The returned Race goes to onSuccess, and a
     * parse failure is reported as onError.
     */
    public void startProgrammedRace(final int id, final LRace callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "start_programmed_race");
        post.addParam("id", id);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                Race race = gson.fromJson(result, Race.class);
                callback.onSuccess(race);
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Fetches the driver's full profile and parses it into DriverFull. Malformed replies and
     * request errors both end in onError.
     */
    public void getFullInfo(final LDriverFull callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "get_full_info");
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                DriverFull driver = gson.fromJson(result, DriverFull.class);
                callback.onSuccess(driver);
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Sends the period number under "semana", while getPaymentsWeekly below sends its number under
     * "week" with a different api value. Both parse a Week, and both print the stack trace on a
     * parse failure before calling onError.
     */
    public void getPayments(int semana, final LWeek callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "get_payments");
        post.addParam("semana", semana);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                callback.onSuccess(gson.fromJson(result, Week.class));
            }
            catch(Exception e) { e.printStackTrace(); callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) { callback.onError(); }});
        post.send();
    }

    public void getPaymentsWeekly(int week, final LWeek callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "get_payments_weekly");
        post.addParam("week", week);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                callback.onSuccess(gson.fromJson(result, Week.class));
            }
            catch(Exception e) { e.printStackTrace(); callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) { callback.onError(); }});
        post.send();
    }

    /**
     * Reports the logout with the current position through the no-argument post, so the reply is
     * neither parsed nor delivered.
     */
    public void logout() {
        Point point = Pref.ins(ctx).getPoint();
        http.param("api", "logout");
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.post();
    }

    /**
     * paramModel places the driver object under "data", and the request is sent to register.php
     * instead of the default endpoint. The created User is returned through the callback.
     */
    public void register(User driver, L<User> callback) {
        http.param("api", "register");
        http.paramModel("data", driver);
        http.post(URL_DRIVER + "register.php", User.class, callback);
    }

    /**
     * Posts to the auth endpoint, not the driver endpoint, and parses the reply as DataRegister.
     */
    public void getDataRegister(L<DataRegister> callback) {
        http.param("api", "get_data_register");
        http.post(URL_AUTH, DataRegister.class, callback);
    }

    /**
     * Serializes the whole DriverFull to JSON under "data". Success reports true without reading
     * the reply body, and only a request error reports false.
     */
    public void setExtras(DriverFull driver, final LBoolean callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "set_extras");
        post.addParam("data", gson.toJson(driver));
        post.onSuccess(new Post.OnSuccess() { public void success(String result) { callback.onBoolean(true); }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onBoolean(false);
        }});
        post.send();
    }

    public void getRating(final LRating callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.addParam("api", "get_rating");
        post.setUser(user);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try { callback.onSuccess(gson.fromJson(result, Rating.class)); }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Parses the reply as a list of Review through a TypeToken. Any parse exception becomes
     * onError rather than an empty list.
     */
    public void getReviews(final LReviews callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.addParam("api", "get_reviews");
        post.setUser(user);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                List<Review> reviews = gson.fromJson(result, new TypeToken<List<Review>>(){}.getType());
                callback.onSuccess(reviews);
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    public void getNotifications(final LMessages callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "get_notifications");
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                List<Message> messages = gson.fromJson(result, new TypeToken<List<Message>>(){}.getType());
                callback.onSuccess(messages);
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Posts the message text with the current position through the no-argument post, so no result
     * reaches the caller.
     */
    public void addEmergencyMessage(String message) {
        Point point = Pref.ins(ctx).getPoint();
        http.api("add_emergency_message");
        http.param("message", message);
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.post();
    }

    /**
     * Chooses the audience by flag: true sends to=driver and false sends to=client. The reply is
     * parsed into a Refer.
     */
    public void getRefer(boolean toDrivers, final LRefer callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "get_refer");
        post.addParam("to", toDrivers ? "driver" : "client");
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                callback.onSuccess(gson.fromJson(result, Refer.class));
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) { callback.onError(); }});
        post.send();
    }

    /**
     * Adds the api parameter before setUser, unlike most Post calls here. The reply is decoded as
     * a list of Dot through a TypeToken.
     */
    public void getDots(final LDots callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.addParam("api", "get_dots");
        post.setUser(user);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                List<Dot> dots = gson.fromJson(result, new TypeToken<List<Dot>>(){}.getType());
                callback.onSuccess(dots);
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Collapses the outcome into one boolean: the IModel's isSuccess value when parsing works, and
     * false on a parse exception or request error. rateReview and reportClient below use the same
     * mapping.
     */
    public void sendMessageClient(int id_race, String message, final LBoolean callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "send_message_client");
        post.addParam("id_race", id_race);
        post.addParam("message", message);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                IModel im = gson.fromJson(result, IModel.class);
                callback.onBoolean(im.isSuccess());
            }
            catch(Exception e) { callback.onBoolean(false); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onBoolean(false);
        }});
        post.send();
    }

    public void rateReview(int id_race, final LBoolean callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "rate_review");
        post.addParam("id_race", id_race);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                IModel im = gson.fromJson(result, IModel.class);
                callback.onBoolean(im.isSuccess());
            }
            catch(Exception e) { callback.onBoolean(false); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onBoolean(false);
        }});
        post.send();
    }

    public void reportClient(int id_race, final LBoolean callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "report_client");
        post.addParam("id_race", id_race);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                IModel im = gson.fromJson(result, IModel.class);
                callback.onBoolean(im.isSuccess());
            }
            catch(Exception e) { callback.onBoolean(false); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onBoolean(false);
        }});
        post.send();
    }

    /**
     * Sends only nombre, apellido, email and celular from the given user, and returns the server's
     * updated User. Other fields of the argument are not sent.
     */
    public void editProfile(User driver, final LDriver callback) {
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "edit_profile");
        post.addParam("nombre", driver.getNombre());
        post.addParam("apellido", driver.getApellido());
        post.addParam("email", driver.getEmail());
        post.addParam("celular", driver.getCelular());
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            try {
                User updated = gson.fromJson(result, User.class);
                callback.onSuccess(updated);
            }
            catch(Exception e) { callback.onError(); }
        }});
        post.onError(new Post.OnError() { public void error(String message) {
            callback.onError();
        }});
        post.send();
    }

    /**
     * Sends the new address with the current position and race id, then reports IModel.isSuccess.
     * This success handler has no try block around the Gson parse.
     */
    public void addDestination(int id_race, String address, final LBoolean callback) {
        Point point = Pref.ins(ctx).getPoint();
        Post post = new Post(ctx);
        post.setUrl(URL_DRIVER);
        post.setUser(user);
        post.addParam("api", "add_destination");
        post.addParam("id_race", id_race);
        post.addParam("lat", point.getLat());
        post.addParam("lng", point.getLng());
        post.addParam("address", address);
        post.onSuccess(new Post.OnSuccess() { public void success(String result) {
            IModel iModel = gson.fromJson(result, IModel.class);
            callback.onBoolean(iModel.isSuccess());
        }});
        post.onError(new Post.OnError() { public void error(String message) { callback.onBoolean(false); }});
        post.send();
    }

    /**
     * Posts the next waiting address with the race id and current position, and returns the
     * updated Race.
     */
    public void nextWait(int id_race, String address, L<Race> callback) {
        Point point = Pref.ins(ctx).getPoint();
        http.param("api", "next_wait");
        http.param("id_race", id_race);
        http.param("lat", point.getLat());
        http.param("lng", point.getLng());
        http.param("address", address);
        http.post(Race.class, callback);
    }

    /**
     * Sends origin and destination coordinates as four separate parameters to the external route
     * script under the base URL rather than the driver endpoint.
     */
    public void getMapRoute(Point org, Point dst, L<MapRoute> callback) {
        http.param("org_lat", org.getLat());
        http.param("org_lng", org.getLng());
        http.param("dst_lat", dst.getLat());
        http.param("dst_lng", dst.getLng());
        http.get(URL_BASE + "ext/map_route.php", MapRoute.class, callback);
    }

    public void getMapRouteMulti(List<Parada> points, L<MapRoute> callback) {
        // Builds indexed array keys. For two stops it sets points[0][lat], points[0][lng],
        // points[1][lat] and points[1][lng]; an empty list adds no point parameters before the
        // request is sent.
        for (int i = 0; i < points.size(); i++) {
            Parada point = points.get(i);
            http.param("points[" + i + "][lat]", point.getLat());
            http.param("points[" + i + "][lng]", point.getLng());
        }
        http.get(URL_BASE + "api/map/route", MapRoute.class, callback);
    }

    /**
     * Reads today's earnings as a generic IModel using a GET on the default driver endpoint.
     */
    public void getTodayEarnings(L<IModel> callback) {
        http.param("api", "get_today_earnings");
        http.get(IModel.class, callback);
    }

}
