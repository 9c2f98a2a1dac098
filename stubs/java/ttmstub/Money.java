/*
 * Stand-in for the Train Ticket Market app's backend, for local runs and tests: the wallet.
 * Balances, the ledger (transactions), deposits with a unique amount and a deadline, receipts,
 * withdraws with cancel and a receipt, bank cards pending until an admin approves them, and the
 * admin deposit/withdraw/card actions. In-memory state only.
 */
package ttmstub;

import static ttmstub.BackendStub.bad;
import static ttmstub.BackendStub.notFound;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ttmstub.Accounts.User;
import ttmstub.BackendStub.Bytes;
import ttmstub.BackendStub.Part;
import ttmstub.BackendStub.Req;
import ttmstub.BackendStub.Util;

/**
 * Keeps all wallet records in insertion-ordered maps and one ledger list, with ids from counters
 * that only grow. Handlers that change a record look it up by id and throw the shared bad or
 * notFound errors when it is missing or, depending on the handler, belongs to another user or is
 * not pending. Spendable money sits in User.available, while lockedFor adds pending withdraws, the
 * guarantee and trip sums. Withdraw, cancel and guarantee calls move an amount between the two and
 * log a ledger entry whose lockedDelta is the opposite of its amount. Pending deposits past their
 * deadline are cancelled only when sweep runs.
 */
final class Money {
    static final class Tx {
        int id, userId, amount, lockedDelta, requestId;
        String reason, status, note = "", uniqueCode = "";
        long at = Util.now();
        Integer ticketAmount, feeAmount, sellerFeePart, platformFeePart, totalAmount;
        String origin, destination;
    }

    static final class Deposit {
        int id, userId, base, unique;
        String status = "pending", note = "", receiptType;
        byte[] receipt;
        boolean expired;
        long at = Util.now(), deadline;
    }

    static final class Withdraw {
        int id, userId, amount, cardId;
        String status = "pending", code, receiptKey;
        long at = Util.now(), paidAt;
        Tx hold;
    }

    static final class Card {
        int id, userId;
        String number, owner, status = "pending", note = "";
        boolean idPhoto;
        long at = Util.now();
    }

    private static final Map<String, String> TITLES = Map.ofEntries(
        Map.entry("deposit", "واریز به کیف پول"), Map.entry("withdraw_hold", "درخواست برداشت"),
        Map.entry("withdraw_unlock", "لغو برداشت"), Map.entry("withdraw_paid", "برداشت پرداخت‌شده"),
        Map.entry("passenger_escrow_wallet", "پرداخت درخواست از کیف پول"), Map.entry("passenger_escrow", "پرداخت کارت‌به‌کارت درخواست"),
        Map.entry("passenger_escrow_restore", "بازگشت وجه درخواست"), Map.entry("flex_price_refund", "بازگشت مابه‌التفاوت قیمت"),
        Map.entry("seller_payout_pending", "سهم فروش (در انتظار آزادسازی)"), Map.entry("seller_payout_in", "سهم فروش آزاد شد"),
        Map.entry("admin_tx_unlock", "آزادسازی توسط مدیر"), Map.entry("seller_fail_penalty", "جریمه لغو توسط فروشنده"),
        Map.entry("seller_guarantee_lock", "قفل ضمانت فروشنده"), Map.entry("seller_guarantee_unlock", "آزادسازی ضمانت"));

    private final BackendStub s;
    final List<Tx> txs = new ArrayList<>();
    final Map<Integer, Deposit> deposits = new LinkedHashMap<>();
    final Map<Integer, Withdraw> withdraws = new LinkedHashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    private int nextTx = 1, nextDeposit = 1, nextWithdraw = 1, nextCard = 1;

    Money(BackendStub s) { this.s = s; }

    // ------------------------------------------------------------------ ledger

    Tx tx(User u, int amount, int lockedDelta, String reason, String status, Trips.Trip t) {
        Tx x = new Tx();
        x.id = nextTx++;
        x.userId = u.id;
        x.amount = amount;
        x.lockedDelta = lockedDelta;
        x.reason = reason;
        x.status = status;
        if (t != null) {
            x.requestId = t.id;
            x.uniqueCode = t.displayCode;
            x.ticketAmount = t.ticketAmount;
            x.feeAmount = t.fee + t.surcharge;
            x.sellerFeePart = t.surcharge;
            x.platformFeePart = t.fee;
            x.totalAmount = t.total;
            x.origin = t.origin;
            x.destination = t.destination;
        }
        txs.add(x);
        return x;
    }

