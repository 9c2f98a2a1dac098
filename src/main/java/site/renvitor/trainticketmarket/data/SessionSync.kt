package site.renvitor.trainticketmarket.data

import android.content.Context
import android.content.Intent
import site.renvitor.trainticketmarket.MainActivity
import site.renvitor.trainticketmarket.admin.AdminHomeActivity
import site.renvitor.trainticketmarket.auth.AuthActivity
import site.renvitor.trainticketmarket.home.HomeActivity
import site.renvitor.trainticketmarket.util.LocaleHelper

/**
 * Shared session bootstrap + account-switch helpers.
 */
object SessionSync {
    /** Fetches the current user, mirrors the server's role/identity into the
     * local [SessionStore], and returns it. Throws on failure —
     * callers decide how to handle errors. */
    suspend fun fetchMe(session: SessionStore): MeOut {
        // If this call throws, nothing in the session has been written yet.
        val me = ApiClient.api.me("Bearer ${session.token}")
        session.userId = me.user_id
        session.role = me.role
        // Prefer the in-app language the user picked over the locale the
        // backend reports.
        val picked = LocaleHelper.currentTag()
        val fromServer = LocaleHelper.normalize(me.locale)
        // A blank tag means no language was picked in-app, so the server's normalized locale is
        // used.
        session.locale = if (picked.isBlank()) fromServer else picked
        session.phone = me.phone
        session.fullName = me.full_name
        session.email = me.email
        session.kycStatus = me.kyc_status
        session.sellerPoints = me.seller_points
        return me
    }

    /** Persist [session]'s active user to the saved-accounts store (if complete). */
    fun upsertFromSession(ctx: Context, session: SessionStore) {
        // Without a token and a positive userId there is nothing to switch back to, so nothing is
        // saved.
        if (session.token.isBlank() || session.userId <= 0) return
        AccountStore(ctx).upsert(
            SavedAccount(session.userId, session.role, session.phone, session.fullName, session.token, session.locale)
        )
    }

    /** Intent for whichever Activity the [role] should see. */
    fun homeIntent(ctx: Context, role: String): Intent = when (role) {
        "admin" -> Intent(ctx, AdminHomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        else -> Intent(ctx, HomeActivity::class.java)
            .putExtra("role", role)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Intent for the auth screen, optionally in add-account mode. */
    fun authIntent(ctx: Context, role: String, locale: String, addAccount: Boolean = false): Intent =
        Intent(ctx, AuthActivity::class.java)
            .putExtra("role", role)
            .putExtra("locale", locale)
            .putExtra("add_account", addAccount)

    /** Make [account] the active session and open its role's Activity. */
    fun switchTo(ctx: Context, session: SessionStore, account: SavedAccount) {
        // The session is written first so the started Activity reads the new account.
        session.applyAccount(account)
        // CLEAR_TASK drops the previous account's screens from the back stack.
        ctx.startActivity(
            homeIntent(ctx, account.role).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /** Clear the active session only (account removed from store by callers). */
    fun clear(session: SessionStore) = session.clearActive()

    /** Log out: remove the active account; if others remain open the next one,
     * otherwise return to the main screen. */
    fun logout(ctx: Context, session: SessionStore) {
        val store = AccountStore(ctx)
        // Forget the current active account from the store.
        if (session.userId > 0) store.remove(session.userId, session.role)
        // After removal, the first remaining saved account becomes active.
        val next = store.list().firstOrNull()
        if (next != null) {
            switchTo(ctx, session, next)
        } else {
            // Wipes every stored key, so locale falls back to "fa" and role to "passenger".
            clear(session)
            ctx.startActivity(
                Intent(ctx, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }
}
