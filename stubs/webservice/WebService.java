// Stand-in for the app's web service: a small replacement that runs on this machine, its data in memory (loaded from seed.json).
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's api/*.php calls and images/ on 127.0.0.1. Tables (categories, coaches,
 * trainees, courses, ratings, orders) are lists of string maps loaded from seed.json at start;
 * orders, their status and ratings change through the POST calls. Every request is handled under
 * the instance lock.
 */
public class WebService {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String PENDING = "Pending", ACCEPTED = "Accepted", REJECTED = "Rejected",
            COMPLETED = "Completed", CANCELLED = "Cancelled";
    private static final Pattern NUMBER = Pattern.compile("\\d+(?:\\.\\d+)?");

    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;

    private WebService(int port) throws IOException {
        try {
            loadSeed();
        } catch (Exception e) {
            throw new IOException("cannot load seed.json: " + e, e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "webservice");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    /** Binds 127.0.0.1:port (0 picks a free port, see {@link #getPort()}), loads the seed and serves. */
    public static WebService start(int port) throws IOException {
        WebService ws = new WebService(port);
        ws.server.start();
        return ws;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        WebService ws = start(port);
        System.out.println("Web service stand-in on http://127.0.0.1:" + ws.getPort() + "/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private void loadSeed() throws Exception {
        InputStream in = WebService.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("seed.json not on the class path");
        JSONObject seed = new JSONObject(new String(readAll(in), UTF8));
        Iterator<String> tables = seed.keys();
        while (tables.hasNext()) {
            String name = tables.next();
            JSONArray rows = seed.getJSONArray(name);
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Map<String, String> m = new LinkedHashMap<>();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    m.put(k, String.valueOf(row.get(k)));
                }
                list.add(m);
            }
            db.put(name, list);
        }
    }

    private List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = db.get(name);
        if (t == null) db.put(name, t = new ArrayList<>());
        return t;
    }

