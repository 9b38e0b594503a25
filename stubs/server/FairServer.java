// Stand-in for the fair's back office (Plast 18): answers the app's calls on 127.0.0.1:8080 from stubs/server/data and in-memory state.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class FairServer {
    static final String BASE = "http://fiera.example:8080", DATA = "stubs/server/data", OWNER = "fair.server.reset";
    static final String CREATED = "1525132800000"; // content create date, newer than CommonMethods.DB_TIMESTAMP
    static final String[][] CACHE = {{"espositori", "espositori.json"}, {"categorie", "categorie.json"},
            {"mappe", "map.json"}, {"eventi", "eventi.json"}, {"servizi", "servizi.json"}};
    static final Gson GSON = new GsonBuilder().serializeNulls().create(); // keeps a null "categories" (a category with no subcategories)
    static HttpServer http;
    static JsonArray config, menu, info, exhibitors, buyers;
    static JsonObject beacons;
    static Map<String, String> identities = new HashMap<>(), tokens = new HashMap<>();
    static Map<String, JsonObject> accounts = new HashMap<>();
    static Map<String, byte[]> uploads = new HashMap<>();
    static int seq;

    // Robolectric loads this class once per sandbox: the copy that owns the port leaves its reset in the system properties
    public static synchronized void start() {
        if (http != null || System.getProperties().get(OWNER) != null) return;
        load();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 50);
            http.createContext("/", FairServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fair-server"); t.setDaemon(true); return t; }));
            Thread t = new Thread(http::start); // the dispatcher thread inherits daemon from its creator
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("fair server: " + e, e);
        }
        System.getProperties().put(OWNER, (Runnable) FairServer::load);
    }

    /** The push token the server holds for a device identity (what BEACONS/enablePush stored). */
    public static String pushToken(String identity) {
        return identities.get(identity);
    }

    public static synchronized void reset() {
        Object owner = System.getProperties().get(OWNER);
        if (http == null && owner instanceof Runnable) ((Runnable) owner).run(); else load();
    }

    static synchronized void load() {
        config = read("config.json").getAsJsonArray();
        menu = read("menu.json").getAsJsonArray();
        info = read("info.json").getAsJsonArray();
        exhibitors = read("espositori.json").getAsJsonObject().getAsJsonArray("result");
        beacons = read("beacons.json").getAsJsonObject();
        buyers = read("matchmaking.json").getAsJsonArray();
        for (JsonElement b : buyers) for (JsonElement m : b.getAsJsonObject().getAsJsonArray("meetings")) withExhibitor(m.getAsJsonObject(), find(exhibitors, "id", s(m, "idEspositoreExpoPage")));
        identities.clear(); tokens.clear(); accounts.clear(); uploads.clear();
        seq = 1000;
        for (JsonElement a : read("accounts.json").getAsJsonArray()) addAccount(a.getAsJsonObject());
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("fair server on http://127.0.0.1:8080 (as " + BASE + ")");
        Thread.currentThread().join();
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath();
        try {
            if (p.startsWith("/files/")) file(x, p.substring(7));
            else if (!x.getRequestMethod().equals(p.equals("/private/visit") || p.equals("/private/person/") ? "GET" : "POST")) send(x, 405, "text/plain", "method not allowed");
            else if (p.equals("/json")) json(x, body(x).getAsJsonObject("req"));
            else if (p.equals("/register")) register(x, body(x));
            else if (p.equals("/register/reset")) reply(x, accounts.containsKey(s(body(x), "email").toLowerCase())
                    ? status("100", "Ti abbiamo inviato una email per reimpostare la password", "We sent you an email to reset your password")
                    : status("300", "Email non registrata", "Email not registered"));
            else if (p.equals("/private")) login(x);
            else if (p.startsWith("/private/")) privateCall(x, p.substring(9));
            else send(x, 404, "text/plain", "not found");
        } catch (RuntimeException e) {
            send(x, 500, "text/plain", e.toString());
        }
    }

    // POST /json {"req":{dom,app,srv,op,header}} -> {"res":{"header":{...request header, body|response}}}
    static void json(HttpExchange x, JsonObject req) throws IOException {
        JsonObject h = req.has("header") ? req.getAsJsonObject("header") : new JsonObject(), head = new JsonObject(), body = new JsonObject();
        for (String k : new String[]{"dom", "app", "srv", "op"}) head.addProperty(k, s(req, k));
        head.addProperty("sid", "fair-" + (++seq));
        for (Map.Entry<String, JsonElement> e : h.entrySet()) head.add(e.getKey(), e.getValue());
        String op = s(req, "srv") + "/" + s(req, "op"), id = s(h, "identity");
        body.addProperty("resCode", 1);
        switch (op) {
            case "SETUP/getConfiguration": body.add("configurations", config); break;
            case "SETUP/getBOIdentity":
                id = "AND-" + UUID.randomUUID();
                identities.put(id, "");
                body.addProperty("identity", id);
                break;
            case "SETUP/getDeviceConfiguration":
                if (identities.containsKey(id)) body.add("actions", beacons.get("actions")); else fail(body, "unknown identity");
                break;
            case "BEACONS/enablePush":
                if (identities.containsKey(id)) identities.put(id, s(h, "push_token")); else fail(body, "unknown identity");
                break;
            case "BEACONS/getExhibitionsBeacon": body.add("beacons", beacons.get("beacons")); break;
            case "MENU/getMenu": body.add("menus", menu); break;
            case "INFO/getGenericInfo": body.add("genericInfos", info); break;
            case "CACHE/getCacheContentTimestamp":
                for (int i = 0; i < CACHE.length; i++) if (CACHE[i][0].equals(s(h, "cache_content_key"))) {
                    JsonObject c = new JsonObject(), date = new JsonObject();
                    date.addProperty("time", CREATED);
                    c.add("create_date", date);
                    c.addProperty("content_key", CACHE[i][0]);
                    c.addProperty("content_url", BASE + "/files/" + CACHE[i][1]);
                    c.addProperty("id", i + 1);
                    c.addProperty("resCode", 1);
                    c.addProperty("show_code", 30);
                    body.add("fCacheContentTimestamp", c);
                }
                if (!body.has("fCacheContentTimestamp")) fail(body, "unknown cache_content_key");
                break;
            case "MATCHMAKING/checkUser": case "MATCHMAKING/getAgenda": case "MATCHMAKING/setAgenda":
                head.add("response", matchmaking(op.substring(12), h));
                body = null;
                break;
            default: fail(body, "unknown operation " + op);
        }
        if (body != null) head.add("body", body);
        JsonObject res = new JsonObject(), out = new JsonObject();
        res.add("header", head);
        out.add("res", res);
        reply(x, out);
    }

    static JsonObject matchmaking(String op, JsonObject h) {
        JsonObject r = new JsonObject(), b = find(buyers, "code", s(h, "CodBuyer"));
        if (op.equals("setAgenda")) r.addProperty("status", b == null ? -1 : setAgenda(b, h));
        else r.addProperty("status", b == null ? 0 : 1);
        if (op.equals("checkUser") && b != null) {
            JsonObject u = new JsonObject();
            for (String k : new String[]{"name", "surname", "company", "userRole"}) u.add(k, b.get(k));
            r.add("infouser", u);
        } else if (op.equals("getAgenda")) {
            r.add("meetings", b == null ? new JsonArray() : b.get("meetings"));
            r.add("extra", b == null ? new JsonArray() : b.get("extra"));
        }
        return r;
    }

    // 1 done, 2 confirmed but the scanned exhibitor code is not the meeting's, -1 no such meeting
    static int setAgenda(JsonObject b, JsonObject h) {
        String code = s(h, "CodEspositore"), now = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        JsonObject m;
        if (s(h, "FlagAppuntamentoExtra").equals("1")) {
            m = new JsonObject();
            m.addProperty("id", "" + (++seq));
            m.addProperty("type", "extra");
            m.add("meetingStart", dateTime(now));
            withExhibitor(m, find(exhibitors, "codice", s(h, "CodiceEspositoreExpoPage")));
            b.getAsJsonArray("extra").add(m);
        } else if ((m = find(b.getAsJsonArray("meetings"), "id", s(h, "idMeeting"))) == null) return -1;
        int st = s(h, "Status").matches("-?\\d+") ? Integer.parseInt(s(h, "Status")) : 0;
        if (st == 1 && !s(m, "status").equals("1")) // a done meeting's later rating/note keeps it done
            st = code.startsWith(s(find(config, "key", "matchMakingValidCode"), "value")) && code.endsWith(s(m, "codiceEspositoreExpoPage")) ? 1 : 2;
        m.addProperty("status", "" + st);
        if (h.has("Note") && !h.get("Note").isJsonNull()) m.addProperty("note", s(h, "Note"));
        if (!s(h, "Rating").isEmpty()) m.addProperty("rating", s(h, "Rating"));
        if ((st == 1 || st == 2) && !m.has("timestamp")) m.add("timestamp", dateTime(now));
        return st == 2 ? 2 : 1;
    }

    static void withExhibitor(JsonObject m, JsonObject e) {
        if (e == null) return;
        m.add("idEspositoreExpoPage", e.get("id"));
        m.add("codiceEspositoreExpoPage", e.get("codice"));
        m.add("company", e.get("descrizione"));
        m.addProperty("stand", s(e, "codice_padiglione") + " - " + s(e, "codice_stand"));
    }

    static JsonObject dateTime(String dateAndTime) {
        JsonObject dt = new JsonObject(), o = new JsonObject();
        dt.addProperty("date", dateAndTime.substring(0, 10));
        dt.addProperty("time", dateAndTime.substring(11));
        o.add("dateTime", dt);
        return o;
    }

    static void register(HttpExchange x, JsonObject r) throws IOException {
        for (String k : new String[]{"firstName", "lastName", "email", "password"})
            if (s(r, k).trim().isEmpty()) { reply(x, status("300", "Compila i campi obbligatori", "Fill in the mandatory fields")); return; }
        if (!s(r, "password").equals(s(r, "passwordConfirmation"))) reply(x, status("300", "Le password non coincidono", "Passwords do not match"));
        else if (accounts.containsKey(s(r, "email").toLowerCase())) reply(x, status("300", "Email già registrata", "Email already registered"));
        else {
            JsonObject a = new JsonObject(), person = new JsonObject();
            for (String k : new String[]{"firstName", "lastName", "email", "birthday", "company", "companyRole", "gender"}) person.addProperty(k, s(r, k));
            a.addProperty("email", s(r, "email"));
            a.addProperty("password", s(r, "password"));
            a.add("person", person);
            addAccount(a);
            reply(x, status("100", "Registrazione completata: ora puoi accedere", "Registration completed: you can now log in"));
        }
    }

    static void addAccount(JsonObject a) {
        a.addProperty("userid", ++seq);
        a.add("visits", new JsonArray());
        accounts.put(s(a, "email").toLowerCase(), a);
    }

    // Basic auth -> {"authctoken": ...}; a wrong password or unknown email -> 401
    static void login(HttpExchange x) throws IOException {
        String auth = header(x, "Authorization"), user = "";
        if (auth.startsWith("Basic ")) user = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int i = user.indexOf(':');
        JsonObject a = i < 0 ? null : accounts.get(user.substring(0, i).toLowerCase());
        if (a == null || !s(a, "password").equals(user.substring(i + 1))) { send(x, 401, "text/plain", "Unauthorized"); return; }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(a, "email").toLowerCase());
        if (!header(x, "deviceIdentity").isEmpty()) a.addProperty("deviceIdentity", header(x, "deviceIdentity"));
        JsonObject out = new JsonObject();
        out.addProperty("authctoken", token);
        out.addProperty("status", "100");
        reply(x, out);
    }

    static void privateCall(HttpExchange x, String what) throws IOException {
        JsonObject a = accounts.get(tokens.get(header(x, "Authorization").replaceFirst("^Token ", "").replace("\"", "").trim()));
        if (a == null) { send(x, 401, "text/plain", "Unauthorized"); return; }
        JsonObject person = a.getAsJsonObject("person"), out = new JsonObject(), r;
        JsonArray visits = a.getAsJsonArray("visits");
        switch (what) {
            case "person/":
                out.add("person", person);
                reply(x, out);
                break;
            case "updateuser":
                r = body(x);
                String email = s(r, "email").toLowerCase();
                if (!email.isEmpty() && accounts.containsKey(email) && accounts.get(email) != a) { reply(x, status("300", "Email già registrata", "Email already registered")); return; }
                for (String k : new String[]{"firstName", "lastName", "email", "birthday", "company", "companyRole", "gender"})
                    if (r.has(k)) person.addProperty(k, s(r, k));
                if (!s(r, "avatarImg").isEmpty()) person.addProperty("avatarImg", upload("avatar", s(r, "avatarImg")));
                String old = s(a, "email").toLowerCase();
                if (!email.isEmpty() && !email.equals(old)) {
                    accounts.put(email, accounts.remove(old));
                    a.addProperty("email", s(r, "email"));
                    tokens.replaceAll((t, e) -> e.equals(old) ? email : e);
                }
                reply(x, status("200", "Dati aggiornati", "Personal data updated"));
                break;
            case "updatepassword":
                r = body(x);
                if (!s(a, "password").equals(s(r, "currentPassword"))) reply(x, status("300", "Password attuale errata", "Wrong current password"));
                else if (s(r, "password").isEmpty() || !s(r, "password").equals(s(r, "confirmPassword"))) reply(x, status("300", "Le password non coincidono", "Passwords do not match"));
                else {
                    a.addProperty("password", s(r, "password"));
                    reply(x, status("100", "Password aggiornata", "Password updated"));
                }
                break;
            case "visit":
                JsonArray list = new JsonArray();
                for (JsonElement v : visits) if (!v.getAsJsonObject().has("data_eliminazione")) list.add(v);
                reply(x, list);
                break;
            case "visit/add":
                JsonArray added = new JsonArray();
                for (JsonElement e : body(x).getAsJsonArray("myVisitList")) added.add(addVisit(x, a, e.getAsJsonObject()));
                reply(x, added);
                break;
            case "visit/remove":
                int n = 0;
                for (JsonElement e : body(x).getAsJsonArray("idlisttoremove")) {
                    JsonObject v = find(visits, "id", s(e, "id"));
                    if (v != null && !v.has("data_eliminazione")) { v.addProperty("data_eliminazione", "" + System.currentTimeMillis()); n++; }
                }
                out.addProperty("status", "100");
                out.addProperty("removed", n);
                reply(x, out);
                break;
            default: send(x, 404, "text/plain", "not found");
        }
    }

    // a visit item as the back office stores it: server id, data_ora in epoch ms, images as URLs
    static JsonObject addVisit(HttpExchange x, JsonObject a, JsonObject in) {
        JsonObject v = null;
        for (JsonElement e : a.getAsJsonArray("visits"))
            if (!s(in, "appid").isEmpty() && s(e, "appid").equals(s(in, "appid")) && !e.getAsJsonObject().has("data_eliminazione")) v = e.getAsJsonObject();
        if (v == null) {
            v = new JsonObject();
            v.addProperty("id", ++seq);
            a.getAsJsonArray("visits").add(v);
        }
        v.add("userid", a.get("userid"));
        v.addProperty("expocode", header(x, "Fiera-Expocode").isEmpty() ? "30" : header(x, "Fiera-Expocode"));
        for (String k : new String[]{"appid", "tipologia", "espositore", "nota", "documento", "evento"}) v.addProperty(k, s(in, k));
        String d = s(in, "data_ora").trim().replaceAll("\\s+", " "), img = s(in, "img");
        long ms = System.currentTimeMillis();
        try {
            ms = d.matches("\\d+") ? Long.parseLong(d) : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(d).getTime();
        } catch (java.text.ParseException ignored) {
        }
        v.addProperty("data_ora", "" + ms);
        v.addProperty("img", img.isEmpty() || img.startsWith("http") ? img : upload("visit", img));
        v.addProperty("ora_sistema", "" + System.currentTimeMillis());
        return v;
    }

    static String upload(String kind, String base64) {
        String name = kind + "_" + (++seq) + ".jpg";
        uploads.put(name, Base64.getMimeDecoder().decode(base64));
        return BASE + "/files/upload/" + name;
    }

    // content files: data as stored, the category tree joined with the exhibitors, uploaded images
    static void file(HttpExchange x, String path) throws IOException {
        if (path.equals("categorie.json") || path.equals("categorieLight.json")) {
            JsonArray tree = read("categorie.json").getAsJsonArray();
            join(tree, path.contains("Light"));
            reply(x, tree);
        } else if (path.startsWith("upload/") && uploads.containsKey(path.substring(7))) {
            send(x, 200, "image/jpeg", uploads.get(path.substring(7)));
        } else {
            File f = new File(DATA, path);
            if (path.contains("..") || !f.isFile()) { send(x, 404, "text/plain", "not found"); return; }
            String ext = path.substring(path.lastIndexOf('.') + 1);
            send(x, 200, ext.equals("json") ? "application/json" : ext.equals("png") ? "image/png" : ext.equals("pdf") ? "application/pdf"
                    : ext.equals("html") ? "text/html" : "application/xml", Files.readAllBytes(f.toPath()));
        }
    }

    // adds each category's exibitors (leaves: those listing it) and numero_figli; returns the exhibitor ids below
    static Set<String> join(JsonArray categories, boolean light) {
        Set<String> all = new HashSet<>();
        for (JsonElement ce : categories) {
            JsonObject c = ce.getAsJsonObject();
            JsonArray kids = c.get("categories") instanceof JsonArray ? c.getAsJsonArray("categories") : null, list = new JsonArray();
            Set<String> ids = new HashSet<>();
            if (kids != null && kids.size() > 0) ids = join(kids, light);
            else for (JsonElement ee : exhibitors) {
                if (find(ee.getAsJsonObject().getAsJsonArray("categorie"), "id", s(c, "id")) == null) continue;
                ids.add(s(ee, "id"));
                JsonObject e = new JsonObject();
                for (Map.Entry<String, JsonElement> f : ee.getAsJsonObject().entrySet())
                    if (!light || f.getValue().isJsonPrimitive()) e.add(f.getKey(), f.getValue());
                list.add(e);
            }
            c.add("exibitors", list);
            c.addProperty("numero_figli", "" + ids.size());
            all.addAll(ids);
        }
        return all;
    }

    static JsonObject status(String code, String it, String en) {
        JsonObject o = new JsonObject(), m = new JsonObject();
        m.addProperty("it", it);
        m.addProperty("en", en);
        o.addProperty("status", code);
        o.add("message", m);
        return o;
    }

    static void fail(JsonObject body, String why) {
        body.addProperty("resCode", -1);
        body.addProperty("eccezione", why);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        if (list != null) for (JsonElement e : list) if (e.isJsonObject() && s(e, key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static String s(JsonElement o, String key) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String header(HttpExchange x, String name) {
        String v = x.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    static JsonElement read(String name) {
        try (InputStreamReader r = new InputStreamReader(Files.newInputStream(new File(DATA, name).toPath()), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, JsonElement.class);
        } catch (IOException e) {
            throw new IllegalStateException("fair server data " + name + ": " + e, e);
        }
    }

    static JsonObject body(HttpExchange x) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        JsonObject o = GSON.fromJson(new String(b.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    static void reply(HttpExchange x, JsonElement json) throws IOException {
        send(x, 200, "application/json; charset=utf-8", GSON.toJson(json));
    }

    static void send(HttpExchange x, int code, String type, String text) throws IOException {
        send(x, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }
}
