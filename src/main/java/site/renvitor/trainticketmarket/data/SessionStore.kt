/*
 * Keeps the active session's token, role, identity, locale and seller fields in one private
 * SharedPreferences file, with each property reading and writing its own key. Getters fall back to
 * defaults when a key is absent: empty text, the "passenger" role, the "fa" locale or zero.
 * Setters write asynchronously with apply.
 */
package site.renvitor.trainticketmarket.data

import android.content.Context
import android.content.SharedPreferences

/** Active session storage backed by SharedPreferences. */
class SessionStore(ctx: Context) {
    /**
     * clearActive wipes every key in this "ttm" file, including email, KYC status and seller
     * points, which applyAccount never sets.
     */
    private val sp: SharedPreferences = ctx.getSharedPreferences("ttm", Context.MODE_PRIVATE)

    var token: String
        get() = sp.getString("token", "") ?: ""
        set(v) = sp.edit().putString("token", v).apply()

    var role: String
        get() = sp.getString("role", "passenger") ?: "passenger"
        set(v) = sp.edit().putString("role", v).apply()

    /** UI locale tag ("fa" / "en"). */
    var locale: String
        get() = sp.getString("locale", "fa") ?: "fa"
        set(v) = sp.edit().putString("locale", v).apply()

    /**
     * Zero means no user: SessionSync treats a userId of zero or less as no active account.
     */
    var userId: Int
        get() = sp.getInt("user_id", 0)
        set(v) = sp.edit().putInt("user_id", v).apply()

    var phone: String
        get() = sp.getString("phone", "") ?: ""
        set(v) = sp.edit().putString("phone", v).apply()

    var fullName: String
        get() = sp.getString("full_name", "") ?: ""
        set(v) = sp.edit().putString("full_name", v).apply()

    var email: String
        get() = sp.getString("email", "") ?: ""
        set(v) = sp.edit().putString("email", v).apply()

    var kycStatus: String
        get() = sp.getString("kyc_status", "") ?: ""
        set(v) = sp.edit().putString("kyc_status", v).apply()

    var sellerPoints: Int
        get() = sp.getInt("seller_points", 0)
        set(v) = sp.edit().putInt("seller_points", v).apply()

    /** Apply an account as the active session (token + identity + role). */
    fun applyAccount(account: SavedAccount) {
        // Each assignment is a separate apply, so these six writes are not one atomic commit.
        token = account.token
        role = account.role
        userId = account.userId
        phone = account.phone
        fullName = account.fullName
        locale = account.locale
    }

    /** Forget the active session. */
    fun clearActive() = sp.edit().clear().apply()
}