    private Map<String, Object> txOut(Tx x) {
        Map<String, Object> m = Util.map("id", x.id, "amount", x.amount, "locked_delta", x.lockedDelta,
            "display_amount", Math.abs(x.amount != 0 ? x.amount : x.lockedDelta), "reason", x.reason,
            "title", TITLES.getOrDefault(x.reason, x.reason), "note", x.note,
            "summary", TITLES.getOrDefault(x.reason, x.reason) + (x.origin == null ? "" : " · " + x.origin + " ← " + x.destination),
            "status", x.status, "status_fa", statusFa(x.status), "unique_code", x.uniqueCode,
            "tracking_code_label", x.uniqueCode.isEmpty() ? "" : "کد پیگیری: " + x.uniqueCode,
            "created_at", Util.stamp(x.at));
        if (x.requestId > 0) {
            m.putAll(Util.map("request_id", x.requestId, "ticket_amount", x.ticketAmount, "fee_amount", x.feeAmount,
                "seller_fee_part", x.sellerFeePart, "platform_fee_part", x.platformFeePart, "total_amount", x.totalAmount,
                "origin", x.origin, "destination", x.destination));
        }
        return m;
    }

    static String statusFa(String st) {
        return switch (st) {
            case "pending" -> "در انتظار بررسی";
            case "approved", "verified", "released", "completed" -> "انجام شد";
            case "locked" -> "قفل شده";
            case "paid" -> "پرداخت شد";
            case "rejected" -> "رد شد";
            case "cancelled" -> "لغو شد";
            default -> st;
        };
    }

    int lockedFor(User u) {
        int held = 0;
        for (Withdraw w : withdraws.values()) if (w.userId == u.id && w.status.equals("pending")) held += w.amount;
        return held + u.guarantee + s.trips.unreleasedFor(u.id) + s.trips.escrowFor(u.id);
    }

    // ------------------------------------------------------------------ wallet home

    Object home(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        int locked = lockedFor(u);
        m.putAll(Util.map("balance", u.available + locked, "locked", locked, "available", u.available,
            "guarantee_locked", u.guarantee, "unreleased", s.trips.unreleasedFor(u.id),
            "withdraw_min_amount", u.role.equals("seller") ? s.cfgInt("withdraw_min_amount") : 0, "seller_points", u.points,
            "platform_card_number", s.accounts.setting("card_number"),
            "platform_card_owner", s.accounts.setting("card_owner"),
            "platform_card_sheba", s.accounts.setting("card_sheba")));
        List<Object> cs = new ArrayList<>();
        for (Card c : cards.values()) if (c.userId == u.id) cs.add(cardOut(c));
        m.put("cards", cs);
        List<Object> ds = new ArrayList<>();
        for (Deposit d : deposits.values()) if (d.userId == u.id) ds.add(0, depositOut(d));
        m.put("deposits", ds);
        List<Object> ws = new ArrayList<>();
        for (Withdraw w : withdraws.values()) if (w.userId == u.id) ws.add(0, withdrawOut(w));
        m.put("withdraws", ws);
        List<Object> ts = new ArrayList<>();
        for (int i = txs.size() - 1; i >= 0; i--) if (txs.get(i).userId == u.id) ts.add(txOut(txs.get(i)));
        m.put("transactions", ts);
        m.put("profile", Map.of("user_id", u.id, "phone", u.phone, "full_name", u.fullName, "role", u.role, "kyc_status", u.kycStatus));
        return m;
    }

    // ------------------------------------------------------------------ deposits

    /** base plus 1..999 toman, not equal to any other pending unique amount. */
    int uniqueAmount(int base) {
        Set<Integer> used = new HashSet<>(s.trips.pendingUniqueAmounts());
        for (Deposit d : deposits.values()) if (d.status.equals("pending")) used.add(d.unique);
        for (int i = 0; i < 5000; i++) {
            int u = base + 1 + BackendStub.RND.nextInt(999);
            if (!used.contains(u)) return u;
        }
        throw bad("مبلغ یکتا ساخته نشد؛ کمی بعد دوباره تلاش کنید");
    }

