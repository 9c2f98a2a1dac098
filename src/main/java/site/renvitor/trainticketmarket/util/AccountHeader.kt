/*
 * Fills an activity's account header views with the user's role and phone and, for sellers, a
 * colored KYC status badge. Role and KYC labels are picked by the current locale tag.
 * bindAndRefreshKyc first renders from cached SessionStore values. For sellers it then fetches
 * fresh profile and wallet data in the activity's lifecycle scope, writes them back to the session
 * and renders again.
 */
package site.renvitor.trainticketmarket.util

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.SessionStore

object AccountHeader {
  /**
   * Matching ignores case; a null role gives a dash and an unrecognized role is returned
   * unchanged.
   */
  fun roleFa(role: String?): String {
    val en = LocaleHelper.currentTag() == "en"
    val ar = LocaleHelper.currentTag() == "ar"
    return when ((role ?: "").lowercase()) {
      "admin" -> if (en) "Admin" else if (ar) "مسؤول" else "ادمین"
      "seller" -> if (en) "Seller" else if (ar) "بائع" else "فروشنده"
      "passenger" -> if (en) "Passenger" else "مسافر"
      else -> role ?: "—"
    }
  }

  /**
   * Null, empty or unrecognized statuses all fall through to the not-verified label.
   */
  fun kycFa(status: String?): String {
    val en = LocaleHelper.currentTag() == "en"
    val ar = LocaleHelper.currentTag() == "ar"
    return when ((status ?: "").lowercase()) {
      "verified" -> if (en) "Verified" else if (ar) "موثّق" else "احراز شده"
      "pending" -> if (en) "Under review" else if (ar) "قيد المراجعة" else "در حال بررسی"
      "rejected" -> if (en) "Rejected" else if (ar) "مرفوض" else "احراز رد شده"
      else -> if (en) "Not verified" else if (ar) "غير موثّق" else "احراز نشده"
    }
  }

  /**
   * Unknown statuses share the rejected text color, and kycBg pairs them with the rejected
   * background.
   */
  private fun kycColor(status: String?): Int =
    when ((status ?: "").lowercase()) {
      "verified" -> 0xFF1B7A3E.toInt()
      "pending" -> 0xFFB36B00.toInt()
      "rejected" -> 0xFFB00020.toInt()
      else -> 0xFFB00020.toInt()
    }

  private fun kycBg(status: String?): Int =
    when ((status ?: "").lowercase()) {
      "verified" -> 0xFFD8F3E3.toInt()
      "pending" -> 0xFFFFF0D6.toInt()
      "rejected" -> 0xFFF8D7DA.toInt()
      else -> 0xFFF8D7DA.toInt()
    }

  /**
   * Views are looked up as nullable and touched only through safe calls, so this works on layouts
   * that lack some of them. It can be called repeatedly to re-render after session data changes.
   */
  fun bind(activity: Activity, session: SessionStore, kycStatus: String? = null) {
    val header = activity.findViewById<TextView?>(R.id.txtAccountHeader)
    val refundPinned = activity.findViewById<TextView?>(R.id.txtPinnedRefundPolicy)
    val sellerPointsHeader = activity.findViewById<TextView?>(R.id.txtSellerPointsHeader)
    val kycBadge = activity.findViewById<TextView?>(R.id.txtKycBadge)
    val kycRow = activity.findViewById<LinearLayout?>(R.id.kycStatusRow)
    val phone = session.phone?.takeIf { it.isNotBlank() } ?: "—"
    val roleFa = roleFa(session.role)
    header?.visibility = View.VISIBLE
    header?.text = activity.getString(R.string.account_header_fmt, roleFa, phone)

    if (session.role == "seller") {
      refundPinned?.visibility = View.GONE
      sellerPointsHeader?.visibility = View.GONE
      if (kycBadge != null) {
        // A status passed in explicitly wins over the cached session value.
        val st = kycStatus ?: session.kycStatus ?: ""
        kycBadge.text = activity.getString(R.string.kyc_badge_fmt, kycFa(st))
        kycBadge.setTextColor(kycColor(st))
        // The corner radius is given in dp and scaled to pixels, e.g. density 2.5 gives a 25 px
        // radius.
        val dp = activity.resources.displayMetrics.density
        val bg = GradientDrawable()
        bg.cornerRadius = 10f * dp
        bg.setColor(kycBg(st))
        kycBadge.background = bg
        kycBadge.visibility = View.VISIBLE
        kycRow?.visibility = View.VISIBLE
      }
    } else {
      refundPinned?.visibility = View.VISIBLE
      sellerPointsHeader?.visibility = View.GONE
      kycBadge?.visibility = View.GONE
      kycRow?.visibility = View.GONE
    }
  }

  fun bindAndRefreshKyc(activity: Activity, session: SessionStore) {
    bind(activity, session)
    if (session.role != "seller") return
    // Without a lifecycle owner there is no scope for the requests, so only the cached render is
    // shown.
    val life = activity as? LifecycleOwner ?: return
    life.lifecycleScope.launch {
      try {
        val me = ApiClient.api.me("Bearer ${session.token}")
        session.kycStatus = me.kyc_status
        session.sellerPoints = me.seller_points
        bind(activity, session, me.kyc_status)
      } catch (_: Exception) {}
      // The two requests fail independently: a swallowed profile error still lets the wallet call
      // run.
      try {
        val w = ApiClient.api.wallet("Bearer ${session.token}")
        session.sellerPoints = w.seller_points
        // With no explicit status, this bind reuses session.kycStatus, which the profile call may
        // just have updated.
        bind(activity, session)
      } catch (_: Exception) {}
    }
  }
}
