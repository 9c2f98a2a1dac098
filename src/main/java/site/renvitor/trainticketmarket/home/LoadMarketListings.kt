/*
 * Fetches marketplace listings and binds them into the list. It derives the tab and optional route
 * filters from the screen's widgets, calls ApiClient.api.marketListings, and then passes the items
 * and tab to bindMarketList.
 */
package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.util.UiText

suspend fun HomeActivity.loadMarketListings(
    chkVeryHurry: CheckBox,
    chkHurry: CheckBox,
    search: EditText,
    root: View,
    filterOrigin: AutoCompleteTextView,
    filterDest: AutoCompleteTextView,
    filterDate: EditText,
    filterPax: EditText,
    list: ListView,
    empty: TextView
) {
    try {
        // Very hurry beats hurry, so a seller on the active bucket with both boxes checked gets
        // very_hurry. Any other case sends the bucket itself.
        val tab = when {
            role == "seller" && bucket == "active" && chkVeryHurry.isChecked -> "very_hurry"
            role == "seller" && bucket == "active" && chkHurry.isChecked -> "hurry"
            else -> bucket
        }
        val qRaw = search.text.toString().trim()
        // Route filters apply only to sellers with the filter box checked. Otherwise blank strings
        // and 0 are sent.
        val useFilters = role == "seller" &&
            root.findViewById<CheckBox>(R.id.chkEnableRouteFilters).isChecked
        val origin = if (useFilters) UiText.stationFa(filterOrigin.text.toString().trim()) else ""
        val dest = if (useFilters) UiText.stationFa(filterDest.text.toString().trim()) else ""
        val date = if (useFilters) filterDate.text.toString().trim() else ""
        // Blank or non-numeric text becomes 0, so "abc" gives 0 and " 3 " gives 3.
        val minPax = if (useFilters) filterPax.text.toString().trim().toIntOrNull() ?: 0 else 0
        val items = ApiClient.api.marketListings(
            auth(), tab, qRaw, origin, dest, date, minPax
        )
        bindMarketList(list, items, empty, tab)
    } catch (e: Exception) {
        // The empty message appears only if no adapter was ever bound, so an earlier list stays
        // visible.
        if (list.adapter == null) {
            empty.visibility = View.VISIBLE
            empty.text = getString(R.string.empty_list)
        }
    }
}
