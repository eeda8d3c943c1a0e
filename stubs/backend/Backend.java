/*
 * In-memory HTTP server on the loopback address, loaded from stubs/backend/data.json in the
 * working directory. One handler serves every path: it merges query and form parameters, prints
 * the method, path and parameters to System.out, and answers with JSON computed from the data.
 * Failures become a Reply with success false and a 4xx status. Changes such as tokens, race
 * states, stops and rejections live only in memory, so each start begins from the file again.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the driver backend, which can't be reached here: an in-memory server on this
 * machine's loopback, started from the data in stubs/backend/data.json (read from the project
 * root). Its answers are computed from that data and the request.
 */
public class Backend {

    static class Driver {
        int id;
        String token, nombre, apellido, email, celular, clave, firebase;
        double lat, lng;
        float direction, speed;
        int activo;
        List<String> extras = new ArrayList<>();
        List<Integer> rejected = new ArrayList<>();
    }

    record Stop(double lat, double lng, String address) {
    }

    static class Race {
        int id, driver;
        String state, fecha, motivo, opinion;
        float precio, espera, peaje, estacionamiento, stars;
        boolean rated, reported;
        List<Stop> paradas = new ArrayList<>();
        List<String> messages = new ArrayList<>();
    }

    record Review(int driver, float stars, String opinion) {
    }

    record Notice(int driver, String message) {
    }

    static class Data {
        int min_version;
        List<String> ciudades;
        List<Driver> drivers;
        List<Race> races;
        List<Review> reviews;
        List<Notice> notifications;
        List<Object> dots;
        List<String> emergencies = new ArrayList<>();
    }

    /** The IModel answer. */
    record Reply(boolean success, String message) {
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final Data data;

    private Backend() throws IOException {
        data = gson.fromJson(Files.readString(Path.of("stubs/backend/data.json")), Data.class);
    }

