/*
 * Parses typed amounts into Long values and shows them with comma grouping as the user types.
 * attach installs a watcher that parses the field with parseDigits and rewrites it through
 * formatGrouped. It can also show AmountWords text for the value in a second view.
 */
package site.renvitor.trainticketmarket.util

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

object AmountInput {
  /**
   * Any character that is not an ASCII, Persian or Arabic-Indic digit is dropped, grouping commas
   * included, so formatted text parses back to the same value.
   */
  fun parseDigits(raw: CharSequence?): Long {
    if (raw.isNullOrBlank()) return 0L
    val b = StringBuilder()
    for (c in raw) {
      // Persian and Arabic-Indic digits are mapped to ASCII digits
      when (c) {
        in '0'..'9' -> b.append(c)
        in '۰'..'۹' -> b.append(('0'.code + (c.code - 0x06F0)).toChar())
        in '٠'..'٩' -> b.append(('0'.code + (c.code - 0x0660)).toChar())
      }
    }
    // Too many digits overflow Long, so toLongOrNull yields null and the result is 0.
    val v = b.toString().toLongOrNull() ?: return 0L
    return v.coerceAtMost(4_611_686_018_427_387_903L)
  }

  /**
   * A shorter first group holds length % 3 digits. For example, 1234567 gives "1", then "234" and
   * "567", so "1,234,567"; zero and negatives give an empty string.
   */
  fun formatGrouped(value: Long): String {
    if (value <= 0L) return ""
    val s = value.toString()
    val b = StringBuilder()
    var i = s.length % 3
    if (i > 0) {
      b.append(s.substring(0, i))
      if (s.length > i) b.append(',')
    }
    while (i < s.length) {
      val next = i + 3
      b.append(s.substring(i, next))
      if (next < s.length) b.append(',')
      i = next
    }
    return b.toString()
  }

  fun attach(
    edit: EditText,
    wordsView: TextView? = null,
    preferShort: Boolean = true,
  ) {
    edit.addTextChangedListener(
      object : TextWatcher {
        // Guards against re-entering while the field is reformatted
        private var reformatting = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
          if (reformatting) return
          val raw = s?.toString() ?: ""
          val v = parseDigits(raw)
          val formatted = formatGrouped(v)
          // Formatting is stable under re-parsing, so the pass triggered by setText finds nothing
          // to change. The cursor is moved to the end of the new text.
          if (formatted != raw) {
            reformatting = true
            edit.setText(formatted)
            edit.setSelection(formatted.length.coerceAtMost(edit.text?.length ?: 0))
            reformatting = false
          }
          wordsView?.let {
            if (v <= 0L) {
              it.text = ""
              it.visibility = View.GONE
            } else {
              it.visibility = View.VISIBLE
              it.text = AmountWords.displayUnderField(v)
            }
          }
        }
      },
    )
  }
}
