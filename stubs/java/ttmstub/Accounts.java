/*
 * Stand-in for the Train Ticket Market app's backend, for local runs and tests: accounts.
 * Users by phone and role, OTP sign-in (the code is printed to this process's log as
 * "OTP <phone> <code>"), admin password login, tokens, me, seller profile / agency / KYC,
 * support tickets, top sellers and the monthly contest from sellers' points, admin user/KYC/
 * support/settings actions. In-memory state only.
 */
package ttmstub;

import static ttmstub.BackendStub.bad;
import static ttmstub.BackendStub.notFound;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ttmstub.BackendStub.Part;
import ttmstub.BackendStub.Req;
import ttmstub.BackendStub.Util;

/**
 * Keeps in-memory users, bearer tokens, pending one-time codes, support tickets and a log of point
 * changes, and answers the account, seller and admin routes that BackendStub dispatches to it. OTP
 * sign-in is otpRequest, which stores a five-digit code under phone and role for five minutes,
 * then otpVerify, which drops the code after expiry or the fifth wrong try, or else finds or
 * creates the user and issues a random "ttm_" token that byToken later resolves. Deleting a user
 * sets a flag rather than removing the entry, and lookups and rankings skip flagged users.
 * addPoints changes the running total and logs the change under the Tehran Jalali month, which
 * contest() sums per month.
 */
final class Accounts {
    static final class User {
        int id;
        String phone, role, fullName = "", email = "", locale = "fa", password;
        String kycStatus = "", kycNote = "", kycChallenge = "", kycFullName = "", kycNationalId = "", kycFather = "", kycBirth = "";
        boolean hasIdPhoto, deleted;
        int kycVideoBytes;
        String agencyName = "", agencyCity = "", agencyAddress = "", agencyCode = "";
        int points, soldOk, cancelled, damage;
        int available, guarantee;
        long createdAt = Util.now();
    }

    private static final class Otp {
        String code, purpose, fullName, email, locale;
        long expires;
        int attempts;
    }

    private static final class Ticket {
        int id, userId;
        String subject, body, status = "open", reply = "";
        long at = Util.now(), repliedAt;
    }

    /** A change of a seller's points, kept to rank the monthly contest. */
    private record PointEvent(int userId, int delta, String month) { }

    private final BackendStub s;
    final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final List<PointEvent> pointEvents = new ArrayList<>();
    final Map<String, Object> settings = new LinkedHashMap<>();
    private int nextUser = 1, nextTicket = 1;

    Accounts(BackendStub s) {
        this.s = s;
        settings.putAll(Util.map("card_number", "6037997512345678", "card_owner", "بازار بلیط قطار",
            "card_sheba", "IR120170000000123456789012", "card_to_card_api_key", "", "card_to_card_api_base", "",
            "support_phone", "02191000000", "admin_notify_email", "", "admin_notify_phone", "", "client_proxies", "",
            "card_to_card_auto_approve", false));
    }

    // ------------------------------------------------------------------ users and tokens

    static String normPhone(String raw) {
        String d = Util.digits(raw == null ? "" : raw).replaceAll("[^0-9]", "");
        if (d.startsWith("0098")) d = "0" + d.substring(4);
        else if (d.startsWith("98") && d.length() == 12) d = "0" + d.substring(2);
        else if (d.length() == 10 && d.startsWith("9")) d = "0" + d;
        return d;
    }

    User find(String phone, String role) {
        for (User u : users.values()) if (!u.deleted && u.phone.equals(phone) && u.role.equals(role)) return u;
        return null;
    }

