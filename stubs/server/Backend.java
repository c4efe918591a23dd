/*
 * Stand-in for the app's backend server and for Qiniu's upload host, used by the tests and the
 * start launcher. It is NOT the real server: it follows the HTTP contract the app expects, starts
 * from stubs/server/backend.json, keeps its state in memory and computes every answer from it.
 */
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final List<String> QUESTION_PATHS = Arrays.asList(
            "/api/question/detail", "/api/prise", "/api/question/rating", "/api/comment/list", "/api/comment/add");

    /** Seconds added to the server clock (tests move it to provoke the time-window answer). */
    public volatile long clockOffset;
    /** The live state, seeded from backend.json. Synchronize on this Backend when touching it. */
    public final JsonObject data;
    /** Stored uploads by key (Qiniu form upload) or file name (/api/upload). */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** "METHOD path" of every request received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Long> tokens = new HashMap<>();   // API token -> expiry (server seconds)
    private final Set<String> uploadTokens = new HashSet<>();   // Qiniu upload tokens issued
    private final String base;                                  // the app.server URL, ending in "/"
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private Backend(String base, InetSocketAddress address, JsonObject data) throws IOException {
        this.base = base;
        this.data = data;
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static Backend start() {
        try {
            String setting = System.getProperty("app.server", "http://localhost/");
            URL url = new URL(setting);
            String json = new String(Files.readAllBytes(Paths.get("stubs/server/backend.json")), UTF_8);
            return new Backend(setting.endsWith("/") ? setting : setting + "/",
                    new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort() < 0 ? 80 : url.getPort()),
                    JsonParser.parseString(json).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Makes every API token issued so far dead (the next call with one answers 401). */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** An answer: HTTP status, content type, body and extra headers. */
    private static final class Reply {
        final int status; final String type; final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** One field of a multipart/form-data body. */
    private static final class Part {
        final String fileName; final byte[] data;
        Part(String fileName, byte[] data) { this.fileName = fileName; this.data = data; }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            byte[] body = readAll(ex.getRequestBody());
            Reply r = route(ex, path, body);
            ex.getResponseHeaders().set("Content-Type", r.type);
            for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) ex.getResponseBody().write(r.body);
        } catch (Exception e) {   // an IOException means the client went away or the server is stopping
            if (!(e instanceof IOException)) e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json;charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    /** HTTP 200 with the business envelope {"code","message","data"}. */
    private static Reply result(int code, String message, JsonElement payload) {
        return json(200, obj("code", code, "message", message, "data", payload));
    }

    /** A JSON object from key/value pairs (values: JsonElement, Number, String or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    // ---------------------------------------------------------------- routing

    private synchronized Reply route(HttpExchange ex, String path, byte[] body) throws Exception {
        String method = ex.getRequestMethod();
        if (path.startsWith("/files/")) {
            byte[] f = files.get(path.substring("/files/".length()));
            String type = URLConnection.guessContentTypeFromName(path);
            return f == null ? new Reply(404, "text/plain", "not found".getBytes(UTF_8))
                    : new Reply(200, type == null ? "application/octet-stream" : type, f);
        }
        if (!path.startsWith("/api/")) {   // Qiniu's upload host
            Reply r = "POST".equals(method) && "/".equals(path) ? qiniuUpload(multipart(ex, body))
                    : json(404, obj("error", "not found"));
            r.headers.put("X-Reqid", Long.toHexString(System.nanoTime()));
            return r;
        }
        if (!"/api/upload".equals(path)) {
            Reply refused = checkSign(ex, body);
            if (refused != null) return refused;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Long expiry = token == null ? null : tokens.get(token);
        if (!"/api/token".equals(path) && (expiry == null || expiry <= now())) {
            return json(401, obj("code", 401, "message", "token失效", "data", null));
        }
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        JsonObject in = "POST".equals(method) && !"/api/upload".equals(path) ? parseObject(body) : new JsonObject();
        JsonArray questions = data.getAsJsonArray("questions");
        switch (path) {
            case "/api/token": {
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, now() + 7200);
                return result(200, "获取成功", obj("token", t, "expiresIn", 7200));
            }
            case "/api/appVersion": {
                JsonObject v = data.getAsJsonObject("version").deepCopy();
                for (JsonElement p : v.getAsJsonArray("startPhotoList")) absolutize(p.getAsJsonObject(), "url");
                JsonObject s = data.getAsJsonObject("settings").deepCopy();
                absolutize(s, "themeUrl");
                v.add("settings", s);
                return result(200, "获取成功", v);
            }
            case "/api/theme":
            case "/api/navs":
            case "/api/tabs":
                return result(200, "获取成功", data.get(path.substring("/api/".length())));
            case "/api/topic": {
                JsonObject t = find(data.getAsJsonArray("topics"), "globalId", q.get("globalId"));
                if (t == null) return result(404, "专题不存在", null);
                JsonObject out = t.deepCopy();
                out.addProperty("channelArticleData", GSON.toJson(obj("childrenChannels", out.remove("childrenChannels"))));
                return result(200, "获取成功", out);
            }
            case "/api/user": {
                JsonObject u = find(data.getAsJsonArray("users"), "userId", q.get("userId"));
                return u == null ? result(404, "用户不存在", null)
                        : result(200, "获取成功", obj("userName", u.get("userName"), "phone", u.get("phone")));
            }
            case "/api/question/list": {
                String c = q.getOrDefault("category", ""), t = q.getOrDefault("type", "");
                JsonArray out = new JsonArray();
                for (JsonObject x : newestFirst(questions)) {
                    boolean match = (c.isEmpty() || c.equals(str(x, "category"))) && (t.isEmpty() || t.equals(str(x, "type")));
                    if (match) out.add(view(x, token));
                }
                return result(200, "获取成功", out);
            }
            case "/api/question/submit":
                return submit(in, questions);
            case "/api/qiniu/token":
                return qiniuToken();
            case "/api/upload": {
                Part p = multipart(ex, body).get("file");
                if (p == null || p.fileName == null || p.fileName.isEmpty()) return result(400, "没有文件", null);
                files.put(p.fileName, p.data);
                return result(200, "上传成功", obj("url", base + "files/" + p.fileName));
            }
            default:
                if (!QUESTION_PATHS.contains(path)) return result(404, "接口不存在", null);
        }
        JsonObject question = find(questions, "globalId", q.containsKey("globalId") ? q.get("globalId") : str(in, "globalId"));
        if (question == null) return result(404, "问题不存在", null);
        switch (path) {
            case "/api/question/detail":
                return result(200, "获取成功", view(question, token));
            case "/api/prise": {
                JsonArray likes = question.has("likes") ? question.getAsJsonArray("likes") : new JsonArray();
                question.add("likes", likes);
                if (likes.contains(new JsonPrimitive(token))) return result(201, "您已经点过赞了", null);
                likes.add(token);
                return result(200, "点赞成功", null);
            }
            case "/api/question/rating": {
                int score = toInt(str(in, "score"));
                if (score < 1 || score > 5) return result(400, "评分应为1到5", null);
                question.addProperty("score", score);
                return result(200, "评价成功", null);
            }
            case "/api/comment/list": {
                List<JsonObject> all = newestFirst(comments(str(question, "globalId")));
                int page = Math.max(1, toInt(q.getOrDefault("page", "1")));
                JsonArray out = new JsonArray();
                for (int i = (page - 1) * 20; i < Math.min(all.size(), page * 20); i++) out.add(all.get(i));
                return result(200, "获取成功", out);
            }
            default: {   // "/api/comment/add"
                if (str(in, "content").trim().isEmpty()) return result(400, "评论内容不能为空", null);
                JsonArray every = new JsonArray();   // comment ids are unique over all questions
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("comments").entrySet()) {
                    every.addAll(e.getValue().getAsJsonArray());
                }
                comments(str(question, "globalId")).add(obj("globalId", nextId(every), "nickName", nameOrDefault(in),
                        "content", str(in, "content"), "createTime", timeNow()));
                return result(200, "评论成功", null);
            }
        }
    }

    // ---------------------------------------------------------------- signing (client side: AntiTheftUtils)

    /** Null when AppID, Sign and the time window are right, else the 403 answer. */
    private Reply checkSign(HttpExchange ex, byte[] body) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        int s = query == null ? -1 : query.indexOf("&Sign=");
        int t = s < 0 ? -1 : query.indexOf("&TT=", s);
        Reply wrong = json(403, obj("code", 403, "message", "签名错误", "data", null));
        if (t < 0 || !query.substring(t + 4).matches("-?\\d{1,10}")
                || !Arrays.asList(query.substring(0, s).split("&")).contains("AppID=" + str(data, "appId"))) return wrong;
        int time = decodeTT((int) Long.parseLong(query.substring(t + 4)));
        String file = ex.getRequestURI().getRawPath() + "?" + query.substring(0, s);
        String end = "POST".equals(ex.getRequestMethod()) ? bodyEnd(parseObject(body)) : "";
        if (!md5(str(data, "appSecret") + file + end + time).equals(query.substring(s + 6, t))) return wrong;
        long now = now();
        if (Math.abs(now - time) <= 300) return null;
        Reply r = json(403, obj("code", 403, "message", "签名已过期", "data", null));
        r.headers.put("x-checksigntimestampexpired", "1");
        r.headers.put("x-checksigntimestamp", String.valueOf(now));
        return r;
    }

    /** Inverse of the client's scrambling: bytes reversed, low nibble +1, high nibble flipped. */
    private static int decodeTT(int tt) {
        int time = 0;
        for (int i = 0; i < 4; i++) {
            int b = (tt >>> (8 * (3 - i))) & 0xff;
            time |= ((((b & 0xf) - 1) & 0xf) | ((b & 0xf0) ^ 0xf0)) << (8 * i);
        }
        return time;
    }

    /** The body part of the signature: key+value per primitive, key+elements per non-empty array, sorted. */
    private static String bodyEnd(JsonObject body) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            StringBuilder sb = new StringBuilder(e.getKey());
            if (!e.getValue().isJsonArray()) {
                parts.add(sb.append(text(e.getValue())).toString());
            } else if (e.getValue().getAsJsonArray().size() > 0) {
                for (JsonElement x : e.getValue().getAsJsonArray()) sb.append(text(x));
                parts.add(sb.toString());
            }
        }
        Collections.sort(parts);
        return String.join("", parts);
    }

    private static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.isJsonNull() ? "null" : e.toString();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    // ---------------------------------------------------------------- Qiniu

    private Reply qiniuToken() throws Exception {
        JsonObject cfg = data.getAsJsonObject("qiniu");
        String policy = b64(GSON.toJson(obj("scope", str(cfg, "bucket"), "deadline", now() + 3600)).getBytes(UTF_8));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(str(cfg, "secretKey").getBytes(UTF_8), "HmacSHA1"));
        String token = str(cfg, "accessKey") + ":" + b64(mac.doFinal(policy.getBytes(UTF_8))) + ":" + policy;
        uploadTokens.add(token);
        return result(200, "获取成功", obj("token", token, "domain", base + "files/"));
    }

    private Reply qiniuUpload(Map<String, Part> parts) throws Exception {
        String token = parts.containsKey("token") ? new String(parts.get("token").data, UTF_8) : "";
        long deadline = -1;
        // Accepts only tokens this server issued and reads the deadline from the policy after the
        // last colon; it does not check the HMAC part against a secret key as Qiniu does.
        if (uploadTokens.contains(token)) {
            byte[] policy = Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf(':') + 1));
            deadline = JsonParser.parseString(new String(policy, UTF_8)).getAsJsonObject().get("deadline").getAsLong();
        }
        if (deadline < now()) return json(401, obj("error", "bad token"));
        Part file = parts.get("file");
        if (file == null) return json(400, obj("error", "file is missing"));
        // Qiniu's etag of a small file: 0x16 then the SHA-1, URL-safe base64.
        byte[] tagged = new byte[21];
        tagged[0] = 0x16;
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(file.data), 0, tagged, 1, 20);
        String hash = b64(tagged);
        String key = parts.containsKey("key") ? new String(parts.get("key").data, UTF_8) : hash;
        // A key that is already taken is overwritten, unlike Qiniu, which refuses a different file
        // for an existing key when the token's scope names only the bucket.
        files.put(key, file.data);
        return json(200, obj("key", key, "hash", hash));
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    // ---------------------------------------------------------------- state helpers

    private void absolutize(JsonObject o, String key) {
        String v = str(o, key);
        if (!v.isEmpty() && !v.startsWith("http")) o.addProperty(key, base + v);
    }

    /** A question as answered: its likes replaced by likeCount and isLiked, plus commentCount. */
    private JsonObject view(JsonObject question, String token) {
        JsonObject v = question.deepCopy();
        JsonElement likes = v.remove("likes");
        JsonArray l = likes != null && likes.isJsonArray() ? likes.getAsJsonArray() : new JsonArray();
        v.addProperty("likeCount", l.size());
        v.addProperty("isLiked", token != null && l.contains(new JsonPrimitive(token)) ? 1 : 0);
        v.addProperty("commentCount", comments(str(question, "globalId")).size());
        return v;
    }

    private Reply submit(JsonObject in, JsonArray questions) {
        if (str(in, "title").trim().isEmpty() || str(in, "content").trim().isEmpty()) {
            return result(400, "标题和内容不能为空", null);
        }
        JsonArray photos = new JsonArray();
        JsonElement urls = in.get("urls");
        if (urls != null && urls.isJsonArray()) for (JsonElement u : urls.getAsJsonArray()) photos.add(obj("url", text(u)));
        JsonObject x = obj("category", "", "categoryName", "", "type", "", "typeName", "");   // unless the body has them
        for (Map.Entry<String, JsonElement> e : in.entrySet()) if (e.getValue().isJsonPrimitive()) x.add(e.getKey(), e.getValue());
        JsonObject computed = obj("globalId", nextId(questions), "nickName", nameOrDefault(in), "createTime", timeNow(),
                "status", 0, "score", 0, "isOwn", 1, "allowComment", 1, "allowLike", 1,
                "photos", photos, "progressList", new JsonArray(), "likes", new JsonArray());
        for (Map.Entry<String, JsonElement> e : computed.entrySet()) x.add(e.getKey(), e.getValue());
        questions.add(x);
        return result(200, "提交成功", null);
    }

    private static String nameOrDefault(JsonObject in) {
        return str(in, "userName").isEmpty() ? "网友" : str(in, "userName");
    }

    private JsonArray comments(String questionId) {
        JsonObject all = data.getAsJsonObject("comments");
        if (!all.has(questionId)) all.add(questionId, new JsonArray());
        return all.getAsJsonArray(questionId);
    }

    private String timeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now() * 1000));
    }

    private static String nextId(JsonArray items) {
        long max = 0;
        for (JsonElement e : items) max = Math.max(max, toInt(str(e.getAsJsonObject(), "globalId")));
        return String.valueOf(max + 1);
    }

    /** Newest first by createTime; among equal times the later-added comes first. */
    private static List<JsonObject> newestFirst(JsonArray items) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) list.add(0, e.getAsJsonObject());
        list.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return list;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static int toInt(String s) {
        return s.trim().matches("-?\\d{1,9}") ? Integer.parseInt(s.trim()) : 0;
    }

    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) return parts;
        // ISO-8859-1 maps every byte to one char and back; the leading CRLF makes the first boundary like the others.
        String all = "\r\n" + new String(body, ISO_8859_1), delim = "\r\n--" + b.group(1).trim();
        for (int pos = all.indexOf(delim); pos >= 0 && !all.startsWith("--", pos + delim.length()); ) {
            int headEnd = all.indexOf("\r\n\r\n", pos + delim.length());
            int next = headEnd < 0 ? -1 : all.indexOf(delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(all.substring(pos + delim.length(), headEnd).getBytes(ISO_8859_1), UTF_8);
            String name = attribute(head, "name");
            byte[] content = all.substring(headEnd + 4, next).getBytes(ISO_8859_1);
            if (name != null) parts.put(name, new Part(attribute(head, "filename"), content));
            pos = next;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
