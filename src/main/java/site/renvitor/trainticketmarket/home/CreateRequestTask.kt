/*
 * Checks the new-request form, builds a CreateRequestBody from the views and from selections
 * stored on HomeActivity, and sends it to the API. The server's reply then sets the payment route:
 * pay from the wallet, open PaymentGatewayActivity with a distinct deposit amount, or ask for a
 * card payment and open the gateway with the amount it returns. HomeActivity holds the shared
 * state: date, amounts, passenger counts and wallet balance. This code reads that state and writes
 * only walletAvailable. run is a suspend function, so it must be called from a coroutine, and
 * every failure the user sees is shown as a toast.
 */
package site.renvitor.trainticketmarket.home

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import kotlin.jvm.internal.Ref
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.CreateRequestBody
import site.renvitor.trainticketmarket.util.UiText

/**
 * selectedGenderCabin is a shared reference, so run reads whatever value its element holds when it
 * runs, not the value it held when this object was built.
 */
internal class CreateRequestTask(
    private val activity: HomeActivity,
    private val view: View,
    private val origin: AutoCompleteTextView,
    private val dest: AutoCompleteTextView,
    private val paxBox: LinearLayout,
    private val selectedGenderCabin: Ref.ObjectRef<String>,
    private val msg: TextView,
    private val chkHurry: CheckBox,
    private val chkVeryHurry: CheckBox,
) {
    /**
     * Steps run in order: validate, build the body, create the request, then pay. Each failed
     * check returns after a toast, and any exception that escapes ends in the outer catch.
     */
    suspend fun run() {
        try {
            val payWallet = view.findViewById<RadioButton>(R.id.payWallet).isChecked
            if (origin.text.toString()
                    .trim()
                    .isBlank() || dest.text.toString().trim().isBlank()
            )
                return toast(R.string.fill_required)
            // The go date must contain exactly two slashes, so it has three parts, such as a/b/c;
            // an empty or partly picked date fails this check.
            if (activity.selectedGoDate.count { it == '/' } != 2) return toast(R.string.fill_required)
            if (activity.selectedTicketAmount <= 0) return toast(R.string.price_required, long = true)
            // More than 12 passengers in total is rejected before any passenger rows are read.
            if (activity.adultCount + activity.childCount > 12) return toast(R.string.pax_max_12, long = true)
            val pax = activity.collectPassengers(paxBox)
            // Every counted adult and child needs a collected passenger, so fewer filled rows than
            // the counts is rejected.
            if (pax.size != activity.adultCount + activity.childCount)
                return toast(R.string.pax_required, long = true)
            // Each passenger needs a first name, last name and birth date, plus at least one of
            // national id or passport number.
            if (pax.any {
                    it.first_name.isBlank() || it.last_name.isBlank() || it.birth_date.isBlank() ||
                        (it.national_id.isBlank() && it.passport_no.isBlank())
                }
            )
                return toast(R.string.pax_required, long = true)

            // Reads an EditText's text, treating null as empty, and parses it with the activity's
            // price parser.
            fun parseInput(id: Int) = activity.parsePriceInput(view.findViewById<EditText>(id).text?.toString().orEmpty())
            val allCabin = view.findViewById<CheckBox>(R.id.cabinAll).isChecked
            val privateCabin = view.findViewById<CheckBox>(R.id.cabinPrivate).isChecked
            val notes = view.findViewById<EditText>(R.id.inputNotes).text.toString().trim()
            // If no "all" choice is made, the checked cabin boxes are joined with a Persian comma.
            // With no box checked, it uses selectedCabinKey, or empty when that is null; otherwise
            // the value is the all marker.
            val cabin = if (!allCabin && activity.selectedCabinKey != "همه") {
                val cabins = mutableListOf<String>()
                if (privateCabin) cabins.add("دربست")
                if (view.findViewById<CheckBox>(R.id.cabin2).isChecked) cabins.add("2تخته")
                if (view.findViewById<CheckBox>(R.id.cabin4).isChecked) cabins.add("4تخته")
                if (view.findViewById<CheckBox>(R.id.cabin6).isChecked) cabins.add("6تخته")
                if (view.findViewById<CheckBox>(R.id.cabinHall).isChecked) cabins.add("سالنی")
                if (cabins.isNotEmpty()) cabins.joinToString("، ") else activity.selectedCabinKey ?: ""
            } else "همه"
            // At least 1 so the per-person division below never divides by zero.
            val people = (activity.adultCount + activity.childCount).coerceAtLeast(1)
            // Without a concrete cabin choice the request accepts any price.
            val anyPrice = allCabin || cabin == "همه" || activity.selectedCabinKey == "همه"
            val priceMin = parseInput(R.id.inputPriceMin)
            val priceMax = parseInput(R.id.inputPriceMax)
            // A positive typed maximum wins. If any price is allowed, no maximum is sent.
            // Otherwise the base amount, or failing that the ticket amount, is split per person:
            // base 3000000 with 3 people gives 1000000.
            val computedMax =
                if (priceMax > 0) priceMax
                else if (anyPrice) null
                else if (activity.selectedBaseAmount > 0) (activity.selectedBaseAmount / people)
                else if (activity.selectedTicketAmount > 0) (activity.selectedTicketAmount / people)
                else null
            // A non-positive minimum sends null, meaning no lower bound.
            val computedMin = if (priceMin > 0) priceMin else null
            val originFa = UiText.stationFa(origin.text.toString().trim())
            val destFa = UiText.stationFa(dest.text.toString().trim())
            // Private only when a concrete cabin is chosen and either the private box is checked
            // or the selected key is the private value.
            val isPrivate = !anyPrice && (privateCabin || activity.selectedCabinKey == "دربست")
            // If any price is allowed, a fixed label is sent; otherwise the selected train number,
            // or the cabin text when that number is blank.
            val trainNumber =
                if (anyPrice) "همه قیمت\u200cها" else activity.selectedTrainNumber.ifBlank { cabin }
            // Very urgent also counts as urgent, so a request with only that box checked is still
            // marked urgent.
            val urgent = chkHurry.isChecked || chkVeryHurry.isChecked
            val veryUrgent = chkVeryHurry.isChecked
            // Arguments are positional, so their order must match the CreateRequestBody
            // constructor; the empty strings, false and 0 are fixed values.
            val body = CreateRequestBody(
                originFa,
                destFa,
                activity.selectedGoDate,
                "",
                false,
                activity.adultCount,
                activity.childCount,
                0,
                cabin,
                selectedGenderCabin.element,
                isPrivate,
                "",
                "",
                trainNumber,
                computedMax,
                computedMin,
                activity.selectedTicketAmount,
                notes,
                urgent,
                chkHurry.isChecked,
                veryUrgent,
                pax,
            )
            val out = ApiClient.api.createRequest(activity.auth(), body)
            // A reply with no request throws, and the outer catch shows it as a toast.
            val request = out.request ?: error("request id missing")
            val id = request.id
            val payment = out.payment_options
            val total = request.total_amount
            // Base uses the payment options' base amount if it is positive, otherwise the request
            // total.
            val base = ApiClient.numInt(payment?.base_amount).takeIf { it > 0 } ?: total
            // Deposit falls back from deposit_amount to unique_amount to the digits of copy_deposit_amount.
            val deposit = ApiClient.numInt(payment?.deposit_amount).takeIf { it > 0 }
                ?: ApiClient.numInt(payment?.unique_amount).takeIf { it > 0 }
                ?: payment?.copy_deposit_amount?.filter(Char::isDigit)?.toIntOrNull()?.takeIf { it > 0 }
                ?: 0
            // A deposit equal to the base gives no distinct amount: base 500000 with deposit
            // 500137 gives 500137, but a deposit of 500000 gives 0 and leads to the card-pay path.
            val payable = if (deposit > 0 && deposit != base) deposit else 0
            val cardNumber = (payment?.card_number).orEmpty()
            val cardOwner = (payment?.card_owner).orEmpty()
            val cardSheba = payment?.card_sheba ?: payment?.sheba ?: ""
            val autoConfirm = payment?.auto_confirm == true
            val expireMins = payment?.payment_expire_minutes ?: 0
            val customerMessage = (payment?.customer_message).orEmpty()
            val autoError = (payment?.auto_confirm_error).orEmpty()
            (payment?.wallet_available)?.let { activity.walletAvailable = ApiClient.numInt(it) }
            // The wallet path compares the balance with the request total, not the deposit. It
            // reports success both in msg and in a toast, and returns before any card path.
            if (payWallet) {
                if (activity.walletAvailable < total) return toast(R.string.wallet_insufficient, long = true)
                ApiClient.api.payRequestWallet(activity.auth(), id, ApiClient.textPart("wallet"), ApiClient.textPart(notes))
                msg.visibility = View.VISIBLE
                msg.text = activity.getString(R.string.request_ok)
                return toast(R.string.request_ok, long = true)
            }
            // The gateway gets payable as both amount and deposit; auto_confirm is always true
            // here because payable is positive.
            if (payable > 0) {
                activity.startActivity(
                    Intent(
                        activity,
                        PaymentGatewayActivity::class.java
                    )
                        .putExtra("request_id", id)
                        .putExtra("amount", payable)
                        .putExtra("deposit_amount", payable)
                        .putExtra("base_amount", base)
                        .putExtra("card_number", cardNumber)
                        .putExtra("card_owner", cardOwner)
                        .putExtra("card_sheba", cardSheba)
                        .putExtra("payment_expire_minutes", expireMins)
                        .putExtra("auto_confirm", autoConfirm || payable > 0)
                        .putExtra("customer_message", customerMessage)
                )
                return
            }
            // This is reached only when payable is 0. The inner catch shows autoError first, so a
            // card-pay failure can show the server's reason instead of a generic message.
            try {
                val cardPay = ApiClient.api.startCardPay(activity.auth(), id)
                val uniquePayable = ApiClient.depositFromPayMap(cardPay)
                val copyBase = ApiClient.anyInt(cardPay["base_amount"])
                val resolvedBase = if (copyBase > 0) copyBase else base
                // Since payable is 0 here, a result above 0 comes only from a card-pay amount that
                // differs from the resolved base.
                val resolvedPayable = if (uniquePayable > 0 && uniquePayable != resolvedBase) uniquePayable else payable
                // Each card detail takes the card-pay reply's value from the listed keys, and
                // falls back to the earlier payment options when blank.
                if (resolvedPayable > 0 && resolvedPayable != resolvedBase) {
                    val copyCard = ApiClient.mapStr(cardPay, "card_number", "copy_card_number")
                    val copyOwner = ApiClient.mapStr(cardPay, "card_owner", "holder_name")
                    val copySheba = ApiClient.mapStr(cardPay, "card_sheba", "sheba", "iban")
                    val copyExpire = ApiClient.anyInt(cardPay["payment_expire_minutes"]).takeIf { it > 0 } ?: expireMins
                    activity.startActivity(
                        Intent(activity, PaymentGatewayActivity::class.java)
                            .putExtra("request_id", id)
                            .putExtra("amount", resolvedPayable)
                            .putExtra("deposit_amount", resolvedPayable)
                            .putExtra("base_amount", resolvedBase)
                            .putExtra("card_number", copyCard.ifBlank { cardNumber })
                            .putExtra("card_owner", copyOwner.ifBlank { cardOwner })
                            .putExtra("card_sheba", copySheba.ifBlank { cardSheba })
                            .putExtra("payment_expire_minutes", copyExpire)
                            .putExtra("auto_confirm", true)
                            .putExtra("customer_message", ApiClient.mapStr(cardPay, "customer_message").ifBlank { customerMessage })
                    )
                } else {
                    // No distinct amount was found, so the server's auto-confirm error is shown if
                    // given, or a generic failure message.
                    toast(if (autoError.isNotBlank()) autoError else activity.getString(R.string.unique_amount_fail), true)
                }
            } catch (payError: Exception) {
                toast(autoError.ifBlank { ApiErrors.message(payError) }, true)
            }
        } catch (error: Exception) {
            toast(ApiErrors.message(error), true)
        }
    }

    /**
     * Shows a string resource; long picks LENGTH_LONG, otherwise LENGTH_SHORT is used.
     */
    private fun toast(resId: Int, long: Boolean = false) {
        Toast.makeText(activity, activity.getString(resId), if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /**
     * Same as the overload above but for text already built, such as server or exception messages.
     */
    private fun toast(message: String, long: Boolean = false) {
        Toast.makeText(activity, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
