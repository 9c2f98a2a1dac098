/*
 * Runs showMarketLoad with the same ten views and turns any exception it throws into a long toast
 * with text from ApiErrors.message, so the error does not reach the caller.
 */
package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import site.renvitor.trainticketmarket.data.ApiErrors

fun HomeActivity.showMarketLoadSafely(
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
        // Only exceptions thrown before showMarketLoad returns are caught here.
        showMarketLoad(chkVeryHurry, chkHurry, search, root, filterOrigin, filterDest, filterDate, filterPax, list, empty)
    } catch (e: Exception) {
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
