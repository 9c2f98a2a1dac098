package site.renvitor.trainticketmarket.home

/** خطی را نگه می‌دارد که هیچ‌یک از عبارت‌های فهرست‌شده را نداشته باشد. */
internal object GatewayMessageFilter : (String) -> Boolean {

    override fun invoke(line: String): Boolean {
        val trimmed = line.trim()
        val blocked = listOf(
            "استعلام",
            "رفرش",
            "تازه\u200cسازی",
            "به\u200cروز",
            "بروزرسانی وضعیت",
        )
        // Substring match on the trimmed line, so a phrase anywhere rejects it; spacing must match
        // exactly, including zero-width non-joiners.
        return blocked.none { trimmed.contains(it) }
    }
}