    private Map<String, Object> depositOut(Deposit d) {
        Map<String, Object> m = Util.map("id", d.id, "deposit_id", d.id, "user_id", d.userId, "status", d.status);
        m.put("status_fa", d.status.equals("pending") ? (d.receipt != null ? "رسید ارسال شد؛ در انتظار تأیید" : "در انتظار واریز")
            : d.expired ? "مهلت واریز تمام شد" : statusFa(d.status));
        m.putAll(Util.map("base_amount", d.base, "amount", d.base, "deposit_amount", d.unique, "unique_amount", d.unique,
            "copy_deposit_amount", String.valueOf(d.unique), "is_unique", true,
            "card_number", s.accounts.setting("card_number"), "copy_card_number", s.accounts.setting("card_number"),
            "card_owner", s.accounts.setting("card_owner"), "card_sheba", s.accounts.setting("card_sheba"),
            "sheba", s.accounts.setting("card_sheba"), "payment_expire_minutes", s.cfgInt("payment_expire_minutes")));
        if (d.status.equals("pending") && s.cfgBool("deposit_sends_remaining_seconds")) m.put("payment_remaining_seconds", Math.max(1, Util.remainingSeconds(d.deadline)));
        m.put("customer_message", "لطفاً دقیقاً مبلغ " + d.unique + " تومان را به کارت " + s.accounts.setting("card_number")
            + " واریز کنید. این مبلغ یکتا برای شناسایی واریز شماست.");
        m.putAll(Util.map("confirmed", d.status.equals("approved"), "auto_approved", false, "expired", d.expired,
            "has_receipt", d.receipt != null, "transfer_ref", d.note, "created_at", Util.stamp(d.at)));
        return m;
    }

    private Deposit ownDeposit(Req r) {
        Deposit d = deposits.get(r.pid("id"));
        if (d == null || d.userId != r.user.id) throw notFound("واریز پیدا نشد");
        return d;
    }

    private Deposit newDeposit(User u, int base) {
        int min = s.cfgInt("deposit_min_amount");
        if (base < min) throw bad("حداقل مبلغ واریز " + min + " تومان است");
        if (base > 500_000_000) throw bad("مبلغ واریز بیش از حد مجاز است");
        Deposit d = new Deposit();
        d.id = nextDeposit++;
        d.userId = u.id;
        d.base = base;
        d.unique = uniqueAmount(base);
        d.deadline = Util.now() + s.cfgInt("payment_expire_minutes") * 60_000L;
        deposits.put(d.id, d);
        return d;
    }

    Object depositStart(Req r) {
        int base = r.fi("amount", 0);
        for (Deposit d : deposits.values()) {
            if (d.userId == r.user.id && d.base == base && d.status.equals("pending") && d.receipt == null) return depositOut(d);
        }
        return depositOut(newDeposit(r.user, base));
    }

    Object depositStatus(Req r) { return depositOut(ownDeposit(r)); }

    Object depositResume(Req r) {
        Deposit d = ownDeposit(r);
        if (!d.status.equals("pending")) throw bad("این واریز دیگر در انتظار پرداخت نیست");
        return depositOut(d);
    }

    Object depositCancel(Req r) {
        Deposit d = ownDeposit(r);
        if (!d.status.equals("pending")) throw bad("این واریز قابل لغو نیست");
        d.status = "cancelled";
        return depositOut(d);
    }

    Object depositReceipt(Req r) {
        Deposit d = ownDeposit(r);
        if (d.receipt == null) throw notFound("رسیدی ثبت نشده است");
        return new Bytes(d.receiptType, d.receipt);
    }

    Object depositSubmit(Req r) {
        int id = r.fi("deposit_id", 0);
        Deposit d;
        if (id > 0) {
            d = deposits.get(id);
            if (d == null || d.userId != r.user.id) throw notFound("واریز پیدا نشد");
            if (!d.status.equals("pending")) throw bad("این واریز دیگر در انتظار پرداخت نیست");
        } else {
            d = newDeposit(r.user, r.fi("amount", 0));
        }
        Part p = r.file("receipt");
        if (p != null) {
            d.receipt = p.data;
            d.receiptType = Util.imageType(p);
        }
        if (!r.f("note").isBlank()) d.note = r.f("note");
        d.deadline = Util.now() + s.cfgInt("payment_review_hours") * 3_600_000L;
        Map<String, Object> m = depositOut(d);
        m.put("ok", true);
        return m;
    }

    // ------------------------------------------------------------------ withdraws

