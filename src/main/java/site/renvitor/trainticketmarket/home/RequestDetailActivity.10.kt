package site.renvitor.trainticketmarket.home

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.data.RajaLocalQuotes
import site.renvitor.trainticketmarket.data.RajaQuote
import site.renvitor.trainticketmarket.data.StationOut
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.UiText

class RequestDetailActivity : AppCompatActivity() {

  // Loads stations and local quotes for the request, filters them by its price limits,
  // and lets the user pick one quote to accept.
  private fun startFlexibleAccept(item: MarketItem) {
    val loading = ProgressDialog(this).apply {
      setMessage(getString(R.string.accept_flexible_loading))
      setCancelable(false)
      show()
    }
    lifecycleScope.launch {
      try {
        // A failed station lookup gives an empty list, so codeOf returns null for both ends and
        // the quote fetch still runs, by names only.
        val stations = try { ApiClient.api.stations(auth(), LocaleHelper.currentTag()) } catch (_: Exception) { emptyList<StationOut>() }
        fun codeOf(name: String): Int? {
          // Maps Arabic yeh and kaf to their Persian forms so a name matches whichever code point
          // either side used.
          fun n(t: String) = t.replace("ي", "ی").replace("ك", "ک")
          val target = n(name)
          stations.forEach { s ->
            val fa = n(s.name_fa ?: s.name)
            if (fa == target || s.name == name) return s.code
            // Stations are checked in list order, so an earlier partial match returns before a
            // later exact one.
            if (fa.contains(target) || target.contains(fa)) return s.code
          }
          return null
        }
        // Prices are queried with no max; the request's range is applied to the results below.
        val origin = item.origin ?: ""
        val destination = item.destination ?: ""
        val minPrice = item.min_price_per_person ?: 0
        val maxPrice = item.max_price_per_person ?: 0
        val itemCabin = item.cabin_type ?: ""
        val itemHint = item.train_number_hint ?: ""
        val isFlexItem = item.is_flexible || item.flexible_origin ||
          itemCabin.contains("همه") || itemHint.contains("همه")
        // خریدار واقعا چقدر حاضر است بپردازد — نه تنها کف بازه
        val ceilingAmount = when {
          // flexible_ceiling_amount wins over ticket_amount; 0 means there is no ceiling on the
          // ticket total.
          item.flexible_ceiling_amount > 0 -> item.flexible_ceiling_amount
          item.ticket_amount > 0 -> item.ticket_amount
          else -> 0
        }
        // At least one adult is always priced, even when the request holds zero adults.
        val adultsNeed = item.adults.coerceAtLeast(1)
        val childrenNeed = item.children
        val foriAdults = item.foreigner_adults
        val foriChildren = item.foreigner_children
        // Flexible items send 0 as the minimum so the fetch is not narrowed; rawAllowed applies
        // the minimum afterwards.
        val quoteResult = RajaLocalQuotes.fetch(
          this@RequestDetailActivity,
          origin,
          destination,
          item.go_date ?: "",
          adultsNeed,
          childrenNeed,
          codeOf(origin),
          codeOf(destination),
          "همه",
          if (isFlexItem) 0 else minPrice,
          0,
        )
        loading.dismiss()

        if (!quoteResult.ok || quoteResult.quotes.isEmpty()) {
          var userMsg = quoteResult.error ?: ""
          if (userMsg.isBlank()) {
            userMsg = getString(R.string.accept_flexible_empty)
          } else if (LocaleHelper.currentTag() != "fa") {
            // پیام خام API گاهی فارسی است — در حالت EN جمله‌ی عمومی انگلیسی
            val hasFa = userMsg.any { ch -> ch.code in 0x0600..0x06FF }
            if (hasFa) {
              userMsg = getString(R.string.accept_flexible_empty)
            }
          }
          Toast.makeText(this@RequestDetailActivity, userMsg, Toast.LENGTH_LONG).show()
          return@launch
        }

        fun rawAllowed(q: RajaQuote): Boolean {
          val p = q.price
          // A quote with no positive price is never offered.
          if (p <= 0) return false
          if (!isFlexItem && minPrice > 0 && p < minPrice) return false
          // سقف فی‌واقعی بعداً روی مجموع بهای بلیت چک می‌شود (نه روی قیمت واحد تک‌نفر)
          if (!isFlexItem && maxPrice > 0 && p > maxPrice) return false
          // Flexible items keep only the minimum check; their maximum is ignored here.
          if (isFlexItem && minPrice > 0 && p < minPrice) return false
          return true
        }

        // Example: ceiling 2,000,000 and totals 1,800,000 and 2,100,000 keep only the first. The
        // list is sorted cheapest first.
        var sellerQuotes = quoteResult.quotes
          .filter { rawAllowed(it) }
          .map { it to quoteTicketTotal(it, adultsNeed, childrenNeed, foriAdults, foriChildren) }
          .filter { (_, total) ->
            if (ceilingAmount > 0) total in 1..ceilingAmount else total > 0
          }
          .sortedBy { (_, total) -> total }

        // When nothing passes, this keeps only the positive-price and minimum checks and drops the
        // maximum and the ceiling.
        if (sellerQuotes.isEmpty()) {
          sellerQuotes = quoteResult.quotes
            .filter { it.price > 0 && (minPrice <= 0 || it.price >= minPrice) }
            .map { it to quoteTicketTotal(it, adultsNeed, childrenNeed, foriAdults, foriChildren) }
            .filter { it.second > 0 }
            .sortedBy { it.second }
        }
        if (sellerQuotes.isEmpty()) {
          Toast.makeText(this@RequestDetailActivity, getString(R.string.accept_flexible_empty), Toast.LENGTH_LONG).show()
          return@launch
        }

        val penaltySellerNote = acceptPenaltyMessage()

        val density = resources.displayMetrics.density
        val dialogView = layoutInflater.inflate(R.layout.dialog_raja_quote_picker, null)
        dialogView.findViewById<TextView>(R.id.txtRajaRangeValue).text =
          if (minPrice > 0 || maxPrice > 0)
            getString(
              R.string.seller_price_range_fmt,
              MoneyFormat.tomanFa(minPrice),
              MoneyFormat.tomanFa(if (maxPrice > 0) maxPrice else ceilingAmount),
            )
          else if (ceilingAmount > 0)
            getString(R.string.seller_price_range_open_fmt, MoneyFormat.tomanFa(ceilingAmount))
          else
            getString(R.string.raja_picker_select_hint)
        dialogView.findViewById<TextView>(R.id.txtRajaCeilingValue).text =
          if (ceilingAmount > 0) getString(R.string.ticket_ceiling_fmt, MoneyFormat.tomanFa(ceilingAmount)) else "—"

        val listHost = dialogView.findViewById<LinearLayout>(R.id.rajaQuoteList)
        val cardViews = mutableListOf<View>()
        // Index 0 starts out selected, which is the cheapest total after the sort.
        var selectedIndex = 0
        sellerQuotes.forEachIndexed { idx, (q, _) ->
          val row = layoutInflater.inflate(R.layout.item_raja_quote_card, listHost, false)
          row.findViewById<TextView>(R.id.txtRajaCabin).text =
            UiText.quoteLabel(this@RequestDetailActivity, q.cabin_key, q.label)
          val unitTxt = row.findViewById<TextView>(R.id.txtRajaUnitPrice)
          if (q.cabin_key == "دربست") {
            unitTxt.text = getString(R.string.raja_picker_coupe_fmt, MoneyFormat.tomanFa(q.price))
          } else {
            unitTxt.text = getString(R.string.raja_picker_unit_fmt, MoneyFormat.tomanFa(q.price))
          }
          val extraTxt = row.findViewById<TextView>(R.id.txtRajaExtra)
          if (foriAdults + foriChildren > 0) {
            // The extra is half a seat price. For a "دربست" quote the price is first split per
            // head: 4,000,000 for 3 people gives 1,333,333, then 666,666, using integer division.
            val part = if (q.cabin_key == "دربست") (q.price / (adultsNeed + childrenNeed).coerceAtLeast(1)) / 2 else q.price / 2
            extraTxt.visibility = View.VISIBLE
            extraTxt.text = getString(R.string.seller_quote_foreigner_extra_fmt, MoneyFormat.tomanFa(part)).trim()
          } else {
            extraTxt.visibility = View.GONE
          }
          row.setOnClickListener {
            selectedIndex = idx
            paintSelection(cardViews, selectedIndex, this@RequestDetailActivity)
          }
          listHost.addView(row)
          cardViews.add(row)
        }
        paintSelection(cardViews, selectedIndex, this@RequestDetailActivity)

        val scrollLp = dialogView.findViewById<ScrollView>(R.id.rajaQuoteScroll)
        // Each row takes about 88dp; the list shows up to six rows and is at least 160dp high.
        val targetPx = (minOf(sellerQuotes.size, 6) * 88 * density).toInt()
          .coerceAtLeast((160 * density).toInt())
        // Example at density 2: two quotes give 352px, and one quote gives 176px, which is raised
        // to 320px.
        scrollLp.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetPx)

        AlertDialog.Builder(this@RequestDetailActivity)
          .setTitle(getString(R.string.accept_flexible_title))
          .setView(dialogView)
          .setPositiveButton(R.string.accept_confirm) { _, _ ->
            val chosen = sellerQuotes[selectedIndex.coerceIn(0, sellerQuotes.lastIndex)]
            // The second value is the quoteTicketTotal result, not the unit price.
            val (q, perPerson) = chosen
            // A blank cabin_key falls back to the label. The coupe flag comes from that text
            // containing "دربست".
            val cabinPick = (q.cabin_key ?: "").ifBlank { q.label ?: "" }
            val coupePick = cabinPick.contains("دربست")
            AlertDialog.Builder(this@RequestDetailActivity)
              .setTitle(getString(R.string.accept_request))
              .setMessage(penaltySellerNote)
              .setPositiveButton(R.string.accept_confirm) { _, _ ->
                doAccept(cabinPick, perPerson, q.label ?: cabinPick, coupePick)
              }
              .setNegativeButton(R.string.cancel_btn, null)
              .show()
          }
          .setNegativeButton(R.string.cancel_btn, null)
          .show()
      } catch (e: Exception) {
        // The dialog must be dismissed here too, because a failure before the normal dismiss would
        // leave the non-cancelable dialog on screen.
        loading.dismiss()
        Toast.makeText(this@RequestDetailActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
      }
    }
  }

  /**
   * Every card is repainted on each call, so only the selected one shows the check and the accent
   * colour.
   */
  private fun paintSelection(views: List<View>, selected: Int, ctx: Context) {
    views.forEachIndexed { i, v ->
      val on = i == selected
      v.setBackgroundResource(if (on) R.drawable.bg_raja_quote_card_selected else R.drawable.bg_raja_quote_card)
      v.findViewById<View>(R.id.imgRajaSelected).visibility = if (on) View.VISIBLE else View.GONE
      v.findViewById<View>(R.id.rajaQuoteAccent).setBackgroundColor(
        ContextCompat.getColor(ctx, if (on) R.color.accent else R.color.line)
      )
    }
  }

}
