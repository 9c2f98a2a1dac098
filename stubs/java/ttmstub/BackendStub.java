/*
 * Stand-in for the Train Ticket Market app's backend server (and, on the same port, for the
 * train-availability sites RajaLocalQuotes calls), for local runs and tests. It is not the real
 * server: all state lives in memory and every answer is computed from the requests received.
 * This file: HTTP plumbing (JDK HttpServer), request parsing (JSON, form, multipart), routing,
 * auth, and the public API used by tests and the start command.
 */
package ttmstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    static final SecureRandom RND = new SecureRandom();

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final String adminPhone;
    private final String adminPassword;
    /** Settings that survive reset(): app config and the stand-in's own knobs (setConfig). */
    final Map<String, Object> config = new LinkedHashMap<>();

    Accounts accounts;
    Money money;
    Trips trips;
    final RailSites rail = new RailSites();

    private BackendStub(HttpServer server) {
        this.server = server;
        this.adminPhone = Accounts.normPhone(System.getProperty("ttm.stub.admin.phone", "09120000000"));
        this.adminPassword = System.getProperty("ttm.stub.admin.password", "admin1234");
        defaultConfig();
        newState();
        registerRoutes();
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ttm-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    // ------------------------------------------------------------------ public API

    public static BackendStub start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
            BackendStub stub = new BackendStub(s);
            s.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in could not bind 127.0.0.1:" + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public String bootstrapUrl() { return baseUrl() + "/bootstrap.json"; }

    public synchronized String lastOtp(String phone) { return accounts.lastOtp.get(Accounts.normPhone(phone)); }

    public synchronized String signIn(String phone, String role) {
        Accounts.User u = accounts.findOrCreate(Accounts.normPhone(phone), role);
        return accounts.issueToken(u);
    }

    /** Gives an account a password for api/auth/login (the admin has one; others may, as on the real backend). */
    public synchronized void setPassword(String phone, String role, String password) {
        accounts.findOrCreate(Accounts.normPhone(phone), role).password = password;
    }

    public synchronized void setConfig(String key, Object value) { config.put(key, value); }

    public String adminPhone() { return adminPhone; }

    public String adminPassword() { return adminPassword; }

    public synchronized void reset() { newState(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try { pool.awaitTermination(2, TimeUnit.SECONDS); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8787;
        BackendStub stub = start(port);
        System.out.println("TTM backend stand-in listening on " + stub.baseUrl());
        System.out.println("bootstrap: " + stub.bootstrapUrl());
        System.out.println("admin login: phone " + stub.adminPhone() + " password " + stub.adminPassword());
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ state and settings

    private void newState() {
        accounts = new Accounts(this);
        money = new Money(this);
        trips = new Trips(this);
        rail.clear();
        Accounts.User admin = accounts.findOrCreate(adminPhone, "admin");
        admin.password = adminPassword;
        admin.fullName = "مدیر سامانه";
    }

    private void defaultConfig() {
        config.putAll(Util.map("android_latest_version_code", 1, "android_notify_update", true,
            "android_update_message", "", "android_update_url", "", "promo_message", "",
            "promo_url", "", "fail_penalty_amount", 1_000_000, "fail_penalty_points", -50, "completion_points", 10,
            "platform_fee_per_passenger", 40_000, "platform_fee_percent", 3, "priority_fee_per_passenger", 30_000,
            "hurry_fee_per_passenger", 60_000, "very_hurry_fee_per_passenger", 150_000, "payment_expire_minutes", 30,
            "deposit_sends_remaining_seconds", true,
            "payment_review_hours", 24, "needs_edit_minutes", 40, "withdraw_min_amount", 200_000,
            "deposit_min_amount", 10_000, "seller_guarantee_amount", 10_000_000, "seller_require_guarantee", false,
            "seller_require_kyc", false, "contest_enabled", true,
            "contest_prizes", List.of(50_000_000, 30_000_000, 20_000_000)));
    }

    int cfgInt(String key) {
        Object v = config.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try { return v == null ? 0 : (int) Double.parseDouble(v.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    boolean cfgBool(String key) {
        Object v = config.get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    // ------------------------------------------------------------------ routing

    enum Access { PUBLIC, USER, PASSENGER, SELLER, ADMIN }

    interface Handler { Object handle(Req r) throws Exception; }

    private record Route(String method, Pattern pattern, List<String> names, Access access, Handler h) { }

    private void on(String method, String path, Access access, Handler h) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuilder rx = new StringBuilder();
        int last = 0;
        while (m.find()) {
            rx.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        rx.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile(rx.toString()), names, access, h));
    }

    private void registerRoutes() {
        Access P = Access.PUBLIC, U = Access.USER, PA = Access.PASSENGER, S = Access.SELLER, A = Access.ADMIN;
        on("GET", "/bootstrap.json", P, r -> Map.of("api_bases", List.of(baseUrl()), "proxies", List.of()));
        on("GET", "/api/app/bootstrap", P, r -> Map.of("api_bases", List.of(baseUrl()), "proxies", List.of()));
        on("GET", "/api/health", P, r -> Map.of("ok", true, "status", "healthy"));
        on("GET", "/api/app/config", P, r -> new LinkedHashMap<>(config));
        // auth
        on("POST", "/api/auth/otp/request", P, r -> accounts.otpRequest(r));
        on("POST", "/api/auth/otp/verify", P, r -> accounts.otpVerify(r));
        on("POST", "/api/auth/login", P, r -> accounts.login(r));
        on("GET", "/api/auth/me", U, r -> accounts.me(r.user));
        on("PATCH", "/api/auth/me", U, r -> accounts.updateMe(r));
        // market and passenger requests
        on("GET", "/api/market/listings", U, r -> trips.listings(r));
        on("GET", "/api/market/fee-preview", U, r -> trips.feePreview(r));
        on("GET", "/api/passenger/stations", U, r -> rail.stationsOut(r.q("locale")));
        on("GET", "/api/passenger/raja/quotes", U, r -> rail.serverQuotes(r));
        on("POST", "/api/passenger/requests", PA, r -> trips.create(r));
        on("GET", "/api/passenger/requests", PA, r -> trips.mine(r.user));
        on("GET", "/api/passenger/requests/{id}", PA, r -> trips.view(trips.own(r), r.user));
        on("POST", "/api/passenger/requests/{id}/cancel", PA, r -> trips.passengerCancel(r));
        on("POST", "/api/passenger/requests/{id}/pay", PA, r -> trips.pay(r));
        on("POST", "/api/passenger/requests/{id}/pay/start-card", PA, r -> trips.startCard(r));
        on("GET", "/api/passenger/requests/{id}/pay/status", PA, r -> trips.payStatus(r));
        on("GET", "/api/passenger/requests/{id}/receipt-photo", PA, r -> trips.receiptPhoto(r));
        on("DELETE", "/api/passenger/requests/{id}/receipt-photo", PA, r -> trips.deleteReceipt(r));
        on("GET", "/api/passenger/requests/{id}/ticket-photo", PA, r -> trips.passengerTicketPhoto(r));
        on("POST", "/api/passenger/requests/{id}/review/approve", PA, r -> trips.approve(r));
        on("POST", "/api/passenger/requests/{id}/boarded", PA, r -> trips.boarded(r));
        on("POST", "/api/passenger/requests/{id}/review/reject", PA, r -> trips.reject(r));
        on("POST", "/api/passenger/requests/{id}/damage-report", PA, r -> trips.damage(r));
        // seller
        on("GET", "/api/seller/profile", S, r -> accounts.sellerProfile(r.user));
        on("POST", "/api/seller/agency", S, r -> accounts.setAgency(r));
        on("POST", "/api/seller/kyc/start", S, r -> accounts.kycStart(r.user));
        on("POST", "/api/seller/kyc/submit", S, r -> accounts.kycSubmit(r));
        on("GET", "/api/seller/open-requests", S, r -> trips.openRequests(r));
        on("GET", "/api/seller/my-jobs", S, r -> trips.myJobs(r.user));
        on("GET", "/api/seller/requests/{id}", S, r -> trips.view(trips.sellerVisible(r), r.user));
        on("POST", "/api/seller/requests/{id}/accept", S, r -> trips.accept(r));
        on("POST", "/api/seller/requests/{id}/cancel", S, r -> trips.sellerCancel(r));
        on("POST", "/api/seller/requests/{id}/deliver", S, r -> trips.deliver(r));
        on("GET", "/api/seller/requests/{id}/ticket-photo", S, r -> trips.sellerTicketPhoto(r));
        on("GET", "/api/seller/top-sellers", U, r -> accounts.topSellers(r.user));
        on("GET", "/api/seller/contest", U, r -> accounts.contest(r.user));
        // wallet
        on("GET", "/api/wallet", U, r -> money.home(r.user));
        on("POST", "/api/wallet/deposit/start", U, r -> money.depositStart(r));
        on("GET", "/api/wallet/deposits/{id}/status", U, r -> money.depositStatus(r));
        on("GET", "/api/wallet/deposits/{id}/resume", U, r -> money.depositResume(r));
        on("POST", "/api/wallet/deposits/{id}/cancel", U, r -> money.depositCancel(r));
        on("GET", "/api/wallet/deposits/{id}/receipt", U, r -> money.depositReceipt(r));
        on("POST", "/api/wallet/deposit", U, r -> money.depositSubmit(r));
        on("POST", "/api/wallet/withdraw", U, r -> money.withdraw(r));
        on("POST", "/api/wallet/withdraws/{id}/cancel", U, r -> money.withdrawCancel(r));
        on("GET", "/api/wallet/withdraws/{id}/receipt", P, r -> money.withdrawReceipt(r));
        on("POST", "/api/wallet/cards", U, r -> money.addCard(r));
        on("DELETE", "/api/wallet/cards/{id}", U, r -> money.deleteCard(r));
        // support
        on("GET", "/api/support/info", U, r -> accounts.supportInfo());
        on("POST", "/api/support/tickets", U, r -> accounts.newTicket(r));
        on("GET", "/api/support/tickets", U, r -> accounts.myTickets(r.user));
        // admin
        on("GET", "/api/admin/payments/pending", A, r -> trips.adminPendingPayments());
        on("POST", "/api/admin/payments/{id}/approve", A, r -> trips.adminPayment(r, true));
        on("POST", "/api/admin/payments/{id}/reject", A, r -> trips.adminPayment(r, false));
        on("GET", "/api/admin/deposits", A, r -> money.adminDeposits());
        on("POST", "/api/admin/deposits/{id}/approve", A, r -> money.adminDeposit(r, true));
        on("POST", "/api/admin/deposits/{id}/reject", A, r -> money.adminDeposit(r, false));
        on("GET", "/api/admin/withdraws", A, r -> money.adminWithdraws());
        on("POST", "/api/admin/withdraws/{id}/approve", A, r -> money.adminApproveWithdraw(r));
        on("GET", "/api/admin/cards", A, r -> money.adminCards());
        on("POST", "/api/admin/cards/{id}/approve", A, r -> money.adminCard(r, "verified"));
        on("POST", "/api/admin/cards/{id}/reject", A, r -> money.adminCard(r, "rejected"));
        on("DELETE", "/api/admin/cards/{id}", A, r -> money.adminCard(r, "deleted"));
        on("GET", "/api/admin/kyc/pending", A, r -> accounts.adminKycPending());
        on("POST", "/api/admin/kyc/{uid}/approve", A, r -> accounts.adminKyc(r, true));
        on("POST", "/api/admin/kyc/{uid}/reject", A, r -> accounts.adminKyc(r, false));
        on("GET", "/api/admin/support-tickets", A, r -> accounts.adminTickets());
        on("POST", "/api/admin/support-tickets/{tid}/reply", A, r -> accounts.adminReply(r));
        on("GET", "/api/admin/users", A, r -> accounts.adminUsers(r));
        on("DELETE", "/api/admin/users/{uid}", A, r -> accounts.adminDeleteUser(r));
        on("GET", "/api/admin/users/{uid}/unreleased-txs", A, r -> trips.adminUnreleased(r.pid("uid")));
        on("POST", "/api/admin/users/{uid}/unlock-tx/{request_id}", A, r -> trips.adminUnlock(r.pid("uid"), r.pid("request_id")));
        on("POST", "/api/admin/users/{uid}/release-guarantee", A, r -> money.releaseGuarantee(r.pid("uid")));
        on("POST", "/api/admin/users/{uid}/release-locked-except-guarantee", A, r -> trips.adminUnlockAll(r.pid("uid")));
        on("GET", "/api/admin/settings", A, r -> accounts.settings());
        on("PUT", "/api/admin/settings", A, r -> accounts.updateSettings(r));
        // train-availability sites (vendor API and rail company), same port, no auth
        on("GET", "/api/v1/train/stations", P, r -> rail.vendorStations(false));
        on("GET", "/api/v2/train/stations", P, r -> rail.vendorStations(true));
        on("POST", "/api/v2/train/available", P, r -> rail.vendorSearch(r));
        on("GET", "/api/v2/train/available/{requestId}", P, r -> rail.vendorPoll(r.p("requestId")));
        on("POST", "/Api/TrainAvailability/GetAvailability", P, r -> rail.railSearch(r, true));
        on("POST", "/api/train/available", P, r -> rail.railSearch(r, false));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** An error answer: 4xx with {"detail": message}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Object body;
        ApiError(int code, String detail) { super(detail); this.code = code; this.body = Map.of("detail", detail); }
        ApiError(int code, Object body, String log) { super(log); this.code = code; this.body = body; }
    }

    static ApiError bad(String detail) { return new ApiError(400, detail); }

    static ApiError notFound(String detail) { return new ApiError(404, detail); }

    /** Raw bytes answer (photos, receipts). */
    record Bytes(String contentType, byte[] data) { }

    static final class Part {
        String name = "", filename, contentType = "";
        byte[] data = new byte[0];
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    /** One parsed request. */
    static final class Req {
        String method, path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        Accounts.User user;

        String q(String k) { return query.getOrDefault(k, "").trim(); }
        int qi(String k, int def) { return toInt(query.get(k), def); }
        boolean qb(String k) { String v = q(k).toLowerCase(); return v.equals("true") || v.equals("1") || v.equals("yes"); }
        String p(String k) { return params.get(k); }
        int pid(String k) {
            try { return Integer.parseInt(params.get(k)); } catch (NumberFormatException e) { throw notFound("شناسه نامعتبر است"); }
        }
        /** A text field from a form, a multipart text part, or a JSON body. */
        String f(String k) {
            if (form.containsKey(k)) return form.get(k).trim();
            if (json.has(k) && !json.get(k).isJsonNull()) {
                JsonElement e = json.get(k);
                return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
            }
            return "";
        }
        int fi(String k, int def) { return toInt(f(k), def); }
        boolean fb(String k) { String v = f(k).toLowerCase(); return v.equals("true") || v.equals("1"); }
        Part file(String k) { Part p = files.get(k); return p == null || p.data.length == 0 ? null : p; }
    }

    static int toInt(String v, int def) {
        if (v == null) return def;
        String s = Util.digits(v).trim();
        if (s.isEmpty()) return def;
        try { return (int) Double.parseDouble(s); } catch (NumberFormatException e) { return def; }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            int code = 200;
            Object out;
            try {
                out = dispatch(ex);
            } catch (ApiError e) {
                code = e.code;
                out = e.body;
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = Map.of("detail", "stand-in error: " + e);
            }
            byte[] data;
            String type;
            if (out instanceof Bytes b) {
                data = b.data();
                type = b.contentType();
            } else {
                data = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream os = ex.getResponseBody()) { os.write(data); }
            }
        } catch (IOException e) {
            // client went away; nothing to answer
        }
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        boolean pathKnown = false;
        for (Route rt : routes) {
            Matcher m = rt.pattern().matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!rt.method().equals(method)) continue;
            Req r = parse(ex, method, path);
            for (int i = 0; i < rt.names().size(); i++) r.params.put(rt.names().get(i), m.group(i + 1));
            synchronized (this) {
                if (rt.access() != Access.PUBLIC) authorize(ex, r, rt.access());
                trips.sweep();
                money.sweep();
                return rt.h().handle(r);
            }
        }
        if (pathKnown) throw new ApiError(405, "Method Not Allowed");
        throw notFound("Not Found");
    }

    private void authorize(HttpExchange ex, Req r, Access access) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h == null ? "" : h.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        Accounts.User u = accounts.byToken(token);
        if (u == null) throw new ApiError(401, "نشست شما معتبر نیست؛ دوباره وارد شوید");
        r.user = u;
        boolean ok = switch (access) {
            case PASSENGER -> u.role.equals("passenger");
            case SELLER -> u.role.equals("seller");
            case ADMIN -> u.role.equals("admin");
            default -> true;
        };
        if (!ok) throw new ApiError(403, "Forbidden: this section is not for the " + u.role + " role");
    }

    private static Req parse(HttpExchange ex, String method, String path) throws IOException {
        Req r = new Req();
        r.method = method;
        r.path = path;
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        String lct = ct.toLowerCase();
        if (body.length == 0) return r;
        if (lct.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!m.find()) throw bad("multipart بدون boundary");
            for (Part p : parseMultipart(body, m.group(1))) {
                if (p.filename != null) r.files.put(p.name, p);
                else r.form.put(p.name, p.text());
            }
        } else if (lct.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try { r.json = JsonParser.parseString(text).getAsJsonObject(); } catch (RuntimeException e) { throw bad("JSON نامعتبر است"); }
            }
        }
        return r;
    }

    static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> out = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r') start += 2;
            int hdrEnd = indexOf(body, crlf2, start);
            if (hdrEnd < 0) break;
            int next = indexOf(body, delim, hdrEnd + 4);
            if (next < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, hdrEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String low = line.toLowerCase();
                if (low.startsWith("content-disposition:")) {
                    Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(line);
                    if (n.find()) p.name = n.group(1);
                    Matcher fn = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(line);
                    if (fn.find()) p.filename = fn.group(1);
                } else if (low.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            int dataEnd = next - 2 >= hdrEnd + 4 ? next - 2 : hdrEnd + 4;
            p.data = Arrays.copyOfRange(body, hdrEnd + 4, dataEnd);
            out.add(p);
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ small shared helpers

    static final class Util {
        private Util() { }

        /** Persian and Arabic-Indic digits to ASCII. */
        static String digits(String s) {
            if (s == null) return "";
            StringBuilder b = new StringBuilder(s.length());
            for (char c : s.toCharArray()) {
                if (c >= '\u06F0' && c <= '\u06F9') b.append((char) ('0' + c - '\u06F0'));
                else if (c >= '\u0660' && c <= '\u0669') b.append((char) ('0' + c - '\u0660'));
                else b.append(c);
            }
            return b.toString();
        }

        /** Normalized text for matching: ASCII digits, Persian yeh/kaf, trimmed, lower case. */
        static String norm(String s) {
            return digits(s).replace('\u064A', '\u06CC').replace('\u0643', '\u06A9').replace("\u200c", " ")
                .replaceAll("\\s+", " ").trim().toLowerCase();
        }

        /** ASCII digits for number-like passenger fields. */
        static String digitsIfId(String key, String v) {
            return List.of("national_id", "passport_no", "birth_date", "phone").contains(key) ? digits(v) : v;
        }

        static String faDigits(String s) {
            StringBuilder b = new StringBuilder();
            for (char c : s.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + c - '0') : c);
            return b.toString();
        }

        static long now() { return System.currentTimeMillis(); }

        /** Jalali "yyyy/MM/dd HH:mm" in Tehran time. */
        static String stamp(long millis) {
            ZonedDateTime z = Instant.ofEpochMilli(millis).atZone(TEHRAN);
            int[] j = RailSites.g2j(z.getYear(), z.getMonthValue(), z.getDayOfMonth());
            return String.format("%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2], z.getHour(), z.getMinute());
        }

        /** "yyyy-MM-dd HH:mm:ss" in Tehran time (the form the app parses for deadlines). */
        static String isoTehran(long millis) {
            ZonedDateTime z = Instant.ofEpochMilli(millis).atZone(TEHRAN);
            return String.format("%04d-%02d-%02d %02d:%02d:%02d", z.getYear(), z.getMonthValue(), z.getDayOfMonth(),
                z.getHour(), z.getMinute(), z.getSecond());
        }

        static int remainingSeconds(long deadline) {
            return (int) Math.max(0, (deadline - now() + 999) / 1000);
        }

        static String randomDigits(int n) {
            StringBuilder b = new StringBuilder();
            b.append((char) ('1' + RND.nextInt(9)));
            while (b.length() < n) b.append((char) ('0' + RND.nextInt(10)));
            return b.toString();
        }

        /** An ordered map from key, value pairs; null values are left out. */
        static Map<String, Object> map(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        static Map<String, Object> ok(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ok", true);
            for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        static String imageType(Part p) {
            String t = p.contentType == null ? "" : p.contentType.trim();
            if (!t.isEmpty() && !t.startsWith("text/")) return t;
            String n = p.filename == null ? "" : p.filename.toLowerCase();
            if (n.endsWith(".png")) return "image/png";
            if (n.endsWith(".pdf")) return "application/pdf";
            if (n.endsWith(".webp")) return "image/webp";
            return "image/jpeg";
        }
    }
}
