// Replacement for the app's backend (the real one can't be had): {base}/api/{module}/{action} over in-memory state.
package petserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Replacement backend. Answers {"code":1,"msg":"","type":"","datas":...}; code 0 with a Chinese msg when a rule refuses.
 * The caller is known by ukey (issued at login), else by the memberId / uid params.
 * Module handlers live in Common (common, member), Posts (dynamic, video, message, pet) and Trade (shop, product,
 * order, pay, donate, doctor, partner).
 */
public class PetServer {

    interface H {
        Object run(Req r) throws Exception;
    }

    /** A refused request: answered with code 0 and this msg. */
    static class Err extends RuntimeException {
        Err(String msg) {
            super(msg);
        }
    }

    /** An answer sent as text/html instead of the JSON envelope. */
    record Html(String text) {
    }

    /** A success answer that carries only a msg (no datas). */
    record Note(String msg) {
    }

    /** A table: rows by id, ids from 1. */
    static class Tab extends LinkedHashMap<Long, JSONObject> {
        long next = 1;

        JSONObject add(JSONObject o) {
            long id = next++;
            o.put("id", id);
            o.putIfAbsent("createTime", System.currentTimeMillis());
            put(id, o);
            return o;
        }

        JSONObject need(Long id, String msg) {
            JSONObject o = id == null ? null : get(id);
            if (o == null) throw new Err(msg);
            return o;
        }

