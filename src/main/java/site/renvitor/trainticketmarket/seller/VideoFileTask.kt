/*
 * Uses a non-blank path directly as a File, and otherwise copies uri, which must then be non-null,
 * into a kyc_up_ .mp4 file.
 */
package site.renvitor.trainticketmarket.seller

import android.net.Uri

import java.io.File

class VideoFileTask(
    private val path: String?,
    private val activity: SellerKycActivity,
    private val uri: Uri?,
) {
    suspend fun run() = if (!path.isNullOrBlank()) File(path) else activity.copyUri(uri!!, "kyc_up_", ".mp4")
}
