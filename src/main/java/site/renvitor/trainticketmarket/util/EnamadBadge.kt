/*
 * Overlays a square 40 dp badge image at the top end corner of the activity's content frame; it is
 * added last, so it draws above the content. Without a content frame, attach does nothing.
 */
package site.renvitor.trainticketmarket.util

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import site.renvitor.trainticketmarket.R

/** نشان اینماد: تصویر کوچک ساده در گوشه‌ی بالای صفحه، روی فریم محتوای اکتیویتی. */
object EnamadBadge {
    fun attach(activity: Activity) {
        val root = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        // At density 2.0 the badge is 80 px square.
        val size = (40 * activity.resources.displayMetrics.density).toInt()
        val badge = ImageView(activity).apply {
            setImageResource(R.drawable.ic_enamad)
            contentDescription = activity.getString(R.string.enamad_badge)
        }
        root.addView(badge, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
    }
}
