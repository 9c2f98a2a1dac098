/*
 * Stand-in for the Train Ticket Market app's backend, for local runs and tests: passenger
 * requests (trips) and the market. Fee preview, create, payment (wallet / card-to-card with a
 * unique amount, receipt, admin review), the market buckets and filters, seller accept / cancel /
 * delivery with the ticket photo, the passenger's approve / boarded / reject / damage report,
 * seller payouts held until boarding or an admin release. In-memory state only.
 *
 * Status life: awaiting_payment -> payment_review (card claim or receipt) -> open (paid, by admin
 * approval or at once by wallet) -> accepted (a seller) -> ticket_submitted (delivery) ->
 * completed (approve / boarded) | disputed (reject: needs_edit until the seller re-delivers) |
 * expert_review (damage report, or a missed fix deadline) -> completed (admin release);
 * cancelled from awaiting_payment / payment_review / open / accepted, or a minute after the payment
 * deadline passed (the app cancels at the deadline). A seller's cancel puts an accepted request
 * back to open.
 */
package ttmstub;

import static ttmstub.BackendStub.bad;
import static ttmstub.BackendStub.notFound;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ttmstub.Accounts.User;
import ttmstub.BackendStub.Bytes;
import ttmstub.BackendStub.Part;
import ttmstub.BackendStub.Req;
import ttmstub.BackendStub.Util;

final class Trips {
    static final class Trip {
        int id, ownerId, sellerId;
        String status = "awaiting_payment", uniqueCode, displayCode;
        String origin, destination, goDate, returnDate, cabinType, genderCabin, prefFrom, prefTo, trainHint, notes;
        boolean roundTrip, fullCabin, flexible, isPriority, isHurry, isVeryHurry, paid;
        int adults, children, infants, ticketAmount, ceiling, fee, surcharge, total, unique;
        Integer maxPP, minPP;
        List<Map<String, Object>> passengers = new ArrayList<>();
        long createdAt = Util.now(), payDeadline, payClaimAt, acceptedAt, ticketSentAt, needsEditDeadline;
        String payMethod = "", payStatus = "unpaid", autoStatus = "", cancelReason = "";
        byte[] receipt, ticket;
        String receiptType, ticketType;
        String tracking = "", buyerPhone = "", departure = "", sellerCabin = "", sellerLabel = "";
        String review = "", rejectReason = "", damageReport = "", expertResponse = "", needsEditReason = "";
        boolean needsEdit;
        String payout = "none"; // none | pending | held | released
        int payoutAmount;
        Money.Tx payoutTx;
    }

    private static final List<String> ACTIVE = List.of("awaiting_payment", "payment_review", "open", "accepted",
        "ticket_submitted", "disputed", "expert_review");

    private final BackendStub s;
    final Map<Integer, Trip> trips = new LinkedHashMap<>();
    private int nextId = 1;

    Trips(BackendStub s) { this.s = s; }

    // ------------------------------------------------------------------ fees

    Map<String, Object> fees(int adults, int children, int infants, int ticket, boolean pri, boolean hurry, boolean very) {
        if (adults < 0 || children < 0 || infants < 0 || ticket < 0) throw bad("مقادیر نامعتبر است");
        int pax = Math.max(1, adults + children);
        int perTicket = ticket / pax;
        int pct = (int) Math.ceil(perTicket * s.cfgInt("platform_fee_percent") / 100.0 / 1000.0) * 1000;
        int feePP = Math.max(s.cfgInt("platform_fee_per_passenger"), pct);
        int priPP = s.cfgInt("priority_fee_per_passenger"), hurryPP = s.cfgInt("hurry_fee_per_passenger");
        int veryPP = s.cfgInt("very_hurry_fee_per_passenger");
        int hurryFee = hurry && !very ? hurryPP * pax : 0;
        int veryFee = very ? veryPP * pax : 0;
        int priorityFee = very ? veryFee : hurry ? hurryFee : pri ? priPP * pax : 0;
        Map<String, Object> m = Util.map("pax", pax, "fee_per_passenger", feePP, "priority_fee_per_passenger", pri ? priPP : 0,
            "hurry_fee_per_passenger", hurry && !very ? hurryPP : 0, "very_hurry_fee_per_passenger", very ? veryPP : 0,
            "platform_fee", feePP * pax, "priority_fee", priorityFee, "hurry_fee", hurryFee, "very_hurry_fee", veryFee,
            "total_fees", feePP * pax + priorityFee, "ticket_amount", ticket,
            "total_amount", ticket + feePP * pax + priorityFee, "is_hurry", hurry || very, "is_very_hurry", very);
        return m;
    }

    Object feePreview(Req r) {
        return fees(r.qi("adults", 1), r.qi("children", 0), r.qi("infants", 0), r.qi("ticket_amount", 0),
            r.qb("is_priority"), r.qb("is_hurry"), r.qb("is_very_hurry"));
    }

    // ------------------------------------------------------------------ views

    private static String faStatus(String st) {
        return switch (st) {
            case "awaiting_payment" -> "در انتظار پرداخت";
            case "payment_review" -> "در انتظار واریز / بررسی";
            case "open" -> "در انتظار فروشنده";
            case "accepted" -> "پذیرفته‌شده توسط فروشنده";
            case "ticket_submitted" -> "در انتظار تایید مسافر";
            case "completed" -> "تکمیل‌شده";
            case "disputed" -> "اختلاف";
            case "expert_review" -> "در حال بررسی کارشناس";
            case "cancelled" -> "لغو شده";
            default -> st;
        };
    }

