/*
 * Sends the ticket delivery for the current request with the departure time. With a newly picked
 * image, it compresses that image and uploads it as the ticket_photo part. Without one, it calls
 * the variant that sends no file.
 */
package site.renvitor.trainticketmarket.home

import android.net.Uri
import site.renvitor.trainticketmarket.data.ApiClient

internal suspend fun RequestDetailActivity.deliverTicketRequest(uri: Uri?, depTime: String): Map<String, Any> {
    return if (uri != null) {
        val photoFile = compressTicketForUpload(uri)
        // The two empty text parts are sent as they are; only the third carries the departure
        // time.
        ApiClient.api.deliverTicket(
            auth(),
            requestId,
            ApiClient.textPart(""),
            ApiClient.textPart(""),
            ApiClient.textPart(depTime),
            ApiClient.filePart("ticket_photo", photoFile),
        )
    } else {
        // No new photo: the server keeps the previously uploaded one
        ApiClient.api.deliverTicketKeepPhoto(
            auth(),
            requestId,
            ApiClient.textPart(""),
            ApiClient.textPart(""),
            ApiClient.textPart(depTime),
        )
    }
}