    /** Starts a fresh stand-in on the port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        Backend backend = new Backend();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        read(exchange.getRequestURI().getRawQuery(), p);
        read(new String(exchange.getRequestBody().readAllBytes(), UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + path + " " + p);
        int status = 200;
        Object out;
        try {
            out = answer(path, p.getOrDefault("api", ""), p);
        } catch (Fail f) {
            status = f.status;
            out = new Reply(false, f.getMessage());
        } catch (RuntimeException e) {
            // A parameter that is missing or doesn't parse.
            status = 400;
            out = new Reply(false, "bad input: " + e.getMessage());
        }
        byte[] body = gson.toJson(out).getBytes(UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static void read(String encoded, Map<String, String> p) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private Object answer(String path, String api, Map<String, String> p) {
        switch (path) {
            case "/app/driver/auth.php":
                return auth(api, p);
            case "/app/driver/register.php":
                if (api.equals("register")) return register(p);
                break;
            case "/app/driver/":
                return driver(api, p);
            case "/ext/map_route.php":
                return route(List.of(stop(p, "org_lat", "org_lng"), stop(p, "dst_lat", "dst_lng")));
            case "/api/map/route":
                List<Stop> points = new ArrayList<>();
                for (int i = 0; p.containsKey("points[" + i + "][lat]"); i++) {
                    points.add(stop(p, "points[" + i + "][lat]", "points[" + i + "][lng]"));
                }
                if (points.size() < 2) throw new Fail(400, "a route needs two points");
                return route(points);
            default:
                throw new Fail(404, "no such path");
        }
        throw new Fail(400, "unknown api " + api);
    }

    private Object auth(String api, Map<String, String> p) {
        switch (api) {
            case "login":
                Driver d = data.drivers.stream()
                        .filter(x -> p.get("email").equals(x.email) && p.get("clave").equals(x.clave))
                        .findFirst().orElseThrow(() -> new Fail(401, "wrong email or password"));
                d.token = UUID.randomUUID().toString();
                keepPosition(d, p);
                return user(d);
            case "recover":
                boolean known = data.drivers.stream().anyMatch(x -> p.get("email").equals(x.email));
                return new Reply(known, null);
            case "get_data_register":
                return Map.of("ciudades", data.ciudades);
        }
        throw new Fail(400, "unknown api " + api);
    }

    private Object register(Map<String, String> p) {
        Driver d = gson.fromJson(p.get("data"), Driver.class);
        if (d.email == null || d.email.isEmpty() || data.drivers.stream().anyMatch(x -> d.email.equals(x.email))) {
            return new Reply(false, "email empty or taken");
        }
        d.id = data.drivers.size() + 1;
        d.token = UUID.randomUUID().toString();
        data.drivers.add(d);
        return user(d);
    }

    private Object driver(String api, Map<String, String> p) {
        String token = p.get("token");
        Driver d = data.drivers.stream().filter(x -> x.token != null && x.token.equals(token))
                .findFirst().orElseThrow(() -> new Fail(401, "no session"));
        LocalDate today = LocalDate.now();
        switch (api) {
            case "check":
                keepPosition(d, p);
                return new Reply(num(p, "v") >= data.min_version, null);
            case "set_location":
                keepPosition(d, p);
                d.direction = (float) num(p, "direction");
                d.speed = (float) num(p, "speed");
                return ok();
            case "set_status":
                keepPosition(d, p);
                d.activo = (int) num(p, "activo");
                d.firebase = p.get("firebase");
                return ok();
            case "set_firebase_token":
                d.firebase = p.get("firebase");
                return ok();
            case "get_races":
                return data.races.stream()
                        .filter(r -> r.driver == d.id || r.driver == 0 && !d.rejected.contains(r.id))
                        .toList();
            case "get_race":
            case "get_request":
                return race(p, "id");
            case "accept_race":
                Race open = race(p, "id");
                if (open.driver != 0 || d.rejected.contains(open.id)) return new Reply(false, "not open");
                open.driver = d.id;
                open.state = "aceptado";
                return ok();
            case "reject_race":
                d.rejected.add(race(p, "id").id);
                return ok();
            case "get_full_info":
                return user(d);
            case "set_extras":
                d.extras = gson.fromJson(p.get("data"), Driver.class).extras;
                return ok();
            case "edit_profile":
                d.nombre = p.get("nombre");
                d.apellido = p.get("apellido");
                d.email = p.get("email");
                d.celular = p.get("celular");
                return user(d);
            case "get_payments":
                return week(d, (int) num(p, "semana"));
            case "get_payments_weekly":
                return week(d, (int) num(p, "week"));
            case "get_today_earnings":
                return new Reply(true, String.valueOf(earned(d, today, today.plusDays(1))));
            case "get_rating":
                List<Review> rated = reviews(d);
                return Map.of("stars", rated.stream().mapToDouble(Review::stars).average().orElse(0), "total", rated.size());
            case "get_reviews":
                return reviews(d);
            case "get_notifications":
                return data.notifications.stream().filter(n -> n.driver() == d.id).toList();
            case "add_emergency_message":
                data.emergencies.add(p.get("message"));
                System.out.println("EMERGENCY from driver " + d.id + " at " + p.get("lat") + ", " + p.get("lng") + ": " + p.get("message"));
                return ok();
            case "get_refer":
                return Map.of("code", p.get("to").substring(0, 1).toUpperCase() + d.id + d.nombre.toUpperCase());
            case "get_dots":
                return data.dots;
            case "logout":
                d.token = null;
                return ok();
        }
        // The rest act on one of the driver's races.
        Race r = race(p, p.containsKey("id_race") ? "id_race" : "id");
        if (r.driver != d.id) return new Reply(false, "not your race");
        switch (api) {
            case "set_race_other_payments":
                r.espera = (float) num(p, "espera");
                r.peaje = (float) num(p, "peaje");
                r.estacionamiento = (float) num(p, "estacionamiento");
                return r;
            case "set_race_pause":
                r.state = "pausa";
                return r;
            case "set_race_play":
                r.state = "en curso";
                return r;
            case "set_state_race":
                r.state = p.get("state");
                if (r.state.equals("finalizado")) r.fecha = today.toString();
                return r;
            case "set_complete_stop":
                if (!r.paradas.isEmpty()) r.paradas.remove(0);
                return r;
            case "start_programmed_race":
                if (!r.state.equals("programado")) return new Reply(false, "not a programmed race");
                r.state = "en curso";
                return r;
            case "next_wait":
                r.paradas.add(stop(p, "lat", "lng"));
                r.state = "esperando";
                return r;
            case "add_destination":
                r.paradas.add(stop(p, "lat", "lng"));
                return ok();
            case "review_race":
                r.stars = (float) num(p, "stars");
                r.opinion = p.get("opinion");
                return ok();
            case "cancel_race":
                r.state = "cancelado";
                r.motivo = p.get("motivo");
                return ok();
            case "send_message_client":
                r.messages.add(p.get("message"));
                return ok();
            case "rate_review":
                r.rated = true;
                return ok();
            case "report_client":
                r.reported = true;
                return ok();
        }
        throw new Fail(400, "unknown api " + api);
    }

    private static Reply ok() {
        return new Reply(true, null);
    }

    private static double num(Map<String, String> p, String key) {
        return Double.parseDouble(p.get(key));
    }

    private static void keepPosition(Driver d, Map<String, String> p) {
        d.lat = num(p, "lat");
        d.lng = num(p, "lng");
    }

    private static Stop stop(Map<String, String> p, String lat, String lng) {
        return new Stop(num(p, lat), num(p, lng), p.get("address"));
    }

    /** The driver as the User: all but the password. */
    private JsonObject user(Driver d) {
        JsonObject json = gson.toJsonTree(d).getAsJsonObject();
        json.remove("clave");
        return json;
    }

    private Race race(Map<String, String> p, String key) {
        int id = Integer.parseInt(p.get(key));
        return data.races.stream().filter(r -> r.id == id).findFirst().orElseThrow(() -> new Fail(404, "no race " + id));
    }

    private List<Review> reviews(Driver d) {
        return data.reviews.stream().filter(r -> r.driver() == d.id).toList();
    }

    /** Earnings of the week n weeks back from this one (0), Monday to Sunday. */
    private Map<String, Object> week(Driver d, int n) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(n);
        return Map.of("week", n, "total", earned(d, monday, monday.plusDays(7)));
    }

    /** What the driver's races finished from one day up to another earned, charges included. */
    private float earned(Driver d, LocalDate from, LocalDate to) {
        float total = 0;
        for (Race r : data.races) {
            if (r.driver != d.id || !"finalizado".equals(r.state) || r.fecha == null) continue;
            LocalDate day = LocalDate.parse(r.fecha);
            if (!day.isBefore(from) && day.isBefore(to)) total += r.precio + r.espera + r.peaje + r.estacionamiento;
        }
        return total;
    }

    /** The points and the length of the route through them in metres, leg by great circle. */
    private static Map<String, Object> route(List<Stop> points) {
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            Stop a = points.get(i - 1), b = points.get(i);
            double dLat = Math.toRadians(b.lat() - a.lat()), dLng = Math.toRadians(b.lng() - a.lng());
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLng / 2), 2);
            distance += 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
        return Map.of("distance", distance, "points", points);
    }
}