    private Map<String, Object> withdrawOut(Withdraw w) {
        Map<String, Object> m = Util.map("id", w.id, "user_id", w.userId, "amount", w.amount, "status", w.status);
        m.put("status_fa", switch (w.status) {
            case "pending" -> "در انتظار تأیید مدیر";
            case "paid" -> "واریز شد";
            case "cancelled" -> "لغو شد";
            default -> w.status;
        });
        m.putAll(Util.map("unique_code", w.code, "can_cancel", w.status.equals("pending"),
            "has_receipt", w.status.equals("paid"),
            "receipt_url", w.status.equals("paid") ? s.baseUrl() + "/api/wallet/withdraws/" + w.id + "/receipt?key=" + w.receiptKey : ""));
        Card c = cards.get(w.cardId);
        m.putAll(Util.map("card_number", c == null ? "" : c.number, "card_owner_name", c == null ? "" : c.owner,
            "created_at", Util.stamp(w.at)));
        return m;
    }

    Object withdraw(Req r) {
        User u = r.user;
        int amount = r.fi("amount", 0);
        if (amount <= 0) throw bad("مبلغ برداشت را وارد کنید");
        int min = u.role.equals("seller") ? s.cfgInt("withdraw_min_amount") : 0;
        if (amount < min) throw bad("حداقل مبلغ برداشت " + min + " تومان است");
        if (amount > u.available) throw bad("موجودی قابل برداشت کافی نیست");
        int cardId = r.fi("card_id", 0);
        Card card = null;
        for (Card c : cards.values()) {
            if (c.userId == u.id && c.status.equals("verified") && (cardId <= 0 || c.id == cardId)) { card = c; break; }
        }
        if (card == null) throw bad("ابتدا یک کارت بانکی تأییدشده ثبت کنید");
        Withdraw w = new Withdraw();
        w.id = nextWithdraw++;
        w.userId = u.id;
        w.amount = amount;
        w.cardId = card.id;
        w.code = "W" + Util.randomDigits(6);
        w.receiptKey = Util.randomDigits(12);
        u.available -= amount;
        w.hold = tx(u, -amount, amount, "withdraw_hold", "pending", null);
        w.hold.uniqueCode = w.code;
        withdraws.put(w.id, w);
        Map<String, Object> m = withdrawOut(w);
        m.put("ok", true);
        return m;
    }

    Object withdrawCancel(Req r) {
        Withdraw w = withdraws.get(r.pid("id"));
        if (w == null || w.userId != r.user.id) throw notFound("درخواست برداشت پیدا نشد");
        if (!w.status.equals("pending")) throw bad("این برداشت قابل لغو نیست");
        w.status = "cancelled";
        w.hold.status = "cancelled";
        r.user.available += w.amount;
        tx(r.user, w.amount, -w.amount, "withdraw_unlock", "released", null).uniqueCode = w.code;
        return Util.ok("id", w.id, "status", w.status);
    }

