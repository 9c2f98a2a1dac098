/*
 * Converts between Jalali and Gregorian dates with integer day-count arithmetic and builds strings
 * and labels from the results. today, strip and weekdayOf read java.util.Calendar, convert with
 * gregorianToJalali or jalaliToGregorian, and format dates as zero-padded yyyy/MM/dd. Weekday
 * names follow the language that LocaleHelper reports, and daysInMonth relies on isJalaliLeap,
 * which round-trips through both converters.
 */
package site.renvitor.trainticketmarket.util

import java.util.Calendar

object JalaliDays {

    data class Day(val goDate: String, val label: String, val weekday: String)

    /**
     * Each array starts at Sunday so it can be indexed by Calendar.DAY_OF_WEEK minus one.
     */
    private val weekdayFa = arrayOf("یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه")
    private val weekdayEn = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    private val weekdayAr = arrayOf("الأحد", "الإثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت")

    private fun weekdays(): Array<String> = when (LocaleHelper.currentTag()) {
        "en" -> weekdayEn
        "ar" -> weekdayAr
        else -> weekdayFa
    }

    /** تاریخ امروز به شمسی، به فرمت yyyy/MM/dd */
    fun today(): String {
        val c = Calendar.getInstance()
        val (jy, jm, jd) = gregorianToJalali(
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DAY_OF_MONTH),
        )
        return "%04d/%02d/%02d".format(jy, jm, jd)
    }

    /** تعداد روزهای ماه شمسی (۳۱/۳۱/۳۱/۳۱/۳۱/۳۱/۳۰/۳۰/۳۰/۳۰/۳۰/۲۹-۳۰ برای کبیسه) */
    fun daysInMonth(jy: Int, jm: Int): Int = when {
        // Any month outside 1..11, not just 12, falls through to the leap-year rule.
        jm in 1..6 -> 31
        jm in 7..11 -> 30
        else -> if (isJalaliLeap(jy)) 30 else 29
    }

    /**
     * A year counts as leap only when 12/30 converts to Gregorian and back unchanged; any
     * exception also counts as not leap.
     */
    fun isJalaliLeap(jy: Int): Boolean = try {
        val (gy, gm, gd) = jalaliToGregorian(jy, 12, 30)
        val (jy2, jm2, jd2) = gregorianToJalali(gy, gm, gd)
        jy2 == jy && jm2 == 12 && jd2 == 30
    } catch (_: Exception) { false }

    fun parseJalaliOrNull(s: String): Triple<Int, Int, Int>? = try {
        parseJalali(s)
    } catch (_: Exception) { null }

    /** فهرست روزهای شمسی، از امروز به مدت `count` روز */
    fun strip(count: Int = 30): List<Day> {
        val out = ArrayList<Day>()
        val base = Calendar.getInstance()
        val wd = weekdays()
        for (i in 0 until count) {
            // Each day copies the same base instant, so offset i adds i days to today rather than
            // accumulating.
            val c = Calendar.getInstance().also { it.timeInMillis = base.timeInMillis }
            c.add(Calendar.DAY_OF_MONTH, i)
            val (jy, jm, jd) = gregorianToJalali(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
            )
            val weekday = wd[c.get(Calendar.DAY_OF_WEEK) - 1]
            out.add(
                Day(
                    goDate = "%04d/%02d/%02d".format(jy, jm, jd),
                    label = "$weekday ${jd}/$jm",
                    weekday = weekday,
                ),
            )
        }
        return out
    }
    /**
     * Returns an empty string when the date fails to parse.
     */
    fun weekdayOf(goDate: String): String = try {
        val (jy, jm, jd) = parseJalali(goDate)
        val (gy, gm, gd) = jalaliToGregorian(jy, jm, jd)
        val c = Calendar.getInstance().also { it.set(gy, gm - 1, gd) }
        weekdays()[c.get(Calendar.DAY_OF_WEEK) - 1]
    } catch (_: Exception) { "" }

    fun parseJalali(s: String): Triple<Int, Int, Int> {
        // Arabic-Indic and extended Arabic-Indic digits become ASCII and '-' becomes '/', so
        // "1403-5-10" yields (1403, 5, 10). A wrong part count, a non-numeric part or an
        // out-of-range value throws, and the day is not checked against the month length.
        val clean = s.map {
            when (it.code) {
                in 0x0660..0x0669 -> (it.code - 0x0660 + '0'.code).toChar()
                in 0x06F0..0x06F9 -> (it.code - 0x06F0 + '0'.code).toChar()
                else -> if (it == '-') '/' else it
            }
        }.joinToString("").trim().split("/")
        require(clean.size == 3) { "bad jalali" }
        val y = clean[0].toInt(); val m = clean[1].toInt(); val d = clean[2].toInt()
        require(y in 1300..1500 && m in 1..12 && d in 1..31) { "bad jalali range" }
        return Triple(y, m, d)
    }

    fun jalaliToGregorian(jy: Int, jm: Int, jd: Int): Triple<Int, Int, Int> {
        // Counts days from a fixed epoch, then peels off 400-year, century, four-year and
        // single-year blocks while tracking whether the remaining year is leap for February.
        var days = 365 * (jy - 979) + ((jy - 979) / 33) * 8 + (((jy - 979) % 33 + 3) / 4)
        for (k in 0 until jm - 1) days += if (k < 6) 31 else 30
        days += jd - 1 + 79
        var gy = 1600 + (days / 146097) * 400
        var rem = days % 146097
        val leap: Boolean
        if (rem >= 36525) { rem -= 1; gy += (rem / 36524) * 100; rem %= 36524; leap = rem / 365 >= 1; if (rem / 365 >= 1) rem += 1 }
        else leap = true
        gy += (rem / 1461) * 4
        rem %= 1461
        var leapY = leap
        if (rem >= 366) { rem -= 1; gy += rem / 365; rem %= 365; leapY = false }
        var gd = rem + 1
        val table = intArrayOf(0, 31, if (leapY) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        var gm = 0
        // table[0] is 0, so the first pass only moves gm to 1 and months come out 1-based.
        while (gm < 13 && gd > table[gm]) { gd -= table[gm]; gm++ }
        return Triple(gy, gm, gd)
    }

    fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
        val gdm = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gyL = if (gm > 2) gy + 1 else gy
        // Past February the leap-day terms use gy + 1, so the current year's February 29 is
        // counted only for dates after it.
        var days = 355666 + 365 * gy + ((gyL + 3) / 4) - ((gyL + 99) / 100) + (gyL + 399) / 400 + gd + gdm[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365 }
        val jm: Int
        var jd: Int
        // The first 186 days are six 31-day months and the rest are 30-day months; a remainder of
        // 200 gives month 7, day 15.
        if (days < 186) { jm = 1 + days / 31; jd = 1 + (days % 31) }
        else { jm = 7 + (days - 186) / 30; jd = 1 + ((days - 186) % 30) }
        return Triple(jy, jm, jd)
    }
}