    private Map<String, String> find(String table, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, String> row : table(table)) if (value.equals(row.get(key))) return row;
        return null;
    }

    /** A trainee or a coach by id (the two tables' ids do not overlap). */
    private Map<String, String> user(String id) {
        Map<String, String> u = find("trainees", "id", id);
        return u != null ? u : find("coaches", "id", id);
    }

    private static String s(Map<String, String> row, String key) {
        String v = row == null ? null : row.get(key);
        return v == null ? "" : v;
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (Map<String, String> row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(s(row, key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** The coach's mean rating rounded to one decimal, 0 when it has none. */
    private double mean(String coachId) {
        double sum = 0;
        int n = 0;
        for (Map<String, String> r : table("ratings")) {
            if (s(r, "coach_id").equals(coachId)) {
                double v = num(s(r, "rating"));
                if (!Double.isNaN(v)) {
                    sum += v;
                    n++;
                }
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    private String rating(String coachId) {
        double m = mean(coachId);
        return m == 0 ? "0" : String.format(Locale.US, "%.1f", m);
    }

    private int seatsLeft(Map<String, String> course) {
        int taken = 0;
        for (Map<String, String> o : table("orders")) {
            String st = s(o, "status");
            if (s(o, "course_id").equals(s(course, "course_id"))
                    && (st.equalsIgnoreCase(PENDING) || st.equalsIgnoreCase(ACCEPTED) || st.equalsIgnoreCase(COMPLETED)))
                taken++;
        }
        double allowed = num(s(course, "allowed_trainee"));
        return Math.max(0, (Double.isNaN(allowed) ? 0 : (int) allowed) - taken);
    }

    /** The first number in the text ("3+" gives 3, "4.5" gives 4.5), NaN when there is none. */
    private static double num(String text) {
        Matcher m = NUMBER.matcher(text == null ? "" : text);
        return m.find() ? Double.parseDouble(m.group()) : Double.NaN;
    }

    private static String canonicalStatus(String s) {
        for (String st : new String[]{PENDING, ACCEPTED, REJECTED, COMPLETED, CANCELLED})
            if (st.equalsIgnoreCase(s.trim())) return st;
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JSONObject obj(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    private static JSONObject pick(Map<String, String> row, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, s(row, k));
        return o;
    }

    private static JSONObject data(JSONObject inner) throws Exception {
        return new JSONObject().put("data", inner);
    }

    private static JSONObject ok() throws Exception {
        return data(obj("success", "1"));
    }

    private static JSONObject fail(String message) throws Exception {
        return data(obj("success", "0", "message", message));
    }

    // ---------------------------------------------------------------- calls

    /** Answers one call, or null for an unknown path. */
    private JSONObject api(String call, Map<String, String> p) throws Exception {
        if (call.equals("category.php")) {
            JSONArray a = new JSONArray();
            for (Map<String, String> c : table("categories"))
                a.put(pick(c, "id", "category_name", "image", "description"));
            return data(obj("success", "1").put("category", a));
        }
        if (call.equals("recommended.php")) {
            List<Map<String, String>> coaches = new ArrayList<>(table("coaches"));
            final Map<String, Double> means = new HashMap<>();
            for (Map<String, String> c : coaches) means.put(s(c, "id"), mean(s(c, "id")));
            Collections.sort(coaches, (a, b) -> Double.compare(means.get(s(b, "id")), means.get(s(a, "id"))));
            JSONArray a = new JSONArray();
            for (Map<String, String> c : coaches)
                a.put(obj("id", s(c, "id"), "photo", s(c, "photo"), "coach_id", s(c, "id"), "coach_name", s(c, "name")));
            return data(obj("success", "1").put("category", a));
        }
        if (call.equals("citylist.php")) {
            TreeSet<String> cities = new TreeSet<>();
            for (Map<String, String> c : table("courses")) if (!s(c, "course_city").isEmpty()) cities.add(s(c, "course_city"));
            JSONArray a = new JSONArray();
            for (String city : cities) a.put(obj("city", city));
            return obj("success", "1").put("city", a);
        }
        if (call.equals("courselist.php")) return courseList(p);
        if (call.equals("search.php")) {
            String text = p("search", p).trim();
            String q = text.toLowerCase(Locale.ROOT);
            JSONArray a = new JSONArray();
            for (Map<String, String> c : table("courses")) {
                Map<String, String> coach = find("coaches", "id", s(c, "coach_id"));
                Map<String, String> cat = find("categories", "id", s(c, "sport_id"));
                String hay = (s(c, "course_name") + "\n" + s(cat, "category_name") + "\n" + s(coach, "name") + "\n"
                        + s(c, "course_city")).toLowerCase(Locale.ROOT);
                if (!hay.contains(q)) continue;
                a.put(obj("course_id", s(c, "course_id"), "course_name", s(c, "course_name"),
                        "course_detail", s(c, "course_detail"), "course_price", s(c, "course_price"),
                        "category_name", s(cat, "category_name"), "coach_name", s(coach, "name"),
                        "course_photo", s(c, "course_photo"), "allowed_trainee", String.valueOf(seatsLeft(c)),
                        "rating", rating(s(c, "coach_id")), "trainer_id", s(c, "coach_id"),
                        "course_city", s(c, "course_city")));
            }
            if (a.length() == 0) return data(obj("success", "0", "search_result", "No course matches " + text));
            return data(obj("success", "1").put("search_result", a));
        }
        if (call.equals("courses_detail.php")) {
            Map<String, String> c = find("courses", "course_id", p("courseid", p).trim());
            if (c == null) return obj("course_detail", "No course");
            Map<String, String> coach = find("coaches", "id", s(c, "coach_id"));
            Map<String, String> cat = find("categories", "id", s(c, "sport_id"));
            JSONObject d = pick(c, "sport_id", "course_id", "allowed_trainee", "number_of_hours", "course_location",
                    "age", "course_detail", "course_name", "course_price", "coach_id", "course_photo");
            d.put("category_name", s(cat, "category_name"));
            d.put("seats_left", String.valueOf(seatsLeft(c)));
            d.put("rating", rating(s(c, "coach_id")));
            d.put("experience", s(coach, "experience"));
            d.put("coach_name", s(coach, "name"));
            d.put("gender", s(coach, "gender"));
            d.put("coach_photo", s(coach, "photo"));
            return new JSONObject().put("course_detail", d);
        }
        if (call.equals("request_order.php")) {
            Map<String, String> trainee = find("trainees", "id", p("ser_id", p).trim());
            if (trainee == null) return fail("Unknown trainee");
            Map<String, String> c = find("courses", "course_id", p("course_id", p).trim());
            if (c == null) return fail("Unknown course");
            if (!s(c, "coach_id").equals(p("trainer_id", p).trim())) return fail("This coach does not give this course");
            if (seatsLeft(c) <= 0) return fail("No seat left in " + s(c, "course_name"));
            Map<String, String> o = new LinkedHashMap<>();
            o.put("id", nextId("orders", "id"));
            o.put("user_id", s(trainee, "id"));
            o.put("coach_id", s(c, "coach_id"));
            o.put("course_id", s(c, "course_id"));
            for (String k : new String[]{"age", "weight", "height", "hours", "date", "time", "location", "notes"})
                o.put(k, p(k, p));
            o.put("status", PENDING);
            table("orders").add(o);
            return ok();
        }
        if (call.equals("status_list.php")) {
            String uid = p("user_id", p).trim(), cid = p("coach_id", p).trim();
            String key = !uid.isEmpty() ? "user_id" : "coach_id", id = !uid.isEmpty() ? uid : cid;
            List<Map<String, String>> mine = new ArrayList<>();
            for (Map<String, String> o : table("orders")) if (!id.isEmpty() && id.equals(s(o, key))) mine.add(o);
            Collections.sort(mine, (a, b) -> Double.compare(num(s(b, "id")), num(s(a, "id"))));
            if (mine.isEmpty()) return data(obj("success", "0", "view_status", "No requests found"));
            JSONArray a = new JSONArray();
            for (Map<String, String> o : mine) {
                Map<String, String> c = find("courses", "course_id", s(o, "course_id"));
                a.put(obj("id", s(o, "id"), "customer_name", s(find("trainees", "id", s(o, "user_id")), "name"),
                        "od_date", s(o, "date"), "od_time", s(o, "time"), "course_photo", s(c, "course_photo"),
                        "coach_name", s(find("coaches", "id", s(o, "coach_id")), "name"), "status", s(o, "status")));
            }
            return data(obj("success", "1").put("view_status", a));
        }
        if (call.equals("order_details.php")) {
            Map<String, String> o = find("orders", "id", p("order_id", p).trim());
            if (o == null) return fail("No order " + p("order_id", p));
            Map<String, String> c = find("courses", "course_id", s(o, "course_id"));
            Map<String, String> t = find("trainees", "id", s(o, "user_id"));
            String age = s(o, "age");
            int dot = age.indexOf('.');
            JSONObject d = obj("course_name", s(c, "course_name"),
                    "coach_name", s(find("coaches", "id", s(o, "coach_id")), "name"),
                    "category_name", s(find("categories", "id", s(c, "sport_id")), "category_name"),
                    "course_detail", s(c, "course_detail"), "seats_left", c == null ? "0" : String.valueOf(seatsLeft(c)),
                    "course_price", s(c, "course_price"), "trainee_name", s(t, "name"),
                    "year", dot < 0 ? age : age.substring(0, dot), "month", dot < 0 ? "0" : age.substring(dot + 1),
                    "height", s(o, "height"), "weight", s(o, "weight"), "mobile", s(t, "phone"), "email", s(t, "email"),
                    "course_photo", s(c, "course_photo"), "status", s(o, "status"),
                    "course_address", s(c, "course_location"), "allowed_trainee", s(c, "allowed_trainee"));
            return data(obj("success", "1").put("order_id", d));
        }
        if (call.equals("response_order.php")) {
            Map<String, String> o = find("orders", "id", p("order_id", p).trim());
            if (o == null) return fail("No order " + p("order_id", p));
            String next = canonicalStatus(p("status", p));
            if (next == null) return fail("Unknown status " + p("status", p));
            String uid = p("user_id", p).trim(), cid = p("coach_id", p).trim(), cur = s(o, "status");
            boolean allowed;
            if (!uid.isEmpty()) {
                if (!uid.equals(s(o, "user_id"))) return fail("This order is not yours");
                allowed = (cur.equals(PENDING) || cur.equals(ACCEPTED)) && next.equals(CANCELLED);
            } else if (!cid.isEmpty()) {
                if (!cid.equals(s(o, "coach_id"))) return fail("This order is not yours");
                allowed = cur.equals(PENDING) && (next.equals(ACCEPTED) || next.equals(REJECTED))
                        || cur.equals(ACCEPTED) && next.equals(COMPLETED);
            } else {
                return fail("No user given");
            }
            if (!allowed) return fail("You cannot change a " + cur + " order to " + next);
            o.put("status", next);
            return ok();
        }
        if (call.equals("view_rating.php")) {
            String cid = p("coach_id", p).trim();
            JSONArray a = new JSONArray();
            for (Map<String, String> r : table("ratings")) {
                if (!cid.equals(s(r, "coach_id"))) continue;
                JSONObject row = pick(r, "id", "user_id", "rating", "comments");
                row.put("user_name", s(user(s(r, "user_id")), "name"));
                a.put(row);
            }
            return data(obj("success", "1").put("view_rating", a));
        }
        if (call.equals("add_rating.php")) {
            Map<String, String> t = user(p("user_id", p).trim());
            if (t == null) return fail("Unknown user");
            Map<String, String> coach = find("coaches", "id", p("coach_id", p).trim());
            if (coach == null) return fail("Unknown coach");
            double v;
            try {
                v = Double.parseDouble(p("rating", p).trim());
            } catch (NumberFormatException e) {
                v = Double.NaN;
            }
            if (!(v >= 1 && v <= 5)) return fail("The rating must be between 1 and 5");
            Map<String, String> r = new LinkedHashMap<>();
            r.put("id", nextId("ratings", "id"));
            r.put("user_id", s(t, "id"));
            r.put("coach_id", s(coach, "id"));
            r.put("rating", p("rating", p).trim());
            r.put("comments", p("comments", p));
            table("ratings").add(r);
            return ok();
        }
        if (call.equals("forgotpassword.php")) {
            String email = p("email", p).trim();
            if (account(email) == null) return fail("No account uses " + email);
            return data(obj("success", "1", "message", "A new password has been sent to " + email));
        }
        if (call.equals("login.php")) {
            String[] type = new String[1];
            Map<String, String> u = account(p("email", p).trim(), type);
            if (u == null || !s(u, "password").equals(p("password", p))) return fail("Wrong email or password");
            JSONObject user = obj("id", s(u, "id"), "type", type[0], "name", s(u, "name"), "email", s(u, "email"),
                    "phone", s(u, "phone"));
            return data(obj("success", "1").put("user", user));
        }
        if (call.equals("coach_details.php")) {
            Map<String, String> c = find("coaches", "id", p("coach_id", p).trim());
            if (c == null) return fail("No coach " + p("coach_id", p));
            JSONObject coach = pick(c, "id", "name", "photo", "gender", "experience", "city");
            coach.put("rating", rating(s(c, "id")));
            return data(obj("success", "1").put("coach", coach));
        }
        return null;
    }

    private Map<String, String> account(String email, String... type) {
        if (email.isEmpty()) return null;
        for (String t : new String[]{"trainees", "coaches"}) {
            for (Map<String, String> u : table(t)) {
                if (s(u, "email").equalsIgnoreCase(email)) {
                    if (type.length > 0) type[0] = t.equals("trainees") ? "trainee" : "coach";
                    return u;
                }
            }
        }
        return null;
    }

    private JSONObject courseList(Map<String, String> p) throws Exception {
        String gender = p("filterbygender", p).trim(), city = p("filterbylocation", p).trim();
        String rating = p("filterbyrating", p).trim(), exp = p("filterbyexperience", p).trim();
        String age = p("filterbyage", p).trim(), sport = p("filterbysports", p).trim();
        JSONArray a = new JSONArray();
        for (Map<String, String> c : table("courses")) {
            Map<String, String> coach = find("coaches", "id", s(c, "coach_id"));
            if (!gender.isEmpty() && !gender.equalsIgnoreCase(s(coach, "gender").trim())) continue;
            if (!city.isEmpty() && !city.equalsIgnoreCase(s(c, "course_city").trim())) continue;
            if (!rating.isEmpty() && !(mean(s(c, "coach_id")) >= num(rating))) continue;
            if (!exp.isEmpty() && !(num(s(coach, "experience")) >= num(exp))) continue;
            if (!age.isEmpty()) {
                List<Double> bounds = new ArrayList<>();
                Matcher m = NUMBER.matcher(age);
                while (m.find()) bounds.add(Double.parseDouble(m.group()));
                double courseAge = num(s(c, "age"));
                if (bounds.isEmpty()) continue;
                double lo = Math.min(bounds.get(0), bounds.get(bounds.size() - 1));
                double hi = bounds.size() == 1 ? Double.MAX_VALUE : Math.max(bounds.get(0), bounds.get(bounds.size() - 1));
                if (!(courseAge >= lo && courseAge <= hi)) continue;
            }
            if (!sport.isEmpty() && !sport.equals(s(c, "sport_id"))) continue;
            a.put(obj("course_id", s(c, "course_id"), "course_name", s(c, "course_name"),
                    "course_detail", s(c, "course_detail"), "course_price", s(c, "course_price"),
                    "category_name", s(find("categories", "id", s(c, "sport_id")), "category_name"),
                    "coach_name", s(coach, "name"), "course_city", s(c, "course_city"),
                    "course_image", s(c, "course_photo"), "rating", rating(s(c, "coach_id")),
                    "allowed_trainee", String.valueOf(seatsLeft(c))));
        }
        if (a.length() == 0) return data(obj("success", "0", "category", "No course found"));
        return data(obj("success", "1").put("category", a));
    }

    private static String p(String name, Map<String, String> params) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            path = path == null ? "/" : path.replaceAll("/+", "/");
            if (path.startsWith("/images/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                InputStream in = name.isEmpty() || name.startsWith(".") || name.contains("\\") ? null
                        : WebService.class.getResourceAsStream("images/" + name);
                if (in == null) {
                    code = 404;
                    body = "Not found".getBytes(UTF8);
                    type = "text/plain; charset=utf-8";
                } else {
                    body = readAll(in);
                    type = name.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "application/octet-stream";
                }
            } else {
                JSONObject out = null;
                if (path.startsWith("/api/") && path.indexOf('/', 5) < 0) {
                    Map<String, String> params = params(ex);
                    synchronized (this) {
                        out = api(path.substring(5), params);
                    }
                }
                if (out == null) {
                    code = 404;
                    body = "Not found".getBytes(UTF8);
                    type = "text/plain; charset=utf-8";
                } else {
                    body = out.toString().getBytes(UTF8);
                }
            }
        } catch (Exception e) {
            code = 500;
            body = ("Server error: " + e).getBytes(UTF8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Query parameters, then the form fields of a multipart/form-data body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || ct == null) return p;
        Matcher b = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(ct);
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1) != null ? b.group(1) : b.group(2), p);
        }
        return p;
    }

    private static void parseUrlEncoded(String query, Map<String, String> p) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            p.put(k, v); // a repeated name keeps its last value
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, LATIN1); // one char per byte, so parts can be re-decoded
        String delim = "--" + boundary;
        Pattern name = Pattern.compile("(?i)content-disposition:[^\\r\\n]*?[;\\s]name=\"([^\"]*)\"");
        Pattern charset = Pattern.compile("(?i)content-type:[^\\r\\n]*?charset=\"?([\\w.:-]+)");
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            String sep = part.contains("\r\n\r\n") ? "\r\n\r\n" : "\n\n";
            int split = part.indexOf(sep);
            if (split >= 0) {
                String headers = part.substring(0, split), value = part.substring(split + sep.length());
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                else if (value.endsWith("\n")) value = value.substring(0, value.length() - 1);
                Matcher n = name.matcher(headers), cs = charset.matcher(headers);
                if (n.find()) {
                    Charset c = UTF8;
                    try {
                        if (cs.find()) c = Charset.forName(cs.group(1));
                    } catch (Exception ignored) {
                    }
                    p.put(n.group(1), new String(value.getBytes(LATIN1), c));
                }
            }
            pos = next;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
