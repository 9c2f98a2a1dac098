/*
 * Writes a picked date string into the given filter date field.
 */
package site.renvitor.trainticketmarket.home

import android.widget.EditText

class FilterDateSetter(private val filterDate: EditText) : (String) -> Unit {
    override fun invoke(picked: String) {
        filterDate.setText(picked)
    }
}
