/*
 * Writes the ticket bitmap to the gallery on the IO dispatcher to keep disk work off the caller's
 * thread. It then shows a toast once withContext resumes on the original context.
 */
package site.renvitor.trainticketmarket.home

import android.graphics.Bitmap
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.R

internal suspend fun RequestDetailActivity.saveTicket(bmp: Bitmap) {
    val ok = withContext(Dispatchers.IO) { saveBitmapToGallery(bmp) }
    Toast.makeText(this@saveTicket, getString(if (ok) R.string.ticket_saved else R.string.not_found), Toast.LENGTH_SHORT).show()
}
