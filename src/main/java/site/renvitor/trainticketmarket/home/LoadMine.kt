/*
 * Loads the seller's jobs, or for any other role the user's own requests, and binds them without
 * an empty view. Tapping a row then opens RequestDetailActivity with that item's id and mine set
 * to true.
 */
package site.renvitor.trainticketmarket.home

import android.content.Intent
import android.widget.ListView
import android.widget.Toast

import kotlinx.coroutines.CancellationException
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

suspend fun HomeActivity.loadMine(list: ListView) {
    try {
        val items = if (role == "seller") {
            ApiClient.api.myJobs(auth())
        } else {
            ApiClient.api.myRequests(auth())
        }
        bindMarketList(list, items, null)
        list.setOnItemClickListener { _, _, position, _ ->
            val item = marketItems.getOrNull(position) ?: return@setOnItemClickListener
            startActivity(
                Intent(this, RequestDetailActivity::class.java)
                    .putExtra("id", item.id)
                    .putExtra("mine", true)
            )
        }
    } catch (e: Exception) {
        // Cancellation is not reported, so only other load errors reach the toast.
        if (e !is CancellationException) Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
