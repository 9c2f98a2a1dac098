/*
 * Runs the signed-in user's main screen and swaps one page at a time into contentFrame as the
 * bottom bar changes: a market list with tabs and saved route filters, the user's own list, a
 * request form with live quotes and passenger rows, and a menu. Fields that are not tied to views
 * (tab bucket, saved filters, counts, picked day and fare) live on the activity, so they survive
 * page switches and are rebuilt into the freshly inflated views. Every list load and network call
 * runs on lifecycleScope and swallows or toasts its errors. The market and mine loads share
 * pageLoad, so only the latest one can finish.
 */
package site.renvitor.trainticketmarket.home

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.BuildConfig
import site.renvitor.trainticketmarket.MainActivity
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.AccountStore
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.ContestLeaderOut
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.data.PassengerIn
import site.renvitor.trainticketmarket.data.RajaLocalQuotes
import site.renvitor.trainticketmarket.data.RajaQuote
import site.renvitor.trainticketmarket.data.SavedAccount
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.SessionSync
import site.renvitor.trainticketmarket.data.StationOut
import site.renvitor.trainticketmarket.databinding.ActivityHomeBinding
import site.renvitor.trainticketmarket.databinding.FragmentCreateBinding
import site.renvitor.trainticketmarket.databinding.FragmentMarketBinding
import site.renvitor.trainticketmarket.databinding.FragmentMenuBinding
import site.renvitor.trainticketmarket.databinding.FragmentMineBinding
import site.renvitor.trainticketmarket.databinding.ItemAccountRowBinding
import site.renvitor.trainticketmarket.databinding.ItemMarketRowBinding
import site.renvitor.trainticketmarket.databinding.ItemPassengerRowBinding
import site.renvitor.trainticketmarket.seller.SellerKycActivity
import site.renvitor.trainticketmarket.util.AccountHeader
import site.renvitor.trainticketmarket.util.AmountInput
import site.renvitor.trainticketmarket.util.JalaliDatePicker
import site.renvitor.trainticketmarket.util.JalaliDays
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.NotifyHelper
import site.renvitor.trainticketmarket.util.StatusFa
import site.renvitor.trainticketmarket.util.SystemBars
import site.renvitor.trainticketmarket.util.UiText
import site.renvitor.trainticketmarket.wallet.WalletActivity

/**
 * Home screen: the market, mine, create and menu pages are inflated into contentFrame as the bottom
 * navigation switches. A seller has no create page.
 */
class HomeActivity : AppCompatActivity() {
    /**
     * Gives auth() its token, gives the menu the profile, id and role, and supplies the role used
     * when the intent carries none.
     */
    private lateinit var session: SessionStore
    private lateinit var binding: ActivityHomeBinding
    /**
     * Filled by suggestStations; checkPrice's codeOf searches it, so it stays empty and every
     * station code is null until that load succeeds.
     */
    private var stations: List<StationOut> = emptyList()
    /**
     * Set only by tapping a quote card and cleared by dropQuote. applyQuote does nothing while it
     * is null.
     */
    private var pickedQuote: RajaQuote? = null
    /** android_update_url from app config, opened by the update banner and the menu's download button. */
    private var updateUrl: Any? = null
    /** The market's route filter as last saved: origin, destination, date, pax, and its tick. */
    private var savedFilters = listOf("", "", "", "")
    /**
     * Saved together with savedFilters by the save button, and put back into the checkbox when the
     * market page is rebuilt or a filter edit is cancelled.
     */
    private var savedFiltersOn = false
    /** The market or mine page's list load; the next one cancels it, so a late reply can't rebind marketItems. */
    private var pageLoad: Job? = null

