/*
 * Shows a receipt image in a dialog. It resolves the path against a fixed base, downloads the
 * bytes off the main thread, decodes them, and reports any failure as a toast.
 */
package site.renvitor.trainticketmarket.wallet

import android.app.AlertDialog
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiErrors

/** پیش‌نمایش رسید — فایل باینری را از سرور دریافت و در یک ImageView داخل دیالوگ نمایش می‌دهد. */
internal suspend fun WalletActivity.showReceipt(receiptUrl: String) {
    try {
        val base = "https://service.example/ttm".trimEnd('/')
        // A relative path such as "/r/1.jpg" is appended to the base, while any value starting
        // with "http" is used unchanged.
        val full = if (receiptUrl.startsWith("http")) receiptUrl else base + receiptUrl
        // The download runs on the IO dispatcher because fetchReceiptBytes makes a blocking call.
        val bytes = withContext(Dispatchers.IO) { fetchReceiptBytes(full, this@showReceipt) }
        // Empty or undecodable bytes give null, which throws into the catch below.
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: error("تصویر نامعتبر")
        val img = ImageView(this).apply {
            setImageBitmap(bmp); adjustViewBounds = true
            setPadding(16, 16, 16, 16)
        }
        AlertDialog.Builder(this).setTitle(R.string.withdraw_view_receipt)
            .setView(img).setPositiveButton(android.R.string.ok, null).show()
    } catch (e: Exception) { Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show() }
}
