/*
 * Loads the current request's ticket photo into the given ImageView. It uses the seller endpoint
 * when isSeller() is true and the passenger endpoint otherwise, and hides the view if the request
 * or the read throws.
 */
package site.renvitor.trainticketmarket.home

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.data.ApiClient

internal suspend fun RequestDetailActivity.loadTicketPhotoIntoView(target: ImageView) {
    try {
        val body = withContext(Dispatchers.IO) {
            if (isSeller()) {
                ApiClient.api.sellerTicketPhoto(auth(), requestId)
            } else {
                ApiClient.api.passengerTicketPhoto(auth(), requestId)
            }
        }
        // Reading the body is blocking I/O, so it also runs off the main thread. Decoding and view
        // updates then run on the caller's context.
        val bytes = withContext(Dispatchers.IO) {
            body.bytes()
        }
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (bmp != null) {
            target.setImageBitmap(bmp)
            target.visibility = View.VISIBLE
        }
    } catch (_: Exception) {
        target.visibility = View.GONE
    }
}
