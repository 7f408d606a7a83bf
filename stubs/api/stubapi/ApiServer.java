/*
 * Stand-in for the app's remote API (Config.URL_MAIN_WEB, "https://service.example/api/"), which cannot be
 * reached here. It keeps all data (accounts, contacts, referrals, sent letters) in memory and answers the
 * RetrofitInterface endpoints under /api/ with the JSON objects the app's callers read.
 * JDK only; runs by itself with `java stubs/api/stubapi/ApiServer.java [port]` (default 8080, binds 127.0.0.1),
 * or inside a test JVM via ApiServer.start(host, port) (port 0 = any free port).
 */
package stubapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** Every profile field, in reply order (all strings; "id" is kept apart as the map key). */
    public static final List<String> KEYS = List.of("bg", "name", "category", "subcategory", "user_name", "pass",
            "phone", "phone_state", "address", "geo", "mail", "skype", "whatsapp", "company", "position", "tax",
            "tax_office", "share", "pass_date", "pass_cont", "pass_phone", "iban", "invoice", "web", "fb", "inst",
            "twit", "code", "yellow");
    /** Keys of a contacts.asp / yellow_pages.asp row besides "id". */
    static final List<String> ROW = List.of("name", "phone", "geo", "address", "pass_date", "pass_cont", "code",
            "category", "subcategory");

    private final HttpServer server;
    private final ExecutorService pool;
    private final String host;
    private final TreeMap<Integer, Map<String, String>> users = new TreeMap<>();
    private final Map<Integer, Integer> referrer = new HashMap<>();
    private final Map<Integer, List<Integer>> contacts = new HashMap<>();
    private final List<Map<String, String>> outbox = new ArrayList<>();
    private int nextId = 1;

    private ApiServer(String host, int port) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(String host, int port) throws IOException {
        ApiServer s = new ApiServer(host, port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API at " + s.url());
    }

    public String url() {
        return root() + "/api/";
    }

    private String root() {
        return "http://" + host + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Drops all data; ids go on counting, so a request left over from before never reaches a new account. */
    public synchronized void reset() {
        users.clear();
        referrer.clear();
        contacts.clear();
        outbox.clear();
    }

    /** Creates an account as register.asp does (name, user_name, pass, phone, code, reference); throws if user_name is taken. */
    public synchronized int addUser(Map<String, String> fields) {
        String login = get(fields, "user_name");
        for (Map<String, String> u : users.values())
            if (u.get("user_name").equals(login)) throw new IllegalArgumentException("user_exist: " + login);
        Map<String, String> u = new LinkedHashMap<>();
        for (String k : KEYS) u.put(k, "");
        u.put("category", "none");
        u.put("share", "no");
        u.put("yellow", "no");
        u.put("bg", "1");
        for (String k : List.of("name", "user_name", "pass", "phone", "code")) u.put(k, get(fields, k));
        String ref = get(fields, "reference");
        int refId = toId(ref.substring(ref.lastIndexOf('?') + 1));
        int id = nextId++;
        if (users.containsKey(refId)) referrer.put(id, refId);
        users.put(id, u);
        contacts.put(id, new ArrayList<>());
        return id;
    }

    public synchronized Map<String, String> user(int id) {
        Map<String, String> u = users.get(id);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** Adds contact to owner's list as contacts_add.asp does; throws if either is unknown or both are the same. */
    public synchronized void addContact(int owner, int contact) {
        if (!link(owner, contact)) throw new IllegalArgumentException("cannot add contact " + contact + " to " + owner);
    }

    public synchronized List<Map<String, String>> outbox() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : outbox) copy.add(new LinkedHashMap<>(m));
        return copy;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) parse(body, p);
            String path = ex.getRequestURI().getPath();
            Object reply = path.startsWith("/api/") ? dispatch(path.substring(5), p) : null;
            send(ex, reply == null ? 404 : 200, reply == null ? obj("error", "not_found") : reply);
        } catch (RuntimeException e) {
            send(ex, 500, obj("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, Object reply) throws IOException {
        byte[] b = json(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private synchronized Object dispatch(String name, Map<String, String> p) {
        return switch (name) {
            case "register.asp" -> register(p);
            case "login.asp" -> login(p);
            case "mail.asp" -> mail(p);
            case "info_show.asp" -> users.containsKey(id(p)) ? obj("result", List.of(profile(id(p)))) : obj("result", List.of());
            case "info_update.asp" -> update(p);
            case "info_remove_user.asp" -> remove(id(p));
            case "contacts.asp" -> contacts(p);
            case "contacts_add.asp" -> link(id(p), toId(p.get("contact")))
                    ? obj("error", "", "name", users.get(toId(p.get("contact"))).get("name"))
                    : obj("error", "None", "name", "");
            case "references.asp" -> references(id(p));
            case "yellow_pages.asp" -> yellow(get(p, "category"));
            case "advert.asp" -> obj("image", root() + "/images/advert_"
                    + URLEncoder.encode(get(p, "type"), StandardCharsets.UTF_8).replace("+", "%20") + ".png");
            case "reclame_link.asp" -> obj("top_link", root() + "/ads/top", "bot_link", root() + "/ads/bottom");
            default -> null;
        };
    }

    // ---- endpoints ----

    private Object register(Map<String, String> p) {
        try {
            int id = addUser(p);
            return obj("error", "", "result", List.of(obj("id", id, "name", users.get(id).get("name"))));
        } catch (IllegalArgumentException e) {
            return obj("error", "user_exist");
        }
    }

    private Object login(Map<String, String> p) {
        for (Map.Entry<Integer, Map<String, String>> e : users.entrySet()) {
            Map<String, String> u = e.getValue();
            if (u.get("user_name").equals(get(p, "name")) && u.get("pass").equals(get(p, "pass")))
                return obj("error", "", "result", List.of(obj("id", e.getKey(), "name", u.get("name"), "category", u.get("category"))));
        }
        return obj("error", "None");
    }

    private Object mail(Map<String, String> p) {
        String addr = get(p, "mail").trim();
        if (!addr.isEmpty()) {
            for (Map<String, String> u : users.values()) {
                if (!u.get("mail").trim().equalsIgnoreCase(addr)) continue;
                Map<String, String> letter = new LinkedHashMap<>();
                letter.put("subject", get(p, "subject"));
                letter.put("text", get(p, "user_info"));
                letter.put("login", u.get("user_name"));
                letter.put("pass", u.get("pass"));
                letter.put("mail", addr);
                outbox.add(letter);
                return obj("error", "");
            }
        }
        return obj("error", "None");
    }

    private Object update(Map<String, String> p) {
        Map<String, String> u = users.get(id(p));
        if (u == null) return obj("result", List.of());
        for (String k : KEYS) if (p.containsKey(k)) u.put(k, p.get(k));
        return obj("result", List.of(profile(id(p))));
    }

    private Object remove(int id) {
        if (users.remove(id) == null) return obj("result", List.of(obj("name", "none")));
        referrer.remove(id);
        contacts.remove(id);
        for (List<Integer> l : contacts.values()) l.remove(Integer.valueOf(id));
        return obj("result", List.of(obj("name", "removed")));
    }

    private Object contacts(Map<String, String> p) {
        List<Integer> mine = users.containsKey(id(p)) ? contacts.get(id(p)) : null;
        if (mine == null) return obj("error", "None", "totals", 0, "result", List.of());
        String cat = get(p, "category");
        List<Object> rows = new ArrayList<>();
        for (int c : mine) if (all(cat) || users.get(c).get("category").equals(cat)) rows.add(row(c));
        return obj("error", "", "totals", rows.size(), "result", rows);
    }

    private Object references(int id) {
        List<Object> rows = new ArrayList<>();
        if (users.containsKey(id)) {
            for (int r : referred(List.of(id))) {
                List<Integer> one = referred(List.of(r)), two = referred(one), three = referred(two);
                rows.add(obj("name", users.get(r).get("name"), "one", "" + one.size(), "two", "" + two.size(),
                        "three", "" + three.size()));
            }
        }
        return obj("error", "", "result", rows);
    }

    private Object yellow(String cat) {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, String>> e : users.entrySet())
            if (e.getValue().get("yellow").equals("yes") && (all(cat) || e.getValue().get("category").equals(cat)))
                rows.add(row(e.getKey()));
        return obj("error", "", "result", rows);
    }

    // ---- helpers ----

    private boolean link(int owner, int contact) {
        if (owner == contact || !users.containsKey(owner) || !users.containsKey(contact)) return false;
        List<Integer> l = contacts.computeIfAbsent(owner, k -> new ArrayList<>());
        if (!l.contains(contact)) l.add(contact);
        return true;
    }

    /** Existing users (in id order) whose referrer is one of ids. */
    private List<Integer> referred(Collection<Integer> ids) {
        List<Integer> out = new ArrayList<>();
        for (int u : users.keySet()) {
            Integer r = referrer.get(u);
            if (r != null && ids.contains(r)) out.add(u);
        }
        return out;
    }

    private Map<String, Object> profile(int id) {
        Map<String, Object> m = obj("id", id);
        m.putAll(users.get(id));
        return m;
    }

    private Map<String, Object> row(int id) {
        Map<String, Object> m = obj("id", id);
        for (String k : ROW) m.put(k, users.get(id).get(k));
        return m;
    }

    private static boolean all(String cat) {
        return cat.isEmpty() || cat.equals("none");
    }

    private static int id(Map<String, String> p) {
        return toId(p.get("id"));
    }

    private static int toId(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String get(Map<String, String> m, String k) {
        String v = m.get(k);
        return v == null ? "" : v;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Number) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> m) {
            String sep = "{";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                quote(sb.append(sep), String.valueOf(e.getKey()));
                write(sb.append(':'), e.getValue());
                sep = ",";
            }
            sb.append(m.isEmpty() ? "{}" : "}");
        } else if (v instanceof List<?> l) {
            String sep = "[";
            for (Object o : l) {
                write(sb.append(sep), o);
                sep = ",";
            }
            sb.append(l.isEmpty() ? "[]" : "]");
        } else {
            quote(sb, v == null ? "" : v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