    /** Extra "role", else the session's. */
    lateinit var role: String
        private set
    /**
     * The key of the market tab, which outlives page switches. A tapped row sends it to the detail
     * screen as "bucket".
     */
    var bucket = "active"
    /**
     * The item click handler finds the tapped row's item here by position, so it must hold the
     * list that the adapter shows.
     */
    var marketItems: List<MarketItem> = emptyList()
        private set
    /**
     * counts() keeps this at 1 or more and childCount at 0 or more; the passenger rows and quote
     * prices are sized from both.
     */
    var adultCount = 1
        private set
    var childCount = 0
        private set
    /** Jalali yyyy/MM/dd from the day strip; blank until a day is picked. */
    var selectedGoDate = ""
        private set
    /**
     * Stays 0 until applyQuote runs with a picked quote, and dropQuote resets it to 0.
     */
    var selectedTicketAmount = 0
        private set
    var selectedBaseAmount = 0
        private set
    var selectedCabinKey: String? = null
        private set
    var selectedTrainNumber = ""
        private set
    /**
     * Filled from the wallet endpoint each time the create page opens; it stays at its last value
     * (0 at first) if that call fails.
     */
    var walletAvailable = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SystemBars.apply(this)
        session = SessionStore(this)
        role = intent.getStringExtra("role") ?: session.role
        // Because nav_create is removed for sellers, show() never gets that id and a seller can't
        // reach showCreate.
        if (role == "seller") {
            binding.bottomNav.menu.removeItem(R.id.nav_create)
            binding.bottomNav.menu.findItem(R.id.nav_mine)?.setTitle(R.string.nav_seller_jobs)
        }
        // Returning true lets the bar mark the tapped item as selected.
        binding.bottomNav.setOnItemSelectedListener { show(it.itemId); true }
        loadBanners()
        // A recreate shows the page that the restored bottom bar selects (onRestoreInstanceState).
        if (savedInstanceState == null) show(R.id.nav_market)
        // Status-poll notifications need POST_NOTIFICATIONS from API 33 (hasPermission is true below).
        if (savedInstanceState == null && !NotifyHelper.hasPermission(this)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 33)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after super, so selectedItemId is already the restored page, not the bar's default.
        show(binding.bottomNav.selectedItemId)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so the header shows KYC changes made elsewhere.
        AccountHeader.bindAndRefreshKyc(this, session)
    }

    /**
     * The token is read on every call, so after a session switch the next request uses the new
     * token.
     */
    fun auth() = "Bearer ${session.token}"

    private fun show(page: Int) {
        // Each page inflates with attachToRoot true, so without this clear the pages would pile up
        // in the frame.
        binding.contentFrame.removeAllViews()
        when (page) {
            R.id.nav_mine -> showMine()
            R.id.nav_create -> showCreate()
            R.id.nav_menu -> showMenu()
            else -> showMarket()
        }
    }

    /**
     * The update banner shows when the server's latest version code is above this build's and
     * android_notify_update is not false; the promo banner shows when promo_message is set, and its
     * button opens promo_url.
     */
    private fun loadBanners() {
        lifecycleScope.launch {
            try {
                val cfg = ApiClient.api.appConfig()
                updateUrl = cfg["android_update_url"]
                // A missing or non-numeric value gives 0, which never beats the build's code. For
                // example, a server value of 42 with a build code of 41 shows the banner.
                val latest = (cfg["android_latest_version_code"] as? Number)?.toInt() ?: 0
                // Only a Boolean false hides the banner; a missing key reads as null, which is not
                // false, so the notice stays on.
                if (cfg["android_notify_update"] != false && latest > BuildConfig.VERSION_CODE) {
                    binding.updateBanner.isVisible = true
                    binding.txtUpdateMsg.text = (cfg["android_update_message"] as? String).orEmpty()
                        .ifBlank { getString(R.string.update_required_title) }
                    // The lambda reads updateUrl when tapped, not when it was set.
                    binding.btnUpdateApp.setOnClickListener { openUrl(updateUrl) }
                }
                val promo = (cfg["promo_message"] as? String).orEmpty()
                binding.promoBanner.isVisible = promo.isNotBlank()
                binding.txtPromoMsg.text = promo
                binding.btnPromoOpen.isVisible = (cfg["promo_url"] as? String).orEmpty().isNotBlank()
                binding.btnPromoOpen.setOnClickListener { openUrl(cfg["promo_url"]) }
            } catch (_: Exception) {}
        }
    }

    private fun openUrl(url: Any?) {
        try {
            // Any failure, such as no app able to open the intent, is swallowed so a tap can't
            // crash the screen.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())))
        } catch (_: Exception) {}
    }

    /** Loads the stations into UiText and offers their local names as suggestions. */
    private fun suggestStations(vararg fields: AutoCompleteTextView) {
        lifecycleScope.launch {
            try {
                // The list is fetched with the current locale tag on each call, so each page that
                // offers suggestions reloads it.
                stations = ApiClient.api.stations(auth(), LocaleHelper.currentTag())
                UiText.setStations(stations)
                val fa = LocaleHelper.currentTag() == "fa"
                // In Persian each name falls back to name when name_fa is null; other locales
                // always use name.
                val names = stations.map { if (fa) it.name_fa ?: it.name else it.name }
                fields.forEach {
                    it.setAdapter(ArrayAdapter(this@HomeActivity, android.R.layout.simple_dropdown_item_1line, names))
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Shared by the market tabs and the day strip to show one button as selected and the others as
     * not.
     */
    private fun paint(b: TextView, on: Boolean) {
        b.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this, if (on) R.color.selected else R.color.unselected)
        )
        b.setTextColor(ContextCompat.getColor(this, if (on) R.color.selected_text else R.color.unselected_text))
    }

    // ---------------- market ----------------

    private fun showMarket() {
        val m = FragmentMarketBinding.inflate(layoutInflater, binding.contentFrame, true)
        val seller = role == "seller"
        // The lambda holds this page's views, so every trigger below loads with whatever the
        // widgets show at that moment.
        val load = {
            showMarketLoadSafely(
                m.chkVeryHurryOnly, m.chkHurryOnly, m.inputSearch, m.root, m.inputFilterOrigin,
                m.inputFilterDest, m.inputFilterDate, m.inputFilterPax, m.listMarket, m.txtEmpty
            )
        }
        val tabs = mapOf(m.tabActive to "active", m.tabFound to "found", m.tabHurry to "hurry", m.tabVeryHurry to "very_hurry")
        // Paints each tab from the current bucket once, so a tab picked before a page switch is
        // still highlighted.
        tabs.forEach { (tab, key) ->
            paint(tab, key == bucket)
            tab.setOnClickListener {
                // load() is given no tab, so the new key has to be in bucket before the load
                // starts and before the tabs are repainted.
                bucket = key
                tabs.forEach { (t, k) -> paint(t, k == bucket) }
                load()
            }
        }
        m.btnSearch.setOnClickListener { load() }
        val filterFields = listOf(m.inputFilterOrigin, m.inputFilterDest, m.inputFilterDate, m.inputFilterPax)
        fun restoreFilters() {
            // zip pairs the four fields with the four saved values in order: origin, destination,
            // date, pax.
            filterFields.zip(savedFilters).forEach { (f, v) -> f.setText(v) }
            m.chkEnableRouteFilters.isChecked = savedFiltersOn
        }
        // This runs before the checkbox listeners are attached, so restoring the saved tick does
        // not start an extra load.
        restoreFilters()
        listOf(m.chkHurryOnly, m.chkVeryHurryOnly, m.chkEnableRouteFilters).forEach {
            it.setOnCheckedChangeListener { _, _ -> load() }
        }
        // These rows and checks show only for sellers; for other roles the market shows just the
        // tabs, search and list.
        listOf(m.sellerSearchRow, m.sellerFilterChecks, m.legacyFilters).forEach { it.isVisible = seller }
        fun filters(open: Boolean) {
            m.filterFieldsBox.isVisible = open
            m.filterEditActions.isVisible = open
            m.btnEditFilters.isVisible = !open
        }
        // A seller's filter box starts closed, and only sellers load station suggestions for the
        // filter fields.
        if (seller) {
            filters(false)
            suggestStations(m.inputFilterOrigin, m.inputFilterDest)
        }
        m.inputFilterDate.setOnClickListener {
            JalaliDatePicker.show(
                this, m.inputFilterDate.text.toString(), getString(R.string.filter_pick_date),
                onPicked = FilterDateSetter(m.inputFilterDate)
            )
        }
        m.btnEditFilters.setOnClickListener { filters(true) }
        // Saving makes the current inputs the values that cancel and the next page rebuild will
        // put back.
        m.btnSaveFilters.setOnClickListener {
            savedFilters = filterFields.map { it.text.toString() }
            savedFiltersOn = m.chkEnableRouteFilters.isChecked
            filters(false)
            Toast.makeText(this, getString(R.string.filter_saved_ok), Toast.LENGTH_SHORT).show()
            load()
        }
        // Cancel drops unsaved edits by putting the saved values back, then reloads with them.
        m.btnCancelFilters.setOnClickListener { filters(false); restoreFilters(); load() }
        load()
    }

    fun showMarketLoad(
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
        // Cancelling first keeps an older, slower reply from overwriting the list that this newer
        // load shows.
        pageLoad?.cancel()
        pageLoad = lifecycleScope.launch {
            loadMarketListings(chkVeryHurry, chkHurry, search, root, filterOrigin, filterDest, filterDate, filterPax, list, empty)
        }
    }

    /**
     * Sets marketItems and an adapter of item_market_row rows; a row opens the detail with "id" and
     * "bucket" = tab.
     */
    fun bindMarketList(list: ListView, items: List<MarketItem>, empty: TextView?, tab: String = bucket) {
        // This is assigned before the adapter and click handler are set, so a tap always finds the
        // item shown at that position.
        marketItems = items
        empty?.isVisible = items.isEmpty()
        empty?.text = getString(R.string.empty_list)
        list.adapter = object : ArrayAdapter<MarketItem>(this, R.layout.item_market_row, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled row view is bound again instead of inflating a new one.
                val r = convertView?.let { ItemMarketRowBinding.bind(it) }
                    ?: ItemMarketRowBinding.inflate(layoutInflater, parent, false)
                bindRow(r, items[position])
                return r.root
            }
        }
        list.setOnItemClickListener { _, _, position, _ ->
            val item = marketItems.getOrNull(position) ?: return@setOnItemClickListener
            startActivity(
                Intent(this, RequestDetailActivity::class.java)
                    .putExtra("id", item.id)
                    .putExtra("bucket", tab)
            )
        }
    }

    private fun bindRow(r: ItemMarketRowBinding, item: MarketItem) {
        val origin = UiText.stationDisplay(item.origin)
        val dest = UiText.stationDisplay(item.destination)
        // A seller sees the job status mapped with the request status; other roles see only the
        // request status label.
        val status = if (role == "seller") StatusFa.sellerJobLabel(item.seller_job_status, item.status)
        else StatusFa.label(item.status)
        r.txtOrigin.text = origin
        r.txtDest.text = dest
        r.txtRouteLine.text = getString(R.string.market_route_arrow_fmt, origin, dest)
        // When pax is 0 or less the count falls back to adults plus children, for example 2 + 1 =
        // 3.
        r.txtMeta.text = UiText.paxMeta(this, item.go_date ?: "", item.pax.takeIf { it > 0 } ?: (item.adults + item.children))
        r.txtAmount.text = getString(R.string.row_amount_fmt, MoneyFormat.tomanFa(item.ticket_amount))
        r.txtStatus.text = getString(R.string.row_status_fmt, status)
        r.txtStatusChip.text = status
        r.txtHurryBadge.isVisible = item.is_very_hurry || item.is_hurry
        // When both flags are set, the very-hurry text and background win over the plain hurry
        // badge.
        r.txtHurryBadge.setText(if (item.is_very_hurry) R.string.badge_very_hurry else R.string.badge_hurry)
        r.txtHurryBadge.setBackgroundResource(if (item.is_very_hurry) R.drawable.bg_badge_very_hurry else R.drawable.bg_badge_hurry)
        r.rowPayActions.isVisible = false
    }

    // ---------------- mine ----------------

    private fun showMine() {
        val p = FragmentMineBinding.inflate(layoutInflater, binding.contentFrame, true)
        if (role == "seller") p.txtMineTitle.setText(R.string.seller_jobs_title)
        // Opening mine cancels any market load still running, since both use pageLoad.
        pageLoad?.cancel()
        pageLoad = lifecycleScope.launch { loadMine(p.listMine) }
    }

    // ---------------- create ----------------

    private fun showCreate() {
        val c = FragmentCreateBinding.inflate(layoutInflater, binding.contentFrame, true)
        // A mutable holder shared by the gender radio listener and CreateRequestTask, so the
        // submit reads the latest choice. It starts as "family".
        val genderRef = Ref.ObjectRef<String>().apply { element = "family" }
        fun fee() = lifecycleScope.launch { refreshFee(c.root) }
        // A change in counts first reprices the picked quote, then refreshes the fee.
        fun changed() { applyQuote(c); fee() }
        /** A new route or day (or a new page) needs a new price check: the picked fare goes. */
        fun dropQuote() {
            pickedQuote = null
            selectedTicketAmount = 0; selectedBaseAmount = 0; selectedCabinKey = null; selectedTrainNumber = ""
            c.priceQuotes.removeAllViews()
            c.txtPriceMsg.setText(R.string.raja_preload_hint)
            c.txtSelectedPrice.text = ""
        }
        // Runs on each page build, so a fare picked on an earlier visit is not kept after the
        // quote cards are gone.
        dropQuote()

        suggestStations(c.inputOrigin, c.inputDest)
        // Setting both texts fires the watchers below, so a swap also drops the picked fare and
        // refreshes the fee.
        c.btnSwap.setOnClickListener {
            val o = c.inputOrigin.text.toString()
            c.inputOrigin.setText(c.inputDest.text.toString())
            c.inputDest.setText(o)
        }
        listOf(c.inputOrigin, c.inputDest).forEach { it.doAfterTextChanged { dropQuote(); fee() } }

        // The strip buttons are added in the same order as days, so child index i matches days[i]
        // in the repaints.
        val days = JalaliDays.strip()
        fun pickDay(goDate: String) {
            selectedGoDate = goDate
            c.txtGoDate.text = goDate
            c.dayStrip.children.forEachIndexed { i, b -> paint(b as TextView, days[i].goDate == selectedGoDate) }
            dropQuote(); fee()
        }
        days.forEach { d ->
            c.dayStrip.addView(Button(this).apply {
                text = d.label
                setOnClickListener { pickDay(d.goDate) }
            })
        }
        // selectedGoDate is an activity field, so a day picked before a page switch is highlighted
        // again here.
        c.dayStrip.children.forEachIndexed { i, b -> paint(b as TextView, days[i].goDate == selectedGoDate) }
        if (selectedGoDate.isNotBlank()) c.txtGoDate.text = selectedGoDate
        c.txtGoDate.setOnClickListener {
            // A date picked from the calendar goes through pickDay like a strip tap, so it drops
            // the quote and refreshes the fee too.
            JalaliDatePicker.show(this, selectedGoDate, getString(R.string.go_date_calendar_hint), JalaliDatePicker.Mode.SEARCH) { pickDay(it) }
        }

        fun counts(adults: Int, children: Int) {
            // Minus can't go below the floors: tapping adult minus at 1 adult keeps 1, and child
            // minus at 0 keeps 0.
            adultCount = adults.coerceAtLeast(1)
            childCount = children.coerceAtLeast(0)
            c.txtAdults.text = adultCount.toString()
            c.txtChildren.text = childCount.toString()
            // Rows are rebuilt before changed(), so the saved values and the quote price both
            // follow the new counts.
            buildPassengerRows(c.passengerRows)
            changed()
        }
        c.btnAdultPlus.setOnClickListener { counts(adultCount + 1, childCount) }
        c.btnAdultMinus.setOnClickListener { counts(adultCount - 1, childCount) }
        c.btnChildPlus.setOnClickListener { counts(adultCount, childCount + 1) }
        c.btnChildMinus.setOnClickListener { counts(adultCount, childCount - 1) }

        c.cabinAll.setOnCheckedChangeListener { _, on -> c.txtCabinAllHint.isVisible = on }
        c.genderCabinGroup.setOnCheckedChangeListener { _, id ->
            genderRef.element = when (id) {
                R.id.gcMen -> "men"
                R.id.gcWomen -> "women"
                else -> "family"
            }
            c.txtGenderCabinWarn.isVisible = id == R.id.gcMen || id == R.id.gcWomen
            if (id == R.id.gcMen) c.txtGenderCabinWarn.setText(R.string.gc_men_warn)
            if (id == R.id.gcWomen) c.txtGenderCabinWarn.setText(R.string.gc_women_warn)
        }
        AmountInput.attach(c.inputPriceMin, c.txtPriceMinWords)
        AmountInput.attach(c.inputPriceMax, c.txtPriceMaxWords)
        c.btnCheckPrice.setOnClickListener { checkPrice(c) }
        c.chkHurry.setOnCheckedChangeListener { _, _ -> fee() }
        c.chkVeryHurry.setOnCheckedChangeListener { _, _ -> fee() }

        c.payMethodGroup.setOnCheckedChangeListener { _, id ->
            c.txtWalletPayHint.isVisible = id == R.id.payWallet
            c.txtCardPayHint.isVisible = id == R.id.payCard
        }
        // The wallet balance is fetched again each time the form opens; if it fails the hint keeps
        // its layout text.
        lifecycleScope.launch {
            try {
                walletAvailable = ApiClient.api.wallet(auth()).available
                c.txtWalletPayHint.text = getString(R.string.wallet_pay_hint_fmt, MoneyFormat.tomanFa(walletAvailable))
            } catch (_: Exception) {}
        }
        c.btnSubmitRequest.setOnClickListener {
            lifecycleScope.launch {
                // The task gets the views rather than their values, so it reads the form as it
                // stands when submit is tapped.
                CreateRequestTask(
                    this@HomeActivity, c.root, c.inputOrigin, c.inputDest, c.passengerRows, genderRef,
                    c.txtCreateMsg, c.chkHurry, c.chkVeryHurry
                ).run()
            }
        }
        // The first call builds the passenger rows and starts the first fee refresh with the
        // counts kept from before.
        counts(adultCount, childCount)
    }

    /** Fetches quotes for the route, day and counts and lists them in priceQuotes. */
    private fun checkPrice(c: FragmentCreateBinding) {
        val origin = UiText.stationFa(c.inputOrigin.text.toString().trim())
        val dest = UiText.stationFa(c.inputDest.text.toString().trim())
        // Matches either the local or the Latin name and returns null when no station matches or
        // the stations have not loaded yet.
        fun codeOf(name: String) = stations.firstOrNull { (it.name_fa ?: it.name) == name || it.name == name }?.code
        // A ticked cabinAll sends its own value. Otherwise the ticked boxes' values are joined
        // with commas, for example two ticks give two values, and no ticks fall back to the
        // cabinAll value.
        val cabins = if (c.cabinAll.isChecked) "همه" else listOf(
            c.cabinPrivate to "دربست", c.cabin2 to "2تخته", c.cabin4 to "4تخته", c.cabin6 to "6تخته", c.cabinHall to "سالنی"
        ).filter { it.first.isChecked }.joinToString(",") { it.second }.ifBlank { "همه" }
        c.priceQuotes.removeAllViews()
        c.txtPriceMsg.text = getString(R.string.raja_loading)
        lifecycleScope.launch {
            try {
                val result = RajaLocalQuotes.fetch(
                    this@HomeActivity,
                    origin,
                    dest,
                    selectedGoDate,
                    adultCount,
                    childCount,
                    codeOf(origin),
                    codeOf(dest),
                    cabins,
                    parsePriceInput(c.inputPriceMin.text.toString()),
                    parsePriceInput(c.inputPriceMax.text.toString()),
                )
                // A failed fetch or an empty list shows the returned error, or raja_no_price when
                // the error is blank, and adds no cards.
                if (!result.ok || result.quotes.isEmpty()) {
                    c.txtPriceMsg.text = result.error.orEmpty().ifBlank { getString(R.string.raja_no_price) }
                    return@launch
                }
                c.txtPriceMsg.text = getString(R.string.raja_n_prices, result.quotes.size)
                result.quotes.forEach { q ->
                    c.priceQuotes.addView(TextView(this@HomeActivity).apply {
                        text = getString(
                            R.string.price_quote_fmt,
                            UiText.quoteLabel(this@HomeActivity, q.cabin_key, q.label),
                            MoneyFormat.tomanFa(q.price)
                        )
                        setBackgroundResource(R.drawable.bg_quote_card)
                        // The padding is in raw pixels, not dp.
                        setPadding(24, 24, 24, 24)
                        setOnClickListener { card ->
                            c.priceQuotes.children.forEach { it.setBackgroundResource(R.drawable.bg_quote_card) }
                            card.setBackgroundResource(R.drawable.bg_quote_card_selected)
                            pickedQuote = q
                            applyQuote(c)
                            lifecycleScope.launch { refreshFee(c.root) }
                        }
                    })
                }
            } catch (e: Exception) {
                c.txtPriceMsg.text = ApiErrors.message(e)
            }
        }
    }

    /**
     * Sets the selected* fields from the picked quote for the current counts, the ticket amount as
     * the detail screen prices a quote (a "دربست" price is for the whole compartment).
     */
    private fun applyQuote(c: FragmentCreateBinding) {
        val q = pickedQuote ?: return
        selectedCabinKey = q.cabin_key ?: q.label
        selectedTrainNumber = q.sample_train.orEmpty()
        // With a price of 500000 and 2 adults plus 1 child this gives 1500000; for the
        // whole-compartment key it stays 500000.
        selectedBaseAmount = if (q.cabin_key == "دربست") q.price else q.price * (adultCount + childCount)
        // Using the detail screen's function means both screens total a quote the same way.
        selectedTicketAmount = RequestDetailActivity.quoteTicketTotal(q, adultCount, childCount)
        c.txtSelectedPrice.text = getString(
            R.string.price_selected_fmt,
            UiText.quoteLabel(this, q.cabin_key, q.label),
            MoneyFormat.tomanFa(selectedTicketAmount)
        )
    }

    /** One row per passenger, adults first; values typed in earlier rows of each kind are kept. */
    private fun buildPassengerRows(box: LinearLayout) {
        // Snapshots are grouped by the type spinner, which buildPassengerRows sets: key false
        // holds the adult rows and key true the child rows, each list in display order.
        val snaps = box.children.map { ItemPassengerRowBinding.bind(it) }.toList().groupBy(
            { it.paxType.selectedItemPosition == 1 },
            {
                PaxSnap(
                    it.paxFirst.text.toString(), it.paxLast.text.toString(), it.paxNational.text.toString(),
                    it.paxForeigner.isChecked, it.paxGenderGroup.checkedRadioButtonId, birthOf(it)
                )
            }
        )
        box.removeAllViews()
        for (i in 0 until adultCount + childCount) {
            val child = i >= adultCount
            val r = ItemPassengerRowBinding.inflate(layoutInflater, box, true)
            // Titles count across all rows, so with 2 adults and 1 child the child row gets number
            // 3.
            r.paxTitle.text = getString(if (child) R.string.pax_row_child else R.string.pax_row_title, i + 1)
            r.paxType.adapter = ArrayAdapter(
                this, android.R.layout.simple_spinner_dropdown_item,
                listOf(getString(R.string.type_adult), getString(R.string.type_child))
            )
            r.paxType.setSelection(if (child) 1 else 0)
            // The spinner is locked, so a row's type always follows its position: adults first,
            // then children.
            r.paxType.isEnabled = false
            r.paxBirthDate.setOnClickListener {
                JalaliDatePicker.show(
                    this, r.paxBirthDate.text.toString(), getString(R.string.pick_birth_date), JalaliDatePicker.Mode.BIRTH
                ) { r.paxBirthDate.setText(it) }
            }
            // Adult row i takes the adult snapshot i, and child row i takes child snapshot i -
            // adultCount. Going from 2 to 3 adults with 1 child, the child's typed data moves to
            // row index 3. Rows beyond the old counts start blank, and rows removed by a lower
            // count lose their data.
            snaps[child]?.getOrNull(if (child) i - adultCount else i)?.let { s ->
                r.paxFirst.setText(s.first)
                r.paxLast.setText(s.last)
                r.paxNational.setText(s.national)
                r.paxForeigner.isChecked = s.foreigner
                // NO_ID means no gender was checked, so nothing is restored.
                if (s.genderId != View.NO_ID) r.paxGenderGroup.check(s.genderId)
                r.paxBirthDate.setText(s.birth)
            }
        }
    }

    /** The birth date field, else year/month/day joined when all three are filled. */
    private fun birthOf(r: ItemPassengerRowBinding): String {
        // The three separate year, month and day fields are used only when the birth date field is
        // blank.
        val ymd = listOf(r.paxBirthYear, r.paxBirthMonth, r.paxBirthDay).map { it.text.toString().trim() }
        return r.paxBirthDate.text.toString().trim()
            .ifBlank { if (ymd.all { it.isNotBlank() }) ymd.joinToString("/") else "" }
    }

    /** One entry per passenger row; a foreigner's id goes out as the passport number. */
    fun collectPassengers(paxBox: LinearLayout): List<PassengerIn> =
        paxBox.children.map { ItemPassengerRowBinding.bind(it) }.map { r ->
            val id = r.paxNational.text.toString().trim()
            PassengerIn(
                r.paxFirst.text.toString().trim(),
                r.paxLast.text.toString().trim(),
                national_id = if (r.paxForeigner.isChecked) "" else id,
                passport_no = if (r.paxForeigner.isChecked) id else "",
                birth_date = birthOf(r),
                gender = when (r.paxGenderGroup.checkedRadioButtonId) {
                    R.id.paxGenderMale -> "male"
                    R.id.paxGenderFemale -> "female"
                    else -> ""
                },
                passenger_type = if (r.paxType.selectedItemPosition == 1) "child" else "adult",
            )
        }.toList()

    /** Digits of the grouped input, capped at Int.MAX_VALUE; blank gives 0. */
    fun parsePriceInput(raw: String): Int =
        AmountInput.parseDigits(raw).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    // ---------------- menu ----------------

    private fun showMenu() {
        val m = FragmentMenuBinding.inflate(layoutInflater, binding.contentFrame, true)
        val seller = role == "seller"
        // A blank full name shows a dash in its place.
        m.txtProfile.text = getString(R.string.profile_fmt, session.fullName.ifBlank { "—" }, session.phone)
        m.btnProfile.setOnClickListener { startActivity(Intent(this, ProfileActivity::class.java)) }
        m.btnSupport.setOnClickListener { startActivity(Intent(this, SupportActivity::class.java)) }
        m.btnWallet.setOnClickListener { startActivity(Intent(this, WalletActivity::class.java)) }
        m.btnSellerKyc.setOnClickListener { startActivity(Intent(this, SellerKycActivity::class.java)) }
        mapOf(m.btnLangFa to "fa", m.btnLangEn to "en", m.btnLangAr to "ar").forEach { (b, tag) ->
            b.setOnClickListener {
                LocaleHelper.setAppLocale(this, tag)
                // recreate rebuilds the screen in the new locale, and onRestoreInstanceState shows
                // the same page again.
                recreate()
            }
        }
        m.btnLogout.setOnClickListener { SessionSync.logout(this, session) }
        m.btnSwitchAccount.setOnClickListener { switchAccount() }
        m.btnAddAccount.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java).putExtra("add_account", true))
        }
        // Tapping does nothing unless the app config gave android_update_url.
        m.btnDownloadApp.setOnClickListener { updateUrl?.let { openUrl(it) } }
        listOf(m.btnSellerKyc, m.txtMenuPoints, m.txtTopSellersTitle, m.topSellersList, m.sellerContestBox)
            .forEach { it.isVisible = seller }
        // Non-sellers stop here, so the points, top sellers and contest calls are made only for
        // sellers.
        if (!seller) return
        m.txtMenuPoints.text = getString(R.string.seller_points_fmt, session.sellerPoints)
        lifecycleScope.launch {
            try {
                // Each row shows the name, else agency_name, else a dash.
                ApiClient.api.topSellers(auth()).forEach {
                    line(m.topSellersList, getString(R.string.top_seller_row_fmt, it.rank, it.name ?: it.agency_name ?: "—", it.points))
                }
            } catch (_: Exception) {}
            // A separate try lets the contest box load even when the top sellers call fails.
            try {
                val contest = ApiClient.api.sellerContest(auth())
                // Once the contest has ended, the leaders table shows winners instead of the live
                // leaders.
                val ended = contest.status == "ended"
                m.sellerContestBox.isVisible = contest.enabled
                m.txtContestBanner.text = if (ended) getString(R.string.contest_ended_winners)
                else getString(R.string.contest_banner_fmt, contest.title.orEmpty(), contest.month.orEmpty())
                m.txtContestLeaders.text = getString(R.string.contest_me_row_fmt, contest.my_points)
                val box = m.contestTablesBox
                contestTable(box, getString(R.string.contest_table_leaders), if (ended) contest.winners else contest.leaders)
                // The prizes title is added only when there is at least one prize. Prize i is
                // labelled with rank i + 1.
                if (contest.prizes.isNotEmpty()) line(box, getString(R.string.contest_table_prizes), true)
                contest.prizes.forEachIndexed { i, prize ->
                    line(box, getString(R.string.contest_prizes_fmt, i + 1, MoneyFormat.tomanFa(prize)))
                }
                // The previous period's table and the user's old rank and points appear only when
                // the server sends previous.
                contest.previous?.let { prev ->
                    contestTable(box, getString(R.string.contest_table_prev), prev.winners)
                    line(box, getString(R.string.contest_prev_period_fmt, prev.title ?: prev.month.orEmpty()))
                    line(box, getString(R.string.contest_prev_me_fmt, contest.my_prev_rank, contest.my_prev_points))
                }
            } catch (_: Exception) {}
        }
    }

    private fun line(box: LinearLayout, text: String, title: Boolean = false) {
        // A title line uses the SectionTitle style through the four-argument TextView constructor;
        // plain lines use the default style.
        box.addView(
            (if (title) TextView(this, null, 0, R.style.SectionTitle) else TextView(this)).apply { this.text = text }
        )
    }

    /** A title, a rank/name/points/prize header and one row per entry. */
    private fun contestTable(box: LinearLayout, title: String, rows: List<ContestLeaderOut>) {
        line(box, title, true)
        val header = listOf(R.string.contest_col_rank, R.string.contest_col_name, R.string.contest_col_points, R.string.contest_col_prize)
            .map { getString(it) }
        (listOf(header) + rows.map { listOf(MoneyFormat.tomanFa(it.rank), it.name ?: "—", MoneyFormat.tomanFa(it.points), MoneyFormat.tomanFa(it.prize)) })
            .forEach { cells ->
                box.addView(LinearLayout(this).apply {
                    // Width 0 with weight 1 splits each row into four equal columns.
                    cells.forEach { addView(TextView(context).apply { text = it; setPadding(12, 6, 12, 6) }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
                })
            }
    }

    /** Lists the saved accounts other than the active one; picking one switches to it. */
    private fun switchAccount() {
        // An entry is skipped only when both its userId and its role match the session, so the
        // same user under another role is still offered.
        val others = AccountStore(this).list().filterNot { it.userId == session.userId && it.role == session.role }
        if (others.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_other_accounts), Toast.LENGTH_SHORT).show()
            return
        }
        val adapter = object : ArrayAdapter<SavedAccount>(this, R.layout.item_account_row, others) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Rows are inflated fresh on each call; convertView is not reused.
                val r = ItemAccountRowBinding.inflate(layoutInflater, parent, false)
                val a = others[position]
                r.txtAccountName.text = a.fullName.ifBlank { a.phone }
                r.txtAccountPhone.text = a.phone
                r.txtAccountRole.text = AccountHeader.roleFa(a.role)
                return r.root
            }
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.switch_account_title)
            .setAdapter(adapter) { _, i -> SessionSync.switchTo(this, session, others[i]) }
            .show()
    }
}
