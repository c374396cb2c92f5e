// Stand-in for the app's portal and backend servers (NOT the real ones), for runs and tests of
// ir.ixvaRel.App. One JDK HttpServer on 127.0.0.1 answers the portal (/rest/android2.php), the
// backend (/api/rest/index.php, /rest/index.php) and the files, pages and images those answers
// link to. Every answer is computed from data.json (times are minutes relative to server start)
// and from what the app has sent to this instance; the state lives in memory only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    static final String TEXT = "text/plain; charset=utf-8", JSON = "application/json; charset=utf-8",
            HTML = "text/html; charset=utf-8";
    static final String WAITING = "در انتظار شروع آزمون", RUNNING = "درحال برگزاری",
            TAKEN = "شرکت کردید", CARD = "مشاهده کارنامه", MISSED = "پایان مهلت آزمون";
    static final String[] STUDENT_FIELDS = {"student_hash", "student_code", "name", "family", "melli",
            "agency_title", "mobile", "edu_field", "edu_level", "exam_title"};
    static final Map<String, String[]> BACKEND = Map.of(      // path -> action and its required fields
            "/api/rest/index.php", new String[]{"ixvarel_fcm_user", "student_id", "student_code", "device_id", "fcm_token", "info_uri"},
            "/rest/index.php", new String[]{"ixvarel_report", "student_code", "report_title", "report_content"});

    record Part(String fileName, byte[] bytes) {}

    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final long t0 = System.currentTimeMillis();
    private final ZoneId zone;
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();   // "/files/x.pdf" -> bytes
    private final Map<String, String> saved = new ConcurrentHashMap<>();    // "student:exam" -> answers
    private final Map<String, String> sent = new ConcurrentHashMap<>();     // "student:exam" -> answers
    private final Map<String, String> faces = new ConcurrentHashMap<>();    // student id -> path or ""
    private final Map<String, List<JsonObject>> posts = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger uploads = new AtomicInteger();

    public static JsonObject loadData(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, UTF_8)).getAsJsonObject();
    }

    public static StubServer start(JsonObject data, int port) throws IOException {
        StubServer s = new StubServer(data, port);
        s.http.start();
        return s;
    }

    private StubServer(JsonObject data, int port) throws IOException {
        this.data = data;
        zone = ZoneId.of(str(data, "timezone", "Asia/Tehran"));
        for (String dir : new String[]{"images", "faces", "files"})
            for (Map.Entry<String, JsonElement> e : obj(data, dir).entrySet()) {
                JsonObject spec = e.getValue().getAsJsonObject();
                served.put("/" + dir + "/" + e.getKey(), dir.equals("files") ? Generated.file(e.getKey(), spec)
                        : Generated.png(spec, dir.equals("faces"), e.getKey()));
            }
        for (JsonObject st : list(data, "students")) {
            String face = str(st, "face", "");
            faces.put(str(st, "id", ""), face.isEmpty() ? "" : "/faces/" + face);
        }
        for (JsonObject ex : list(data, "exams")) {
            for (Map.Entry<String, JsonElement> e : obj(ex, "sent").entrySet())
                sent.put(e.getKey() + ":" + str(ex, "id", ""), e.getValue().getAsString());
            for (Map.Entry<String, JsonElement> e : obj(ex, "saved").entrySet())
                saved.put(e.getKey() + ":" + str(ex, "id", ""), e.getValue().getAsString());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public int port() { return http.getAddress().getPort(); }
    public String portalUrl() { return backendUrl() + "/rest/android2.php"; }
    public String backendUrl() { return "http://127.0.0.1:" + port(); }
    public List<String> requestLog() { synchronized (log) { return new ArrayList<>(log); } }

    public List<JsonObject> received(String action) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : posts.getOrDefault(action, List.of())) out.add(o.deepCopy());
        return out;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(loadData(Path.of(args.length > 1 ? args[1] : "stubs/server/data.json")), port);
        System.out.println("portal:  " + s.portalUrl());
        System.out.println("backend: " + s.backendUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) {
        try {
            String q = ex.getRequestURI().getRawQuery(), range = ex.getRequestHeaders().getFirst("Range");
            log.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q)
                    + (range == null ? "" : " Range=" + range));
            String path = ex.getRequestURI().getPath();
            if (path.equals("/rest/android2.php")) portal(ex);
            else if (BACKEND.containsKey(path)) backend(ex, path);
            else asset(ex, path);
        } catch (Exception e) {
            try { send(ex, 500, TEXT, ("ERROR " + e).getBytes(UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) h.set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    static void text(HttpExchange ex, int code, String s) throws IOException { send(ex, code, TEXT, s.getBytes(UTF_8)); }

    /** Splits a raw query or form body on & and =, decoding each part leniently. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    /** %XX and '+' decode; bad escapes, raw spaces and raw non-ASCII are kept as they are. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi, lo;
            if (c == '%' && i + 2 < s.length() && (hi = Character.digit(s.charAt(i + 1), 16)) >= 0
                    && (lo = Character.digit(s.charAt(i + 2), 16)) >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else if (c == '+') out.write(' ');
            else out.writeBytes(String.valueOf(c).getBytes(UTF_8));
        }
        return out.toString(UTF_8);
    }

    // ---------------------------------------------------------------- portal

    private void portal(HttpExchange ex) throws IOException {
        Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        Map<String, Part> parts = new LinkedHashMap<>();
        if (ct.startsWith("multipart/form-data")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), p, parts);
        else if (body.length > 0) parseQuery(new String(body, UTF_8)).forEach(p::putIfAbsent);
        Object answer = answer(p, parts.get("image"));
        if (answer == null) text(ex, 400, "UNKNOWN");
        else if (answer instanceof JsonElement j) send(ex, 200, JSON, j.toString().getBytes(UTF_8));
        else text(ex, 200, answer.toString());
    }

    private Object answer(Map<String, String> p, Part image) {
        boolean examRequest = p.containsKey("get_questions_exam_id") || p.containsKey("clipboard_update")
                || p.containsKey("send_answers_exam_id");       // these carry no version and are never refused for it
        if (!examRequest && p.containsKey("version_code")
                && toInt(p.get("version_code"), -1) < data.get("min_version_code").getAsInt()) return "STOPED";
        if (p.containsKey("get_main_info")) return mainInfo();
        if (p.containsKey("student_code") && p.containsKey("password")) {
            for (JsonObject st : list(data, "students"))
                if (str(st, "student_code", "").equalsIgnoreCase(p.get("student_code").trim())
                        && str(st, "password", "").equalsIgnoreCase(p.get("password")))
                    return studentJson(st);
            return "WRONG";
        }
        JsonObject st = student(p.get("student_id"));
        if (st == null || !str(st, "student_hash", "").equals(p.get("student_hash"))) return "AUTH";
        String sid = str(st, "id", "");
        if (p.containsKey("upload_face")) return uploadFace(sid, image);
        if (p.containsKey("get_info")) return studentJson(st);
        if (p.containsKey("get_allowed_news")) return orEmpty(news(sid));
        if (p.containsKey("get_allowed_exams")) return orEmpty(exams(sid));
        if (p.containsKey("get_questions_exam_id")) return questions(sid, p.get("get_questions_exam_id"));
        if (p.containsKey("clipboard_update")) return store(sid, p.get("exam_id"), p.get("answers_array"), false);
        if (p.containsKey("send_answers_exam_id")) return store(sid, p.get("send_answers_exam_id"), p.get("answers"), true);
        if (p.containsKey("get_quick_results")) return quickResults(sid, p.get("get_quick_results"));
        if (p.containsKey("get_results_list")) return orEmpty(results(sid));
        if (p.containsKey("class_list")) return orEmpty(classes(sid));
        if (p.containsKey("get_allowed_downloads")) return orEmpty(downloads(sid));
        return null;
    }

    private JsonObject mainInfo() {
        JsonObject app = obj(data, "app");
        JsonArray slider = new JsonArray();
        for (JsonObject s : list(data, "slider"))
            slider.add(json("title", str(s, "title", ""), "image", backendUrl() + "/images/" + str(s, "image", ""),
                    "link", fill(str(s, "link", ""))));
        return json("version_code", app.get("version_code").getAsInt(),
                "apk_link", backendUrl() + "/files/" + str(app, "apk", ""),
                "adv_pic", backendUrl() + "/images/" + str(app, "adv_pic", ""),
                "adv_link", fill(str(app, "adv_link", "")), "adv_type", str(app, "adv_type", "link"), "slider", slider);
    }

    private JsonObject studentJson(JsonObject st) {
        JsonObject o = new JsonObject();
        o.addProperty("id", st.get("id").getAsInt());
        for (String k : STUDENT_FIELDS) o.addProperty(k, str(st, k, ""));
        String face = faces.getOrDefault(str(st, "id", ""), "");
        o.addProperty("face_file_name", face.isEmpty() ? "" : backendUrl() + face);
        return o;
    }

    private Object uploadFace(String sid, Part image) {
        if (image == null || image.bytes().length == 0) return "NOIMAGE";
        String path = "/faces/upload-" + sid + "-" + uploads.incrementAndGet() + "." + Generated.imageExt(image);
        served.put(path, image.bytes());
        faces.put(sid, path);
        return backendUrl() + path;
    }

    private JsonArray news(String sid) {
        JsonArray a = new JsonArray();
        List<JsonObject> all = list(data, "news");
        for (int i = 0; i < all.size(); i++) {
            JsonObject n = all.get(i);
            if (forStudent(n, sid)) a.add(json("title", str(n, "title", ""),
                    "date", date(System.currentTimeMillis() - toInt(str(n, "days_ago", "0"), 0) * 86_400_000L),
                    "content", "<p>" + str(n, "summary", "") + "</p><p><a href=\"" + backendUrl() + "/pages/news-"
                            + (i + 1) + ".html\">" + str(n, "link_text", "متن کامل خبر") + "</a></p>"));
        }
        return a;
    }

    private JsonArray exams(String sid) {
        JsonArray a = new JsonArray();
        for (JsonObject e : list(data, "exams"))
            if (forStudent(e, sid)) a.add(json("id", str(e, "id", ""), "title", str(e, "title", ""), "status", status(e, sid),
                    "online_start_date", date(start(e)), "online_start_time", time(start(e)),
                    "online_end_date", date(end(e)), "online_end_time", time(end(e))));
        return a;
    }

    String status(JsonObject e, String sid) {
        long now = System.currentTimeMillis();
        boolean over = now >= end(e);
        if (sent.containsKey(sid + ":" + str(e, "id", ""))) return over ? CARD : TAKEN;
        return now < start(e) ? WAITING : over ? MISSED : RUNNING;
    }

    private Object questions(String sid, String examId) {
        JsonObject e = exam(sid, examId);
        if (e == null) return "empty";
        long now = System.currentTimeMillis();
        if (now < start(e)) return "NOTSTARTED";
        if (now >= end(e)) return "ENDED";
        if (sent.containsKey(sid + ":" + examId)) return "DUP";
        List<String> qs = new ArrayList<>();
        for (JsonObject s : subjects(e)) for (JsonElement q : s.getAsJsonArray("questions")) qs.add(q.getAsString());
        if (qs.isEmpty()) return "empty";
        String mine = saved.getOrDefault(sid + ":" + examId, "");
        JsonArray content = new JsonArray();
        for (int i = 0; i < qs.size(); i++)
            content.add(json("number", String.valueOf(i + 1), "question", qs.get(i), "answer", digit(mine, i)));
        return json("remain", (int) ((end(e) - now) / 60_000), "content", content);
    }

    /** clipboard_update (keep as saved) and send_answers_exam_id (final, once). */
    private String store(String sid, String examId, String answers, boolean isFinal) {
        JsonObject e = exam(sid, examId);
        if (e == null) return "empty";
        String key = sid + ":" + examId;
        long now = System.currentTimeMillis();
        if (sent.containsKey(key)) return "DUP";
        if (now < start(e)) return "NOTSTARTED";
        if (now >= end(e)) return "ENDED";
        if (answers == null || !answers.matches("[1-4 ]*") || answers.length() > questionCount(e)) return "INVALID";
        saved.put(key, answers);
        if (isFinal && sent.putIfAbsent(key, answers) != null) return "DUP";
        return "OK";
    }

    private Object quickResults(String sid, String examId) {
        JsonObject e = exam(sid, examId);
        if (e == null) return "empty";
        if (!hasKeys(e)) return "NOKEYS";
        return score(e, sent.getOrDefault(sid + ":" + examId, ""));
    }

    /** One row per subject; percent uses negative marking: (3*correct - wrong) / (3*count). */
    JsonArray score(JsonObject e, String answers) {
        JsonArray a = new JsonArray();
        int pos = 0;
        for (JsonObject s : subjects(e)) {
            String key = str(s, "key", "");
            int count = s.getAsJsonArray("questions").size(), correct = 0, wrong = 0;
            for (int i = 0; i < count; i++, pos++) {
                int mine = digit(answers, pos);
                if (mine == 0) continue;
                if (i < key.length() && mine == key.charAt(i) - '0') correct++; else wrong++;
            }
            a.add(json("title", str(s, "title", ""), "count", String.valueOf(count), "correct", correct, "wrong", wrong,
                    "white", count - correct - wrong, "score", String.valueOf(3 * correct - wrong),
                    "percent", String.valueOf(count == 0 ? 0 : Math.round((3 * correct - wrong) * 100.0 / (3 * count))),
                    "ratio", correct + "/" + count));
        }
        return a;
    }

    /** Report cards: the exams this student sent whose time is over. */
    private JsonArray results(String sid) {
        JsonArray a = new JsonArray();
        for (JsonObject e : list(data, "exams")) {
            String id = str(e, "id", "");
            if (forStudent(e, sid) && CARD.equals(status(e, sid)))
                a.add(json("id", id, "exam_title", str(e, "title", ""), "link", backendUrl() + "/pages/card-" + id + "-" + sid + ".html",
                        "exam_date", date(start(e)),
                        "link_trap", hasTrapReport(e) ? backendUrl() + "/pages/trap-" + id + "-" + sid + ".html" : ""));
        }
        return a;
    }

    private JsonArray classes(String sid) {
        JsonArray a = new JsonArray();
        List<JsonObject> all = list(data, "classes");
        for (int i = 0; i < all.size(); i++)
            if (forStudent(all.get(i), sid))
                a.add(json("name", str(all.get(i), "name", ""), "link", backendUrl() + "/pages/class-" + (i + 1) + ".html"));
        return a;
    }

    private JsonArray downloads(String sid) {
        JsonArray a = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject d : list(data, "downloads")) {
            if (!forStudent(d, sid)) continue;
            String file = str(d, "file", "");
            byte[] bytes = served.getOrDefault("/files/" + file, new byte[0]);
            long from = at(d, "start", -1e9), to = at(d, "end", 1e9);
            boolean active = !d.has("active") || d.get("active").getAsBoolean();
            a.add(json("title", str(d, "title", ""), "url", backendUrl() + "/files/" + file, "file_name", file,
                    "file_size", String.valueOf((bytes.length + 1023) / 1024),
                    "status", !active || now < from ? "notactive" : now >= to ? "expired" : "active", "end_date", date(to)));
        }
        return a;
    }

    // ---------------------------------------------------------------- backend

    private void backend(HttpExchange ex, String path) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) { text(ex, 405, "POST only"); return; }
        JsonObject o;
        try {
            o = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            text(ex, 400, "bad json");
            return;
        }
        String[] spec = BACKEND.get(path);
        if (!spec[0].equals(str(o, "action", ""))) { text(ex, 400, "unknown action"); return; }
        for (int i = 1; i < spec.length; i++)
            if (!o.has(spec[i]) || !o.get(spec[i]).isJsonPrimitive()) { text(ex, 400, "missing " + spec[i]); return; }
        posts.computeIfAbsent(spec[0], k -> new CopyOnWriteArrayList<>()).add(o);
        text(ex, 200, "ok");
    }

    // ---------------------------------------------------------------- files, images, pages

    private void asset(HttpExchange ex, String path) throws IOException {
        if (!ex.getRequestMethod().matches("GET|HEAD")) { text(ex, 405, "GET only"); return; }
        byte[] b = served.get(path);
        if (b != null) { ranged(ex, b, Generated.mime(path)); return; }
        String html = path.startsWith("/pages/") ? Pages.page(this, path.substring(7)) : null;
        if (html != null) send(ex, 200, HTML, html.getBytes(UTF_8));
        else text(ex, 404, "NOT FOUND");
    }

    /** Whole body, or 206 + Content-Range for "bytes=N-", "bytes=N-M" and "bytes=-N". */
    static void ranged(HttpExchange ex, byte[] b, String type) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(b)) + "-" + b.length + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d{0,18})-(\\d{0,18})").matcher(range == null ? "" : range.trim());
        if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) { send(ex, 200, type, b); return; }
        long from, to = b.length - 1L;
        if (m.group(1).isEmpty()) from = Math.max(0, b.length - Long.parseLong(m.group(2)));
        else {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
        }
        if (from >= b.length || from > to) {
            h.set("Content-Range", "bytes */" + b.length);
            text(ex, 416, "RANGE");
            return;
        }
        h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        send(ex, 206, type, Arrays.copyOfRange(b, (int) from, (int) to + 1));
    }

    static void multipart(byte[] body, String contentType, Map<String, String> fields, Map<String, Part> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1), gap = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length, headEnd = indexOf(body, gap, start);
            if (headEnd < 0 || body.length > start + 1 && body[start] == '-' && body[start + 1] == '-') return;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) return;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(head),
                    file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) files.put(name.group(1), new Part(file.group(1), content));
                else fields.putIfAbsent(name.group(1), new String(content, UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- data helpers (Pages uses them too)

    JsonObject student(String id) {
        for (JsonObject st : list(data, "students")) if (str(st, "id", "").equals(id)) return st;
        return null;
    }

    JsonObject exam(String sid, String id) {
        for (JsonObject e : list(data, "exams")) if (str(e, "id", "").equals(id) && forStudent(e, sid)) return e;
        return null;
    }

    List<JsonObject> subjects(JsonObject exam) {
        return exam.has("bank") ? list(obj(data, "banks"), str(exam, "bank", "")) : list(exam, "subjects");
    }

    int questionCount(JsonObject e) {
        int n = 0;
        for (JsonObject s : subjects(e)) n += s.getAsJsonArray("questions").size();
        return n;
    }

    boolean hasKeys(JsonObject e) {
        if (e.has("keys") && !e.get("keys").getAsBoolean()) return false;
        for (JsonObject s : subjects(e)) if (str(s, "key", "").isEmpty()) return false;
        return !subjects(e).isEmpty();
    }

    boolean hasTrapReport(JsonObject e) { return e.has("trap") && e.get("trap").getAsBoolean() && hasKeys(e); }

    String sentAnswers(String sid, String examId) { return sent.getOrDefault(sid + ":" + examId, ""); }

    JsonObject data() { return data; }

    long start(JsonObject e) { return at(e, "start", 0); }
    long end(JsonObject e) { return at(e, "end", 0); }

    private long at(JsonObject o, String key, double dflt) {
        double minutes = o.has(key) ? o.get(key).getAsDouble() : dflt;
        return t0 + (long) (minutes * 60_000);
    }

    String date(long millis) { return DateTimeFormatter.ofPattern("yyyy/MM/dd").format(Instant.ofEpochMilli(millis).atZone(zone)); }
    String time(long millis) { return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(millis).atZone(zone)); }
    private String fill(String s) { return s.replace("{base}", backendUrl()); }

    static boolean forStudent(JsonObject item, String sid) {
        if (!item.has("students")) return true;
        for (JsonElement e : item.getAsJsonArray("students")) if (e.getAsString().equals(sid)) return true;
        return false;
    }

    static int digit(String answers, int i) {
        char c = i < answers.length() ? answers.charAt(i) : ' ';
        return c >= '1' && c <= '4' ? c - '0' : 0;
    }

    /** A JSON object from key, value pairs (String, Number or JsonElement values). */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            if (kv[i + 1] instanceof JsonElement e) o.add(k, e);
            else if (kv[i + 1] instanceof Number n) o.addProperty(k, n);
            else o.addProperty(k, String.valueOf(kv[i + 1]));
        }
        return o;
    }

    static Object orEmpty(JsonArray a) { return a.size() == 0 ? "empty" : a; }

    static int toInt(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    static String str(JsonObject o, String key, String dflt) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsString();
    }

    static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }
}