    Object withdrawReceipt(Req r) {
        Withdraw w = withdraws.get(r.pid("id"));
        if (w == null || !w.status.equals("paid") || !w.receiptKey.equals(r.q("key"))) throw notFound("رسید پیدا نشد");
        // The bank's transfer receipt, drawn from this withdraw; the app (ShowReceipt) decodes it as a bitmap.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(360, 170, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(java.awt.Color.BLACK);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 15));
        Card c = cards.get(w.cardId);
        String[] lines = {"Transfer receipt", String.format(java.util.Locale.US, "Amount: %,d Toman", w.amount),
            "To card: " + (c == null ? "" : c.number), "Tracking code: " + w.code, "Date: " + Util.stamp(w.paidAt)};
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 16, 30 + i * 30);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(img, "png", png); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        return new Bytes("image/png", png.toByteArray());
    }

    // ------------------------------------------------------------------ cards

    private Map<String, Object> cardOut(Card c) {
        Map<String, Object> m = Util.map("id", c.id, "user_id", c.userId, "card_number", c.number, "card_owner_name", c.owner,
            "status", c.status);
        m.put("status_fa", switch (c.status) {
            case "pending" -> "در انتظار تأیید";
            case "verified" -> "تأیید شده";
            case "rejected" -> "رد شده";
            default -> c.status;
        });
        m.put("admin_note", c.note);
        m.put("has_id_photo", c.idPhoto);
        User u = s.accounts.users.get(c.userId);
        m.put("phone", u == null ? "" : u.phone);
        m.put("created_at", Util.stamp(c.at));
        return m;
    }

    Object addCard(Req r) {
        String number = Util.digits(r.f("card_number")).replaceAll("[^0-9]", "");
        String owner = r.f("card_owner_name");
        if (!number.matches("\\d{16}")) throw bad("شماره کارت باید ۱۶ رقم باشد");
        if (owner.isBlank()) throw bad("نام صاحب کارت را وارد کنید");
        for (Card c : cards.values()) if (c.userId == r.user.id && c.number.equals(number)) throw bad("این کارت قبلاً ثبت شده است");
        Card c = new Card();
        c.id = nextCard++;
        c.userId = r.user.id;
        c.number = number;
        c.owner = owner;
        c.idPhoto = r.file("id_photo") != null;
        cards.put(c.id, c);
        Map<String, Object> m = cardOut(c);
        m.put("ok", true);
        return m;
    }

    Object deleteCard(Req r) {
        Card c = cards.get(r.pid("id"));
        if (c == null || c.userId != r.user.id) throw notFound("کارت پیدا نشد");
        cards.remove(c.id);
        return Util.ok("deleted", c.id);
    }

    // ------------------------------------------------------------------ admin

    Object adminDeposits() {
        List<Object> out = new ArrayList<>();
        for (Deposit d : deposits.values()) {
            Map<String, Object> m = depositOut(d);
            m.put("amount", d.unique);
            out.add(0, m);
        }
        return out;
    }

    Object adminDeposit(Req r, boolean approve) {
        Deposit d = deposits.get(r.pid("id"));
        if (d == null) throw notFound("واریز پیدا نشد");
        if (!d.status.equals("pending")) throw bad("این واریز در انتظار بررسی نیست");
        d.status = approve ? "approved" : "rejected";
        if (approve) {
            User u = s.accounts.users.get(d.userId);
            u.available += d.unique;
            tx(u, d.unique, 0, "deposit", "approved", null).note = d.note;
        }
        return Util.ok("id", d.id, "status", d.status);
    }

    Object adminWithdraws() {
        List<Object> out = new ArrayList<>();
        for (Withdraw w : withdraws.values()) out.add(0, withdrawOut(w));
        return out;
    }

    Object adminApproveWithdraw(Req r) {
        Withdraw w = withdraws.get(r.pid("id"));
        if (w == null) throw notFound("درخواست برداشت پیدا نشد");
        if (!w.status.equals("pending")) throw bad("این برداشت در انتظار بررسی نیست");
        w.status = "paid";
        w.paidAt = Util.now();
        w.hold.status = "paid";
        User u = s.accounts.users.get(w.userId);
        tx(u, 0, -w.amount, "withdraw_paid", "paid", null).uniqueCode = w.code;
        return Util.ok("id", w.id, "status", w.status);
    }

    Object adminCards() {
        List<Object> out = new ArrayList<>();
        for (Card c : cards.values()) out.add(0, cardOut(c));
        return out;
    }

    Object adminCard(Req r, String to) {
        Card c = cards.get(r.pid("id"));
        if (c == null) throw notFound("کارت پیدا نشد");
        if (to.equals("deleted")) {
            cards.remove(c.id);
            return Util.ok("deleted", c.id);
        }
        if (!c.status.equals("pending")) throw bad("این کارت در انتظار بررسی نیست");
        c.status = to;
        if (to.equals("rejected")) c.note = r.q("note").isBlank() ? "اطلاعات کارت تأیید نشد" : r.q("note");
        return Util.ok("id", c.id, "status", c.status);
    }

    Object releaseGuarantee(int uid) {
        User u = s.accounts.user(uid);
        int g = u.guarantee;
        if (g <= 0) throw bad("ضمانتی برای آزادسازی وجود ندارد");
        u.guarantee = 0;
        u.available += g;
        tx(u, g, -g, "seller_guarantee_unlock", "released", null);
        return Util.ok("released", g);
    }

    /** Locks the seller's guarantee from the wallet when the settings require one. */
    void ensureGuarantee(User u) {
        if (!s.cfgBool("seller_require_guarantee")) return;
        int need = s.cfgInt("seller_guarantee_amount") - u.guarantee;
        if (need <= 0) return;
        if (u.available < need) throw bad("برای پذیرش درخواست باید " + need + " تومان ضمانت در کیف پول داشته باشید");
        u.available -= need;
        u.guarantee += need;
        tx(u, -need, need, "seller_guarantee_lock", "locked", null);
    }

    void sweep() {
        long now = Util.now();
        for (Deposit d : deposits.values()) {
            if (d.status.equals("pending") && now > d.deadline) {
                d.status = "cancelled";
                d.expired = true;
            }
        }
    }
}
