/**
 * Stand-in for the app's server, which cannot be had: the training-portal API under /api/ (every
 * path of util/Constant that a screen calls) and the pay-sign service of billing
 * (/jfwechat/pay/getPaySign). Written from the app's callers. State is loaded from seed.json and
 * then kept in memory; the files it hands out are served from files/ beside the seed.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H"};

    interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    /** One request: its parameters (query, form, multipart or JSON body), file parts and learner. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String token = "";
        JSONObject me;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final File filesDir;
    private final JSONObject app;
    private final JSONArray plans, questions, books, learners;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();      // every token ever issued -> learner id
    private final Map<String, Integer> faceTokens = new HashMap<>();  // face verify token -> learner id
    private final Map<Integer, JSONObject> papers = new HashMap<>();  // eduid -> exam paper
    private final Map<String, JSONObject> orders = new HashMap<>();   // pay_num -> order
    private final Map<String, byte[]> uploads = new HashMap<>();      // files/up/<name> -> bytes
    private final SecureRandom random = new SecureRandom();
    private final byte[] paySecret = new byte[32];
    private int nextId = 1000;

    private StubServer(int port) throws IOException {
        File seedFile = new File(System.getProperty("stubserver.seed", "stubs/stubserver/seed.json"));
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        filesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "files");
        app = seed.getJSONObject("app");
        plans = seed.getJSONArray("plans");
        questions = seed.getJSONArray("questions");
        books = seed.getJSONArray("books");
        learners = seed.getJSONArray("learners");
        long now = System.currentTimeMillis() / 1000;
        for (Object o : learners) {
            JSONObject l = (JSONObject) o;
            if (!l.containsKey("start_time")) l.put("start_time", now);
            nextId = Math.max(nextId, Math.max(l.getIntValue("id"), l.getIntValue("user_plan_id")) + 1);
        }
        random.nextBytes(paySecret);
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** Starts the server on the port (0 = a free one), loading the seed named by -Dstubserver.seed. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public String paySignUrl() {
        return "http://127.0.0.1:" + port() + "/jfwechat/pay/getPaySign";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on " + s.baseUrl() + " (pay sign: " + s.paySignUrl() + ")");
    }

    // ---------------------------------------------------------------- transport

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Req r = new Req();
            parseParams(ex, r);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
            JSONObject out;
            int status = 200;
            synchronized (this) {
                Handler h;
                if (path.equals("/jfwechat/pay/getPaySign")) {
                    out = paySign(r);
                } else if (path.startsWith("/api/") && (h = open.get(path.substring(5))) != null) {
                    Integer id = tokens.get(r.token);
                    if (id != null && current(learner(id), r.token)) r.me = learner(id);
                    out = h.handle(r);
                } else if (path.startsWith("/api/") && (h = routes.get(path.substring(5))) != null) {
                    Integer id = tokens.get(r.token);
                    if (id == null || !current(learner(id), r.token)) {
                        out = err(401, id == null ? "登录已失效，请重新登录" : "您的账号已在其他设备登录，请重新登录");
                        // no credentials at all: HTTP 401 (HttpUtilsImpl.onFailure); an unknown or
                        // replaced token: 200 with code 401 (DataUtil.checkIsSuccess)
                        if (r.token.isEmpty()) status = 401;
                    } else {
                        r.me = learner(id);
                        out = h.handle(r);
                    }
                } else {
                    out = err(404, "接口不存在");
                    status = 404;
                }
            }
            send(ex, status, "application/json;charset=UTF-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", JSON.toJSONString(err(500, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = uploads.get(name);
        File f = new File(filesDir, name);
        if (data == null && !name.contains("..") && f.isFile()) data = Files.readAllBytes(f.toPath());
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, "HEAD".equals(ex.getRequestMethod()) ? null : data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private static void parseParams(HttpExchange ex, Req r) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) parseForm(q, r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            String boundary = ex.getRequestHeaders().getFirst("Content-Type").substring(b + 9).replace("\"", "");
            parseMultipart(body, boundary.split(";")[0].trim(), r);
        } else if (type.contains("json")) {
            JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (o != null) for (Map.Entry<String, Object> e : o.entrySet()) r.p.put(e.getKey(), String.valueOf(e.getValue()));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        }
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body into fields and file parts. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerAttr(head, "name"), file = headerAttr(head, "filename");
            if (name != null) {
                if (file != null) r.files.put(name, data);
                else r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        int i = head.indexOf("; " + attr + "=\"");
        if (i < 0) i = head.indexOf(";" + attr + "=\"");
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("msg", msg);
        o.put("data", data == null ? "" : data);
        return o;
    }

    private static JSONObject ok(Object data) {
        return ok("请求成功", data);
    }

    private static JSONObject err(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", "");
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : "http://127.0.0.1:" + port() + "/files/" + name;
    }

    private JSONObject learner(int id) {
        for (Object o : learners) if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        return null;
    }

    private JSONObject learnerByIdcard(String idcard) {
        for (Object o : learners) if (((JSONObject) o).getString("idcard").equalsIgnoreCase(idcard)) return (JSONObject) o;
        return null;
    }

    /** The learner named by the token, else by the userid parameter (calls the app sends without a token). */
    private JSONObject who(Req r) {
        return r.me != null ? r.me : learner(r.i("userid"));
    }

    private static boolean current(JSONObject l, String token) {
        return l != null && token.equals(l.getString("token"));
    }

    private JSONObject plan(JSONObject l) {
        for (Object o : plans) if (((JSONObject) o).getIntValue("plan_id") == l.getIntValue("plan_id")) return (JSONObject) o;
        return plans.getJSONObject(0);
    }

    private List<JSONObject> courses(JSONObject plan) {
        List<JSONObject> list = new ArrayList<>();
        for (Object u : plan.getJSONArray("units")) for (Object c : ((JSONObject) u).getJSONArray("courses")) list.add((JSONObject) c);
        return list;
    }

    private JSONObject question(int id) {
        for (Object o : questions) if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        return null;
    }

    /** The learner's record of one course: {progress (seconds), done}. */
    private static JSONObject record(JSONObject l, int courseId) {
        JSONObject study = l.getJSONObject("study");
        if (study == null) l.put("study", study = new JSONObject(true));
        JSONObject rec = study.getJSONObject("" + courseId);
        if (rec == null) study.put("" + courseId, rec = obj("progress", 0, "done", false));
        return rec;
    }

    private static JSONArray list(JSONObject l, String key) {
        JSONArray a = l.getJSONArray(key);
        if (a == null) l.put(key, a = new JSONArray());
        return a;
    }

    /** 0 = identity not checked, 2 = not paid, 1 = ready to study. */
    private static int flag(JSONObject l) {
        return !l.getBooleanValue("identity_checked") ? 0 : !l.getBooleanValue("paid") ? 2 : 1;
    }

    /** Refusal for a learner not ready to study, or for another user-plan id; null when fine. */
    private static JSONObject notReady(JSONObject l, Req r) {
        if (flag(l) == 0) return err(0, "温馨提示，您还没身份验证，请去动态识别");
        if (flag(l) == 2) return err(0, "温馨提示，您还没缴费，请去支付");
        if (!r.s("userplanid").isEmpty() && r.i("userplanid") != l.getIntValue("user_plan_id")) return err(0, "学习计划不存在");
        return null;
    }

    /** Percentage of the plan's video time studied, one decimal. */
    private double bfb(JSONObject l) {
        long all = 0, done = 0;
        for (JSONObject c : courses(plan(l))) {
            int len = c.getIntValue("alltime");
            JSONObject rec = record(l, c.getIntValue("id"));
            all += len;
            done += rec.getBooleanValue("done") ? len : Math.min(len, rec.getIntValue("progress"));
        }
        return all == 0 ? 0 : Math.round(done * 1000.0 / all) / 10.0;
    }

    private String studiedHours(JSONObject l) {
        return "" + Math.round(bfb(l) * plan(l).getIntValue("theory_time") / 10) / 10.0;
    }

    private static int codeCore(JSONObject l) {
        int sum = 0;
        for (Object o : list(l, "points")) sum += ((JSONObject) o).getIntValue("code_score");
        return sum;
    }

    private static JSONObject lastExam(JSONObject l, String type) {
        JSONObject last = null;
        for (Object o : list(l, "exams")) if (type.equals(((JSONObject) o).getString("exam_type"))) last = (JSONObject) o;
        return last;
    }

    /** Today's credited study seconds, reset when the date changes. */
    private static JSONObject today(JSONObject l) {
        JSONObject t = l.getJSONObject("today");
        String date = LocalDate.now().toString();
        if (t == null || !date.equals(t.getString("date"))) l.put("today", t = obj("date", date, "seconds", 0));
        return t;
    }

    private String limitMsg(JSONObject plan) {
        return "您今日学习时长已达" + plan.getIntValue("day_limit_minutes") + "分钟上限，请明天再来学习";
    }

    private String newToken(String prefix) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String orderNo() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (nextId++);
    }

    /** Decodes a Base64 image (field) or takes the file part, stores it, and answers its files/ name; null if not an image. */
    private String storeImage(Req r, String key) {
        byte[] data = r.files.get(key);
        if (data == null && !r.s(key).isEmpty()) {
            try {
                data = Base64.getMimeDecoder().decode(r.s(key));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (data == null || data.length < 4) return null;
        boolean png = (data[0] & 0xff) == 0x89 && data[1] == 'P', jpg = (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        if (!png && !jpg) return null;
        String name = "up/" + newToken("") + (png ? ".png" : ".jpg");
        uploads.put(name, data);
        return name;
    }

    private static boolean validIdcard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        open.put("checkVersion", r -> ok(obj("version", app.getString("version"), "forceupdate", app.getIntValue("forceupdate"),
                "updatecontent", app.getString("updatecontent"), "downloadurl", fileUrl(app.getString("download")))));

        open.put("user/login", r -> {
            JSONObject l = learnerByIdcard(r.s("idcard"));
            if (l == null) return err(0, "该身份证号未注册");
            if (!l.getString("password").equals(r.s("password"))) return err(0, "密码错误，请重新输入");
            return ok("登录成功", login(l));
        });
        Handler faceLogin = r -> {
            JSONObject l = learnerByIdcard(r.s("idcard"));
            if (l == null) return err(0, "该身份证号未注册");
            Integer id = faceTokens.get(r.s("face_token"));
            if (id == null || id != l.getIntValue("id")) return err(0, "人脸识别未通过，请重试");
            return ok("登录成功", login(l));
        };
        open.put("user/faceLogin", faceLogin);
        open.put("v2/user/faceLogin", faceLogin);

        open.put("user/faceToken", r -> {
            JSONObject l = learnerByIdcard(r.s("idcard"));
            if (l == null) return err(0, "该身份证号未注册");
            String t = newToken("ft");
            faceTokens.put(t, l.getIntValue("id"));
            return ok(obj("verifyToken", t));
        });

        open.put("user/userReg", r -> {
            String idcard = r.s("idcard").toUpperCase();
            if (!validIdcard(idcard)) return err(0, "身份证号码有误");
            if (r.s("realname").isEmpty()) return err(0, "请填写姓名");
            if (!r.s("tel").matches("1[3-9]\\d{9}")) return err(0, "手机号码有误");
            if (learnerByIdcard(idcard) != null) return err(0, "该身份证号已注册，无需注册，请直接登录");
            JSONObject plan = plans.getJSONObject(0);
            JSONObject l = obj("id", nextId++, "idcard", idcard, "password", idcard.substring(10), "realname", r.s("realname"),
                    "tel", r.s("tel"), "photo", "", "idcard_addr", "", "phone_verified", false, "identity_checked", false, "paid", false,
                    "plan_id", plan.getIntValue("plan_id"), "user_plan_id", nextId++, "start_time", System.currentTimeMillis() / 1000);
            learners.add(l);
            String token = newToken("t");
            l.put("token", token);
            tokens.put(token, l.getIntValue("id"));
            return ok("注册成功", obj("token", token, "userid", l.getIntValue("id")));
        });

        // checkonline answers 0 to a token that a newer login replaced, 1 to the current one
        open.put("checkonline", r -> {
            Integer id = tokens.get(r.token);
            if (id == null) return err(401, "登录已失效，请重新登录");
            return current(learner(id), r.token) ? ok("在线", "").fluentPut("code", 1)
                    : err(0, "您的账号已在其他设备登录，如非本人操作请及时修改密码");
        });

        routes.put("user/center", r -> {
            JSONObject l = r.me, plan = plan(l), fin = lastExam(l, "1");
            String id = l.getString("idcard");
            long start = l.getLongValue("start_time");
            return ok(obj("id", l.getIntValue("id"), "idcard", id, "real_name", l.getString("realname"), "tel", l.getString("tel"),
                    "sexs", (id.charAt(16) - '0') % 2 == 1 ? 1 : 2, "birthday", id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14),
                    "photo", fileUrl(l.getString("photo")), "idcard_addr", l.getString("idcard_addr"), "bfb", bfb(l),
                    "is_exam", fin == null ? 0 : 1, "exam_score", fin == null ? 0 : fin.getIntValue("score"), "codeCore", "" + codeCore(l),
                    "theory_time", "" + plan.getIntValue("theory_time"), "plan_name", plan.getString("plan_name"),
                    "start_time", start, "end_time", start + plan.getLongValue("study_day") * 86400));
        });

        routes.put("user/UserPlanCenter", r -> {
            JSONObject l = r.me, plan = plan(l), next = null;
            for (JSONObject c : courses(plan)) {
                if (!record(l, c.getIntValue("id")).getBooleanValue("done")) {
                    next = c;
                    break;
                }
            }
            List<JSONObject> all = courses(plan);
            if (next == null) next = all.get(all.size() - 1);
            long start = l.getLongValue("start_time"), end = start + plan.getLongValue("study_day") * 86400;
            long left = Math.max(0, (end - System.currentTimeMillis() / 1000 + 86399) / 86400);
            return ok(obj("flag", flag(l), "pay_state", l.getBooleanValue("paid") ? 1 : 0, "plan_id", plan.getIntValue("plan_id"),
                    "user_plan_id", l.getIntValue("user_plan_id"), "plan_name", plan.getString("plan_name"), "group_name", plan.getString("group_name"),
                    "course_id", next.getIntValue("id"), "coursename", next.getString("name"),
                    "study_time_progress", record(l, next.getIntValue("id")).getIntValue("progress"),
                    "alltime", plan.getIntValue("theory_time"), "theory_time", studiedHours(l), "bfb", bfb(l),
                    "pay_money", money(plan.getDoubleValue("course_price")), "picurl", fileUrl(plan.getString("picture")),
                    "analog_open", plan.getString("analog_open"), "practice_open", plan.getString("practice_open"),
                    "eaxm_open", plan.getString("eaxm_open"), "yuyue_exam_open", plan.getString("yuyue_exam_open"),
                    "start_time", start, "end_time", end, "dates", left, "is_two", 0));
        });

        routes.put("user/editPasswd", r -> {
            JSONObject l = r.me;
            String np = r.s("new_password");
            if (!l.getString("password").equals(r.s("old_password"))) return err(0, "原密码错误");
            if (np.length() < 6) return err(0, "新密码不能少于6位");
            if (!np.equals(r.s("password_confirmation"))) return err(0, "两次输入的新密码不一致");
            if (np.equals(r.s("old_password"))) return err(0, "新密码不能与原密码相同");
            l.put("password", np);
            return ok("密码修改成功，请重新登录", "");
        });

        routes.put("user/editImg", r -> {
            String name = storeImage(r, "photo_img");
            if (name == null) return err(0, "图片格式有误，请重新上传");
            r.me.put("photo", name);
            return ok("头像修改成功", fileUrl(name));
        });

        routes.put("user/coursevideo", r -> {
            JSONObject l = r.me, plan = plan(l), refused = notReady(l, r);
            if (refused != null) return refused;
            JSONArray units = new JSONArray();
            for (Object o : plan.getJSONArray("units")) {
                JSONObject u = (JSONObject) o;
                JSONArray list = new JSONArray();
                for (Object co : u.getJSONArray("courses")) {
                    JSONObject c = (JSONObject) co, rec = record(l, c.getIntValue("id"));
                    File video = new File(filesDir, c.getString("video"));
                    list.add(obj("id", c.getIntValue("id"), "name", c.getString("name"), "videourl", fileUrl(c.getString("video")),
                            "video_time", c.getString("video_time"), "video_identify", c.getString("video_identify"),
                            "study_status", rec.getBooleanValue("done") ? 1 : 0, "study_time_progress", rec.getIntValue("progress"),
                            "study_time", rec.getIntValue("progress"), "alltime", c.getIntValue("alltime"), "video_size", (int) video.length(),
                            "local_store_time", 0, "study_times", rec.getIntValue("times"), "video_over_identify", "0", "video_progress", 0));
                }
                units.add(obj("course_id", u.getIntValue("course_id"), "course_name", u.getString("course_name"), "courseList", list));
            }
            boolean limited = today(l).getIntValue("seconds") >= plan.getIntValue("day_limit_minutes") * 60;
            return ok(limited ? limitMsg(plan) : "请求成功", obj("code", limited ? -2 : 200, "data_course", units));
        });

        // progress upload: credits the seconds newly played (up to the per-day limit), marks completion
        routes.put("user/courseone", r -> {
            JSONObject l = r.me, plan = plan(l), refused = notReady(l, r), course = null;
            if (refused != null) return refused;
            for (JSONObject c : courses(plan)) if (c.getIntValue("id") == r.i("courseid")) course = c;
            if (course == null) return err(0, "课程不存在");
            JSONObject rec = record(l, course.getIntValue("id")), today = today(l);
            if (rec.getBooleanValue("done")) return ok("本课程已学完", "");
            int limit = plan.getIntValue("day_limit_minutes") * 60, allowance = limit - today.getIntValue("seconds");
            if (allowance <= 0) return err(-2, limitMsg(plan));
            String identify = course.getString("video_identify");
            if (!"0".equals(identify) && !identify.isEmpty() && !"1".equals(r.s("error_img")))
                return err(0, "身份验证未通过，本次学时无效");
            int len = course.getIntValue("alltime");
            boolean end = "1".equals(r.s("study_state"));
            int pos = end ? len : Math.max(0, Math.min(len, r.i("stime")));
            int credit = Math.min(Math.max(0, pos - rec.getIntValue("progress")), allowance);
            rec.put("progress", rec.getIntValue("progress") + credit);
            if ("start".equals(r.s("upload_time"))) rec.put("times", rec.getIntValue("times") + 1);
            if (end) {
                rec.put("done", true);
                rec.put("progress", len);
            }
            today.put("seconds", today.getIntValue("seconds") + credit);
            if (today.getIntValue("seconds") >= limit) return err(-2, limitMsg(plan));
            return ok(end ? "恭喜您，本课程学习完成" : "学时已记录", obj("study_time_progress", rec.getIntValue("progress"), "study_status", end ? 1 : 0));
        });

        routes.put("user/verifyPhone", r -> ok(obj("verify", r.me.getBooleanValue("phone_verified"), "tel", r.me.getString("tel"))));

        routes.put("sms/sendVerifyCode", r -> {
            String phone = r.s("phone");
            if (!phone.matches("1[3-9]\\d{9}")) return err(0, "手机号格式错误");
            String code = String.format("%06d", random.nextInt(1000000));
            r.me.put("sms", obj("phone", phone, "code", code, "expires", System.currentTimeMillis() + 10 * 60 * 1000));
            System.out.println("[stubserver] SMS to " + phone + ": 您的验证码为 " + code + "，10分钟内有效。");
            return ok("验证码已发送", "");
        });

        routes.put("user/updatePhone", r -> {
            JSONObject sms = r.me.getJSONObject("sms");
            if (sms == null || !sms.getString("phone").equals(r.s("phone"))) return err(0, "请先获取验证码");
            if (sms.getLongValue("expires") < System.currentTimeMillis()) return err(0, "验证码已过期，请重新获取");
            if (!sms.getString("code").equals(r.s("code"))) return err(0, "验证码错误");
            r.me.remove("sms");
            r.me.put("tel", r.s("phone"));
            r.me.put("phone_verified", true);
            return ok("手机验证成功", "");
        });

        // identity checks: the face token must come back with the learner it was issued for
        routes.put("v2/user/studyImg", r -> {
            Integer id = faceTokens.get(r.s("face_token"));
            if (id == null || id != r.me.getIntValue("id")) return err(0, "人脸识别未通过，请重试");
            r.me.put("identity_checked", true);
            return ok("认证成功", obj("imgUrl", fileUrl(r.me.getString("photo"))));
        });
        routes.put("v2/user/examImg", r -> {
            Integer id = faceTokens.get(r.s("face_token"));
            if (id == null || id != r.me.getIntValue("id")) return err(0, "人脸识别未通过，请重试");
            return ok("认证成功", obj("img_url", fileUrl(r.me.getString("photo")),
                    "user_exam_id", examSession(r.me, r.s("exam_type"), r.s("upload_time"))));
        });
        routes.put("user/liveFace", r -> {
            if (r.me.getString("photo").isEmpty()) return err(-100, "请到个人中心修改头像");
            String name = storeImage(r, "photoData");
            if (name == null) return err(-101, "照片无法识别");
            // the liveness check needs the best frame and the delta the liveness screen produced
            if (r.s("image_best").isEmpty() || r.s("delta").isEmpty()) return err(0, "活体检测未通过");
            r.me.put("identity_checked", true);
            return ok("识别成功", fileUrl(name));
        });
        routes.put("user/liveFaceImg", r -> {
            if (r.me.getString("photo").isEmpty()) return err(-100, "请到个人中心修改头像");
            String name = storeImage(r, "photoData");
            if (name == null) return err(-101, "照片无法识别");
            String examId = examSession(r.me, r.s("exam_type").isEmpty() ? "1" : r.s("exam_type"), r.s("upload_time"));
            return ok("识别成功", obj("img_url", fileUrl(name), "user_exam_id", examId)).fluentPut("img_url", fileUrl(name)).fluentPut("user_exam_id", examId);
        });

        // practice
        routes.put("user/practice", r -> {
            JSONObject l = r.me, plan = plan(l), refused = notReady(l, r);
            if (refused != null) return refused;
            if (!"1".equals(plan.getString("practice_open"))) return err(0, "章节练习暂未开放");
            JSONArray list = new JSONArray();
            for (Object o : plan.getJSONArray("units")) {
                JSONObject u = (JSONObject) o;
                int unit = u.getIntValue("course_id"), n = 0, studied = 0;
                for (Object q : questions) if (((JSONObject) q).getIntValue("course_id") == unit) n++;
                for (Object c : u.getJSONArray("courses")) if (record(l, ((JSONObject) c).getIntValue("id")).getBooleanValue("done")) studied = 1;
                list.add(obj("id", unit, "course_id", unit, "name", u.getString("course_name"), "questions_num", n, "study", studied));
            }
            return ok(obj("list", list));
        });
        routes.put("user/practicequestions", r -> {
            List<JSONObject> qs = new ArrayList<>();
            for (Object o : questions) if (((JSONObject) o).getIntValue("course_id") == r.i("course_id")) qs.add((JSONObject) o);
            if (qs.isEmpty()) return err(0, "该章节暂无练习题");
            return ok(byType(qs).fluentPut("exam_time", 0));
        });
        routes.put("user/errorquestions", r -> {
            List<JSONObject> qs = new ArrayList<>();
            for (Object o : list(r.me, "wrong")) {
                JSONObject q = question(((Number) o).intValue());
                if (q != null) qs.add(q);
            }
            if (qs.isEmpty()) return err(0, "暂无错题");
            return ok(byType(qs));
        });
        routes.put("user/seterrorquestions", r -> {
            int qid = r.i("questions_id");
            if (question(qid) == null) return err(0, "试题不存在");
            JSONArray wrong = list(r.me, "wrong");
            wrong.remove((Object) qid);
            if ("1".equals(r.s("is_error"))) wrong.add(qid);
            return ok("1".equals(r.s("is_error")) ? "已加入错题" : "已移出错题", "");
        });
        routes.put("user/savepractice", r -> {
            if (question(r.i("question_id")) == null) return err(0, "试题不存在");
            if (r.s("photo_id").isEmpty()) return err(0, "请先进行身份验证");
            list(r.me, "practice").add(obj("question_id", r.i("question_id"), "type", r.i("type"), "userplanid", r.i("userplanid"),
                    "photo_id", r.s("photo_id"), "terminal", r.s("terminal"), "time", System.currentTimeMillis() / 1000));
            return ok("练习记录已保存", "");
        });

        // exams: type "2" mock, "1" final
        routes.put("user/examInfo", r -> {
            JSONObject l = r.me, plan = plan(l), refused = notReady(l, r);
            if (refused != null) return refused;
            String type = "1".equals(r.s("exam_type")) ? "1" : "2";
            JSONObject set = plan.getJSONObject("exams").getJSONObject(type), last = lastExam(l, type);
            String why = canExam(l, type);
            JSONObject data = obj("can_exam", why == null ? "1" : "0", "exam_time_last", last == null ? 0 : last.getIntValue("itime"),
                    "exam_score_last", last == null ? 0 : last.getIntValue("score"), "exam_score", last == null ? 0 : last.getIntValue("score"),
                    "pass_score", set.getIntValue("pass_score"), "exam_time", set.getIntValue("exam_time"),
                    "ques_count", set.getIntValue("radio") + set.getIntValue("checkbox") + set.getIntValue("select"),
                    "user_realname", l.getString("realname"), "user_photo", fileUrl(l.getString("photo")), "plan_name", plan.getString("plan_name"));
            return ok(why == null ? "请求成功" : why, data);
        });
        routes.put("user/analogApp", r -> paper(r, "2"));
        routes.put("user/exam", r -> paper(r, "1"));
        routes.put("user/saveeaxm", this::handIn);

        // textbooks, orders, addresses, points
        routes.put("user/getBook", r -> {
            JSONObject l = r.me, plan = plan(l);
            return ok(obj("codeCore", "" + codeCore(l), "plan_name", plan.getString("plan_name"), "price", money(plan.getDoubleValue("course_price")),
                    "study_day", plan.getIntValue("study_day"), "theory_time", "" + plan.getIntValue("theory_time"), "book_list", books));
        });
        open.put("user/buyCourse", r -> {
            JSONObject l = who(r);
            if (l == null) return err(401, "登录已失效，请重新登录");
            JSONObject plan = plan(l);
            if (r.s("book_id").isEmpty()) {
                return ok(obj("orders", obj("theory_time", "" + plan.getIntValue("theory_time"), "plan_name", plan.getString("plan_name"),
                        "prices", plan.getString("material_price"), "course_price", plan.getDoubleValue("course_price"),
                        "point_type", list(l, "points").size() == 1 ? 1 : 2)));
            }
            JSONObject book = null;
            for (Object o : books) if (((JSONObject) o).getIntValue("book_id") == r.i("book_id")) book = (JSONObject) o;
            if (book == null) return err(0, "教材不存在");
            boolean paper = book.getIntValue("status") == 0;
            double total = Double.parseDouble(book.getString("price")) + (paper ? Double.parseDouble(book.getString("freight")) : 0);
            JSONObject order = obj("pay_num", orderNo(), "kind", "book", "userid", l.getIntValue("id"), "book_id", book.getIntValue("book_id"),
                    "status", "" + book.getIntValue("status"), "pay_money", money(total), "paid", false, "order_time", System.currentTimeMillis() / 1000);
            orders.put(order.getString("pay_num"), order);
            list(l, "book_orders").add(order);
            JSONObject addr = address(l, l.getIntValue("address_id"));
            if (addr != null) order.put("address_id", addr.getIntValue("address_id"));
            return ok(obj("orders", bookOrder(l, order)));
        });
        routes.put("user/editAddress", r -> {
            JSONObject a = address(r.me, r.i("address_id"));
            if (a == null) return err(0, "地址不存在");
            return ok(obj("address", obj("address_id", a.getIntValue("address_id"), "address", a.getString("address"),
                    "addressInfo", a.getString("addressInfo"), "username", a.getString("username"), "tel", a.getString("tel"))));
        });
        open.put("user/getAddress", r -> {
            JSONObject l = who(r);
            if (l == null) return err(401, "登录已失效，请重新登录");
            if (r.s("username").isEmpty() || r.s("addressInfo").isEmpty()) return err(0, "请填写收货人和详细地址");
            if (!r.s("tel").matches("1[3-9]\\d{9}")) return err(0, "手机号码有误");
            JSONObject a = address(l, r.i("address_id"));
            if (a == null) list(l, "addresses").add(a = obj("address_id", nextId++));
            StringBuilder region = new StringBuilder();
            for (String k : new String[]{"province", "city", "area"}) {
                String v = r.s(k + "_name");
                if (v.isEmpty() && a.containsKey(k + "_name")) {
                    v = a.getString(k + "_name"); // no region picked this time: the stored one stays
                } else {
                    a.put(k + "_id", r.s(k + "_id"));
                }
                a.put(k + "_name", v);
                if (!v.isEmpty() && !"null".equals(v) && !region.toString().endsWith(v)) region.append(v);
            }
            a.put("address", region.toString());
            a.put("addressInfo", r.s("addressInfo"));
            a.put("username", r.s("username"));
            a.put("tel", r.s("tel"));
            l.put("address_id", a.getIntValue("address_id"));
            for (Object o : list(l, "book_orders")) {
                JSONObject order = (JSONObject) o;
                if (!order.getBooleanValue("paid") && (r.i("book_id") == 0 || order.getIntValue("book_id") == r.i("book_id")))
                    order.put("address_id", a.getIntValue("address_id"));
            }
            return ok("地址保存成功", obj("address_id", a.getIntValue("address_id")));
        });
        routes.put("user/myBook", r -> {
            JSONArray list = list(r.me, "book_orders");
            if (list.isEmpty()) return err(0, "暂无购书记录");
            JSONObject order = list.getJSONObject(list.size() - 1), o = bookOrder(r.me, order);
            return ok(obj("pay_num", order.getString("pay_num"), "books_name", o.getString("book_name"), "books_num", 1,
                    "pay_money", order.getString("pay_money"), "paper_price", o.getString("price"), "freight", o.getString("freight"),
                    "username", o.getString("names"), "phone", o.getString("phone"), "address", o.getString("address"),
                    "order_time", order.getLongValue("order_time"), "pay_type", order.getIntValue("pay_type"),
                    "wuliu_name", "", "wuliu_num", ""));
        });
        routes.put("user/myCode", r -> ok(obj("list", list(r.me, "points"))));
        open.put("user/orderPay", r -> {
            JSONObject l = who(r);
            if (l == null) return err(401, "登录已失效，请重新登录");
            if (!"4".equals(r.s("pay_type")) && !"5".equals(r.s("pay_type"))) return err(0, "请选择支付方式");
            JSONObject plan = plan(l);
            double price = plan.getDoubleValue("course_price") + Double.parseDouble(plan.getString("material_price"));
            double asked;
            try {
                asked = Double.parseDouble(r.s("pay_money"));
            } catch (NumberFormatException e) {
                return err(0, "订单金额有误");
            }
            if (Math.abs(asked - price) > 0.005) return err(0, "订单金额有误");
            JSONObject order = obj("pay_num", orderNo(), "kind", "course", "userid", l.getIntValue("id"), "pay_money", money(price),
                    "pay_type", r.i("pay_type"), "paid", false, "order_time", System.currentTimeMillis() / 1000);
            orders.put(order.getString("pay_num"), order);
            list(l, "orders").add(order);
            return ok("下单成功", obj("orderInfo", obj("pay_num", order.getString("pay_num"), "pay_money", order.getString("pay_money"),
                    "pay_type", order.getIntValue("pay_type"))));
        });
    }

    private JSONObject login(JSONObject l) {
        String token = newToken("t");
        l.put("token", token); // replaces the previous login
        tokens.put(token, l.getIntValue("id"));
        JSONObject plan = plan(l);
        return obj("id", l.getIntValue("id"), "token", token, "realname", l.getString("realname"), "codeCore", "" + codeCore(l),
                "plan_name", plan.getString("plan_name"), "study_day", plan.getIntValue("study_day"), "theory_time", "" + plan.getIntValue("theory_time"),
                "photo", fileUrl(l.getString("photo")), "tel", l.getString("tel"), "flag", flag(l));
    }

    /** The id of the learner's exam session of this type: a new one on "start", else the current one. */
    private String examSession(JSONObject l, String type, String uploadTime) {
        JSONObject sessions = l.getJSONObject("exam_sessions");
        if (sessions == null) l.put("exam_sessions", sessions = new JSONObject());
        if ("start".equals(uploadTime) || !sessions.containsKey(type)) sessions.put(type, "" + (nextId++));
        return sessions.getString(type);
    }

    private JSONObject byType(List<JSONObject> qs) {
        JSONObject o = obj("radio", new JSONArray(), "checkbox", new JSONArray(), "select", new JSONArray());
        for (JSONObject q : qs) o.getJSONArray(q.getString("type")).add(q);
        return o;
    }

    /** Why the learner may not sit this exam now; null when allowed. */
    private String canExam(JSONObject l, String type) {
        JSONObject plan = plan(l);
        if ("2".equals(type)) return "1".equals(plan.getString("analog_open")) ? null : "模拟考试暂未开放";
        if (!"1".equals(plan.getString("eaxm_open"))) return "结业考试暂未开放";
        if (bfb(l) < 100) return "您还未完成全部课程学习，请学完后再参加结业考试";
        JSONObject last = lastExam(l, "1");
        if (last != null && last.getIntValue("is_pass") == 1) return "您已通过结业考试";
        return null;
    }

    /** Draws a paper from the question pool by the plan's exam settings and remembers it under eduid. */
    private JSONObject paper(Req r, String type) {
        JSONObject l = r.me, plan = plan(l), refused = notReady(l, r);
        if (refused != null) return refused;
        String why = canExam(l, type);
        if (why != null) return err(0, why);
        JSONObject set = plan.getJSONObject("exams").getJSONObject(type), out = obj();
        JSONArray ids = new JSONArray();
        for (String kind : new String[]{"radio", "checkbox", "select"}) {
            List<JSONObject> pool = new ArrayList<>();
            for (Object o : questions) if (kind.equals(((JSONObject) o).getString("type"))) pool.add((JSONObject) o);
            Collections.shuffle(pool, random);
            List<JSONObject> picked = pool.subList(0, Math.min(pool.size(), set.getIntValue(kind)));
            for (JSONObject q : picked) ids.add(q.getIntValue("id"));
            out.put(kind, new JSONArray(new ArrayList<Object>(picked)));
        }
        int eduid = nextId++;
        papers.put(eduid, obj("userid", l.getIntValue("id"), "exam_type", type, "ids", ids, "done", false));
        return ok(out.fluentPut("exam_time", set.getIntValue("exam_time")).fluentPut("eduid", eduid).fluentPut("exam_identify", "1"));
    }

    /** Scores the handed-in answers against true_answer and records the result. */
    private JSONObject handIn(Req r) {
        JSONObject l = r.me, plan = plan(l), paper = papers.get(r.i("eduid"));
        if (paper == null || paper.getIntValue("userid") != l.getIntValue("id") || paper.getBooleanValue("done"))
            return err(0, "试卷不存在或已交卷");
        String type = paper.getString("exam_type");
        if (!r.s("exam_type").isEmpty() && !type.equals(r.s("exam_type"))) return err(0, "考试类型不符");
        JSONObject answers = r.s("answer").isEmpty() ? new JSONObject() : JSON.parseObject(r.s("answer"));
        Map<Integer, String> given = new LinkedHashMap<>();
        for (Object v : answers.values()) {
            JSONObject a = (JSONObject) v;
            given.put(a.getIntValue("id"), a.getString("answer"));
        }
        JSONArray ids = paper.getJSONArray("ids");
        int right = 0, wrong = 0, score = 0;
        for (Object o : ids) {
            JSONObject q = question(((Number) o).intValue());
            String a = given.get(q.getIntValue("id"));
            if (a == null || a.isEmpty()) continue;
            if (sorted(a).equals(q.getString("true_answer"))) {
                right++;
                score += q.getIntValue("score");
            } else {
                wrong++;
            }
        }
        JSONObject set = plan.getJSONObject("exams").getJSONObject(type);
        int pass = score >= set.getIntValue("pass_score") ? 1 : 0;
        paper.put("done", true);
        list(l, "exams").add(obj("exam_type", type, "score", score, "itime", r.i("itime"), "is_pass", pass, "eduid", r.i("eduid"),
                "user_exam_id", r.s("user_exam_id"), "overtime", r.i("overtime"), "time", System.currentTimeMillis() / 1000));
        return ok(pass == 1 ? "恭喜您，考试合格" : "很遗憾，考试不合格", obj("pass_score", score, "is_pass", pass, "exam_right", right,
                "exam_error", wrong, "exam_not", ids.size() - right - wrong, "exam_time", r.i("itime"), "realname", l.getString("realname"),
                "photo", fileUrl(l.getString("photo")), "is_paystauts", pass == 1 ? 2 : 1, "pay_money", (int) plan.getDoubleValue("course_price")));
    }

    private static String sorted(String answer) {
        StringBuilder sb = new StringBuilder();
        for (String s : LETTERS) if (answer.toUpperCase().contains(s)) sb.append(s);
        return sb.toString();
    }

    private static JSONObject address(JSONObject l, int id) {
        for (Object o : list(l, "addresses")) if (((JSONObject) o).getIntValue("address_id") == id) return (JSONObject) o;
        return null;
    }

    /** A book order as OrderActivity reads it (OrderEntity). */
    private JSONObject bookOrder(JSONObject l, JSONObject order) {
        JSONObject book = null, plan = plan(l), addr = address(l, order.getIntValue("address_id"));
        for (Object o : books) if (((JSONObject) o).getIntValue("book_id") == order.getIntValue("book_id")) book = (JSONObject) o;
        boolean paper = book.getIntValue("status") == 0;
        return obj("pay_num", order.getString("pay_num"), "book_id", book.getIntValue("book_id"), "book_name", book.getString("name"),
                "status", order.getString("status"), "price", book.getString("price"), "freight", paper ? book.getString("freight") : "0.00",
                "paper_price", paper ? book.getString("price") : "", "electron_price", paper ? "" : book.getString("price"),
                "total", order.getString("pay_money"), "plan_name", plan.getString("plan_name"), "study_day", plan.getIntValue("study_day"),
                "name", l.getString("realname"), "address_id", addr == null ? 0 : addr.getIntValue("address_id"),
                "names", addr == null ? "" : addr.getString("username"), "phone", addr == null ? "" : addr.getString("tel"),
                "address", addr == null ? "" : addr.getString("address") + addr.getString("addressInfo"));
    }

    // ---------------------------------------------------------------- billing: pay sign

    /** Signs a known, unpaid order (HMAC-SHA256 with a secret made at start); the app reads data.paySign, or "message". */
    private JSONObject paySign(Req r) throws Exception {
        String channel = r.s("payChannel"), no = r.s("orderNo");
        JSONObject order = orders.get(no);
        JSONObject fail = null;
        if (order == null) fail = err(0, "订单不存在");
        else if (order.getBooleanValue("paid")) fail = err(0, "订单已支付");
        else if (!"4".equals(channel) && !"5".equals(channel)) fail = err(0, "不支持的支付渠道");
        else {
            try {
                if (Math.abs(Double.parseDouble(r.s("tradeAmount")) - order.getDoubleValue("pay_money")) > 0.005) fail = err(0, "订单金额不符");
            } catch (NumberFormatException e) {
                fail = err(0, "订单金额不符");
            }
        }
        if (fail != null) return fail.fluentPut("message", fail.getString("msg"));
        String amount = order.getString("pay_money"), subject = r.s("productName");
        String paySign;
        if ("5".equals(channel)) {
            String content = "out_trade_no=" + enc(no) + "&subject=" + enc(subject) + "&total_amount=" + amount;
            paySign = content + "&sign_type=HMAC-SHA256&sign=" + hmac(content);
        } else {
            String nonce = newToken(""), ts = "" + System.currentTimeMillis() / 1000;
            String content = "appid=stubserver&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stubserver&prepayid=wx" + no + "&timestamp=" + ts;
            paySign = obj("appId", "stubserver", "partnerId", "stubserver", "prepayId", "wx" + no, "nonceStr", nonce,
                    "timeStamp", ts, "sign", hmac(content)).toJSONString();
        }
        order.put("pay_channel", channel);
        return ok("签名成功", obj("paySign", paySign, "orderNo", no)).fluentPut("message", "签名成功");
    }

    private String hmac(String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(paySecret, "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
