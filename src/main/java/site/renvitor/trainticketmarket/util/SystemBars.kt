package site.renvitor.trainticketmarket.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/** پدینگ نوار اعلان و ناوبار روی محتوا + نشان اینماد */
object SystemBars {

    fun apply(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, true)
        val content = activity.findViewById<View>(android.R.id.content) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(content) { v, windowInsets ->
            val statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Padding is only written when it differs from the insets, so repeated inset passes
            // do not reapply identical padding.
            if (v.paddingTop != statusBars.top || v.paddingBottom != bottom) {
                v.setPadding(v.paddingLeft, statusBars.top, v.paddingRight, bottom)
            }
            windowInsets
        }
        // This forces a pass so the listener runs even if insets were already dispatched.
        ViewCompat.requestApplyInsets(content)
        // A failure to attach the badge never blocks the inset setup.
        try { EnamadBadge.attach(activity) } catch (_: Exception) {}
    }
}
