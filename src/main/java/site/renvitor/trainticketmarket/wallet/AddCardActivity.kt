/*
 * Collects a card number and owner name, plus an optional picked photo, and submits them as one
 * multipart call. The gallery pick stores the uri through the request-code-84 result. submit
 * normalizes the input, copies any photo into the cache on the IO dispatcher and calls
 * registerCard. Success shows a toast and closes the screen; failure shows the error and lets the
 * user try again.
 */
package site.renvitor.trainticketmarket.wallet

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.databinding.ActivityAddCardBinding
import site.renvitor.trainticketmarket.util.SystemBars

/** Registers a bank card (number, owner, optional ID photo); the wallet lists it as pending. */
class AddCardActivity : AppCompatActivity() {

    private lateinit var b: ActivityAddCardBinding
    /**
     * Set only by a successful pick; when null, the photo part is sent as null.
     */
    private var photoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityAddCardBinding.inflate(layoutInflater)
        setContentView(b.root)
        SystemBars.apply(this)
        b.btnPickPhoto.setOnClickListener {
            // Request code 84 is the one onActivityResult accepts.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 84)
        }
        b.btnSubmitCard.setOnClickListener { submit() }
    }

    private fun submit() {
        // Persian or Arabic digits become ASCII; spaces and dashes go.
        val number = b.inputCardNumber.text.toString().filter { it.isDigit() }.map { it.digitToInt() }.joinToString("")
        val owner = b.inputOwner.text.toString().trim()
        // Only emptiness is checked here; length and format are left to the server.
        if (number.isEmpty() || owner.isEmpty()) {
            Toast.makeText(this, getString(R.string.fill_required), Toast.LENGTH_LONG).show()
            return
        }
        // Disabled for the whole request so a second tap cannot submit twice.
        b.btnSubmitCard.isEnabled = false
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val photo = photoUri?.let { uri ->
                        val f = File(cacheDir, "card_id_${System.currentTimeMillis()}.jpg")
                        // A null stream throws, which lands in the catch below like any network
                        // error.
                        contentResolver.openInputStream(uri)!!.use { inp -> f.outputStream().use { inp.copyTo(it) } }
                        ApiClient.filePart("id_photo", f)
                    }
                    ApiClient.api.registerCard(
                        "Bearer ${SessionStore(this@AddCardActivity).token}",
                        ApiClient.textPart(number),
                        ApiClient.textPart(owner),
                        photo,
                    )
                }
                Toast.makeText(this@AddCardActivity, getString(R.string.card_pending), Toast.LENGTH_LONG).show()
                finish()
            } catch (e: Exception) {
                Toast.makeText(this@AddCardActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
                // Only failure re-enables the button; success closes the screen.
                b.btnSubmitCard.isEnabled = true
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Ignores other request codes, cancelled picks and results with no data.
        if (requestCode != 84 || resultCode != RESULT_OK || uri == null) return
        photoUri = uri
        b.txtPhoto.setText(R.string.id_photo_selected)
        b.imgIdPreview.visibility = View.VISIBLE
        try {
            // A preview that fails to decode is ignored, and photoUri is still kept for upload.
            contentResolver.openInputStream(uri)?.use { b.imgIdPreview.setImageBitmap(BitmapFactory.decodeStream(it)) }
        } catch (_: Exception) {}
    }
}
