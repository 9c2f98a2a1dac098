package site.renvitor.trainticketmarket.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import site.renvitor.trainticketmarket.R
import java.io.File
import java.io.FileOutputStream

class RequestDetailActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_ROLE = "extra_role"
        const val ROLE_RECEIVER = "role_receiver"

        private const val TICKET_UPLOAD_MAX_SIDE_PX = 1600
        private const val REQ_PICK_TICKET = 62

    }

    private lateinit var txtTitle: TextView
    private lateinit var txtStatus: TextView
    private lateinit var txtAllHint: TextView
    private lateinit var layoutParticipantInfo: LinearLayout
    private lateinit var layoutReceiverInfo: LinearLayout
    private lateinit var imgTicket: ImageView
    private var ticketUri: Uri? = null

    private lateinit var txtDeliverMsg: TextView
    private lateinit var btnMarkAsSold: Button

    private var ticketTitle: String = ""
    private var requestId: String = ""

    private fun copyUriToCache(uri: Uri, prefix: String): File {
        val mime = (contentResolver.getType(uri) ?: "").lowercase()
        // The MIME type is checked first, then the path suffix. Anything unrecognised is saved as
        // jpg.
        val ext = when {
            mime.contains("pdf") -> "pdf"
            mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"
            else -> {
                val seg = (uri.lastPathSegment ?: "").lowercase()
                when {
                    seg.endsWith(".pdf") -> "pdf"
                    seg.endsWith(".png") -> "png"
                    seg.endsWith(".webp") -> "webp"
                    else -> "jpg"
                }
            }
        }
        // The timestamp keeps repeated picks from overwriting each other in the cache.
        val out = File(cacheDir, "${prefix}_${System.currentTimeMillis()}.$ext")
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(out).use { fos -> input.copyTo(fos) }
        } ?: error("cannot read file")
        return out
    }

    private fun compressTicketForUpload(uri: Uri): File {
        val mime = (contentResolver.getType(uri) ?: "").lowercase()
        val tail = (uri.lastPathSegment ?: "").lowercase()
        // PDFs are never decoded or recompressed; the original bytes are uploaded.
        if (mime.contains("pdf") || tail.endsWith(".pdf")) {
            return copyUriToCache(uri, "ticket")
        }
        return try {
            // This pass reads only the dimensions, without allocating pixels. The stream is
            // reopened for the real decode.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            val ow = bounds.outWidth
            val oh = bounds.outHeight
            var sample = 1
            // Halve the decode size until both sides fit within 3200 px. For example, 8000x6000
            // gives sample 4, so it decodes at 2000x1500. If the bounds pass read nothing,
            // outWidth stays negative and sample stays 1.
            while (ow / sample > 3200 || oh / sample > 3200) sample *= 2
            val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sample.coerceAtLeast(1) }
            // If the image cannot be decoded, the original bytes are uploaded unchanged.
            val raw = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOpts) }
                ?: return copyUriToCache(uri, "ticket")
            var bmp = raw
            val maxSide = TICKET_UPLOAD_MAX_SIDE_PX
            if (bmp.width > maxSide || bmp.height > maxSide) {
                // Taking the smaller ratio keeps the aspect ratio and fits both sides within 1600
                // px. For example, 2000x1500 gives scale 0.8, which is 1600x1200.
                val scale = minOf(
                    maxSide / bmp.width.toFloat(),
                    maxSide / bmp.height.toFloat(),
                )
                val nw = (bmp.width * scale).toInt().coerceAtLeast(1)
                val nh = (bmp.height * scale).toInt().coerceAtLeast(1)
                val scaled = Bitmap.createScaledBitmap(bmp, nw, nh, true)
                // Recycle the decoded bitmap only when scaling produced a new instance, so the
                // bitmap still being compressed is never recycled.
                if (scaled != raw) bmp.recycle()
                bmp = scaled
            }
            val out = File(cacheDir, "ticket_${System.currentTimeMillis()}.jpg")
            FileOutputStream(out).use { fos ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 78, fos)
            }
            bmp.recycle()
            // Fall back to a plain copy when the compressed file is suspiciously small
            if (out.length() <= 800L) {
                return copyUriToCache(uri, "ticket")
            }
            out
        } catch (_: Exception) {
            copyUriToCache(uri, "ticket")
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_PICK_TICKET && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data ?: return
            // The URI is kept even if the preview below fails to decode.
            ticketUri = uri
            val mime = (contentResolver.getType(uri) ?: "").lowercase()
            // This uses the same PDF test as compressTicketForUpload, so the preview and the
            // upload agree.
            if (mime.contains("pdf") || (uri.lastPathSegment ?: "").lowercase().endsWith(".pdf")) {
                imgTicket.setImageDrawable(null)
                imgTicket.visibility = View.GONE
            } else {
                try {
                    contentResolver.openInputStream(uri)?.use { ins ->
                        val bmp = BitmapFactory.decodeStream(ins)
                        imgTicket.setImageBitmap(bmp)
                        imgTicket.visibility = View.VISIBLE
                    }
                } catch (_: Exception) {
                    imgTicket.visibility = View.GONE
                }
            }
            txtDeliverMsg.text = getString(R.string.ticket_file_selected) +
                if (mime.contains("pdf") || (uri.lastPathSegment ?: "").lowercase().endsWith(".pdf")) " (PDF)" else ""
        }
    }
}
