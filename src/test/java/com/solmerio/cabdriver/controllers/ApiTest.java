/*
 * Robolectric tests that drive Api against an in-process Backend HTTP server, started once per
 * class on a free loopback port whose address is set as the cab.url system property. Before each
 * test the default driver signs in, and tests that need the other driver sign in again. Each
 * request goes through Answer. expect, success, bool and succeeded assert which listener method
 * fired and read its value as a Gson JSON tree. eventually and printed poll for the effects of
 * calls that take no listener.
 */
package com.solmerio.cabdriver.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solmerio.cabdriver.Answer;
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
import com.solmerio.cabdriver.models.DriverFull;
import com.solmerio.cabdriver.models.Parada;
import com.solmerio.cabdriver.models.Point;
import com.solmerio.cabdriver.models.Race;
import com.solmerio.cabdriver.models.User;
import com.solmerio.cabdriver.utils.Http;
import com.solmerio.cabdriver.utils.Pref;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import backend.Backend;

/** Each Api call as the app makes it, against the backend stand-in; each test uses races of its own. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private static final Gson gson = new Gson();
    /**
     * Three stops forming two one-degree legs: along the equator from (0,0) to (0,1), then along a
     * meridian to (1,1). Gson accepts the single-quoted JSON.
     */
    private static final List<Parada> STOPS = gson.fromJson("[{'lat':0,'lng':0},{'lat':0,'lng':1},{'lat':1,'lng':1}]",
            new TypeToken<List<Parada>>(){}.getType());
    private static HttpServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        server = Backend.start(0);
        // Set in BeforeClass, so it is in place before any test instance is created.
        System.setProperty("cab.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop(0);
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Api api = Api.ins(ctx);

    @Before
    public void signInAna() throws Exception {
        signIn("ana@cab.test", "ana123");
    }

    /** Signs in the way the app does: login, store the user, reload. */
    private void signIn(String email, String clave) throws Exception {
        // If login fails the value is null, and that null is what Pref then stores as the user.
        Pref.ins(ctx).setUser((User) Answer.call(L.class, l -> api.login(email, clave, l)).value);
        api.reload();
    }

    /** Asserts that the request ended in the listener method, and returns the value as JSON. */
    private static <T> JsonElement expect(String method, Class<T> listener, Consumer<T> request) throws Exception {
        Answer answer = Answer.call(listener, request);
        // The answer's text is the failure message, so a wrong method shows what actually came
        // back.
        assertEquals(answer.toString(), method, answer.method);
        // An onError answer carries no value, so this gives JsonNull; the callers that read fields
        // expect onSuccess.
        return gson.toJsonTree(answer.value);
    }

    private static <T> JsonObject success(Class<T> listener, Consumer<T> request) throws Exception {
        return expect("onSuccess", listener, request).getAsJsonObject();
    }

    private static <T> void bool(boolean expected, Class<T> listener, Consumer<T> request) throws Exception {
        // LBoolean has no onError, so a failed request can only show up as false here.
        assertEquals(expected, expect("onBoolean", listener, request).getAsBoolean());
    }

    private static <T> boolean succeeded(Class<T> listener, Consumer<T> request) throws Exception {
        return success(listener, request).get("success").getAsBoolean();
    }

    private static String get(JsonObject json, String key) {
        return json.get(key).getAsString();
    }

    /** For calls with no listener: retries the check until the request has landed (5 s at most). */
    private static void eventually(Callable<Boolean> check) throws Exception {
        // 50 tries 100 ms apart cover about 5 s. The last call is the assertion, so a check that
        // never turns true fails the test.
        for (int i = 0; i < 50 && !check.call(); i++) Thread.sleep(100);
        assertTrue(check.call());
    }

    /** Makes the call and waits until the stand-in has printed the text (5 s at most). */
    private static void printed(String text, Runnable call) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The Backend prints each request to System.out from its server thread, so swapping the
        // global stream catches those lines; autoflush makes them visible at once.
        System.setOut(new PrintStream(out, true));
        try {
            call.run();
            eventually(() -> out.toString().contains(text));
        } finally {
            // Restored in finally so that a failed wait doesn't leave later output captured.
            System.setOut(console);
        }
    }

    private static Race race(int id) {
        // Only the id is set; every other Race field keeps its default.
        return gson.fromJson("{'id':" + id + "}", Race.class);
    }

    @Test
    public void signInKeepsTheSessionUntilLogout() throws Exception {
        assertEquals("Ana", Pref.ins(ctx).getUser().getNombre());
        success(L.class, l -> api.getRace(4, l));
        api.logout();
        // logout takes no listener, so the test polls; each poll makes a fresh getRace request
        // until the old token is refused.
        eventually(() -> "onError".equals(Answer.call(L.class, l -> api.getRace(4, l)).method));
    }

    @Test
    public void wrongPasswordAndNoSessionEndInOnError() throws Exception {
        // With a null listener nothing reports the outcome, so only the logged request line shows
        // the call was made.
        printed("POST /app/driver/auth.php", () -> api.login("ana@cab.test", "wrong", null));
        expect("onError", L.class, l -> api.login("ana@cab.test", "wrong", l));
        // An empty User has no token, so after reload both race calls must end in onError.
        Pref.ins(ctx).setUser(new User());
        api.reload();
        expect("onError", L.class, l -> api.getRace(4, l));
        expect("onError", LRace.class, l -> api.getRequest(4, l));
    }

    @Test
    public void recover() throws Exception {
        assertTrue(succeeded(L.class, l -> api.recover("luis@cab.test", l)));
        assertFalse(succeeded(L.class, l -> api.recover("nobody@cab.test", l)));
    }

    @Test
    public void register() throws Exception {
        assertTrue(success(L.class, api::getDataRegister).get("ciudades").toString().contains("Santiago"));
        User driver = new User();
        driver.setEmail("new@cab.test");
        driver.setNombre("Eva");
        assertEquals("Eva", get(success(L.class, l -> api.register(driver, l)), "nombre"));
        // The email is taken now.
        assertFalse(success(L.class, l -> api.register(driver, l)).has("token"));
    }

    @Test
    public void check() throws Exception {
        // Passes only if the v the request carries is at least the data file's min_version.
        assertTrue(succeeded(L.class, api::check));
    }

    @Test
    public void sendLocation() throws Exception {
        signIn("luis@cab.test", "luis123");
        // The Backend logs parameters in arrival order, so this text also checks their order. The
        // floats 45 and 30 appear as 45.0 and 30.0.
        printed("api=set_location, lat=-33.1, lng=-70.2, direction=45.0, speed=30.0, id_race=9",
                () -> api.sendLocation(new Point(-33.1, -70.2, 45, 30), 9, null));
    }

    @Test
    public void sendFirebaseToken() throws Exception {
        signIn("luis@cab.test", "luis123");
        // The closing brace of the logged map shows that firebase is the last parameter.
        printed("api=set_firebase_token, firebase=push-1}", () -> api.sendFirebaseToken("push-1"));
    }

    @Test
    public void changeAvailability() throws Exception {
        signIn("luis@cab.test", "luis123");
        // The value stored under frb_token is expected to travel as the firebase parameter, with
        // false sent as activo=0.
        Pref.ins(ctx).setString("frb_token", "push-2");
        assertTrue(succeeded(L.class, l -> api.changeAvailability(true, l)));
        printed("api=set_status, activo=0, firebase=push-2", () -> api.changeAvailability(false, null));
    }

    @Test
    public void racesAndRequests() throws Exception {
        String races = expect("onSuccess", L.class, api::getRaces).toString();
        // Race 4 is the driver's own and race 3 is open, while race 9 belongs to another driver.
        // The trailing comma keeps id 3 from matching an id such as 30.
        assertTrue(races.contains("\"id\":3,") && races.contains("\"id\":4,") && !races.contains("\"id\":9,"));
        assertEquals("aceptado", get(success(L.class, l -> api.getRace(4, l)), "state"));
        assertEquals("solicitado", get(success(LRace.class, l -> api.getRequest(3, l)), "state"));
        // An unknown id gets a 404, which must reach the listener as onError.
        expect("onError", LRace.class, l -> api.getRequest(99, l));
    }

    @Test
    public void takeOrTurnDownARequest() throws Exception {
        assertTrue(succeeded(LIModel.class, l -> api.acceptRace(race(1), l)));
        assertEquals("aceptado", get(success(L.class, l -> api.getRace(1, l)), "state"));
        // Race 9 already has a driver. The backend answers 200 with success false, so this still
        // arrives through onSuccess.
        assertFalse(succeeded(LIModel.class, l -> api.acceptRace(race(9), l)));
        api.rejectRace(race(2));
        // rejectRace takes no listener, so the list is polled until race 2 drops out of it.
        eventually(() -> !expect("onSuccess", L.class, api::getRaces).toString().contains("\"id\":2,"));
    }

    @Test
    public void driveARaceThroughItsStates() throws Exception {
        // These steps share race 6 and run in order; each answer is the race after its change.
        assertEquals("pausa", get(success(L.class, l -> api.setRacePause(6, l)), "state"));
        assertEquals("en curso", get(success(L.class, l -> api.setRacePlay(6, l)), "state"));
        assertEquals("esperando", get(success(L.class, l -> api.setRaceWaiting(6, l)), "state"));
        // An empty list afterwards means race 6 had at most one stop before this call.
        assertEquals("[]", success(L.class, l -> api.setCompleteStop(6, l)).get("paradas").toString());
        JsonObject waiting = success(L.class, l -> api.nextWait(6, "Mall Plaza", l));
        assertEquals("esperando", get(waiting, "state"));
        assertTrue(waiting.get("paradas").toString().contains("Mall Plaza"));
        // Race 5 starts as programado. After this call a second start is refused with a Reply that
        // has no state field.
        assertEquals("en curso", get(success(LRace.class, l -> api.startProgrammedRace(5, l)), "state"));
        // Refused: not a programmed race any more.
        assertFalse(success(LRace.class, l -> api.startProgrammedRace(5, l)).has("state"));
    }

    @Test
    public void setRaceOtherPayments() throws Exception {
        JsonObject race = success(LRace.class, l -> api.setRaceOtherPayments(4, 500, 1200, 800, l));
        // The charges come back as floats, hence 500.0 rather than 500.
        assertEquals("500.0 1200.0 800.0", get(race, "espera") + " " + get(race, "peaje") + " " + get(race, "estacionamiento"));
    }

    @Test
    public void addDestination() throws Exception {
        bool(true, LBoolean.class, l -> api.addDestination(4, "Costanera Center", l));
        // Race 999 doesn't exist, yet the expected answer is onBoolean(false) rather than an
        // error.
        bool(false, LBoolean.class, l -> api.addDestination(999, "Costanera Center", l));
        assertTrue(success(L.class, l -> api.getRace(4, l)).get("paradas").toString().contains("Costanera Center"));
    }

    @Test
    public void reviewAndCancelARace() throws Exception {
        assertTrue(succeeded(L.class, l -> api.reviewRace(10, 5, "Amable", l)));
        assertTrue(succeeded(L.class, l -> api.cancelRace(10, "No se presentó", l)));
        assertEquals("cancelado", get(success(L.class, l -> api.getRace(10, l)), "state"));
    }

    @Test
    public void messageAndReportTheClient() throws Exception {
        bool(true, LBoolean.class, l -> api.sendMessageClient(10, "Llego en 5 minutos", l));
        // Race 9 is another driver's, so the message is refused and false comes back.
        bool(false, LBoolean.class, l -> api.sendMessageClient(9, "Hola", l));
        bool(true, LBoolean.class, l -> api.rateReview(10, l));
        bool(true, LBoolean.class, l -> api.reportClient(10, l));
    }

    @Test
    public void profile() throws Exception {
        signIn("luis@cab.test", "luis123");
        // DriverFull has no setters, so its extras are set by parsing JSON.
        DriverFull driver = gson.fromJson("{'extras':['Silla de bebé']}", DriverFull.class);
        bool(true, LBoolean.class, l -> api.setExtras(driver, l));
        assertEquals("[\"Silla de bebé\"]", success(LDriverFull.class, api::getFullInfo).get("extras").toString());
        // Starts from the stored user, so the token and the other fields go along with the new
        // apellido.
        User edited = Pref.ins(ctx).getUser();
        edited.setApellido("Vera");
        assertEquals("Vera", get(success(LDriver.class, l -> api.editProfile(edited, l)), "apellido"));
    }

    @Test
    public void earningsCountFinishedRacesByWeekAndDay() throws Exception {
        signIn("luis@cab.test", "luis123");
        // Nothing of this driver's is finished today until race 9 is set to finalizado, which also
        // dates it today.
        assertEquals("0.0", get(success(L.class, api::getTodayEarnings), "message"));
        success(L.class, l -> api.setRaceState(9, "finalizado", l));
        // 4100.0 is race 9's precio plus its espera, peaje and estacionamiento from the data file.
        assertEquals("4100.0", get(success(L.class, api::getTodayEarnings), "message"));
        assertEquals("4100.0", get(success(LWeek.class, l -> api.getPayments(0, l)), "total"));
        signIn("ana@cab.test", "ana123");
        // The backend counts weeks back from the current Monday. The whole weeks since a fixed
        // Monday therefore select the week whose finished races the test expects to total 10900.0.
        int week = (int) ChronoUnit.WEEKS.between(LocalDate.of(2026, 1, 5), LocalDate.now().with(DayOfWeek.MONDAY));
        assertEquals("10900.0", get(success(LWeek.class, l -> api.getPaymentsWeekly(week, l)), "total"));
    }

    @Test
    public void ratingAndReviews() throws Exception {
        JsonObject rating = success(LRating.class, api::getRating);
        // Stars are an average stored as a double and total counts reviews, giving the text 4.5 2.
        assertEquals("4.5 2", get(rating, "stars") + " " + get(rating, "total"));
        assertTrue(expect("onSuccess", LReviews.class, api::getReviews).toString().contains("Puntual"));
    }

    @Test
    public void getNotifications() throws Exception {
        assertEquals(2, expect("onSuccess", LMessages.class, api::getNotifications).getAsJsonArray().size());
    }

    @Test
    public void addEmergencyMessage() throws Exception {
        signIn("luis@cab.test", "luis123");
        printed("api=add_emergency_message, message=Auxilio", () -> api.addEmergencyMessage("Auxilio"));
    }

    @Test
    public void getRefer() throws Exception {
        // The code starts with the uppercased first character of the to value, so true and false
        // must reach the backend as values starting with d and c.
        assertEquals("D1ANA", get(success(LRefer.class, l -> api.getRefer(true, l)), "code"));
        assertEquals("C1ANA", get(success(LRefer.class, l -> api.getRefer(false, l)), "code"));
    }

    @Test
    public void getDots() throws Exception {
        assertEquals(3, expect("onSuccess", LDots.class, api::getDots).getAsJsonArray().size());
    }

    @Test
    public void routes() throws Exception {
        JsonObject route = success(L.class, l -> api.getMapRoute(new Point(0, 0, 0, 0), new Point(0, 1, 0, 0), l));
        // One degree of longitude on the equator is 6,371,000 m × π / 180 ≈ 111,195 m, checked
        // within 1 m.
        assertEquals(111195, route.get("distance").getAsDouble(), 1);
        // Two one-degree legs give about 222,390 m, checked within 2 m.
        assertEquals(222390, success(L.class, l -> api.getMapRouteMulti(STOPS, l)).get("distance").getAsDouble(), 2);
    }

    @Test
    public void parametersAndUrlGoWithOneRequestOnly() throws Exception {
        success(L.class, l -> api.getMapRouteMulti(STOPS, l));
        // One point is too few for a route, so the backend answers 400. This passes only if no
        // points were left over from the previous call.
        expect("onError", L.class, l -> api.getMapRouteMulti(STOPS.subList(0, 1), l));
        // Succeeds only if neither the route's url nor its parameters carried over into this
        // request.
        assertTrue(succeeded(L.class, api::getTodayEarnings));
    }

    @Test
    public void bodyThatDoesNotParseEndsInOnError() throws Exception {
        Http http = new Http();
        http.paramBase("token", Pref.ins(ctx).getUser().getToken());
        http.api("get_races");
        // get_races answers with a JSON array, which Gson can't map to a single Race, so the
        // listener gets onError.
        expect("onError", L.class, l -> http.get(System.getProperty("cab.url") + "app/driver/", Race.class, l));
    }
}
