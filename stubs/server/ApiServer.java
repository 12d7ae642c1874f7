// A replacement for the app's server, for runs and tests on this machine (127.0.0.1 only, plain HTTP, JDK only).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's API on 127.0.0.1 with in-memory state:
 * <ul>
 *   <li>{@code GET  /sub/<token>} subscription (servers.json + config.json), {@code GET /sub/<token>/nonce},
 *       {@code POST /sub/<token>/attest}</li>
 *   <li>{@code POST /ref/<token>/register|claim|status|connected|vip|play|quota|ad|net}</li>
 *   <li>{@code GET /ssv?user_id=<device>&custom_data=turbo} (the ad network's reward callback),
 *       {@code GET /generate_204}, {@code GET /health}</li>
 * </ul>
 * It also accepts-and-closes TCP connections on every server port listed in servers.json, so TCP probes
 * of the server endpoints (127.0.0.1) succeed.
 *
 * <p>Run: {@code java stubs/server/ApiServer.java <port> [dataDir]} from the project root, or in-process with
 * {@link #start(int)}. The data dir is the argument, else the system property {@code stub.server.dir}, else
 * {@code stubs/server} under the working directory, else the class path (resources next to this class).
 */
public final class ApiServer {
    public static final String PACKAGE = "com.galriria.vpn";
    public static final long LIFETIME = 4102444800000L;
    public static final List<String> PRODUCTS = List.of("premium_1m", "premium_1y", "premium_life");
    public static final String DEFAULT_DIR = "stubs/server";

    // Shared with the billing and integrity stand-ins (same class path); not a real secret.
    private static final String SECRET = "local-stand-in-secret";
    // Referral table: the tier is how many TIERS thresholds the friend count has reached (the app treats
    // tier >= 1 as turbo); every ADFREE_FRIENDS friends add ADFREE_DAYS ad-free days; LIFE_FRIENDS give lifetime premium.
    private static final int[] TIERS = {1, 3, 5, 10};
    private static final int ADFREE_FRIENDS = 3, ADFREE_DAYS = 30, LIFE_FRIENDS = 10;
    private static final long DAY = 86_400_000L, DT_DAYS = 30, NONCE_TTL = 600_000L;
    private static final Pattern DEVICE = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    private static final Pattern DAY_KEY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final SecureRandom RND = new SecureRandom();

    // ── shared token formats ──

    /** A purchase token as the billing stand-in issues it: {@code gpa.<product>.<rand hex>.<hmac hex>}. */
    public static String purchaseToken(String productId) {
        String r = hex(randomBytes(12));
        // Google Play purchase tokens are opaque and are checked through the Play Developer API.
        // This one carries its product in clear and can be checked locally by recomputing the
        // HMAC, as validPurchaseToken does.
        return "gpa." + productId + "." + r + "." + hmacHex("purchase:" + productId + "." + r);
    }

    /** True when {@code token} is a purchase token issued by {@link #purchaseToken} for {@code productId}. */
    public static boolean validPurchaseToken(String token, String productId) {
        String[] p = token == null ? new String[0] : token.split("\\.", -1);
        return p.length == 4 && p[0].equals("gpa") && p[1].equals(productId) && !p[2].isEmpty()
            && same(p[3], hmacHex("purchase:" + p[1] + "." + p[2]));
    }

    /** An integrity token as the Play Integrity stand-in issues it: {@code b64url({"nonce","pkg"}).<hmac hex>}. */
    public static String integrityToken(String nonce, String packageName) {
        // A real Play Integrity token is encrypted and signed, and a server decodes it through
        // Google's API or its own keys. Here the payload is plain base64url JSON with only the
        // nonce and package name, signed by an HMAC under the fixed SECRET, so anyone with that
        // key can read or make one.
        String payload = b64(Json.write(map("nonce", nonce, "pkg", packageName)).getBytes(StandardCharsets.UTF_8));
        return payload + "." + hmacHex("integrity:" + payload);
    }

    /** The payload {nonce, pkg} of a valid integrity token, or null when it was not issued by {@link #integrityToken}. */
    public static Map<String, Object> readIntegrityToken(String token) {
        String[] p = token == null ? new String[0] : token.split("\\.", -1);
        if (p.length != 2 || !same(p[1], hmacHex("integrity:" + p[0]))) return null;
        return Json.obj(Json.parse(new String(Base64.getUrlDecoder().decode(p[0]), StandardCharsets.UTF_8)));
    }

    // ── lifecycle ──

    private final Path dir;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<ServerSocket> probes = new ArrayList<>();
    private final String serversRaw, configRaw;
    private final int turboMinutes, turboPerDay;
    private final String project;
    private final long startedAt = System.currentTimeMillis();
    private volatile boolean log;

    // State, guarded by `this`.
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Device> byCode = new HashMap<>();
    private final Map<String, String> vipKeys = new LinkedHashMap<>(); // key -> "30" | "life"
    private final Map<String, String> vipUsed = new HashMap<>();        // key -> device
    private final Map<String, String> purchases = new HashMap<>();      // token -> device (acknowledged)
    private final Map<String, String[]> nonces = new HashMap<>();       // nonce -> {device, issuedAt}
    private final Map<String, Long> quota = new HashMap<>();            // aid|day -> bytes
    private final Set<String> rewardTx = new HashSet<>();
    private final List<Map<String, Object>> adEvents = new ArrayList<>(), netReports = new ArrayList<>(),
        events = new ArrayList<>();

    /** Starts on 127.0.0.1:{@code port} (0 picks a free port) with the default data dir. */
    public static ApiServer start(int port) throws IOException { return start(port, null); }

    /** Starts on 127.0.0.1:{@code port}; a null {@code dataDir} uses the default lookup. */
    public static ApiServer start(int port, Path dataDir) throws IOException { return new ApiServer(port, dataDir); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port, args.length > 1 ? Path.of(args[1]) : null);
        s.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("ApiServer on " + s.subUrl("TOKEN") + " (data: "
            + (s.dataDir() == null ? "class path" : s.dataDir().toAbsolutePath()) + ")");
        Thread.currentThread().join();
    }

    private ApiServer(int port, Path dataDir) throws IOException {
        dir = resolveDir(dataDir);
        serversRaw = read("servers.json");
        String cfg = read("config.json");
        Json.parse(serversRaw); // fail fast on a broken file
        Map<String, Object> rewarded = Json.obj(Json.obj(Json.obj(Json.parse(cfg)).get("ads")).get("rewarded"));
        turboMinutes = Json.num(rewarded.get("turbo_minutes"), 60);
        turboPerDay = Json.num(rewarded.get("daily_max"), 3);
        project = String.valueOf(Json.obj(Json.obj(Json.parse(cfg)).get("attest")).getOrDefault("project_number", "0"));
        for (String line : read("vip-keys.txt").split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            vipKeys.put(f[0].toUpperCase(Locale.ROOT), f.length > 1 ? f[1].toLowerCase(Locale.ROOT) : "30");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        configRaw = cfg.replace("{{port}}", String.valueOf(http.getAddress().getPort()));
        Json.parse(configRaw);
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "api-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        for (int p : probePorts()) openProbe(p);
    }

    public int port() { return http.getAddress().getPort(); }

    /** The data dir the files came from, or null when they were read from the class path. */
    public Path dataDir() { return dir; }

    /** The subscription base the app uses: {@code http://127.0.0.1:<port>/sub/<token>}. */
    public String subUrl(String token) { return "http://127.0.0.1:" + port() + "/sub/" + token; }

    /** The TCP ports this server accepts probes on (from servers.json). */
    public synchronized List<Integer> probePortsOpen() {
        List<Integer> l = new ArrayList<>();
        for (ServerSocket s : probes) l.add(s.getLocalPort());
        return l;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (this) { for (ServerSocket s : probes) try { s.close(); } catch (IOException ignored) { } }
    }

    public synchronized List<Map<String, Object>> adEvents() { return List.copyOf(adEvents); }
    public synchronized List<Map<String, Object>> netReports() { return List.copyOf(netReports); }
    /** Register events (reminders) and attestation failure reports, in arrival order. */
    public synchronized List<Map<String, Object>> events() { return List.copyOf(events); }
    /** Purchase tokens accepted (and so acknowledged) by /play. */
    public synchronized Set<String> acknowledgedPurchases() { return Set.copyOf(purchases.keySet()); }
    /** The ReferralStatus JSON of a device, or null when it never called. */
    public synchronized String statusJson(String device) {
        Device d = devices.get(device);
        return d == null ? null : Json.write(status(d, null));
    }

    // ── HTTP ──

    private static final class Reply {
        final int code; final String body; final String type;
        Reply(int code, Object json) { this(code, Json.write(json), "application/json; charset=utf-8"); }
        Reply(int code, String body, String type) { this.code = code; this.body = body; this.type = type; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
        } catch (RuntimeException e) {
            r = new Reply(400, err("bad_request"));
        }
        if (log) System.err.println("[api] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.code == 204 ? -1 : out.length);
        if (r.code != 204) ex.getResponseBody().write(out);
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> q, String body) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (s.length == 1 && get) switch (s[0]) {
            case "health": return new Reply(200, "ok", "text/plain");
            case "generate_204": return new Reply(204, "", null);
            case "ssv": return reward(q);
        }
        if (s.length == 2 && s[0].equals("sub") && get) return subscription(q);
        if (s.length == 3 && s[0].equals("sub") && get && s[2].equals("nonce")) return nonce(q);
        if (s.length == 3 && s[0].equals("sub") && post && s[2].equals("attest")) return attest(q, Json.obj(Json.parse(body)));
        if (s.length == 3 && s[0].equals("ref") && post) {
            Map<String, Object> b = Json.obj(Json.parse(body));
            String dev = Json.str(b.get("device"));
            if (!DEVICE.matcher(dev).matches()) return new Reply(400, err("bad_device"));
            synchronized (this) {
                Device d = device(dev);
                switch (s[2]) {
                    case "register": if (b.containsKey("event")) events.add(b); return new Reply(200, status(d, null));
                    case "claim": return claim(d, Json.str(b.get("code")).toUpperCase(Locale.ROOT));
                    case "status": return new Reply(200, status(d, null));
                    case "connected": d.connected = true; return new Reply(200, status(d, null));
                    case "vip": return vip(d, Json.str(b.get("key")).toUpperCase(Locale.ROOT));
                    case "play": return play(d, Json.str(b.get("token")), Json.str(b.get("product")));
                    case "quota": return quota(d, b);
                    case "ad": adEvents.add(b); return new Reply(200, map("ok", true));
                    case "net": netReports.add(b); return new Reply(200, map("ok", true));
                }
            }
        }
        return new Reply(404, err("not_found"));
    }

    // ── subscription and attestation ──

    private Reply subscription(Map<String, String> q) {
        String d = q.getOrDefault("d", "");
        if (!DEVICE.matcher(d).matches()) return new Reply(400, err("bad_device"));
        if (q.containsKey("dt") && !validDt(q.get("dt"), d)) return new Reply(401, err("bad_dt"));
        return new Reply(200, map("version", 1, "updated", startedAt, "servers", Json.parse(serversRaw),
            "config", Json.parse(configRaw), "region", "US"));
    }

    private synchronized Reply nonce(Map<String, String> q) {
        String d = q.getOrDefault("d", "");
        if (!DEVICE.matcher(d).matches()) return new Reply(400, err("bad_device"));
        long now = System.currentTimeMillis();
        nonces.values().removeIf(v -> now - Long.parseLong(v[1]) > NONCE_TTL);
        String n = b64(randomBytes(24));
        nonces.put(n, new String[]{d, String.valueOf(now)});
        return new Reply(200, map("nonce", n, "project", project));
    }

    private synchronized Reply attest(Map<String, String> q, Map<String, Object> b) {
        String d = Json.str(b.get("d")), nonce = Json.str(b.get("nonce"));
        if (b.containsKey("reason") && !b.containsKey("token")) {
            events.add(b);
            return new Reply(200, map("ok", false, "why", "reported"));
        }
        if (!DEVICE.matcher(d).matches() || !d.equals(q.getOrDefault("d", d))) return new Reply(200, fail("bad_device"));
        String[] issued = nonces.get(nonce);
        if (issued == null || !issued[0].equals(d)) return new Reply(200, fail("bad_nonce"));
        Map<String, Object> t = readIntegrityToken(Json.str(b.get("token")));
        if (t == null || !nonce.equals(t.get("nonce")) || !PACKAGE.equals(t.get("pkg"))) return new Reply(200, fail("bad_token"));
        nonces.remove(nonce);
        long exp = System.currentTimeMillis() / 1000 + DT_DAYS * 86_400;
        String head = b64((d + "." + exp).getBytes(StandardCharsets.UTF_8));
        return new Reply(200, map("ok", true, "dt", head + "." + b64(hmac("dt:" + head)), "exp", exp));
    }

    private static Map<String, Object> fail(String why) { return map("ok", false, "why", why, "retry_h", 1); }

    /** A dt this server issued for device {@code d}, not yet expired. */
    private static boolean validDt(String dt, String d) {
        String[] p = dt.split("\\.", -1);
        if (p.length != 2 || !same(p[1], b64(hmac("dt:" + p[0])))) return false;
        String[] h = new String(Base64.getUrlDecoder().decode(p[0]), StandardCharsets.UTF_8).split("\\.");
        return h.length == 2 && h[0].equals(d) && Long.parseLong(h[1]) > System.currentTimeMillis() / 1000;
    }

    // ── referral, VIP, purchases, quota ──

    private static final class Device {
        final String id, code;
        String referredBy;
        boolean connected;
        int joined, turboLeft;
        long turboUntil, adfreeUntil, premiumUntil;
        LocalDate turboDay;
        Device(String id, String code) { this.id = id; this.code = code; }
    }

    private Device device(String id) {
        return devices.computeIfAbsent(id, k -> {
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RND.nextInt(32)));
                code = sb.toString();
            } while (byCode.containsKey(code));
            Device d = new Device(k, code);
            byCode.put(code, d);
            return d;
        });
    }

    private Reply claim(Device d, String code) {
        Device owner = byCode.get(code);
        if (owner == null) return new Reply(404, status(d, "unknown_code"));
        if (owner == d) return new Reply(400, status(d, "own_code"));
        if (d.referredBy != null) return new Reply(409, status(d, "already_referred"));
        d.referredBy = owner.id;
        owner.joined++;
        long now = System.currentTimeMillis();
        if (owner.joined % ADFREE_FRIENDS == 0) owner.adfreeUntil = Math.max(now, owner.adfreeUntil) + ADFREE_DAYS * DAY;
        if (owner.joined >= LIFE_FRIENDS) grant(owner, -1);
        return new Reply(200, status(d, null));
    }

    private Reply vip(Device d, String key) {
        String len = vipKeys.get(key);
        if (len == null) return new Reply(404, vipResult(d, "invalid", false));
        if (vipUsed.containsKey(key)) return new Reply(409, vipResult(d, "used", false));
        vipUsed.put(key, d.id);
        return new Reply(200, vipResult(d, null, grant(d, len.equals("life") ? -1 : Integer.parseInt(len))));
    }

    private Reply play(Device d, String token, String product) {
        if (!PRODUCTS.contains(product)) return new Reply(400, vipResult(d, "bad_product", false));
        if (!validPurchaseToken(token, product)) return new Reply(400, vipResult(d, "bad_token", false));
        String owner = purchases.get(token);
        if (owner != null && !owner.equals(d.id)) return new Reply(409, vipResult(d, "token_used", false));
        if (owner != null) return new Reply(200, vipResult(d, null, false)); // a resent purchase: already applied
        // Google Play expects the app's server to acknowledge a purchase through its API, or the
        // purchase is refunded. Here, recording the token counts as the acknowledgement, and no
        // call is made.
        purchases.put(token, d.id); // verified and acknowledged
        int days = product.equals("premium_1m") ? 30 : product.equals("premium_1y") ? 365 : -1;
        return new Reply(200, vipResult(d, null, grant(d, days)));
    }

    /** Extends premium, and ad-free with it, by {@code days} (-1: lifetime); true when it was merged into running premium. */
    private static boolean grant(Device d, int days) {
        long now = System.currentTimeMillis();
        boolean merged = d.premiumUntil > now;
        if (d.premiumUntil >= LIFETIME) return merged;
        d.premiumUntil = days < 0 ? LIFETIME : Math.max(now, d.premiumUntil) + days * DAY;
        d.adfreeUntil = Math.max(d.adfreeUntil, d.premiumUntil); // premium is ad-free
        return merged;
    }

    private Map<String, Object> vipResult(Device d, String error, boolean merged) {
        return map("ok", error == null, "error", error, "merged", merged, "expires_at", error == null ? d.premiumUntil : 0L,
            "lifetime", error == null && d.premiumUntil >= LIFETIME, "status", status(d, null));
    }

    private Reply quota(Device d, Map<String, Object> b) {
        String aid = Json.str(b.get("aid")), day = Json.str(b.get("day")), bytes = Json.str(b.get("bytes"));
        if (!DAY_KEY.matcher(day).matches() || !bytes.matches("\\d{1,18}")) return new Reply(400, err("bad_quota"));
        // The client sends its running total for the day, so the count is the highest total seen
        // for that install (aid; the device id when absent), which survives a reinstall.
        String key = (aid.isEmpty() ? d.id : aid) + "|" + day;
        long n = quota.merge(key, Long.parseLong(bytes), Math::max);
        return new Reply(200, map("bytes", n, "day", day));
    }

    // ── ad network reward callback ──

    private synchronized Reply reward(Map<String, String> q) {
        // AdMob's reward callback carries signature and key_id parameters that the server checks
        // against Google's published keys. This one accepts the query without any signature, and
        // transaction_id may be left out, which turns off the duplicate check below.
        String dev = q.getOrDefault("user_id", "");
        if (!DEVICE.matcher(dev).matches() || !"turbo".equals(q.get("custom_data")))
            return new Reply(400, err("bad_reward"));
        String tx = q.get("transaction_id");
        if (tx != null && !rewardTx.add(tx)) return new Reply(200, map("ok", true, "duplicate", true));
        Device d = device(dev);
        resetTurbo(d);
        if (d.turboLeft <= 0) return new Reply(409, err("turbo_limit"));
        d.turboLeft--;
        d.turboUntil = Math.max(System.currentTimeMillis(), d.turboUntil) + turboMinutes * 60_000L;
        return new Reply(200, map("ok", true, "turbo_until", d.turboUntil));
    }

    private void resetTurbo(Device d) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (!today.equals(d.turboDay)) { d.turboDay = today; d.turboLeft = turboPerDay; }
    }

    // ── ReferralStatus ──

    private Map<String, Object> status(Device d, String error) {
        resetTurbo(d);
        int tier = 0;
        Integer next = null;
        List<Integer> tiers = new ArrayList<>();
        for (int t : TIERS) {
            tiers.add(t);
            if (d.joined >= t) tier++; else if (next == null) next = t;
        }
        return map("code", d.code, "joined", d.joined, "tier", tier, "tiers", tiers, "next_target", next,
            "referred", d.referredBy != null, "connected", d.connected, "note", null, "error", error,
            "turbo_until", d.turboUntil, "turbo_left", d.turboLeft, "turbo_minutes", turboMinutes,
            "adfree_until", d.adfreeUntil, "adfree_days", ADFREE_DAYS, "adfree_friends", ADFREE_FRIENDS,
            "premium_until", d.premiumUntil, "life_friends", LIFE_FRIENDS);
    }

    // ── helpers ──

    private static Map<String, Object> err(String e) { return map("error", e); }

    /** An ordered JSON object from key, value pairs (values may be null). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Path resolveDir(Path arg) {
        if (arg != null) return arg;
        String p = System.getProperty("stub.server.dir");
        if (p != null && !p.isBlank()) return Path.of(p);
        Path def = Path.of(DEFAULT_DIR);
        return Files.isRegularFile(def.resolve("servers.json")) ? def : null;
    }

    private String read(String name) throws IOException {
        if (dir != null) return Files.readString(dir.resolve(name), StandardCharsets.UTF_8);
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("no " + name + " in " + DEFAULT_DIR + ", stub.server.dir or class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private Set<Integer> probePorts() {
        Set<Integer> ports = new TreeSet<>();
        for (Object o : Json.list(Json.parse(serversRaw))) {
            Map<String, Object> s = Json.obj(o);
            ports.add(Json.num(s.get("port"), 443));
            for (Object p : Json.list(s.get("ports"))) ports.add(Json.num(p, 0));
        }
        ports.removeIf(p -> p <= 0 || p > 65535);
        return ports;
    }

    private void openProbe(int port) {
        try {
            ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            synchronized (this) { probes.add(ss); }
            Thread t = new Thread(() -> {
                while (!ss.isClosed()) {
                    try { ss.accept().close(); } catch (IOException ignored) { }
                }
            }, "api-stub-probe-" + port);
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            System.err.println("[api] probe port " + port + " not opened: " + e.getMessage());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] randomBytes(int n) { byte[] b = new byte[n]; RND.nextBytes(b); return b; }
    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
    private static String hex(byte[] b) { return HexFormat.of().formatHex(b); }
    private static String hmacHex(String data) { return hex(hmac(data)); }
    private static boolean same(String a, String b) {
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Minimal JSON: parse to Map/List/String/Long/Double/Boolean/null and write back. */
    static final class Json {
        private final String s;
        private int i;
        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing data at " + j.i);
            return v;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }
        @SuppressWarnings("unchecked")
        static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : List.of(); }
        static String str(Object o) { return o instanceof String ? (String) o : o == null ? "" : String.valueOf(o); }
        static int num(Object o, int def) { return o instanceof Number ? ((Number) o).intValue() : def; }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("expected } at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("expected ] at " + i);
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[]{"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : lit.equals("true"); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + st);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void expect(char c) { if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c); }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; continue; }
                b.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o == null || o instanceof Boolean || o instanceof Number) { b.append(o); return; }
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b); b.append(':'); write(e.getValue(), b);
                }
                b.append('}');
                return;
            }
            if (o instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) o).size(); k++) { if (k > 0) b.append(','); write(((List<?>) o).get(k), b); }
                b.append(']');
                return;
            }
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
