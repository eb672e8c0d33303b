package backend;

// 应用服务器的替身：真正的服务器在这里拿不到。
// 数据来自 stubs/backend/data.json（可用 -Dbackend.data=路径 换掉），验证码、令牌、预约和上传的文件存在内存里。
// 回复的 http 地址都按请求的 Host 头拼出。
// 同一个处理也在 127.0.0.1:443 上走 HTTPS（应用的 BASE_URL 是 https 地址）：证书是自签的，
// 放在 stubs/backend/backend.p12（PKCS12，口令 backend，签给 stubs/hosts 里的主机名和 127.0.0.1），
// 测试的 JVM 用 -Djavax.net.ssl.trustStore 指向它来信任这张证书。

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class BackendServer {

    private static final int PAGE_SIZE = 10;
    private static final String UPLOAD_PATH = "/api2/bookingfile";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static HttpServer running;

    /* ---------------- 数据文件的结构 ---------------- */

    static class Data {
        int version;
        AppVersion appVersion;
        Web web;
        List<Category> categories;
        List<Province> provinces;
        List<Hospital> hospitals;
        List<Department> departments;
        List<Doctor> doctors;
        List<Team> teams;
        List<Banner> banners;
    }

    // forceBelow：版本号低于它的必须更新；minOs：新包要的最低 Android 大版本，更旧的系统拿不到下载地址
    static class AppVersion { int latest; String file; int forceBelow; int minOs; }
    static class Web { String title; String phone; }
    static class Category { int id; String name; }
    static class Province { int id; String name; List<City> cities; }
    static class City { int id; String name; }
    // departments: 科室按分类名分组（外科、骨科……）
    static class Hospital { int id; String name; int city; LinkedHashMap<String, List<Dept>> departments; }
    static class Dept { int id; String name; }
    // 首页的六个科室
    static class Department { int id; String name; List<SubCat> subCats; }
    static class SubCat { String name; List<Disease> diseases; }
    static class Disease { int id; String name; String desc; }
    static class Doctor {
        int id; String name; String mTitle; String aTitle; int hospital; int dept; List<Integer> diseases;
        String desc; List<String> reasons; List<String> honours; boolean contracted; boolean recommended; String image;
    }
    static class Team {
        int id; String name; int city; int cate; int leader; List<Integer> members;
        String desc; String goodAt; String slogan; String image;
    }
    static class Banner { String image; String action; }

    // 预约（内存中）
    static class Booking {
        int id; String refNo; String username; String patientName; String mobile; String expertName;
        String hospital; String dept; String dateStart; String dateEnd; String diseaseName; String diseaseDetail;
        List<byte[]> files = new ArrayList<byte[]>();
    }

    // 一次请求：查询串和表单/multipart 里的参数合在一起
    static class Req {
        String path; String rawQuery; String base;
        Map<String, String> params = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();

        String p(String name) { return params.get(name); }

        int i(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
        }
    }

    static class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    // 业务失败：回复 status error + errorMsg
    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    private final Data data;
    private final File root;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Hospital> hospitals = new HashMap<Integer, Hospital>();
    private final Map<Integer, Dept> depts = new HashMap<Integer, Dept>();
    private final Map<Integer, Hospital> deptHospital = new HashMap<Integer, Hospital>();
    private final Map<Integer, Disease> diseases = new HashMap<Integer, Disease>();
    private final Map<Integer, Doctor> doctors = new HashMap<Integer, Doctor>();
    private final Map<Integer, Team> teams = new HashMap<Integer, Team>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final List<Booking> bookings = new ArrayList<Booking>();

    BackendServer(Data data, File root) {
        this.data = data;
        this.root = root;
        for (Hospital h : data.hospitals) {
            hospitals.put(h.id, h);
            for (List<Dept> list : h.departments.values()) {
                for (Dept d : list) {
                    depts.put(d.id, d);
                    deptHospital.put(d.id, h);
                }
            }
        }
        for (Department dep : data.departments) {
            for (SubCat sc : dep.subCats) {
                for (Disease d : sc.diseases) {
                    diseases.put(d.id, d);
                }
            }
        }
        for (Doctor d : data.doctors) {
            doctors.put(d.id, d);
        }
        for (Team t : data.teams) {
            teams.put(t.id, t);
        }
    }

    /**
     * 在 127.0.0.1:port 启动，HTTPS 在 127.0.0.1:443；同一个 JVM 里再次调用返回已在运行的服务器
     */
    public static synchronized HttpServer start(int port) {
        if (running != null) {
            return running;
        }
        File dataFile = new File(System.getProperty("backend.data", "stubs/backend/data.json"));
        try (Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            BackendServer backend = new BackendServer(GSON.fromJson(in, Data.class),
                    new File(System.getProperty("user.dir")));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", backend::handle);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", backend::handle);
            server.start();
            https.start();
            running = server;
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = "backend".toCharArray();
        try (InputStream in = Files.newInputStream(new File("stubs/backend/backend.p12").toPath())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + port + " (HTTPS on 443)");
    }

    /* ---------------- HTTP ---------------- */

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            Req r = read(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (RuntimeException e) {
            String msg = e instanceof Fail ? e.getMessage() : "请求错误：" + e;
            // 上传只看 HTTP 状态，失败要给 400
            reply = json(UPLOAD_PATH.equals(path) ? 400 : 200, error(msg));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.rawQuery = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        parseForm(r.rawQuery, r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), r);
            }
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // 按字节切分（ISO-8859-1 一字节对一字符），文本部分再按 UTF-8 解码
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher m = namePattern.matcher(head);
            if (!m.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(m.group(1), bytes);
            } else {
                r.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private Reply route(Req r) {
        String p = r.path;
        switch (p) {
            case "/api2/dataversion":
                return ok(obj("version", String.valueOf(data.version), "localdataUrl", r.base + "/api2/localdata"));
            case "/api2/localdata":
                return ok(obj("version", String.valueOf(data.version), "sendCodeUrl", r.base + "/api2/sendcode",
                        "loginUrl", r.base + "/api2/login", "bookingListUrl", r.base + "/api2/bookinglist"));
            case "/api2/appnav1":
                return ok(home(r));
            case "/api2/doctors":
                return ok(diseaseDoctors(r));
            case "/api2/city":
                return ok(provinces("1".equals(r.p("has_team"))));
            case "/api2/appnav2":
                return ok(teamList(r));
            case "/api2/appnav3":
                return ok(hospitalList(r));
            case "/api2/sendcode":
                return sendCode(r);
            case "/api2/login":
                return login(r);
            case "/api2/bookinglist":
                return ok(bookingList(r));
            case UPLOAD_PATH:
                return ok(upload(r));
            case "/api2/updatepassword":
                return updatePassword(r);
            case "/api2/appversion":
                return json(200, appVersion(r));
            case "/download/MYZD.apk":
                return download();
            case "/app-version/api/v1/version/demo.php":
                return ok(obj("url", r.base + "/page/index.html"));
            case "/page/index.html":
                return page();
            default:
                break;
        }
        if (p.startsWith("/api2/diseasehead/")) {
            return ok(diseaseHead(r, lastId(p)));
        } else if (p.startsWith("/api2/team/")) {
            return ok(teamDetail(r, need(teams.get(lastId(p)), "没有这个团队")));
        } else if (p.startsWith("/api2/hospital/")) {
            return ok(hospitalDepts(r, lastId(p)));
        } else if (p.startsWith("/api2/deptdoctors/")) {
            return ok(deptDoctors(r, lastId(p)));
        } else if (p.startsWith("/api2/booking/doctor/") || p.startsWith("/api2/booking/team/")) {
            return ok(createBooking(r, p.startsWith("/api2/booking/team/"), lastId(p)));
        } else if (p.startsWith("/api2/bookingdetail/")) {
            String user = auth(r.p("username"), r.p("token"));
            return ok(orderItem(r, booking(String.valueOf(lastId(p)), user), true));
        } else if (p.startsWith("/images/") && p.endsWith(".png")) {
            return new Reply(200, "image/png", png(p.substring(8, p.length() - 4)));
        } else if (p.startsWith("/files/")) {
            return storedFile(p);
        }
        return json(404, error("没有这个地址：" + p));
    }

    /* ---------------- 回复 ---------------- */

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement results) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.add("results", results == null ? JsonNull.INSTANCE : results);
        return json(200, o);
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("errorMsg", msg);
        return o;
    }

    // obj("键", 值, ...)：值为 null 的键不写
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
            }
        }
        return o;
    }

    private static int lastId(String path) {
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    // 第 page 页（从 1 开始），超出末页为空
    private static <T> Stream<T> page(Stream<T> all, int page) {
        return all.skip((long) (Math.max(page, 1) - 1) * PAGE_SIZE).limit(PAGE_SIZE);
    }

    private static JsonArray array(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static String imageUrl(Req r, String image) {
        return image == null ? null : r.base + "/images/" + image + ".png";
    }

    /* ---------------- 查找 ---------------- */

    // 找不到就回复错误
    private static <T> T need(T value, String msg) {
        if (value == null) {
            throw new Fail(msg);
        }
        return value;
    }

    private int cityOf(Doctor d) {
        return hospitals.get(d.hospital).city;
    }

    private String categoryName(int cate) {
        return need(data.categories.stream().filter(c -> c.id == cate).map(c -> c.name).findFirst().orElse(null),
                "没有这个科室分类");
    }

    /* ---------------- 实体 ---------------- */

    private JsonObject doctorJson(Req r, Doctor d) {
        String deptName = depts.get(d.dept).name;
        return obj("id", String.valueOf(d.id), "name", d.name, "mTitle", d.mTitle,
                "aTitle", d.aTitle == null ? "" : d.aTitle, "hpName", hospitals.get(d.hospital).name,
                "hpDept", deptName, "hpDeptName", deptName, "desc", d.desc, "imageUrl", imageUrl(r, d.image),
                "reasons", d.reasons, "isContracted", d.contracted ? "1" : "0",
                "actionUrl", r.base + "/api2/booking/doctor/" + d.id);
    }

    private JsonArray doctorsJson(Req r, Stream<Doctor> list) {
        return array(list.map(d -> doctorJson(r, d)));
    }

    private JsonObject leaderJson(Req r, Doctor d) {
        return obj("name", d.name, "mTitle", d.mTitle, "aTitle", d.aTitle == null ? "" : d.aTitle,
                "hpName", hospitals.get(d.hospital).name, "hpDeptName", depts.get(d.dept).name,
                "imageUrl", imageUrl(r, d.image), "honour", d.honours);
    }

    private static JsonObject diseaseJson(Disease d) {
        return obj("id", String.valueOf(d.id), "name", d.name, "desc", d.desc);
    }

    /* ---------------- 首页、疾病、专家 ---------------- */

    private JsonObject home(Req r) {
        JsonArray banners = array(data.banners.stream().map(b -> obj("imageUrl", imageUrl(r, b.image),
                "actionUrl", b.action == null ? null : r.base + b.action)));
        JsonArray navs = array(data.departments.stream().map(dep -> obj("id", String.valueOf(dep.id), "name", dep.name,
                "subCat", array(dep.subCats.stream().map(sc -> obj("name", sc.name,
                        "diseases", array(sc.diseases.stream().map(BackendServer::diseaseJson))))))));
        Stream<Doctor> recommended = data.doctors.stream().filter(d -> d.recommended);
        return obj("banners", banners, "disNavs", navs, "doctors", doctorsJson(r, recommended),
                "diseaseHeadUrl", r.base + "/api2/diseasehead/", "doctorUrl", r.base + "/api2/doctors?disease=");
    }

    private boolean treats(Doctor d, int disease) {
        return d.diseases != null && d.diseases.contains(disease);
    }

    private JsonObject diseaseHead(Req r, int diseaseId) {
        Disease disease = need(diseases.get(diseaseId), "没有这个疾病");
        JsonObject o = obj("disease", diseaseJson(disease));
        // 领队或成员治疗该病的第一个团队
        for (Team t : data.teams) {
            List<Integer> ids = new ArrayList<Integer>(t.members);
            ids.add(t.leader);
            if (ids.stream().anyMatch(m -> treats(doctors.get(m), diseaseId))) {
                Doctor leader = doctors.get(t.leader);
                o.add("team", obj("name", t.name, "hospital", hospitals.get(leader.hospital).name,
                        "slogan", t.slogan, "actionUrl", r.base + "/api2/team/" + t.id));
                o.add("leader", leaderJson(r, leader));
                break;
            }
        }
        return o;
    }

    private JsonArray diseaseDoctors(Req r) {
        int disease = r.i("disease");
        int city = r.i("city");
        return doctorsJson(r, page(data.doctors.stream()
                .filter(d -> treats(d, disease) && (city == 0 || cityOf(d) == city)), r.i("page")));
    }

    /* ---------------- 城市、团队、医院 ---------------- */

    private JsonArray provinces(boolean hasTeam) {
        JsonArray out = new JsonArray();
        for (Province p : data.provinces) {
            JsonArray cities = new JsonArray();
            for (City c : p.cities) {
                if (!hasTeam || data.teams.stream().anyMatch(t -> t.city == c.id)) {
                    cities.add(obj("id", c.id, "city", c.name));
                }
            }
            if (!hasTeam || cities.size() > 0) {
                out.add(obj("id", p.id, "state", p.name, "subCity", cities));
            }
        }
        return out;
    }

    private JsonArray teamList(Req r) {
        int city = r.i("city");
        int cate = r.i("cate");
        Stream<Team> list = data.teams.stream().filter(t -> (city == 0 || t.city == city) && (cate == 0 || t.cate == cate));
        return array(page(list, r.i("page")).map(t -> obj("name", t.name,
                "hpName", hospitals.get(doctors.get(t.leader).hospital).name, "imageUrl", imageUrl(r, t.image),
                "slogan", t.slogan, "actionUrl", r.base + "/api2/team/" + t.id)));
    }

    private JsonObject teamDetail(Req r, Team t) {
        Stream<Doctor> members = t.members.stream().map(doctors::get);
        JsonObject team = obj("teamId", String.valueOf(t.id), "teamName", t.name, "desc", t.desc, "goodAt", t.goodAt,
                "actionUrl", r.base + "/api2/booking/team/" + t.id);
        return obj("leader", leaderJson(r, doctors.get(t.leader)), "team", team, "members", doctorsJson(r, members));
    }

    private JsonObject hospitalList(Req r) {
        int city = r.i("city");
        int cate = r.i("cate");
        String cateName = cate == 0 ? null : categoryName(cate);
        // 有该分类下科室的医院
        Stream<Hospital> list = data.hospitals.stream().filter(h -> (city == 0 || h.city == city)
                && (cateName == null || !h.departments.getOrDefault(cateName, new ArrayList<Dept>()).isEmpty()));
        JsonArray out = array(page(list, r.i("page")).map(h -> obj("id", String.valueOf(h.id), "name", h.name)));
        return obj("hospitals", out, "hospitalViewUrl", r.base + "/api2/hospital/");
    }

    private JsonObject hospitalDepts(Req r, int id) {
        Hospital h = need(hospitals.get(id), "没有这家医院");
        JsonObject groups = new JsonObject();
        for (Map.Entry<String, List<Dept>> e : h.departments.entrySet()) {
            if (e.getValue().isEmpty()) {
                continue;
            }
            groups.add(e.getKey(), array(e.getValue().stream()
                    .map(d -> obj("id", String.valueOf(d.id), "name", d.name, "hpName", h.name))));
        }
        return obj("hospital", obj("id", String.valueOf(h.id), "name", h.name),
                "deptUrl", r.base + "/api2/deptdoctors/", "departments", groups);
    }

    private JsonObject deptDoctors(Req r, int deptId) {
        Dept dept = need(depts.get(deptId), "没有这个科室");
        return obj("department", obj("id", String.valueOf(dept.id), "name", dept.name,
                "hpName", deptHospital.get(deptId).name),
                "doctors", doctorsJson(r, data.doctors.stream().filter(d -> d.dept == deptId)));
    }

    /* ---------------- 签名、验证码、登录 ---------------- */

    // 签名：地址查询串的参数按名排序，名和值（原样，不解码）依次拼接，MD5 大写十六进制
    private static void checkSign(Req r) {
        TreeMap<String, String> pairs = new TreeMap<String, String>();
        if (r.rawQuery != null) {
            for (String pair : r.rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : pairs.entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        String sign;
        try {
            sign = hex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (!sign.toUpperCase().equals(r.p("sign"))) {
            throw new Fail("签名错误");
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private String auth(String username, String token) {
        if (username == null || token == null || !token.equals(tokens.get(username))) {
            throw new Fail("登录已失效，请重新登录");
        }
        return username;
    }

    private Reply sendCode(Req r) {
        checkSign(r);
        String mobile = r.p("smsVerifyCode[mobile]");
        if (mobile == null || mobile.isEmpty()) {
            throw new Fail("请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok(null);
    }

    private Reply login(Req r) {
        checkSign(r);
        String mobile = r.p("userLogin[username]");
        String code = r.p("userLogin[verify_code]");
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            throw new Fail("验证码错误");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(mobile, token);
        return ok(obj("token", token));
    }

    private Reply updatePassword(Req r) {
        checkSign(r);
        String user = auth(r.p("user[username]"), r.p("user[token]"));
        String password = r.p("user[password]");
        if (password == null || password.isEmpty()) {
            throw new Fail("请输入密码");
        }
        passwords.put(user, password);
        return ok(null);
    }

    /* ---------------- 预约与上传 ---------------- */

    private JsonObject createBooking(Req r, boolean isTeam, int id) {
        checkSign(r);
        Booking b = new Booking();
        b.username = auth(r.p("booking[username]"), r.p("booking[token]"));
        // 团队预约：专家名为团队名，医院和科室取领队的
        Team t = isTeam ? need(teams.get(id), "没有这个团队") : null;
        Doctor d = need(doctors.get(isTeam ? t.leader : id), "没有这位专家");
        b.expertName = isTeam ? t.name : d.name;
        b.hospital = hospitals.get(d.hospital).name;
        b.dept = depts.get(d.dept).name;
        b.id = bookings.size() + 1;
        b.refNo = new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%04d", b.id);
        b.patientName = r.p("booking[contact_name]");
        b.mobile = r.p("booking[mobile]");
        b.diseaseName = r.p("booking[disease_name]");
        b.diseaseDetail = r.p("booking[disease_detail]");
        b.dateStart = r.p("booking[date_start]");
        b.dateEnd = r.p("booking[date_end]");
        bookings.add(b);
        return obj("booking_id", String.valueOf(b.id), "actionUrl", r.base + UPLOAD_PATH);
    }

    private Booking booking(String id, String user) {
        return need(bookings.stream().filter(b -> String.valueOf(b.id).equals(id) && b.username.equals(user))
                .findFirst().orElse(null), "没有这个预约");
    }

    private JsonObject fileJson(Req r, Booking b, int n) {
        String url = r.base + "/files/" + b.id + "/" + n;
        return obj("absFileUrl", url, "absThumbnailUrl", url + "?thumb=1");
    }

    private JsonObject orderItem(Req r, Booking b, boolean detail) {
        JsonObject o = obj("id", String.valueOf(b.id), "refNo", b.refNo, "patientName", b.patientName, "mobile", b.mobile,
                "expertName", b.expertName, "hpName", b.hospital, "hospitalName", b.hospital, "hpDeptName", b.dept,
                "dateStart", b.dateStart, "dateEnd", b.dateEnd, "diseaseName", b.diseaseName,
                "diseaseDetail", b.diseaseDetail);
        if (detail) {
            o.add("files", array(IntStream.rangeClosed(1, b.files.size()).mapToObj(n -> fileJson(r, b, n))));
            o.addProperty("actionUrl", r.base + UPLOAD_PATH);
        } else {
            o.addProperty("actionUrl", r.base + "/api2/bookingdetail/" + b.id);
        }
        return o;
    }

    private JsonArray bookingList(Req r) {
        String user = auth(r.p("username"), r.p("token"));
        return array(bookings.stream().filter(b -> b.username.equals(user)).map(b -> orderItem(r, b, false)));
    }

    private JsonObject upload(Req r) {
        checkSign(r);
        String user = auth(r.p("bookingFile[username]"), r.p("bookingFile[token]"));
        Booking b = booking(r.p("bookingFile[booking_id]"), user);
        byte[] file = r.files.get("bookingFile[file_data]");
        if (file == null || file.length == 0) {
            throw new Fail("没有上传文件");
        }
        b.files.add(file);
        return fileJson(r, b, b.files.size());
    }

    // /files/{预约id}/{序号}，缩略图（?thumb=1）给同样的字节
    private Reply storedFile(String path) {
        String[] parts = path.split("/");
        // 预约 id 即它在列表中的序号 + 1
        int id = parts.length == 4 ? Integer.parseInt(parts[2]) : 0;
        int n = parts.length == 4 ? Integer.parseInt(parts[3]) : 0;
        if (id < 1 || id > bookings.size() || n < 1 || n > bookings.get(id - 1).files.size()) {
            return json(404, error("没有这个文件"));
        }
        byte[] bytes = bookings.get(id - 1).files.get(n - 1);
        boolean isPng = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new Reply(200, isPng ? "image/png" : "image/jpeg", bytes);
    }

    /* ---------------- 版本、下载、图片、网页 ---------------- */

    private JsonObject appVersion(Req r) {
        AppVersion v = data.appVersion;
        String os = r.p("os_version");
        int osMajor = os == null ? 0 : Integer.parseInt(os.split("\\.")[0]);
        boolean hasPackage = v.file != null && !v.file.isEmpty() && osMajor >= v.minOs;
        return obj("appversion", obj("app_version", r.p("app_version"), "cur_app_version", String.valueOf(v.latest),
                "cur_app_dl_url", hasPackage ? r.base + "/download/MYZD.apk" : "",
                "force_update", r.i("app_version") < v.forceBelow ? 1 : 0));
    }

    private Reply download() {
        String name = data.appVersion.file;
        File f = name == null || name.isEmpty() ? null : new File(root, name);
        if (f == null || !f.isFile()) {
            return json(404, error("没有安装包"));
        }
        try {
            return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // 一张纯色小图，颜色由名字算出
    private static byte[] png(String name) {
        int rgb = Color.HSBtoRGB((Math.floorMod(name.hashCode(), 360)) / 360f, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private Reply page() {
        String title = data.web.title;
        String phone = data.web.phone;
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + "<h1>" + title + "</h1>\n"
                + "<p><a id=\"tel\" href=\"tel://" + phone + "\">客服电话 " + phone + "</a></p>\n"
                + "<p><button id=\"test\" onclick=\"myzd.testGetString('x')\">测试</button></p>\n"
                + "</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