        /** Rows matching f, newest first. */
        List<JSONObject> find(Predicate<JSONObject> f) {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : values()) if (f.test(o)) l.add(0, o);
            return l;
        }
    }

    /** One request: its params, the uploaded file if any, and the caller. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        JSONObject me;
        String ukey;
        byte[] file;
        String fileName;

        String s(String k) {
            String v = p.get(k);
            if (v == null) return null;
            v = v.trim();
            return v.isEmpty() || "null".equals(v) ? null : v;
        }

        String need(String k, String msg) {
            String v = s(k);
            if (v == null) throw new Err(msg);
            return v;
        }

        Long id(String k) {
            String v = s(k);
            if (v == null) return null;
            try {
                return Long.valueOf(v);
            } catch (NumberFormatException e) {
                throw new Err("参数错误：" + k);
            }
        }

        int i(String k, int def) {
            String v = s(k);
            try {
                return v == null ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Err("参数错误：" + k);
            }
        }

        BigDecimal money(String k) {
            String v = s(k);
            if (v == null) return null;
            try {
                return new BigDecimal(v.replaceAll("[^0-9.\\-]", "")).setScale(2, java.math.RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                throw new Err("金额格式错误");
            }
        }

        boolean b(String k, boolean def) {
            String v = s(k);
            return v == null ? def : "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        /** A JSON array (or comma list) of ids. */
        List<Long> ids(String k) {
            String v = s(k);
            List<Long> l = new ArrayList<>();
            if (v == null) return l;
            try {
                if (v.startsWith("[")) {
                    for (Object o : JSON.parseArray(v)) l.add(Long.valueOf(String.valueOf(o)));
                } else {
                    for (String x : v.split(",")) if (!x.isBlank()) l.add(Long.valueOf(x.trim()));
                }
            } catch (RuntimeException e) {
                throw new Err("参数错误：" + k);
            }
            return l;
        }

        JSONObject me() {
            if (me == null) throw new Err("请先登录");
            return me;
        }

        Long myId() {
            return me().getLong("id");
        }
    }

    final Map<String, H> api = new HashMap<>();
    /**
     * In this stub all tables, keys, codes and files are held only in memory. Nothing survives
     * stop(), and each start rebuilds the state from seed.json through applySeed.
     */
    final Tab members = new Tab(), dynamics = new Tab(), comments = new Tab(), affixes = new Tab(), videos = new Tab(),
            pets = new Tab(), shops = new Tab(), products = new Tab(), orders = new Tab(), addresses = new Tab(),
            donates = new Tab(), doctors = new Tab(), partners = new Tab(), messages = new Tab(), alerts = new Tab(),
            crashes = new Tab(), extracts = new Tab();
    /** ukey -> member id */
    final Map<String, Long> ukeys = new HashMap<>();
    /** phone -> code not used yet; lastSms keeps the last code sent */
    final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();
    /** uploaded files by path (/upload/xxx.jpg) */
    final Map<String, byte[]> files = new HashMap<>();
    /** payments by sn (the zfb out_trade_no / wx prepayid) */
    final Map<String, JSONObject> pays = new HashMap<>();
    /** the package of the released version (common/download), none until release */
    byte[] apk;
    final JSONObject seed;
    final Random rnd = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;

    PetServer(JSONObject seed) {
        this.seed = seed;
        Common.register(this);
        Posts.register(this);
        Trade.register(this);
        applySeed();
    }

    void on(String key, H h) {
        api.put(key, h);
    }

    // ------------------------------------------------------------------ start / stop

    public static PetServer start(int port) throws IOException {
        PetServer s = new PetServer(loadSeed());
        // This stub binds to the loopback address only, so it is reachable from the same machine
        // and not from other hosts.
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "petserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** An operator publishes an app version: checkUpdate and update answer it, download serves its package (apk). */
    public synchronized void release(int code, String name, String content, byte[] apk) {
        JSONObject v = new JSONObject(true);
        v.put("code", code);
        v.put("name", name);
        v.put("content", content);
        seed.put("version", v);
        this.apk = apk;
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String getSms(String phone) {
        return lastSms.get(phone);
    }

    public static void main(String[] args) throws Exception {
        PetServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getBaseUrl());
        Thread.currentThread().join();
    }

    static JSONObject loadSeed() throws IOException {
        String prop = System.getProperty("petserver.seed");
        Path f = Path.of(prop != null ? prop : "stubs/server/seed.json");
        if (Files.exists(f)) return JSON.parseObject(Files.readString(f), com.alibaba.fastjson.parser.Feature.OrderedField);
        try (InputStream in = PetServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        throw new FileNotFoundException("seed.json (stubs/server/seed.json, -Dpetserver.seed or /seed.json on the classpath)");
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/upload/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path);
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, data);
                }
                return;
            }
            H h = path.startsWith("/api/") ? api.get(path.substring(5).replaceAll("/+$", "")) : null;
            if (h == null) {
                send(ex, 404, "application/json;charset=UTF-8", envelope(0, "接口不存在", null));
                return;
            }
            Req r = new Req();
            query(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.toLowerCase().startsWith("multipart/") && bm.find()) {
                multipart(body, bm.group(1), r);
            } else if (body.length > 0) {
                query(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Object datas;
            synchronized (this) {
                r.ukey = r.s("ukey") != null ? r.s("ukey") : ex.getRequestHeaders().getFirst("ukey");
                r.me = caller(r);
                datas = h.run(r);
            }
            if (datas instanceof byte[] bin) {
                send(ex, 200, "application/vnd.android.package-archive", bin);
            } else if (datas instanceof Html html) {
                send(ex, 200, "text/html;charset=UTF-8", html.text().getBytes(StandardCharsets.UTF_8));
            } else if (datas instanceof Note note) {
                send(ex, 200, "application/json;charset=UTF-8", envelope(1, note.msg(), null));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", envelope(1, "", datas));
            }
        } catch (Err e) {
            send(ex, 200, "application/json;charset=UTF-8", envelope(0, e.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", envelope(0, "服务器错误", null));
        }
    }

    private static byte[] envelope(int code, String msg, Object datas) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("type", "");
        if (datas != null) o.put("datas", datas);
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    private static void query(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: the part with a filename is the file, the others are params. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, d, 0);
        while (pos >= 0) {
            int start = pos + d.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, d, start), he = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (next < 0 || he < 0 || he > next) break;
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
            Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (f.find()) {
                r.file = content;
                r.fileName = f.group(1);
            } else if (n.find()) {
                r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private JSONObject caller(Req r) {
        Long id = r.ukey == null ? null : ukeys.get(r.ukey);
        for (String k : new String[]{"memberId", "uid"}) {
            if (id != null && members.containsKey(id)) break;
            try {
                id = r.s(k) == null ? null : Long.valueOf(r.s(k));
            } catch (NumberFormatException e) {
                id = null;
            }
        }
        return id == null ? null : members.get(id);
    }

    // ------------------------------------------------------------------ helpers

    /** A page of rows: {totalPage, pageSize, pageNumber (as asked), totalRow, list}. */
    <T> JSONObject page(Req r, List<T> rows, Function<T, ?> view) {
        int asked = r.i("pageNumber", 1), size = r.i("pageSize", 10);
        if (size < 1) size = 10;
        int from = Math.min((Math.max(asked, 1) - 1) * size, rows.size()), to = Math.min(from + size, rows.size());
        List<Object> list = new ArrayList<>();
        for (T t : rows.subList(from, to)) list.add(view.apply(t));
        JSONObject pg = new JSONObject(true);
        pg.put("totalPage", (rows.size() + size - 1) / size);
        pg.put("pageSize", size);
        pg.put("pageNumber", asked);
        pg.put("totalRow", rows.size());
        pg.put("list", list);
        return pg;
    }

    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject v = new JSONObject(true);
        for (String k : keys) if (o.get(k) != null) v.put(k, o.get(k));
        return v;
    }

    static boolean eq(JSONObject o, String k, Long v) {
        return v != null && o != null && v.equals(o.getLong(k));
    }

    static void mine(JSONObject o, String k, Req r) {
        if (!eq(o, k, r.myId())) throw new Err("无权操作");
    }

    /**
     * Each key is two random 64-bit values in hex. The same kind of key serves as ukeys, upload
     * file names, txImSign and the upload signature, and none is signed or checked by any outside
     * service.
     */
    String newKey() {
        return Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
    }

    /** Makes and stores a message; returns it. */
    JSONObject message(String type, Long senderId, Long receiverId, String title, String content) {
        JSONObject m = new JSONObject();
        m.put("type", type);
        m.put("senderId", senderId);
        m.put("receiverId", receiverId);
        m.put("title", title);
        m.put("content", content);
        m.put("read", false);
        return messages.add(m);
    }

    void checkSms(String phone, String code) {
        if (code == null || code.isEmpty()) throw new Err("请输入验证码");
        if (!code.equals(sms.get(phone))) throw new Err("验证码错误");
        sms.remove(phone);
    }

    JSONObject memberByPhone(String phone) {
        for (JSONObject m : members.values()) if (phone.equals(m.getString("phone"))) return m;
        return null;
    }

    JSONObject newMember(String phone, String password) {
        JSONObject m = new JSONObject();
        m.put("phone", phone);
        m.put("password", password);
        m.put("nikename", "宠友" + phone.substring(Math.max(0, phone.length() - 4)));
        m.put("balance", BigDecimal.ZERO.setScale(2));
        m.put("follows", new LinkedHashSet<Long>());
        m.put("friends", new LinkedHashSet<Long>());
        m.put("tagList", new ArrayList<String>());
        members.add(m);
        m.put("code", String.valueOf(100000 + m.getLongValue("id")));
        m.put("txImSign", newKey());
        return m;
    }

    @SuppressWarnings("unchecked")
    static Set<Long> set(JSONObject m, String k) {
        return (Set<Long>) m.get(k);
    }

    static int age(String birthday) {
        try {
            return Math.max(0, Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A member as others see it. */
    JSONObject pub(JSONObject m) {
        if (m == null) return null;
        JSONObject v = pick(m, "id", "code", "nikename", "cover", "sex", "birthday", "motto", "address", "createTime",
                "shopId", "doctorId");
        Long id = m.getLong("id");
        v.put("age", age(m.getString("birthday")));
        v.put("tagList", m.get("tagList"));
        v.put("followNum", set(m, "follows").size());
        v.put("friendNum", set(m, "friends").size());
        v.put("fansNum", (int) members.values().stream().filter(o -> set(o, "follows").contains(id)).count());
        return v;
    }

    /** A member as itself sees it: the whole Member the app caches. */
    JSONObject full(JSONObject m, Req r) {
        JSONObject v = pub(m);
        v.putAll(pick(m, "phone", "txImSign", "balance", "areaCode"));
        v.put("ukey", r.ukey != null && eq(m, "id", ukeys.get(r.ukey)) ? r.ukey : m.getString("ukey"));
        v.put("followIds", new ArrayList<>(set(m, "follows")));
        v.put("friendIds", new ArrayList<>(set(m, "friends")));
        return v;
    }

    /** A member as the whole screens name it in lists (cover rows, chat partners). */
    JSONObject lite(Long memberId) {
        JSONObject m = members.get(memberId);
        return m == null ? null : pick(m, "id", "code", "nikename", "cover", "sex", "doctorId", "shopId");
    }

    JSONObject affix(JSONObject a) {
        return pick(a, "id", "url", "type", "linkId", "video", "info", "createTime");
    }

    List<JSONObject> affixesOf(String type, Long linkId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : affixes.values()) if (type.equals(a.getString("type")) && eq(a, "linkId", linkId)) l.add(affix(a));
        return l;
    }

    /** Removes the given affixes of that object; returns how many. */
    int delAffixes(String type, Long linkId, List<Long> ids) {
        int n = 0;
        for (Long id : ids) {
            JSONObject a = affixes.get(id);
            if (a != null && type.equals(a.getString("type")) && eq(a, "linkId", linkId)) {
                affixes.remove(id);
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ seed

    private void applySeed() {
        JSONObject images = seed.getJSONObject("images");
        if (images != null) for (String p : images.keySet()) files.put(p, png(images.getString(p)));
        for (JSONObject s : list("members")) {
            JSONObject m = newMember(s.getString("phone"), s.getString("password"));
            for (String k : s.keySet()) {
                if (k.equals("balance")) m.put(k, s.getBigDecimal(k).setScale(2));
                else if (k.equals("tagList")) m.put(k, new ArrayList<>(s.getJSONArray(k).toJavaList(String.class)));
                else if (!k.equals("phone") && !k.equals("password")) m.put(k, s.get(k));
            }
        }
        for (JSONObject s : list("doctors")) {
            JSONObject m = memberByPhone(s.getString("member"));
            JSONObject d = (JSONObject) s.clone();
            d.remove("member");
            d.put("memberId", m.getLong("id"));
            d.put("price", s.getBigDecimal("price"));
            d.put("approveStatus", "pass");
            doctors.add(d);
            m.put("doctorId", d.getLong("id"));
        }
        for (JSONObject s : list("shops")) {
            JSONObject m = memberByPhone(s.getString("member"));
            JSONObject shop = (JSONObject) s.clone();
            shop.remove("member");
            shop.remove("products");
            shop.put("memberId", m.getLong("id"));
            shops.add(shop);
            m.put("shopId", shop.getLong("id"));
            for (Object o : s.getJSONArray("products")) {
                JSONObject p = (JSONObject) ((JSONObject) o).clone();
                p.put("shopId", shop.getLong("id"));
                p.put("price", p.getBigDecimal("price"));
                p.put("tbprice", p.getBigDecimal("tbprice"));
                p.putIfAbsent("status", "online");
                products.add(p);
            }
        }
    }

    List<JSONObject> list(String key) {
        JSONArray a = seed.getJSONArray(key);
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (Object o : a) l.add((JSONObject) o);
        return l;
    }

    /** A small solid PNG (64x64, colour "#rrggbb") for a seeded image path. */
    static byte[] png(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16), w = 64;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
