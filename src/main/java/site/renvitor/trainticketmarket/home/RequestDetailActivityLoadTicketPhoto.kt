/*
 * Fetches the ticket photo for the activity's current request from the passenger endpoint and
 * shows it in the given ImageView. If anything throws, the view is hidden.
 */
package site.renvitor.trainticketmarket.home

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.data.ApiClient

/** عکس بلیت فقط برای مسافر. */
internal suspend fun RequestDetailActivity.loadTicketPhoto(target: ImageView) {
    try {
        val body = withContext(Dispatchers.IO) {
            ApiClient.api.passengerTicketPhoto(auth(), requestId)
        }
        val bytes = withContext(Dispatchers.IO) {
            body.bytes()
        }
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // A null bitmap means the bytes could not be decoded. In that case the view's visibility
        // is left unchanged.
        if (bmp != null) {
            target.setImageBitmap(bmp)
            target.visibility = View.VISIBLE
        }
    } catch (_: Exception) {
        target.visibility = View.GONE
    }
}