    private static String jobStatus(Trip t) {
        if (t.status.equals("cancelled")) return null;
        if (t.payout.equals("released")) return "funds_released";
        if (t.needsEdit) return "needs_edit";
        if (t.status.equals("accepted")) return "awaiting_ticket";
        if (t.status.equals("ticket_submitted")) return "awaiting_passenger";
        if (t.status.equals("expert_review") || t.payout.equals("held")) return "awaiting_admin";
        if (t.status.equals("completed")) return "awaiting_unlock";
        return null;
    }

    private static String jobLabel(String key) {
        return switch (key) {
            case "funds_released" -> "تکمیل شد (موجودی آزاد و قابل برداشت شد)";
            case "needs_edit" -> "نیازمند ویرایش";
            case "awaiting_ticket" -> "در انتظار ارسال بلیط";
            case "awaiting_passenger" -> "در انتظار تایید مسافر";
            case "awaiting_admin" -> "در انتظار تأیید ادمین برای آزادسازی";
            case "awaiting_unlock" -> "در انتظار آزادسازی موجودی";
            default -> key;
        };
    }

    private boolean delivered(Trip t) { return t.ticket != null || !t.departure.isEmpty(); }

    private boolean canEditDelivery(Trip t) {
        return t.status.equals("accepted") || t.needsEdit || (t.status.equals("ticket_submitted") && t.review.isEmpty());
    }

    Map<String, Object> view(Trip t, User viewer) {
        boolean owner = viewer.id == t.ownerId;
        boolean assignee = viewer.id == t.sellerId;
        boolean admin = viewer.role.equals("admin");
        boolean inside = owner || assignee || admin;
        boolean awaiting = t.status.equals("awaiting_payment") || t.status.equals("payment_review");
        int foreignA = 0, foreignC = 0;
        for (Map<String, Object> p : t.passengers) {
            if (Boolean.TRUE.equals(p.get("is_foreigner"))) {
                if ("child".equals(p.get("passenger_type"))) foreignC++; else foreignA++;
            }
        }
        Map<String, Object> m = Util.map("id", t.id, "status", t.status, "status_label", faStatus(t.status), "unique_code", t.uniqueCode,
            "display_code", t.displayCode, "origin", t.origin, "destination", t.destination, "go_date", t.goDate,
            "return_date", t.returnDate, "round_trip", t.roundTrip, "adults", t.adults, "children", t.children,
            "infants", t.infants, "pax", t.adults + t.children + t.infants,
            "passenger_count", t.adults + t.children + t.infants, "cabin_type", t.cabinType, "gender_cabin", t.genderCabin,
            "full_cabin", t.fullCabin, "train_number_hint", t.sellerLabel.isEmpty() ? t.trainHint : t.sellerLabel,
            "ticket_amount", t.ticketAmount, "fee_amount", t.fee, "priority_fee_amount", t.surcharge,
            "hurry_fee_amount", t.isHurry || t.isVeryHurry ? t.surcharge : 0, "total_amount", t.total,
            "deposit_amount", owner && awaiting ? t.unique : 0,
            "auto_confirm", Boolean.TRUE.equals(s.accounts.settings.get("card_to_card_auto_approve")),
            "payment_expire_minutes", owner && awaiting ? s.cfgInt("payment_expire_minutes") : 0,
            "payment_remaining_seconds", owner && awaiting ? remaining(t) : 0);
        if (owner && awaiting) m.put("payment_deadline_at", Util.isoTehran(t.payDeadline));
        m.putAll(Util.map("payment_status", t.payStatus, "is_priority", t.isPriority, "is_hurry", t.isHurry,
            "is_very_hurry", t.isVeryHurry));
        if (t.maxPP != null) m.put("max_price_per_person", t.maxPP);
        if (t.minPP != null) m.put("min_price_per_person", t.minPP);
        m.putAll(Util.map("flexible_ceiling_amount", t.flexible ? t.ceiling : 0, "is_flexible", t.flexible,
            "flexible_origin", false, "has_foreigner", foreignA + foreignC > 0, "foreigner_adults", foreignA,
            "foreigner_children", foreignC, "price_type_label", t.flexible ? "همه قیمت‌ها" : "قیمت مشخص"));
        if (inside) m.put("passengers", t.passengers);
        m.putAll(Util.map("preferred_time_from", t.prefFrom, "preferred_time_to", t.prefTo, "notes", t.notes,
            "created_at", Util.stamp(t.createdAt), "is_demo", false, "is_mine", owner || assignee,
            "can_cancel", owner && List.of("awaiting_payment", "payment_review", "open", "accepted").contains(t.status) && !delivered(t)));
        if (owner || admin) {
            m.put("has_receipt_photo", t.receipt != null);
            if (t.receipt != null) m.put("receipt_photo_url", "/api/passenger/requests/" + t.id + "/receipt-photo");
        }
        if (inside) {
            m.put("tracking_code", t.tracking);
            m.put("has_ticket_photo", t.ticket != null);
            if (t.ticket != null) m.put("ticket_photo_url", (assignee ? "/api/seller" : "/api/passenger") + "/requests/" + t.id + "/ticket-photo");
            m.put("departure_time", t.departure);
            if (t.ticketSentAt > 0) m.put("ticket_sent_at", Util.stamp(t.ticketSentAt));
            if (t.acceptedAt > 0) m.put("accepted_at", Util.stamp(t.acceptedAt));
            m.put("expert_response", t.expertResponse);
            m.put("verify_status", t.status.equals("cancelled") ? "cancelled" : t.review.equals("boarded") ? "used"
                : t.ticket != null && !t.departure.isEmpty() ? "active" : "");
            m.putAll(Util.map("match_ok", t.ticket != null && !t.departure.isEmpty() && inWindow(t),
                "passenger_review", t.review, "passenger_reject_reason", t.rejectReason, "damage_report", t.damageReport,
                "payout_held", t.payout.equals("held"), "payout_unlocked", t.payout.equals("released"),
                "admin_release_pending", t.payout.equals("pending") && t.review.equals("approved"),
                "show_trip_farewell", t.review.equals("boarded")));
            User seller = t.sellerId > 0 ? s.accounts.users.get(t.sellerId) : null;
            m.put("agency_stamp", seller == null || !delivered(t) ? "" : seller.agencyName.isBlank() ? s.accounts.displayName(seller) : seller.agencyName);
            m.put("needs_edit", t.needsEdit);
            if (t.needsEdit) {
                m.putAll(Util.map("needs_edit_reason", t.needsEditReason,
                    "needs_edit_deadline", Util.isoTehran(t.needsEditDeadline),
                    "needs_edit_remaining_seconds", (long) Util.remainingSeconds(t.needsEditDeadline)));
            }
            if (owner) {
                m.put("passenger_status_key", t.needsEdit ? "awaiting_seller_fix" : t.status);
                m.put("passenger_status_label", t.needsEdit ? "در انتظار اصلاح بلیط توسط فروشنده" : faStatus(t.status));
            }
        }
        if (assignee) {
            String job = jobStatus(t);
            if (job != null) {
                m.put("seller_job_status", job);
                m.put("seller_job_status_label", jobLabel(job));
            } else {
                m.put("seller_job_status_label", faStatus(t.status));
            }
            boolean edit = canEditDelivery(t);
            m.putAll(Util.map("can_edit_delivery", edit, "delivery_view_only", !edit && delivered(t),
                "seller_payout_amount", t.payoutAmount > 0 ? t.payoutAmount : t.ticketAmount + t.surcharge));
        }
        return m;
    }

