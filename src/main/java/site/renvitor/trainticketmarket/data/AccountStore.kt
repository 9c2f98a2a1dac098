/*
 * Stores saved accounts as one JSON array string in private shared preferences. Each change reads
 * the whole list through list(), edits it in memory and writes it all back through save(). The
 * pair of userId and role identifies an account.
 */
package site.renvitor.trainticketmarket.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class AccountStore(ctx: Context) {
    private val sp = ctx.getSharedPreferences("ttm_accounts", Context.MODE_PRIVATE)

    fun list(): List<SavedAccount> {
        // A missing key parses as an empty array, giving an empty list.
        val arr = JSONArray(sp.getString("accounts", "[]") ?: "[]")
        return (0 until arr.length()).map { i ->
            arr.getJSONObject(i).let {
                // Absent fields fall back to 0, empty strings, or "fa" for locale.
                SavedAccount(it.optInt("userId"), it.optString("role"), it.optString("phone"),
                    it.optString("fullName"), it.optString("token"), it.optString("locale", "fa"))
            }
        }
    }

    fun upsert(account: SavedAccount) {
        val cur = list().toMutableList()
        cur.removeAll { it.userId == account.userId && it.role == account.role }
        // Index 0 keeps the most recently upserted account first.
        cur.add(0, account)
        save(cur)
    }

    fun remove(userId: Int, role: String) {
        save(list().filterNot { it.userId == userId && it.role == role })
    }

    fun find(userId: Int, role: String): SavedAccount? =
        list().firstOrNull { it.userId == userId && it.role == role }

    private fun save(items: List<SavedAccount>) {
        val arr = JSONArray()
        items.forEach {
            arr.put(JSONObject().put("userId", it.userId).put("role", it.role)
                .put("phone", it.phone).put("fullName", it.fullName)
                .put("token", it.token).put("locale", it.locale))
        }
        // apply() writes to disk asynchronously.
        sp.edit().putString("accounts", arr.toString()).apply()
    }
}
