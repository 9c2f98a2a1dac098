/*
 * Spells a toman amount in words in the current app language (Persian by default, English or
 * Arabic). The number is split into groups of three digits, and each group is spelled by
 * spellGroup. A scale word is attached per group, either plainly or through the language's own
 * scale rule, and the groups are joined with its "and". shortFromRial rounds before spelling.
 */
package site.renvitor.trainticketmarket.util

/**
 * مبلغ به حروف، به زبان اپ (LocaleHelper: fa پیش‌فرض، en، ar).
 * Unit: toman. The app's amounts are toman (API money, MoneyFormat.toman and wordsToman, the wallet
 * fields); "Rial" in the names is only a name: values are spelled as given, not divided by 10.
 */
object AmountWords {
    /**
     * Word lists are given as comma-separated strings and split once. Index 0 of ones and scales,
     * and indexes 0 and 1 of tens, are empty, because teens and the lowest group come from
     * elsewhere.
     */
    private class Lang(
        val zero: String, ones: String, tens: String, val hundreds: (Int) -> String, scales: String,
        val and: String, val unit: String, val minus: String, val compound: (String, String) -> String,
        val scale: ((Int, Int, String) -> String)? = null,
    ) {
        /**
         * The scales run up to index 6, enough for the seven digit groups of any positive Long.
         */
        val ones = ones.split(","); val tens = tens.split(","); val scales = scales.split(",")
    }

    private val fa: Lang = Lang(
        "صفر", ",یک,دو,سه,چهار,پنج,شش,هفت,هشت,نه,ده,یازده,دوازده,سیزده,چهارده,پانزده,شانزده,هفده,هجده,نوزده",
        ",,بیست,سی,چهل,پنجاه,شصت,هفتاد,هشتاد,نود",
        { ",صد,دویست,سیصد,چهارصد,پانصد,ششصد,هفتصد,هشتصد,نهصد".split(",")[it] },
        ",هزار,میلیون,میلیارد,تریلیون,کوادریلیون,کوینتیلیون", " و ", "تومان", "منفی", { t, o -> "$t و $o" },
    )
    /**
     * The English hundreds lambda calls spellGroup on en itself, which works because it runs only
     * after en is built. For example, 345 gives "three hundred forty-five".
     */
    private val en: Lang = Lang(
        "zero", ",one,two,three,four,five,six,seven,eight,nine,ten,eleven,twelve,thirteen,fourteen,fifteen,sixteen,seventeen,eighteen,nineteen",
        ",,twenty,thirty,forty,fifty,sixty,seventy,eighty,ninety",
        { "${spellGroup(en, it)} hundred" },
        ",thousand,million,billion,trillion,quadrillion,quintillion", " ", "toman", "minus", { t, o -> "$t-$o" },
    )
    // Arabic: the scale word takes its dual for 2 and its plural for 3 to 10 (ألفان، ثلاثة آلاف).
    private val arDual = ",ألفان,مليونان,ملياران,تريليونان,كوادريليونان,كوينتليونان".split(",")
    private val arPlural = ",آلاف,ملايين,مليارات,تريليونات,كوادريليونات,كوينتليونات".split(",")
    /**
     * The Arabic scale rule uses the bare scale word for 1, the dual for 2, number plus plural for
     * 3 to 10, and number plus singular above. Its compound puts the ones before the tens.
     */
    private val ar: Lang = Lang(
        "صفر", ",واحد,اثنان,ثلاثة,أربعة,خمسة,ستة,سبعة,ثمانية,تسعة,عشرة,أحد عشر,اثنا عشر,ثلاثة عشر,أربعة عشر,خمسة عشر,ستة عشر,سبعة عشر,ثمانية عشر,تسعة عشر",
        ",,عشرون,ثلاثون,أربعون,خمسون,ستون,سبعون,ثمانون,تسعون",
        { ",مائة,مائتان,ثلاثمائة,أربعمائة,خمسمائة,ستمائة,سبعمائة,ثمانمائة,تسعمائة".split(",")[it] },
        ",ألف,مليون,مليار,تريليون,كوادريليون,كوينتليون", " و", "تومان", "سالب", { t, o -> "$o و$t" },
        { g, i, w -> if (g == 1) ar.scales[i] else if (g == 2) arDual[i] else if (g <= 10) "$w ${arPlural[i]}" else "$w ${ar.scales[i]}" },
    )

    /**
     * Any tag other than "en" or "ar" falls back to Persian.
     */
    private fun lang() = when (LocaleHelper.currentTag()) { "en" -> en; "ar" -> ar; else -> fa }

    /** 1..999 */
    private fun spellGroup(l: Lang, n: Int): String {
        val parts = ArrayList<String>()
        if (n >= 100) parts.add(l.hundreds(n / 100))
        val r = n % 100
        if (r in 1..19) parts.add(l.ones[r])
        else if (r > 0) parts.add(if (r % 10 == 0) l.tens[r / 10] else l.compound(l.tens[r / 10], l.ones[r % 10]))
        return parts.joinToString(l.and)
    }

    private fun spell(l: Lang, v: Long): String {
        if (v == 0L) return l.zero
        // Negatives are spelled as their absolute value behind the minus word.
        if (v < 0) return "${l.minus} ${spell(l, -v)}"
        val parts = ArrayList<String>()
        var rest = v
        var i = 0
        while (rest > 0) {
            // Groups are taken from the lowest digits up; zero groups add nothing and get no scale
            // word.
            val g = (rest % 1000).toInt()
            val w = if (g > 0) spellGroup(l, g) else ""
            // Each group is placed in front so the highest comes first: in English, 1000005 gives
            // "one million five".
            if (g > 0) parts.add(0, if (i == 0) w else l.scale?.invoke(g, i, w) ?: "$w ${l.scales[i]}")
            rest /= 1000
            i++
        }
        return parts.joinToString(l.and)
    }

    /** Full words with the unit, e.g. 1250000 -> "یک میلیون و دویست و پنجاه هزار تومان". */
    fun fromRial(v: Long): String = lang().let { "${spell(it, v)} ${it.unit}" }

    /** Rounded to the two largest groups of three digits: 1234567 -> "one million two hundred thirty-five thousand toman". */
    fun shortFromRial(v: Long): String {
        var step = 1L
        // step grows by thousands until fewer than a million steps remain. 2500600400 gets step
        // 1000000 and rounds to 2501000000, "two billion five hundred one million toman". Negative
        // values skip the loop and are not rounded.
        while (v / step >= 1_000_000) step *= 1000
        return fromRial(if (step > 1) (v + step / 2) / step * step else v)
    }

    fun displayUnderField(v: Long): String = fromRial(v)
}
