/*
 * Reports whether any network on the device carries a VPN transport and turns that into an
 * optional localized block message.
 */
package site.renvitor.trainticketmarket.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import site.renvitor.trainticketmarket.R

/**
 * تشخیص فعال بودن VPN/فیلترشکن روی دستگاه.
 */
object VpnDetect {

    /** @deprecated از [turnOffMessage] (context) */
    @Deprecated("Use turnOffMessage(context)")
    const val TURN_OFF_MSG: String = "لطفا فیلتر شکن خود را خاموش کنید و دوباره امتحان کنید"

    fun turnOffMessage(context: Context): String = context.getString(R.string.vpn_turn_off)

    /** آیا شبکه‌ای با transport از نوع VPN وجود دارد. */
    fun isVpnActive(context: Context): Boolean {
        // Without a ConnectivityManager the check answers false, so no block message is produced.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // A VPN transport on any network in allNetworks is enough; the active network is also
        // checked as a second condition.
        return cm.allNetworks.any { net ->
            cm.getNetworkCapabilities(net)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
            || cm.activeNetwork?.let { active ->
                cm.getNetworkCapabilities(active)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            } == true
    }

    /**
     * Returns null when no VPN is found and the localized turn-off message otherwise.
     */
    fun blockReasonForRaja(context: Context): String? =
        if (isVpnActive(context)) turnOffMessage(context) else null
}
