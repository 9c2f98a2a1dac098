/*
 * Stand-in for the train-availability sites the app's RajaLocalQuotes calls (the ticket vendor's
 * train API and the rail company's availability service), for local runs and tests, served on the
 * backend stand-in's port. Availability is computed from a small timetable of its own: stations
 * with the codes of RajaLocalQuotes' built-in table, routes with distances, trains with cabin
 * kinds in Persian words, prices by distance, train and day. Also the backend's own
 * api/passenger/raja/quotes and the station list, plus the Jalali calendar helpers.
 */
package ttmstub;

import static ttmstub.BackendStub.bad;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import ttmstub.BackendStub.ApiError;
import ttmstub.BackendStub.Req;
import ttmstub.BackendStub.Util;

final class RailSites {
    record Station(int code, String fa, String en, boolean popular) { }

    record Wagon(String name, String cls, int cap, int perKm) { }

    record Row(String train, String company, Wagon wagon, int price, int seats, int depMin, int arrMin, int arrDayShift) { }

    static final List<Station> STATIONS = List.of(
        new Station(1, "تهران", "Tehran", true), new Station(191, "مشهد", "Mashhad", true),
        new Station(21, "اصفهان", "Isfahan", true), new Station(255, "شیراز", "Shiraz", true),
        new Station(55, "تبریز", "Tabriz", true), new Station(25, "اهواز", "Ahvaz", false),
        new Station(219, "یزد", "Yazd", true), new Station(167, "کرمان", "Kerman", false),
        new Station(161, "قم", "Qom", false), new Station(165, "کرج", "Karaj", false),
        new Station(100, "ساری", "Sari", false), new Station(451, "رشت", "Rasht", false),
        new Station(117, "همدان", "Hamedan", false), new Station(14, "اراک", "Arak", false),
        new Station(37, "بندرعباس", "Bandar Abbas", false), new Station(195, "کرمانشاه", "Kermanshah", false),
        new Station(448, "ارومیه", "Urmia", false), new Station(160, "قزوین", "Qazvin", false),
        new Station(116, "سمنان", "Semnan", false), new Station(175, "گرگان", "Gorgan", false),
        new Station(97, "زنجان", "Zanjan", false), new Station(259, "زاهدان", "Zahedan", false));

    /** Served routes (both directions): station code, station code, rail km. */
    private static final int[][] ROUTES = {
        {1, 191, 926}, {1, 21, 440}, {1, 255, 930}, {1, 55, 740}, {1, 219, 630}, {1, 25, 940}, {1, 167, 1000},
        {1, 161, 150}, {1, 100, 350}, {1, 37, 1470}, {1, 97, 330}, {1, 175, 480}, {1, 116, 230}, {1, 14, 290},
        {1, 160, 150}, {1, 451, 330}, {1, 117, 400}, {1, 259, 1560}, {191, 21, 1300}, {191, 219, 960},
        {191, 55, 1660}, {21, 219, 320}, {219, 167, 370}, {219, 37, 700}, {167, 259, 540}, {161, 21, 290}};

    private static final Wagon C4 = new Wagon("کوپه ۴ تخته", "C", 4, 1900);
    private static final Wagon C6 = new Wagon("کوپه ۶ تخته", "C", 6, 1500);
    private static final Wagon C2 = new Wagon("کوپه ۲ تخته ویژه", "V", 2, 2900);
    private static final Wagon SALON = new Wagon("سالنی", "S", 0, 1050);
    private static final Wagon SALON_ROW = new Wagon("سالنی ۴ ردیفه", "S", 0, 900);
    private static final Wagon[][] LONG = {{C4, C6}, {C4, C2}, {SALON, SALON_ROW}, {C6, SALON}, {C4, C6, SALON}, {C2, C4}};
    private static final Wagon[][] SHORT = {{SALON, SALON_ROW}, {SALON}, {SALON, SALON_ROW}, {SALON, SALON_ROW}, {SALON}, {SALON, SALON_ROW}};
    private static final String[] COMPANIES = {"رجا", "فدک", "سپهر", "جوپار", "کوثر", "بن‌ریل"};