    User findOrCreate(String phone, String role) {
        User u = find(phone, role);
        if (u != null) return u;
        u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.role = role;
        users.put(u.id, u);
        return u;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null || u.deleted) throw notFound("کاربر پیدا نشد");
        return u;
    }

    String issueToken(User u) {
        StringBuilder b = new StringBuilder("ttm_");
        for (int i = 0; i < 32; i++) b.append("0123456789abcdef".charAt(BackendStub.RND.nextInt(16)));
        tokens.put(b.toString(), u.id);
        return b.toString();
    }

    User byToken(String token) {
        Integer id = tokens.get(token);
        User u = id == null ? null : users.get(id);
        return u == null || u.deleted ? null : u;
    }

    String displayName(User u) {
        if (!u.fullName.isBlank()) return u.fullName;
        if (!u.agencyName.isBlank()) return u.agencyName;
        return u.phone.length() > 7 ? u.phone.substring(0, 4) + "***" + u.phone.substring(u.phone.length() - 4) : u.phone;
    }

    void addPoints(User u, int delta) {
        if (delta == 0) return;
        u.points += delta;
        pointEvents.add(new PointEvent(u.id, delta, month(LocalDate.now(BackendStub.TEHRAN))));
    }

    private static String month(LocalDate d) {
        int[] j = RailSites.g2j(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
        return String.format("%04d/%02d", j[0], j[1]);
    }

    // ------------------------------------------------------------------ auth

    Object otpRequest(Req r) {
        String phone = normPhone(r.f("phone"));
        if (!phone.matches("0\\d{10}")) throw bad("شماره موبایل نامعتبر است");
        String role = r.f("role").isEmpty() ? "passenger" : r.f("role");
        if (!role.equals("passenger") && !role.equals("seller")) throw bad("نقش نامعتبر است");
        String purpose = r.f("purpose").isEmpty() ? "login" : r.f("purpose");
        if (!purpose.equals("login") && !purpose.equals("register")) throw bad("نوع درخواست نامعتبر است");
        if (purpose.equals("register") && r.f("full_name").isBlank()) throw bad("نام و نام خانوادگی را وارد کنید");
        Otp o = new Otp();
        o.code = String.valueOf(10000 + BackendStub.RND.nextInt(90000));
        o.purpose = purpose;
        o.fullName = r.f("full_name");
        o.email = r.f("email");
        o.locale = r.f("locale").isEmpty() ? "fa" : r.f("locale");
        o.expires = Util.now() + 5 * 60_000L;
        otps.put(phone + "|" + role, o);
        lastOtp.put(phone, o.code);
        System.out.println("OTP " + phone + " " + o.code);
        return Util.ok("message", "کد تأیید به " + phone + " ارسال شد", "retry_after", 60, "phone", phone);
    }

    Object otpVerify(Req r) {
        String phone = normPhone(r.f("phone"));
        String role = r.f("role").isEmpty() ? "passenger" : r.f("role");
        String code = Util.digits(r.f("code")).trim();
        Otp o = otps.get(phone + "|" + role);
        if (o == null) throw bad("ابتدا کد تأیید را درخواست کنید");
        if (Util.now() > o.expires) {
            otps.remove(phone + "|" + role);
            throw bad("کد تأیید منقضی شده است؛ دوباره درخواست کنید");
        }
        if (!o.code.equals(code)) {
            if (++o.attempts >= 5) otps.remove(phone + "|" + role);
            throw bad("کد تأیید نادرست است");
        }
        otps.remove(phone + "|" + role);
        User u = findOrCreate(phone, role);
        String name = r.f("full_name").isBlank() ? o.fullName : r.f("full_name");
        String email = r.f("email").isBlank() ? o.email : r.f("email");
        if (!name.isBlank()) u.fullName = name;
        if (!email.isBlank()) u.email = email;
        if (!r.f("locale").isBlank()) u.locale = r.f("locale");
        return token(u);
    }

    private Map<String, Object> token(User u) {
        Map<String, Object> m = Util.map("access_token", issueToken(u), "token_type", "bearer", "role", u.role, "locale", u.locale,
            "user_id", u.id);
        return m;
    }

    Object login(Req r) {
        String phone = normPhone(r.f("phone"));
        String pw = r.f("password");
        for (User u : users.values()) {
            if (!u.deleted && u.phone.equals(phone) && u.password != null && u.password.equals(pw)) return token(u);
        }
        throw bad("شماره یا رمز عبور نادرست است");
    }

    Map<String, Object> me(User u) {
        Map<String, Object> m = Util.map("user_id", u.id, "phone", u.phone, "role", u.role, "locale", u.locale, "full_name", u.fullName,
            "email", u.email, "agency_name", u.agencyName, "agency_code", u.agencyCode, "kyc_status", u.kycStatus,
            "seller_points", u.points);
        return m;
    }

    Object updateMe(Req r) {
        User u = r.user;
        if (r.json.has("email")) {
            String e = r.f("email");
            if (!e.isEmpty() && !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("ایمیل نامعتبر است");
            u.email = e;
        }
        if (r.json.has("full_name")) {
            if (r.f("full_name").isBlank()) throw bad("نام نمی‌تواند خالی باشد");
            u.fullName = r.f("full_name");
        }
        if (r.json.has("locale") && !r.f("locale").isBlank()) u.locale = r.f("locale");
        return me(u);
    }

    // ------------------------------------------------------------------ seller profile, agency, KYC

    Object sellerProfile(User u) {
        Map<String, Object> m = Util.map("user_id", u.id, "phone", u.phone, "full_name", u.fullName, "kyc_status", u.kycStatus,
            "kyc_admin_note", u.kycNote, "seller_points", u.points, "points", u.points, "agency_name", u.agencyName,
            "agency_city", u.agencyCity, "agency_address", u.agencyAddress, "agency_code", u.agencyCode,
            "kyc_challenge", u.kycChallenge, "kyc_full_name", u.kycFullName, "kyc_national_id", u.kycNationalId,
            "kyc_father_name", u.kycFather, "kyc_birth_date", u.kycBirth,
            "guarantee_amount", s.cfgInt("seller_guarantee_amount"), "guarantee_locked", u.guarantee,
            "has_id_photo", u.hasIdPhoto, "sold_ok", u.soldOk);
        return m;
    }

    Object setAgency(Req r) {
        User u = r.user;
        String name = r.f("agency_name");
        if (name.isBlank()) throw bad("نام آژانس را وارد کنید");
        u.agencyName = name;
        u.agencyCity = r.f("agency_city");
        u.agencyAddress = r.f("agency_address");
        if (u.agencyCode.isEmpty()) u.agencyCode = "AG" + (1000 + u.id) + Util.randomDigits(2);
        return Util.ok("agency_name", u.agencyName, "agency_city", u.agencyCity, "agency_address", u.agencyAddress,
            "agency_code", u.agencyCode);
    }

    Object kycStart(User u) {
        if (u.kycStatus.equals("verified")) throw bad("احراز هویت شما قبلاً تأیید شده است");
        String code = Util.faDigits(Util.randomDigits(5));
        LocalDate d = LocalDate.now(BackendStub.TEHRAN);
        int[] j = RailSites.g2j(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
        String who = u.fullName.isBlank() ? "فروشنده" : u.fullName;
        u.kycChallenge = "اینجانب " + who + " با کد " + code + " در تاریخ "
            + Util.faDigits(String.format("%04d/%02d/%02d", j[0], j[1], j[2])) + " درخواست فروشندگی در بازار بلیط قطار را دارم.";
        return Util.ok("challenge", u.kycChallenge);
    }

    Object kycSubmit(Req r) {
        User u = r.user;
        if (u.kycStatus.equals("verified")) throw bad("احراز هویت شما قبلاً تأیید شده است");
        if (u.kycChallenge.isEmpty()) throw bad("ابتدا متن احراز هویت را دریافت کنید");
        Part video = r.file("video");
        Part photo = r.file("id_photo");
        if (video == null) throw bad("ویدیوی احراز هویت ارسال نشده است");
        if (photo == null) throw bad("عکس کارت ملی ارسال نشده است");
        String nid = Util.digits(r.f("national_id"));
        if (r.f("full_name").isBlank() || r.f("father_name").isBlank() || r.f("birth_date").isBlank())
            throw bad("همه فیلدهای احراز هویت را پر کنید");
        if (!nid.matches("\\d{10}")) throw bad("کد ملی باید ۱۰ رقم باشد");
        u.kycFullName = r.f("full_name");
        u.kycNationalId = nid;
        u.kycFather = r.f("father_name");
        u.kycBirth = Util.digits(r.f("birth_date"));
        u.kycVideoBytes = video.data.length;
        u.hasIdPhoto = true;
        u.kycStatus = "pending";
        u.kycNote = "";
        return Util.ok("kyc_status", "pending", "video_bytes", video.data.length);
    }

    // ------------------------------------------------------------------ support

    Object supportInfo() {
        return Util.ok("support_phone", String.valueOf(settings.get("support_phone")),
            "support_email", String.valueOf(settings.get("admin_notify_email")), "hours", "همه‌روزه ۸ تا ۲۲");
    }

    Object newTicket(Req r) {
        if (r.f("subject").isBlank() || r.f("body").isBlank()) throw bad("موضوع و متن پیام را وارد کنید");
        Ticket t = new Ticket();
        t.id = nextTicket++;
        t.userId = r.user.id;
        t.subject = r.f("subject");
        t.body = r.f("body");
        tickets.add(t);
        return Util.ok("id", t.id, "status", t.status);
    }

    private Map<String, Object> ticketOut(Ticket t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("user_id", t.userId);
        User u = users.get(t.userId);
        m.putAll(Util.map("phone", u == null ? "" : u.phone, "subject", t.subject, "body", t.body, "status", t.status,
            "admin_reply", t.reply, "created_at", Util.stamp(t.at)));
        if (t.repliedAt > 0) m.put("replied_at", Util.stamp(t.repliedAt));
        return m;
    }

    Object myTickets(User u) {
        List<Object> out = new ArrayList<>();
        for (int i = tickets.size() - 1; i >= 0; i--) if (tickets.get(i).userId == u.id) out.add(ticketOut(tickets.get(i)));
        return out;
    }

    Object adminTickets() {
        List<Object> out = new ArrayList<>();
        for (int i = tickets.size() - 1; i >= 0; i--) out.add(ticketOut(tickets.get(i)));
        return out;
    }

    Object adminReply(Req r) {
        int id = r.pid("tid");
        Ticket t = tickets.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> notFound("تیکت پیدا نشد"));
        String reply = r.q("reply").isEmpty() ? r.f("reply") : r.q("reply");
        if (reply.isBlank()) throw bad("متن پاسخ خالی است");
        t.reply = reply;
        t.status = "answered";
        t.repliedAt = Util.now();
        return Util.ok("id", t.id, "status", t.status);
    }

    // ------------------------------------------------------------------ sellers' ranking

    Object topSellers(User me) {
        List<User> sellers = new ArrayList<>();
        for (User u : users.values()) if (!u.deleted && u.role.equals("seller") && (u.points > 0 || u.soldOk > 0)) sellers.add(u);
        sellers.sort(Comparator.comparingInt((User u) -> -u.points).thenComparingInt(u -> -u.soldOk).thenComparingInt(u -> u.id));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < sellers.size() && i < 20; i++) {
            User u = sellers.get(i);
            Map<String, Object> m = Util.map("rank", i + 1, "user_id", u.id, "name", displayName(u), "agency_name", u.agencyName,
                "points", u.points, "sold_ok", u.soldOk, "is_me", u.id == me.id);
            out.add(m);
        }
        return out;
    }

    private List<Map<String, Object>> leaders(String month, User me, List<Integer> prizes, int limit) {
        Map<Integer, Integer> sum = new LinkedHashMap<>();
        for (PointEvent e : pointEvents) if (e.month().equals(month)) sum.merge(e.userId(), e.delta(), Integer::sum);
        List<Map.Entry<Integer, Integer>> rows = new ArrayList<>(sum.entrySet());
        rows.removeIf(e -> e.getValue() <= 0 || users.get(e.getKey()) == null || users.get(e.getKey()).deleted);
        rows.sort(Comparator.comparingInt((Map.Entry<Integer, Integer> e) -> -e.getValue()).thenComparingInt(Map.Entry::getKey));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < limit; i++) {
            Map<String, Object> m = Util.map("rank", i + 1, "name", displayName(users.get(rows.get(i).getKey())),
                "points", rows.get(i).getValue(), "prize", i < prizes.size() ? prizes.get(i) : 0,
                "is_me", rows.get(i).getKey() == me.id);
            out.add(m);
        }
        return out;
    }

    Object contest(User me) {
        List<Integer> prizes = new ArrayList<>();
        if (s.config.get("contest_prizes") instanceof List<?> l) for (Object o : l) prizes.add(BackendStub.toInt(String.valueOf(o), 0));
        LocalDate today = LocalDate.now(BackendStub.TEHRAN);
        String cur = month(today);
        int[] j = RailSites.g2j(today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        int[] pg = RailSites.j2g(j[1] == 1 ? j[0] - 1 : j[0], j[1] == 1 ? 12 : j[1] - 1, 10);
        String prev = month(LocalDate.of(pg[0], pg[1], pg[2]));
        List<Map<String, Object>> prevWinners = leaders(prev, me, prizes, prizes.size());
        Map<String, Object> m = Util.map("enabled", s.cfgBool("contest_enabled"), "title", "مسابقه فروشندگان " + Util.faDigits(cur),
            "month", cur, "status", "active", "prizes", prizes, "leaders", leaders(cur, me, prizes, 10),
            "winners", List.of(),
            "previous", Map.of("month", prev, "title", "مسابقه فروشندگان " + Util.faDigits(prev), "prizes", prizes, "winners", prevWinners),
            "my_points", monthPoints(me.id, cur), "my_prev_points", monthPoints(me.id, prev));
        int rank = 0;
        for (Map<String, Object> w : leaders(prev, me, prizes, 1000)) if (Boolean.TRUE.equals(w.get("is_me"))) rank = (Integer) w.get("rank");
        m.put("my_prev_rank", rank);
        return m;
    }

    private int monthPoints(int uid, String month) {
        int t = 0;
        for (PointEvent e : pointEvents) if (e.userId() == uid && e.month().equals(month)) t += e.delta();
        return t;
    }

    // ------------------------------------------------------------------ admin

    Object adminKycPending() {
        List<Object> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.deleted || !u.kycStatus.equals("pending")) continue;
            Map<String, Object> m = Util.map("user_id", u.id, "phone", u.phone, "full_name", u.fullName, "agency_name", u.agencyName,
                "agency_code", u.agencyCode, "agency_city", u.agencyCity, "agency_address", u.agencyAddress,
                "kyc_full_name", u.kycFullName, "kyc_national_id", u.kycNationalId, "kyc_father_name", u.kycFather,
                "kyc_birth_date", u.kycBirth, "kyc_challenge", u.kycChallenge, "has_id_photo", u.hasIdPhoto,
                "video_bytes", u.kycVideoBytes);
            out.add(m);
        }
        return out;
    }

    Object adminKyc(Req r, boolean approve) {
        User u = user(r.pid("uid"));
        if (!u.kycStatus.equals("pending")) throw bad("این کاربر در انتظار بررسی احراز هویت نیست");
        u.kycStatus = approve ? "verified" : "rejected";
        u.kycNote = approve ? "" : (r.q("note").isBlank() ? "مدارک ارسالی تأیید نشد" : r.q("note"));
        return Util.ok("user_id", u.id, "kyc_status", u.kycStatus);
    }

    Object adminUsers(Req r) {
        String role = r.q("role");
        String q = Util.norm(r.q("q"));
        List<Object> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.deleted || (!role.isEmpty() && !u.role.equals(role))) continue;
            String hay = Util.norm(u.phone + " " + u.fullName + " " + u.email + " " + u.agencyName + " " + u.id);
            if (!q.isEmpty() && !hay.contains(q)) continue;
            Map<String, Object> m = Util.map("id", u.id, "role", u.role, "full_name", u.fullName, "phone", u.phone, "email", u.email,
                "balance", u.available, "request_count", s.trips.countFor(u), "agency_name", u.agencyName);
            int unreleased = s.trips.unreleasedFor(u.id);
            m.putAll(Util.map("locked", s.money.lockedFor(u), "guarantee_amount_locked", u.guarantee,
                "unreleased", unreleased, "seller_points", u.points, "sold_ok", u.soldOk, "cancelled", u.cancelled,
                "damage", u.damage, "kyc_status", u.kycStatus, "created_at", Util.stamp(u.createdAt)));
            out.add(m);
        }
        return out;
    }

    Object adminDeleteUser(Req r) {
        User u = user(r.pid("uid"));
        if (u.role.equals("admin")) throw bad("حساب مدیر قابل حذف نیست");
        int active = s.trips.activeFor(u);
        if (active > 0 && !r.qb("force")) throw bad("این کاربر " + active + " درخواست فعال دارد و حذف نشد");
        if (active > 0) s.trips.closeAllFor(u);
        u.deleted = true;
        tokens.values().removeIf(id -> id == u.id);
        return Util.ok("deleted", u.id, "closed_requests", active);
    }

    Object settings() { return new LinkedHashMap<>(settings); }

    Object updateSettings(Req r) {
        for (String k : r.json.keySet()) {
            if (!settings.containsKey(k)) continue;
            if (k.equals("card_to_card_auto_approve")) settings.put(k, r.fb(k));
            else settings.put(k, r.f(k));
        }
        return settings();
    }

    String setting(String k) { Object v = settings.get(k); return v == null ? "" : v.toString(); }

    void requireSellerReady(User u) {
        if (s.cfgBool("seller_require_kyc") && !u.kycStatus.equals("verified"))
            throw bad("برای پذیرش درخواست ابتدا احراز هویت خود را تکمیل کنید");
    }
}
