/*
 * Shows a dialog with three NumberPickers for a Jalali year, month and day, and reports the choice
 * through onPicked as a zero-padded yyyy/MM/dd string. Today's date and the initial value come
 * from JalaliDays, and the mode sets the year range. Every picker's listener runs the same shared
 * checks. These keep the day limit matched to the month's length and, in BIRTH mode, stop the date
 * from going past today.
 */
package site.renvitor.trainticketmarket.util

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker

object JalaliDatePicker {

    enum class Mode { BIRTH, SEARCH }

    fun show(
        context: Context,
        initial: String? = null,
        title: String = "انتخاب تاریخ",
        mode: Mode = Mode.SEARCH,
        onPicked: (String) -> Unit,
    ) {
        val todayStr = JalaliDays.today()
        val (ty, tm, td) = JalaliDays.parseJalali(todayStr)
        // For today 1403/05/10, BIRTH allows years 1253..1403 and SEARCH allows 1402..1404; the
        // floors of 1200 and 1300 matter only for early years.
        val (minY, maxY) = when (mode) {
            Mode.BIRTH -> (ty - 150).coerceAtLeast(1200) to ty // فقط گذشته؛ برای سال جاری ماه/روز ≤ امروز
            Mode.SEARCH -> (ty - 1).coerceAtLeast(1300) to (ty + 1)
        }
        // Both modes seed from initial when it parses and fall back to today's date otherwise.
        val (by0, bm0, bd0) = when (mode) {
            Mode.BIRTH -> {
                val base = if (!initial.isNullOrBlank()) initial else todayStr
                JalaliDays.parseJalaliOrNull(base) ?: Triple(ty, tm, td)
            }
            Mode.SEARCH -> {
                val base = if (!initial.isNullOrBlank()) initial else todayStr
                JalaliDays.parseJalaliOrNull(base) ?: Triple(ty, tm, td)
            }
        }

        val yp = NumberPicker(context).apply {
            minValue = minY; maxValue = maxY
            value = by0.coerceIn(minY, maxY)
            wrapSelectorWheel = false
        }
        val mp = NumberPicker(context).apply {
            minValue = 1; maxValue = 12
            value = bm0.coerceIn(1, 12)
            wrapSelectorWheel = false
            displayedValues = arrayOf("۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "۱۰", "۱۱", "۱۲")
        }
        val dp = NumberPicker(context).apply {
            minValue = 1; maxValue = JalaliDays.daysInMonth(yp.value, mp.value)
            value = bd0.coerceIn(1, maxValue)
            wrapSelectorWheel = false
        }

        yp.setOnValueChangedListener { _, _, _ -> syncDayMax(yp, mp, dp, mode, ty, tm, td) }
        mp.setOnValueChangedListener { _, _, _ -> syncDayMax(yp, mp, dp, mode, ty, tm, td) }
        dp.setOnValueChangedListener { _, _, _ ->
            clampToModeBounds(mode, yp, ty, mp, tm, dp, td)
        }

        // Runs once before the dialog shows, so an initial BIRTH date after today is already
        // pulled back.
        syncDayMax(yp, mp, dp, mode, ty, tm, td)

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setPadding(24, 24, 24, 8)
        }
        val weights = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        container.addView(yp, weights)
        container.addView(mp, weights)
        container.addView(dp, weights)

        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                clampToModeBounds(mode, yp, ty, mp, tm, dp, td)
                onPicked("%04d/%02d/%02d".format(yp.value, mp.value, dp.value))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }


    /**
     * Saves the day before lowering the max, re-coerces it and then reapplies the BIRTH bound;
     * moving to month 12 of a non-leap year turns day 30 into 29.
     */
    private fun syncDayMax(
        yp: NumberPicker,
        mp: NumberPicker,
        dp: NumberPicker,
        mode: Mode,
        ty: Int,
        tm: Int,
        td: Int,
    ) {
        val yearVal = yp.value
        val monthVal = mp.value
        val maxDays = JalaliDays.daysInMonth(yearVal, monthVal)
        val cur = dp.value
        dp.maxValue = maxDays
        dp.value = cur.coerceIn(1, maxDays)
        clampToModeBounds(mode, yp, ty, mp, tm, dp, td)
    }

    /**
     * Acts only in BIRTH mode with the current year selected: with today 1403/05/10, a pick of
     * 1403/08/20 becomes month 5, and since that is today's month, the day becomes 10.
     */
    private fun clampToModeBounds(
        mode: Mode,
        yp: NumberPicker,
        ty: Int,
        mp: NumberPicker,
        tm: Int,
        dp: NumberPicker,
        td: Int,
    ) {
        if (mode != Mode.BIRTH) return
        if (yp.value == ty) {
            if (mp.value > tm) mp.value = tm
            if (mp.value == tm && dp.value > td) dp.value = td
        }
    }
}