    /** Vendor searches by requestId, for the poll endpoint. */
    private final Map<String, Map<String, Object>> searches = new LinkedHashMap<>() {
        @Override protected boolean removeEldestEntry(Map.Entry<String, Map<String, Object>> e) { return size() > 500; }
    };

    void clear() { searches.clear(); }

    // ------------------------------------------------------------------ Jalali calendar

    static int[] g2j(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365; }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[] {(int) jy, jm, jd};
    }

    static int[] j2g(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8L + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) { gy += (days - 1) / 365; days = (days - 1) % 365; }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] ml = {0, 31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 13 && gd > ml[gm]) gd -= ml[gm++];
        return new int[] {(int) gy, gm, (int) gd};
    }

    /** "1403/05/10" (Persian digits and '-' accepted) to {y, m, d}, or null when not a real Jalali day. */
    static int[] parseJalali(String raw) {
        String[] p = Util.digits(raw == null ? "" : raw).trim().replace('-', '/').split("/");
        if (p.length != 3) return null;
        try {
            int y = Integer.parseInt(p[0].trim()), m = Integer.parseInt(p[1].trim()), d = Integer.parseInt(p[2].trim());
            if (y < 1300 || y > 1500 || m < 1 || m > 12 || d < 1 || d > 31) return null;
            int[] back = g2j(j2g(y, m, d)[0], j2g(y, m, d)[1], j2g(y, m, d)[2]);
            return back[0] == y && back[1] == m && back[2] == d ? new int[] {y, m, d} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static LocalDate jalaliToDate(String raw) {
        int[] j = parseJalali(raw);
        if (j == null) return null;
        int[] g = j2g(j[0], j[1], j[2]);
        return LocalDate.of(g[0], g[1], g[2]);
    }

    // ------------------------------------------------------------------ stations and timetable

    static Station station(String ref) {
        String n = Util.norm(ref == null ? "" : ref).replace("ایستگاه", "").trim();
        if (n.isEmpty()) return null;
        if (n.matches("\\d+")) {
            for (Station s : STATIONS) if (s.code() == Integer.parseInt(n)) return s;
            return null;
        }
        for (Station s : STATIONS) if (Util.norm(s.fa()).equals(n) || s.en().equalsIgnoreCase(n)) return s;
        for (Station s : STATIONS) if (n.contains(Util.norm(s.fa())) || n.contains(s.en().toLowerCase())) return s;
        return null;
    }

    private static int km(int a, int b) {
        for (int[] r : ROUTES) if ((r[0] == a && r[1] == b) || (r[0] == b && r[1] == a)) return r[2];
        return 0;
    }

    /** A small stable mixing hash, so the timetable is the same on every run. */
    private static int hash(long... parts) {
        long h = 1125899906842597L;
        for (long p : parts) {
            h = 31 * h + p;
            h ^= h >>> 29;
            h *= 0xBF58476D1CE4E5B9L;
            h ^= h >>> 32;
        }
        return (int) Math.floorMod(h, 1_000_003L);
    }

    /** Trains with free seats for the route and day, for pax passengers; empty when the route is not served. */
    static List<Row> rows(Station from, Station to, LocalDate day, int pax) {
        List<Row> out = new ArrayList<>();
        if (from == null || to == null || day == null) return out;
        int km = km(from.code(), to.code());
        if (km == 0) return out;
        int[] j = g2j(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        double dayFactor = switch (day.getDayOfWeek()) {
            case WEDNESDAY -> 1.05;
            case THURSDAY -> 1.12;
            case FRIDAY -> 1.08;
            default -> 1.0;
        };
        if (j[1] == 1 && j[2] <= 14) dayFactor *= 1.2;
        Wagon[][] plan = km < 250 ? SHORT : LONG;
        int travel = km * 60 / 70 + 20;
        for (int i = 0; i < plan.length; i++) {
            int seed = hash(from.code(), to.code(), i);
            int dep = 360 + i * (1020 / plan.length) + seed % 25;
            int arr = dep + travel;
            String number = String.valueOf(100 + (from.code() * 13 + to.code() * 7) % 300 * 2 + i * 2 + (from.code() < to.code() ? 0 : 1));
            double trainFactor = 0.9 + (seed % 21) / 100.0;
            for (int w = 0; w < plan[i].length; w++) {
                Wagon wg = plan[i][w];
                int price = (int) Math.max(120_000, Math.round(wg.perKm() * (double) km * trainFactor * dayFactor / 5000.0) * 5000);
                int seats = hash(from.code(), to.code(), i, w, day.toEpochDay()) % 40 + 1;
                if (seats < pax) continue;
                out.add(new Row(number, COMPANIES[(seed + i) % COMPANIES.length], wg, price, seats, dep % 1440, arr % 1440, arr / 1440));
            }
        }
        return out;
    }

    private static String hhmm(int min) { return String.format("%02d:%02d", min / 60, min % 60); }

    // ------------------------------------------------------------------ the vendor's train API

    Object vendorStations(boolean v2) {
        List<Object> list = new ArrayList<>();
        for (Station s : STATIONS) {
            Map<String, Object> m = Util.map("code", s.code(), "name", s.fa(), "persianName", s.fa(), "enName", s.en(),
                "isPopular", s.popular());
            list.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("result", v2 ? Map.of("stations", list) : list);
        return out;
    }

    private static ApiError vendorError(int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", false);
        body.put("error", Map.of("code", code, "message", msg));
        return new ApiError(code, body, msg);
    }

    Object vendorSearch(Req r) {
        Station from = station(r.f("origin")), to = station(r.f("destination"));
        LocalDate day;
        try {
            // The site reads Latin digits only.
            String d = r.f("departureDate");
            day = LocalDate.parse(d.length() >= 10 ? d.substring(0, 10) : d);
        } catch (DateTimeParseException e) {
            throw vendorError(400, "تاریخ حرکت نامعتبر است");
        }
        int pax = Math.max(1, Math.max(r.fi("passengerCount", 1), r.fi("adult", 1) + r.fi("child", 0)));
        List<Object> departing = new ArrayList<>();
        for (Row row : rows(from, to, day, pax)) {
            Map<String, Object> m = Util.map("trainNumber", row.train(), "companyName", row.company(), "originName", from.fa(),
                "destinationName", to.fa(), "departureDateTime", day + "T" + hhmm(row.depMin()) + ":00",
                "arrivalDateTime", day.plusDays(row.arrDayShift()) + "T" + hhmm(row.arrMin()) + ":00",
                "wagonName", row.wagon().name(), "wagonClass", row.wagon().cls(), "isCompartment", row.wagon().cap() > 0,
                "compartmentCapacity", row.wagon().cap(), "isExclusive", false, "fullPrice", row.price(),
                "seat", row.seats());
            departing.add(m);
        }
        String id = UUID.randomUUID().toString();
        Map<String, Object> result = Util.map("requestId", id, "isCompleted", true, "departing", departing, "returning", List.of());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("result", result);
        searches.put(id, out);
        return out;
    }

    Object vendorPoll(String requestId) {
        Map<String, Object> out = searches.get(requestId);
        if (out == null) throw vendorError(404, "جستجو پیدا نشد");
        return out;
    }

    // ------------------------------------------------------------------ the rail company's service

    Object railSearch(Req r, boolean capitalized) {
        String fromRef = r.f(capitalized ? "From" : "origin"), toRef = r.f(capitalized ? "To" : "destination");
        if (fromRef.isEmpty()) fromRef = r.f("origin");
        if (toRef.isEmpty()) toRef = r.f("destination");
        String date = r.f(capitalized ? "MoveDate" : "date");
        if (date.isEmpty()) date = r.f(capitalized ? "date" : "MoveDate");
        // The site reads Latin digits only.
        LocalDate day = date.matches("[0-9/]+") ? jalaliToDate(date) : null;
        if (day == null) throw new ApiError(400, Map.of("Success", false, "error", Map.of("message", "تاریخ نامعتبر است")), "bad date");
        int pax = Math.max(1, r.fi("PassengerCount", 1));
        List<Object> trains = new ArrayList<>();
        for (Row row : rows(station(fromRef), station(toRef), day, pax)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(capitalized ? "TrainNumber" : "trainNumber", row.train());
            m.put("companyName", row.company());
            m.put(capitalized ? "WagonType" : "wagonType", row.wagon().name());
            m.put(capitalized ? "WagonClass" : "wagonClass", row.wagon().cls());
            m.put(capitalized ? "Price" : "price", row.price());
            m.put(capitalized ? "DepartureTime" : "departureTime", hhmm(row.depMin()));
            m.put(capitalized ? "ArrivalTime" : "arrivalTime", hhmm(row.arrMin()));
            m.put(capitalized ? "Capacity" : "capacity", row.seats());
            trains.add(m);
        }
        if (capitalized) return Map.of("Success", true, "Data", Map.of("Trains", trains));
        return Map.of("success", true, "data", trains);
    }

    // ------------------------------------------------------------------ the backend's own endpoints

    Object stationsOut(String locale) {
        List<Object> out = new ArrayList<>();
        int id = 1;
        for (Station s : STATIONS) {
            Map<String, Object> m = Util.map("id", id++, "code", s.code(), "name", "en".equalsIgnoreCase(locale) ? s.en() : s.fa(),
                "name_fa", s.fa(), "name_en", s.en(), "popular", s.popular());
            out.add(m);
        }
        return out;
    }

    private static String bucket(Wagon w) {
        return w.cls().equals("S") ? "سالنی" : w.cap() + "تخته";
    }

    private static String label(Wagon w) {
        if (w.cls().equals("S")) return w.name().contains("ردیف") ? "سالنی (ردیفه‌ای)" : "سالنی";
        return "کوپه " + Util.faDigits(String.valueOf(w.cap())) + " تخته";
    }

    /** api/passenger/raja/quotes: one quote per cabin kind and price, cheapest first. */
    Object serverQuotes(Req r) {
        String origin = r.q("origin"), dest = r.q("destination");
        if (origin.isEmpty() || dest.isEmpty() || r.q("go_date").isEmpty()) throw bad("مبدأ، مقصد و تاریخ حرکت لازم است");
        LocalDate day = jalaliToDate(r.q("go_date"));
        if (day == null) throw bad("تاریخ حرکت نامعتبر است");
        int pax = Math.max(1, r.qi("adults", 1) + r.qi("children", 0));
        int min = r.qi("min_price", 0), max = r.qi("max_price", 0);
        List<String> wanted = new ArrayList<>();
        for (String c : r.q("cabins").split("[,،]")) if (!c.trim().isEmpty()) wanted.add(c.trim().replace(" ", ""));
        boolean all = wanted.isEmpty() || wanted.stream().anyMatch(List.of("همه", "all", "*", "any")::contains);
        boolean exclusive = wanted.contains("دربست");
        List<Map<String, Object>> quotes = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Row row : rows(station(origin), station(dest), day, pax)) {
            Wagon w = row.wagon();
            String key = bucket(w);
            if (all || wanted.contains(key)) addQuote(quotes, seen, row, key, label(w), row.price(), "نفر", min, max);
            if (exclusive && w.cap() > 0)
                addQuote(quotes, seen, row, "دربست", "کوپه دربست (" + w.cap() + " تخته)", row.price() * w.cap(), "کوپه", min, max);
        }
        quotes.sort(Comparator.comparingInt(q -> (Integer) q.get("price")));
        Map<String, Object> out = Util.map("ok", true, "quotes", quotes, "currency", "IRR", "source", "stand-in timetable");
        return out;
    }

    private static void addQuote(List<Map<String, Object>> out, Set<String> seen, Row row, String key, String label,
                                 int price, String unit, int min, int max) {
        if ((min > 0 && price < min) || (max > 0 && price > max) || !seen.add(key + "|" + price)) return;
        Map<String, Object> q = Util.map("cabin_key", key, "label", label, "price", price, "price_unit", unit, "currency", "IRR",
            "sample_train", "قطار " + row.train() + " · " + row.company(), "departure_time", hhmm(row.depMin()),
            "company", row.company(), "cabin_type", row.wagon().name(), "is_flex_max", false);
        out.add(q);
    }
}