    private static boolean inWindow(Trip t) {
        int dep = minutes(t.departure), from = minutes(t.prefFrom), to = minutes(t.prefTo);
        if (dep < 0) return false;
        return (from < 0 || dep >= from) && (to < 0 || dep <= to);
    }

    private static int minutes(String hhmm) {
        String d = Util.digits(hhmm == null ? "" : hhmm).trim();
        if (!d.matches("\\d{1,2}:\\d{2}")) return -1;
        String[] p = d.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private List<Object> views(List<Trip> list, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Trip t : list) out.add(view(t, viewer));
        return out;
    }

    // ------------------------------------------------------------------ lookups

    private Trip get(int id) {
        Trip t = trips.get(id);
        if (t == null) throw notFound("درخواست پیدا نشد");
        return t;
    }

    Trip own(Req r) {
        Trip t = get(r.pid("id"));
        if (t.ownerId != r.user.id) throw notFound("درخواست پیدا نشد");
        return t;
    }

    Trip sellerVisible(Req r) {
        Trip t = get(r.pid("id"));
        if (t.sellerId != r.user.id && !t.status.equals("open")) throw notFound("درخواست پیدا نشد");
        return t;
    }

    private Trip assigned(Req r) {
        Trip t = get(r.pid("id"));
        if (t.sellerId != r.user.id) throw notFound("این درخواست به شما واگذار نشده است");
        return t;
    }

    // ------------------------------------------------------------------ create and list

    private static String jalali(String raw) {
        int[] d = RailSites.parseJalali(raw);
        if (d == null) return null;
        return String.format("%04d/%02d/%02d", d[0], d[1], d[2]);
    }

    Object create(Req r) {
        JsonObject b = r.json;
        String origin = r.f("origin"), dest = r.f("destination");
        if (origin.isBlank() || dest.isBlank()) throw bad("مبدأ و مقصد را وارد کنید");
        if (Util.norm(origin).equals(Util.norm(dest))) throw bad("مبدأ و مقصد نمی‌توانند یکی باشند");
        String go = jalali(r.f("go_date"));
        if (go == null) throw bad("تاریخ حرکت نامعتبر است");
        int adults = r.fi("adults", 1), children = r.fi("children", 0), infants = r.fi("infants", 0);
        if (adults < 0 || children < 0 || infants < 0 || adults + children < 1) throw bad("تعداد مسافران نامعتبر است");
        if (adults + children > 12) throw bad("حداکثر ۱۲ مسافر در هر درخواست");
        int ticket = r.fi("ticket_amount", 0);
        if (ticket <= 0) throw bad("مبلغ بلیط را مشخص کنید");
        List<Map<String, Object>> pax = new ArrayList<>();
        if (b.has("passengers") && b.get("passengers").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("passengers")) {
                if (!e.isJsonObject()) continue;
                JsonObject p = e.getAsJsonObject();
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : List.of("first_name", "last_name", "national_id", "passport_no", "birth_date", "gender", "passenger_type", "phone")) {
                    m.put(k, p.has(k) && !p.get(k).isJsonNull() ? Util.digitsIfId(k, p.get(k).getAsString().trim()) : "");
                }
                if (((String) m.get("passenger_type")).isEmpty()) m.put("passenger_type", "adult");
                if (((String) m.get("first_name")).isEmpty() || ((String) m.get("last_name")).isEmpty())
                    throw bad("نام و نام خانوادگی همه مسافران لازم است");
                String nid = (String) m.get("national_id"), pp = (String) m.get("passport_no");
                if (nid.isEmpty() && pp.isEmpty()) throw bad("کد ملی یا شماره گذرنامه مسافر لازم است");
                if (!nid.isEmpty() && !nid.matches("\\d{10}")) throw bad("کد ملی " + m.get("first_name") + " باید ۱۰ رقم باشد");
                m.put("is_foreigner", nid.isEmpty());
                pax.add(m);
            }
        }
        if (pax.size() < adults + children || pax.size() > adults + children + infants)
            throw bad("مشخصات همه مسافران را وارد کنید");
        Trip t = new Trip();
        t.id = nextId++;
        t.ownerId = r.user.id;
        t.displayCode = "TR-" + (1000 + t.id);
        t.uniqueCode = Util.randomDigits(8);
        t.origin = origin;
        t.destination = dest;
        t.goDate = go;
        String ret = jalali(r.f("return_date"));
        t.returnDate = ret == null ? "" : ret;
        t.roundTrip = r.fb("round_trip");
        t.adults = adults;
        t.children = children;
        t.infants = infants;
        t.cabinType = r.f("cabin_type").isEmpty() ? "4نفره" : r.f("cabin_type");
        t.genderCabin = r.f("gender_cabin").isEmpty() ? "family" : r.f("gender_cabin");
        t.fullCabin = r.fb("full_cabin");
        t.prefFrom = Util.digits(r.f("preferred_time_from"));
        t.prefTo = Util.digits(r.f("preferred_time_to"));
        t.trainHint = r.f("train_number_hint");
        t.notes = r.f("notes");
        t.maxPP = b.has("max_price_per_person") && !b.get("max_price_per_person").isJsonNull() ? r.fi("max_price_per_person", 0) : null;
        t.minPP = b.has("min_price_per_person") && !b.get("min_price_per_person").isJsonNull() ? r.fi("min_price_per_person", 0) : null;
        t.isVeryHurry = r.fb("is_very_hurry");
        t.isHurry = r.fb("is_hurry") || t.isVeryHurry;
        t.isPriority = r.fb("is_priority") || t.isHurry;
        t.flexible = t.cabinType.contains("همه") || t.trainHint.contains("همه");
        t.ticketAmount = ticket;
        t.ceiling = ticket;
        t.passengers = pax;
        Map<String, Object> f = fees(adults, children, infants, ticket, t.isPriority, t.isHurry, t.isVeryHurry);
        t.fee = (Integer) f.get("platform_fee");
        t.surcharge = (Integer) f.get("priority_fee");
        t.total = (Integer) f.get("total_amount");
        t.unique = s.money.uniqueAmount(t.total);
        t.payDeadline = Util.now() + s.cfgInt("payment_expire_minutes") * 60_000L;
        trips.put(t.id, t);
        Map<String, Object> opts = payInfo(t);
        opts.put("wallet_available", r.user.available);
        opts.put("auto_confirm_error", "");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("request", view(t, r.user));
        out.put("payment_options", opts);
        return out;
    }

    private static int urgency(Trip t) { return t.isVeryHurry ? 3 : t.isHurry ? 2 : t.isPriority ? 1 : 0; }

    private boolean matches(Trip t, String q, String origin, String dest, String date, int pax) {
        if (!q.isEmpty()) {
            String hay = Util.norm(String.join(" ", t.displayCode, t.uniqueCode, String.valueOf(t.id), t.origin, t.destination,
                t.goDate, t.trainHint, t.cabinType, t.notes));
            if (!hay.contains(Util.norm(q))) return false;
        }
        if (!origin.isEmpty() && !Util.norm(t.origin).contains(Util.norm(origin))) return false;
        if (!dest.isEmpty() && !Util.norm(t.destination).contains(Util.norm(dest))) return false;
        if (!date.isEmpty()) {
            String d = jalali(date);
            if (!(d == null ? Util.norm(date) : d).equals(t.goDate)) return false;
        }
        return pax <= 0 || t.adults + t.children + t.infants >= pax;
    }

    Object listings(Req r) {
        String bucket = r.q("bucket").isEmpty() ? "active" : r.q("bucket");
        List<Trip> out = new ArrayList<>();
        for (Trip t : trips.values()) {
            boolean in = switch (bucket) {
                case "active" -> t.status.equals("open");
                case "hurry" -> t.status.equals("open") && (t.isHurry || t.isPriority);
                case "very_hurry" -> t.status.equals("open") && t.isVeryHurry;
                case "found" -> List.of("accepted", "ticket_submitted", "completed").contains(t.status);
                default -> throw bad("دسته‌بندی نامعتبر است: " + bucket);
            };
            if (in && matches(t, r.q("q"), r.q("origin"), r.q("dest"), r.q("date"), r.qi("pax", 0))) out.add(t);
        }
        if (bucket.equals("found")) out.sort(Comparator.comparingLong((Trip t) -> -Math.max(t.ticketSentAt, t.acceptedAt)));
        else out.sort(Comparator.comparingInt((Trip t) -> -urgency(t)).thenComparingLong(t -> -t.createdAt));
        return views(out, r.user);
    }

    Object mine(User u) {
        List<Trip> out = new ArrayList<>();
        for (Trip t : trips.values()) if (t.ownerId == u.id) out.add(0, t);
        return views(out, u);
    }

    Object openRequests(Req r) {
        boolean priorityOnly = r.qi("priority_only", 0) > 0;
        List<Trip> out = new ArrayList<>();
        for (Trip t : trips.values()) {
            if (t.status.equals("open") && (!priorityOnly || urgency(t) > 0) && matches(t, r.q("q"), "", "", "", 0)) out.add(t);
        }
        out.sort(Comparator.comparingInt((Trip t) -> -urgency(t)).thenComparingLong(t -> -t.createdAt));
        return views(out, r.user);
    }

    Object myJobs(User u) {
        List<Trip> out = new ArrayList<>();
        for (Trip t : trips.values()) if (t.sellerId == u.id) out.add(t);
        out.sort(Comparator.comparingLong((Trip t) -> -t.acceptedAt));
        return views(out, u);
    }

    // ------------------------------------------------------------------ payment

    /** 0 once an unpaid request's deadline passed (the app then cancels); a receipt under review never runs out. */
    private static int remaining(Trip t) { return Math.max(t.status.equals("payment_review") ? 1 : 0, Util.remainingSeconds(t.payDeadline)); }

    private Map<String, Object> payInfo(Trip t) {
        boolean awaiting = t.status.equals("awaiting_payment") || t.status.equals("payment_review");
        String card = s.accounts.setting("card_number"), owner = s.accounts.setting("card_owner"), sheba = s.accounts.setting("card_sheba");
        Map<String, Object> m = Util.map("ok", true, "request_id", t.id, "base_amount", t.total);
        if (t.unique > 0) {
            m.putAll(Util.map("amount", t.unique, "deposit_amount", t.unique, "unique_amount", t.unique,
                "copy_deposit_amount", String.valueOf(t.unique)));
        }
        m.putAll(Util.map("is_unique", t.unique > 0, "card_number", card, "copy_card_number", card, "card_owner", owner,
            "holder_name", owner, "card_sheba", sheba, "sheba", sheba, "iban", sheba,
            "auto_confirm", Boolean.TRUE.equals(s.accounts.settings.get("card_to_card_auto_approve")),
            "payment_expire_minutes", awaiting ? s.cfgInt("payment_expire_minutes") : 0));
        if (awaiting) m.put("payment_remaining_seconds", remaining(t));
        m.put("customer_message", "لطفاً دقیقاً مبلغ " + t.unique + " تومان را به کارت " + card + " به نام " + owner
            + " واریز کنید. این مبلغ یکتا برای شناسایی پرداخت شماست.");
        m.put("status", t.status);
        m.put("status_fa", t.status.equals("payment_review") ? (t.receipt != null ? "رسید ارسال شد؛ در انتظار تأیید" : "در انتظار تأیید واریز")
            : faStatus(t.status));
        m.putAll(Util.map("payment_status", t.payStatus, "confirmed", t.paid, "auto_approved", false,
            "expired", t.cancelReason.equals("payment_expired")));
        return m;
    }

    Object startCard(Req r) {
        Trip t = own(r);
        if (!t.status.equals("awaiting_payment") && !t.status.equals("payment_review")) throw bad("این درخواست در انتظار پرداخت نیست");
        if (t.unique <= 0) t.unique = s.money.uniqueAmount(t.total);
        return payInfo(t);
    }

    Object payStatus(Req r) { return payInfo(own(r)); }

    private void markPaid(Trip t, String method) {
        t.paid = true;
        t.payMethod = method;
        t.payStatus = "paid";
        t.status = "open";
        t.unique = 0;
    }

    Object pay(Req r) {
        Trip t = own(r);
        if (!t.status.equals("awaiting_payment") && !t.status.equals("payment_review")) throw bad("این درخواست در انتظار پرداخت نیست");
        String method = r.f("method");
        User u = r.user;
        if (method.equals("wallet")) {
            if (u.available < t.total) throw bad("موجودی کیف پول کافی نیست");
            u.available -= t.total;
            s.money.tx(u, -t.total, t.total, "passenger_escrow_wallet", "locked", t);
            markPaid(t, "wallet");
            return Util.ok("status", t.status, "confirmed", true, "auto_approved", true, "request_id", t.id, "wallet_available", u.available);
        }
        if (!method.equals("card_to_card")) throw bad("روش پرداخت نامعتبر است");
        Part p = r.file("receipt");
        if (p != null) {
            t.receipt = p.data;
            t.receiptType = Util.imageType(p);
        }
        if (t.unique <= 0) t.unique = s.money.uniqueAmount(t.total);
        t.status = "payment_review";
        t.payStatus = "review";
        t.payMethod = "card_to_card";
        t.autoStatus = t.receipt != null ? "receipt_uploaded" : "awaiting_bank_sms";
        t.payClaimAt = Util.now();
        t.payDeadline = Util.now() + s.cfgInt("payment_review_hours") * 3_600_000L;
        Map<String, Object> m = payInfo(t);
        m.put("has_receipt", t.receipt != null);
        return m;
    }

    Object receiptPhoto(Req r) {
        Trip t = own(r);
        if (t.receipt == null) throw notFound("رسیدی ثبت نشده است");
        return new Bytes(t.receiptType, t.receipt);
    }

    Object deleteReceipt(Req r) {
        Trip t = own(r);
        if (t.receipt == null) throw notFound("رسیدی ثبت نشده است");
        if (t.paid) throw bad("پرداخت تأیید شده و رسید قابل حذف نیست");
        t.receipt = null;
        if (t.status.equals("payment_review")) {
            t.status = "awaiting_payment";
            t.payStatus = "unpaid";
            t.payDeadline = Util.now() + s.cfgInt("payment_expire_minutes") * 60_000L;
        }
        return Util.ok("status", t.status);
    }

    Object passengerCancel(Req r) {
        Trip t = own(r);
        if (!List.of("awaiting_payment", "payment_review", "open", "accepted").contains(t.status) || delivered(t))
            throw bad("این درخواست دیگر قابل لغو نیست");
        int refund = cancel(t, "passenger");
        return Util.ok("status", t.status, "refunded", refund);
    }

    /** Cancels and returns any escrowed payment to the passenger's wallet. */
    private int cancel(Trip t, String reason) {
        int refund = 0;
        if (t.paid) {
            User owner = s.accounts.users.get(t.ownerId);
            refund = t.total;
            owner.available += refund;
            s.money.tx(owner, refund, -refund, "passenger_escrow_restore", "released", t);
            t.paid = false;
            t.payStatus = "refunded";
        }
        if (t.payout.equals("pending") || t.payout.equals("held")) {
            t.payout = "none";
            if (t.payoutTx != null) t.payoutTx.status = "cancelled";
        }
        t.status = "cancelled";
        t.cancelReason = reason;
        t.needsEdit = false;
        return refund;
    }

    // ------------------------------------------------------------------ passenger review

    private void checkReviewable(Trip t) {
        if (t.status.equals("expert_review")) throw bad("این درخواست در حال بررسی کارشناس است");
        if (!List.of("ticket_submitted", "completed", "disputed").contains(t.status) || t.ticket == null)
            throw bad("بلیطی برای بررسی ارسال نشده است");
    }

    private void award(Trip t) {
        User seller = s.accounts.users.get(t.sellerId);
        if (seller == null) return;
        seller.soldOk++;
        s.accounts.addPoints(seller, s.cfgInt("completion_points"));
    }

    Object approve(Req r) {
        Trip t = own(r);
        checkReviewable(t);
        if (!t.status.equals("ticket_submitted") || !t.review.isEmpty()) throw bad("این بلیط قبلاً بررسی شده است");
        t.review = "approved";
        t.status = "completed";
        award(t);
        return Util.ok("status", t.status, "passenger_review", t.review);
    }

    Object boarded(Req r) {
        Trip t = own(r);
        checkReviewable(t);
        if (t.review.equals("boarded")) throw bad("سفر قبلاً ثبت شده است");
        if (t.payout.equals("held") || t.status.equals("disputed")) throw bad("این درخواست در حال بررسی است");
        if (t.status.equals("ticket_submitted")) award(t);
        t.review = "boarded";
        t.status = "completed";
        release(t, "seller_payout_in");
        return Util.ok("status", t.status, "passenger_review", t.review);
    }

    Object reject(Req r) {
        Trip t = own(r);
        checkReviewable(t);
        String reason = r.f("reason");
        if (reason.isBlank()) throw bad("دلیل اصلاح را بنویسید");
        if (!t.status.equals("ticket_submitted") || !t.review.isEmpty()) throw bad("این بلیط قبلاً بررسی شده است");
        t.review = "rejected";
        t.rejectReason = reason;
        t.status = "disputed";
        t.needsEdit = true;
        t.needsEditReason = reason;
        t.needsEditDeadline = Util.now() + s.cfgInt("needs_edit_minutes") * 60_000L;
        return Util.ok("status", t.status, "passenger_review", t.review);
    }

    Object damage(Req r) {
        Trip t = own(r);
        checkReviewable(t);
        String reason = r.f("reason");
        if (reason.isBlank()) throw bad("شرح مشکل را بنویسید");
        if (t.payout.equals("released") || t.review.equals("boarded")) throw bad("پس از ثبت سفر امکان گزارش وجود ندارد");
        if (!t.damageReport.isEmpty()) throw bad("گزارش قبلاً ثبت شده است");
        t.damageReport = reason;
        t.status = "expert_review";
        t.needsEdit = false;
        if (t.payout.equals("pending")) t.payout = "held";
        User seller = s.accounts.users.get(t.sellerId);
        if (seller != null) seller.damage++;
        return Util.ok("status", t.status);
    }

    // ------------------------------------------------------------------ seller

    Object accept(Req r) {
        Trip t = get(r.pid("id"));
        if (!t.status.equals("open")) throw bad("این درخواست دیگر قابل پذیرش نیست");
        User u = r.user;
        s.accounts.requireSellerReady(u);
        s.money.ensureGuarantee(u);
        int amount = r.fi("ticket_amount", 0);
        int refund = 0;
        if (amount > 0) {
            if (amount > t.ticketAmount) throw bad("مبلغ بلیط (" + amount + ") از سقف مسافر (" + t.ticketAmount + ") بیشتر است");
            refund = t.ticketAmount - amount;
            if (refund > 0) {
                User owner = s.accounts.users.get(t.ownerId);
                t.ticketAmount = amount;
                t.total -= refund;
                owner.available += refund;
                s.money.tx(owner, refund, -refund, "flex_price_refund", "released", t);
            }
        }
        t.sellerCabin = r.f("cabin_type");
        t.sellerLabel = r.f("train_label");
        if (r.fb("full_cabin")) t.fullCabin = true;
        t.sellerId = u.id;
        t.acceptedAt = Util.now();
        t.status = "accepted";
        return Util.ok("status", t.status, "ticket_amount", t.ticketAmount, "refund", refund);
    }

    Object sellerCancel(Req r) {
        Trip t = assigned(r);
        if (!t.status.equals("accepted") && !t.needsEdit) throw bad("پس از ارسال بلیط امکان لغو نیست");
        User u = r.user;
        int penalty = Math.min(Math.max(0, u.available), s.cfgInt("fail_penalty_amount"));
        if (penalty > 0) {
            u.available -= penalty;
            s.money.tx(u, -penalty, 0, "seller_fail_penalty", "approved", t);
        }
        s.accounts.addPoints(u, s.cfgInt("fail_penalty_points"));
        u.cancelled++;
        reopen(t);
        return Util.ok("status", t.status, "penalty", penalty);
    }

    private void reopen(Trip t) {
        if (t.payoutTx != null) t.payoutTx.status = "cancelled";
        t.payout = "none";
        t.payoutTx = null;
        t.sellerId = 0;
        t.status = "open";
        t.ticket = null;
        t.departure = "";
        t.tracking = "";
        t.review = "";
        t.rejectReason = "";
        t.needsEdit = false;
        t.sellerLabel = "";
        t.sellerCabin = "";
        t.ticketSentAt = 0;
        t.acceptedAt = 0;
    }

    Object deliver(Req r) {
        Trip t = assigned(r);
        if (!canEditDelivery(t)) throw bad("ارسال یا ویرایش بلیط برای این درخواست ممکن نیست");
        String dep = Util.digits(r.f("departure_time")).trim();
        int min = minutes(dep);
        if (min < 0 || min >= 24 * 60) throw bad("ساعت حرکت قطار را به شکل HH:mm وارد کنید");
        Part photo = r.file("ticket_photo");
        if (photo == null && t.ticket == null) throw bad("تصویر بلیط را بارگذاری کنید");
        if (photo != null) {
            t.ticket = photo.data;
            t.ticketType = Util.imageType(photo);
        }
        t.departure = String.format("%02d:%02d", min / 60, min % 60);
        if (!r.f("tracking_code").isBlank()) t.tracking = r.f("tracking_code");
        if (!r.f("buyer_phone").isBlank()) t.buyerPhone = r.f("buyer_phone");
        if (t.payout.equals("none")) {
            t.payoutAmount = t.ticketAmount + t.surcharge;
            t.payout = "pending";
            t.payoutTx = s.money.tx(r.user, 0, t.payoutAmount, "seller_payout_pending", "pending", t);
        }
        t.status = "ticket_submitted";
        t.review = "";
        t.needsEdit = false;
        t.ticketSentAt = Util.now();
        return Util.ok("status", t.status, "has_ticket_photo", true, "departure_time", t.departure);
    }

    Object sellerTicketPhoto(Req r) {
        Trip t = assigned(r);
        if (t.ticket == null) throw notFound("تصویر بلیط ثبت نشده است");
        return new Bytes(t.ticketType, t.ticket);
    }

    Object passengerTicketPhoto(Req r) {
        Trip t = own(r);
        if (t.ticket == null) throw notFound("تصویر بلیط ثبت نشده است");
        return new Bytes(t.ticketType, t.ticket);
    }

    private void release(Trip t, String reason) {
        if (!t.payout.equals("pending") && !t.payout.equals("held")) return;
        User seller = s.accounts.users.get(t.sellerId);
        t.payout = "released";
        if (t.payoutTx != null) t.payoutTx.status = "released";
        if (seller != null) {
            seller.available += t.payoutAmount;
            s.money.tx(seller, t.payoutAmount, -t.payoutAmount, reason, "released", t);
        }
    }

    // ------------------------------------------------------------------ admin

    Object adminPendingPayments() {
        List<Object> out = new ArrayList<>();
        for (Trip t : trips.values()) {
            if (!t.status.equals("payment_review")) continue;
            User u = s.accounts.users.get(t.ownerId);
            Map<String, Object> m = Util.map("request_id", t.id, "amount", t.unique, "base_amount", t.total, "unique_code", t.displayCode,
                "origin", t.origin, "destination", t.destination, "auto_confirm_status", t.autoStatus,
                "has_receipt", t.receipt != null, "user_id", t.ownerId, "phone", u == null ? "" : u.phone,
                "created_at", Util.stamp(t.payClaimAt));
            out.add(m);
        }
        return out;
    }

    Object adminPayment(Req r, boolean approve) {
        Trip t = get(r.pid("id"));
        if (!t.status.equals("payment_review")) throw bad("این پرداخت در انتظار بررسی نیست");
        if (approve) {
            markPaid(t, "card_to_card");
            s.money.tx(s.accounts.users.get(t.ownerId), 0, t.total, "passenger_escrow", "locked", t);
        } else {
            t.status = "awaiting_payment";
            t.payStatus = "rejected";
            t.receipt = null;
            t.expertResponse = "رسید پرداخت تأیید نشد؛ لطفاً دوباره پرداخت کنید";
            t.payDeadline = Util.now() + s.cfgInt("payment_expire_minutes") * 60_000L;
        }
        return Util.ok("request_id", t.id, "status", t.status);
    }

    Object adminUnreleased(int uid) {
        s.accounts.user(uid);
        List<Object> out = new ArrayList<>();
        for (Trip t : trips.values()) {
            if (t.sellerId != uid || !(t.payout.equals("pending") || t.payout.equals("held"))) continue;
            Map<String, Object> m = Util.map("request_id", t.id, "amount", t.payoutAmount, "unique_code", t.displayCode,
                "origin", t.origin, "destination", t.destination, "status", t.status, "held", t.payout.equals("held"),
                "damage_report", t.damageReport, "created_at", Util.stamp(t.ticketSentAt));
            out.add(m);
        }
        return out;
    }

    private void adminRelease(Trip t) {
        release(t, "admin_tx_unlock");
        if (List.of("expert_review", "disputed", "ticket_submitted").contains(t.status)) {
            if (t.status.equals("ticket_submitted")) award(t);
            t.status = "completed";
            t.needsEdit = false;
            t.expertResponse = "بررسی کارشناس انجام شد؛ مبلغ به فروشنده پرداخت شد";
        }
    }

    Object adminUnlock(int uid, int rid) {
        Trip t = get(rid);
        if (t.sellerId != uid || !(t.payout.equals("pending") || t.payout.equals("held"))) throw bad("مبلغ آزادنشده‌ای برای این درخواست نیست");
        adminRelease(t);
        return Util.ok("request_id", t.id, "status", t.status, "released", t.payoutAmount);
    }

    Object adminUnlockAll(int uid) {
        s.accounts.user(uid);
        int n = 0, sum = 0;
        for (Trip t : trips.values()) {
            if (t.sellerId == uid && (t.payout.equals("pending") || t.payout.equals("held"))) {
                adminRelease(t);
                n++;
                sum += t.payoutAmount;
            }
        }
        return Util.ok("released_count", n, "released", sum);
    }

    // ------------------------------------------------------------------ for other parts

    int unreleasedFor(int uid) {
        int sum = 0;
        for (Trip t : trips.values()) if (t.sellerId == uid && (t.payout.equals("pending") || t.payout.equals("held"))) sum += t.payoutAmount;
        return sum;
    }

    int escrowFor(int uid) {
        int sum = 0;
        for (Trip t : trips.values()) if (t.ownerId == uid && t.paid && !t.payout.equals("released") && !t.status.equals("cancelled")) sum += t.total;
        return sum;
    }

    List<Integer> pendingUniqueAmounts() {
        List<Integer> out = new ArrayList<>();
        for (Trip t : trips.values()) if (t.unique > 0 && !t.paid && !t.status.equals("cancelled")) out.add(t.unique);
        return out;
    }

    int countFor(User u) {
        int n = 0;
        for (Trip t : trips.values()) if (t.ownerId == u.id || t.sellerId == u.id) n++;
        return n;
    }

    int activeFor(User u) {
        int n = 0;
        for (Trip t : trips.values()) if ((t.ownerId == u.id || t.sellerId == u.id) && ACTIVE.contains(t.status)) n++;
        return n;
    }

    /** Forced user delete: passengers' requests are cancelled (refunded); a seller's jobs go back to the market. */
    void closeAllFor(User u) {
        for (Trip t : trips.values()) {
            if (!ACTIVE.contains(t.status)) continue;
            if (t.ownerId == u.id) cancel(t, "user_deleted");
            else if (t.sellerId == u.id) reopen(t);
        }
    }

    void sweep() {
        long now = Util.now();
        for (Trip t : trips.values()) {
            if (t.status.equals("awaiting_payment") && now > t.payDeadline + 60_000) {
                cancel(t, "payment_expired");
                t.payStatus = "expired";
                t.unique = 0;
            } else if (t.needsEdit && now > t.needsEditDeadline) {
                t.needsEdit = false;
                t.status = "expert_review";
                if (t.payout.equals("pending")) t.payout = "held";
                t.expertResponse = "فروشنده در مهلت مقرر بلیط را اصلاح نکرد؛ پرونده به کارشناس ارجاع شد";
            }
        }
    }
}
