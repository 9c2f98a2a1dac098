/*
 * Runs the seller identity-verification screen, where a seller saves agency details, enters
 * personal data, picks an ID photo and a video, and submits them. onCreate binds the views and
 * attaches button handlers that carry the same set of form views on to the companion-object
 * handlers and task classes, then calls refresh to load the current state in lifecycleScope.
 * applyStatusUi turns a status string into which box is visible and whether the form is locked.
 * The chosen media are kept in the mutable fields videoUri, videoPath and idPhotoUri;
 * onActivityResult sets them, and onIdentityClick reads them before starting the upload.
 * setUploading toggles the progress bar, and it changes buttons only while the stored status is
 * neither pending nor verified.
 */
package site.renvitor.trainticketmarket.seller

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.util.AccountHeader
import site.renvitor.trainticketmarket.util.JalaliDatePicker
import site.renvitor.trainticketmarket.util.JalaliDays
import site.renvitor.trainticketmarket.util.SystemBars

/**
 * Views are looked up once in onCreate, and most are passed around as parameters rather than
 * stored. Only the fields below are kept across calls.
 */
class SellerKycActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before anything reads it. auth and setUploading depend on it, so
     * calling either earlier throws UninitializedPropertyAccessException.
     */
    lateinit var session: SessionStore
    lateinit var txtUpload: TextView
    lateinit var txtChallenge: TextView
    private lateinit var btnSubmit: Button
    private lateinit var progress: ProgressBar
    /**
     * A content Uri from the gallery pick (request 71), or whatever data the recording screen
     * returned (request 74). onIdentityClick accepts the submission when either this is non-null
     * or videoPath is non-blank.
     */
    var videoUri: Uri? = null
    /**
     * A file path that the recording screen returns in the "path" extra. It is cleared when a
     * gallery video is picked, so a newer gallery choice replaces an earlier recording.
     */
    var videoPath: String? = null
    var idPhotoUri: Uri? = null
    private lateinit var editBox: LinearLayout
    private lateinit var verifiedBox: LinearLayout
    private lateinit var txtPendingBanner: TextView

    /**
     * Reads session.token each time it is called, so a token changed in the session is picked up
     * without rebuilding anything.
     */
    fun auth() = "Bearer ${session.token}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_kyc)
        SystemBars.apply(this)
        // The session must exist before the header binding below and before any handler that calls
        // auth or setUploading.
        session = SessionStore(this)
        AccountHeader.bindAndRefreshKyc(this, session)

        val txtKycStatus = findViewById<TextView>(R.id.txtKycStatus)
        txtChallenge = findViewById(R.id.txtChallenge)
        txtPendingBanner = findViewById(R.id.txtKycPendingBanner)
        val txtAgencyCode = findViewById<TextView>(R.id.txtAgencyCode)
        val inputAgency = findViewById<EditText>(R.id.inputAgency)
        val inputAgencyCity = findViewById<EditText>(R.id.inputAgencyCity)
        val inputAgencyAddress = findViewById<EditText>(R.id.inputAgencyAddress)
        val inputKycFullName = findViewById<EditText>(R.id.inputKycFullName)
        val inputKycNationalId = findViewById<EditText>(R.id.inputKycNationalId)
        val inputKycFather = findViewById<EditText>(R.id.inputKycFather)
        val inputKycBirthYear = findViewById<EditText>(R.id.inputKycBirthYear)
        val inputKycBirthMonth = findViewById<EditText>(R.id.inputKycBirthMonth)
        val inputKycBirthDay = findViewById<EditText>(R.id.inputKycBirthDay)
        val inputKycBirthDate = findViewById<EditText>(R.id.inputKycBirthDate)
        val txtIdPhotoStatus = findViewById<TextView>(R.id.txtIdPhotoStatus)
        val txtGuarantee = findViewById<TextView>(R.id.txtGuarantee)
        progress = findViewById(R.id.kycProgress)
        txtUpload = findViewById(R.id.txtKycUpload)
        btnSubmit = findViewById(R.id.btnKycSubmit)
        editBox = findViewById(R.id.kycEditBox)
        verifiedBox = findViewById(R.id.verifiedIdentityBox)

        // The explicit isEnabled check keeps the picker closed while the form is locked by
        // lockEditable.
        inputKycBirthDate.setOnClickListener {
            if (!inputKycBirthDate.isEnabled) return@setOnClickListener
            // The picker opens at the date already in the field, or at today when the field is
            // blank. The chosen result goes to BirthDatePicked together with the separate year,
            // month and day fields.
            val start = inputKycBirthDate.text.toString().trim().ifBlank { JalaliDays.today() }
            JalaliDatePicker.show(
                this, start, getString(R.string.pick_birth_date), JalaliDatePicker.Mode.BIRTH,
                BirthDatePicked(inputKycBirthDate, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, this)
            )
        }

        // The handler receives every form view so that the save path can reload and re-lock the
        // whole form afterwards.
        findViewById<Button>(R.id.btnSaveAgency).setOnClickListener(AgencyClickListener(inputAgency, inputAgencyCity, inputAgencyAddress, this, txtKycStatus, txtAgencyCode, inputKycFullName, inputKycNationalId, inputKycFather, txtGuarantee, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate))

        findViewById<Button>(R.id.btnPickIdPhoto).setOnClickListener {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "image/*"
            // Request code 72 is matched in onActivityResult, which stores the returned Uri in
            // idPhotoUri.
            startActivityForResult(i, 72)
        }

        // Running inside lifecycleScope ties KycStartTask to this activity's lifecycle, so it is
        // cancelled if the activity is destroyed.
        findViewById<Button>(R.id.btnKycStart).setOnClickListener { lifecycleScope.launch { KycStartTask(this@SellerKycActivity).run() } }
        findViewById<Button>(R.id.btnOpenCamera).setOnClickListener {
            val phrase = txtChallenge.text?.toString().orEmpty()
            // Recording is refused until txtChallenge holds text. The phrase goes to
            // KycRecordActivity under the "challenge" extra, and its result comes back under
            // request code 74.
            if (phrase.isBlank()) {
                Toast.makeText(this, getString(R.string.kyc_get_text), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            startActivityForResult(Intent(this, KycRecordActivity::class.java).putExtra("challenge", phrase), 74)
        }
        findViewById<Button>(R.id.btnPickVideo).setOnClickListener {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "video/*"
            startActivityForResult(i, 71)
        }
        btnSubmit.setOnClickListener(IdentityClickListener(inputKycFullName, inputKycNationalId, inputKycFather, this, inputKycBirthDate, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputAgency, inputAgencyCity, inputAgencyAddress, txtKycStatus, txtAgencyCode, txtGuarantee))
        // The initial load. It only launches a coroutine, so onCreate returns before the state
        // arrives.
        refresh(txtKycStatus, inputAgency, inputAgencyCity, inputAgencyAddress, txtAgencyCode, inputKycFullName, inputKycNationalId, inputKycFather, txtGuarantee, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate)
    }

    /**
     * Applies one enabled flag to the six action buttons and the ten inputs passed in. locked=true
     * disables all of them.
     */
    private fun lockEditable(
        inputAgency: EditText,
        inputAgencyCity: EditText,
        inputAgencyAddress: EditText,
        inputKycFullName: EditText,
        inputKycNationalId: EditText,
        inputKycFather: EditText,
        inputKycBirthYear: EditText,
        inputKycBirthMonth: EditText,
        inputKycBirthDay: EditText,
        inputKycBirthDate: EditText,
        locked: Boolean,
    ) {
        findViewById<Button>(R.id.btnKycStart).isEnabled = !locked
        findViewById<Button>(R.id.btnOpenCamera).isEnabled = !locked
        findViewById<Button>(R.id.btnPickVideo).isEnabled = !locked
        findViewById<Button>(R.id.btnPickIdPhoto).isEnabled = !locked
        findViewById<Button>(R.id.btnSaveAgency).isEnabled = !locked
        btnSubmit.isEnabled = !locked
        inputAgency.isEnabled = !locked
        inputAgencyCity.isEnabled = !locked
        inputAgencyAddress.isEnabled = !locked
        inputKycFullName.isEnabled = !locked
        inputKycNationalId.isEnabled = !locked
        inputKycFather.isEnabled = !locked
        inputKycBirthYear.isEnabled = !locked
        inputKycBirthMonth.isEnabled = !locked
        inputKycBirthDay.isEnabled = !locked
        inputKycBirthDate.isEnabled = !locked
    }

    /**
     * Only "verified" and "pending" lock the form. "verified" swaps the edit box for the read-only
     * box, while "pending" keeps the edit box visible with a banner. Any other value, including
     * null or an unknown string such as "rejected", shows the editable form and unlocks it.
     */
    fun applyStatusUi(
        inputAgency: EditText,
        inputAgencyCity: EditText,
        inputAgencyAddress: EditText,
        inputKycFullName: EditText,
        inputKycNationalId: EditText,
        inputKycFather: EditText,
        inputKycBirthYear: EditText,
        inputKycBirthMonth: EditText,
        inputKycBirthDay: EditText,
        inputKycBirthDate: EditText,
        status: String?,
    ) {
        when (status) {
            "verified" -> {
                editBox.visibility = View.GONE
                verifiedBox.visibility = View.VISIBLE
                txtPendingBanner.visibility = View.GONE
                lockEditable(inputAgency, inputAgencyCity, inputAgencyAddress, inputKycFullName, inputKycNationalId, inputKycFather, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate, true)
            }
            "pending" -> {
                editBox.visibility = View.VISIBLE
                verifiedBox.visibility = View.GONE
                txtPendingBanner.visibility = View.VISIBLE
                txtPendingBanner.text = getString(R.string.kyc_pending_experts)
                lockEditable(inputAgency, inputAgencyCity, inputAgencyAddress, inputKycFullName, inputKycNationalId, inputKycFather, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate, true)
            }
            else -> {
                editBox.visibility = View.VISIBLE
                verifiedBox.visibility = View.GONE
                txtPendingBanner.visibility = View.GONE
                lockEditable(inputAgency, inputAgencyCity, inputAgencyAddress, inputKycFullName, inputKycNationalId, inputKycFather, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate, false)
            }
        }
    }

    /**
     * Each text field falls back to "—" when its key is missing, holds a non-String, or is blank.
     * has_id_photo must be exactly Boolean true, so a value of "true" or 1 is shown as missing.
     */
    fun showVerified(map: Map<String, Any?>) {
        findViewById<TextView>(R.id.txtVerifiedTitle).text = getString(R.string.kyc_verified)
        findViewById<TextView>(R.id.txtVerifiedAgency).text = getString(R.string.kyc_field_agency, (map["agency_name"] as? String).orEmpty().ifBlank { "—" })
        findViewById<TextView>(R.id.txtVerifiedCity).text = getString(R.string.kyc_field_city, (map["agency_city"] as? String).orEmpty().ifBlank { "—" })
        findViewById<TextView>(R.id.txtVerifiedAddress).text = getString(R.string.kyc_field_address, (map["agency_address"] as? String).orEmpty().ifBlank { "—" })
        findViewById<TextView>(R.id.txtVerifiedPhone).text = getString(R.string.kyc_field_phone, (map["phone"] as? String).orEmpty().ifBlank { "—" })
        findViewById<TextView>(R.id.txtVerifiedFullName).text = getString(R.string.kyc_field_full_name, (map["kyc_full_name"] as? String).orEmpty().ifBlank { "—" })
        findViewById<TextView>(R.id.txtVerifiedNationalId).text = getString(R.string.kyc_field_national_id, (map["kyc_national_id"] as? String).orEmpty().ifBlank { "—" })
        findViewById<TextView>(R.id.txtVerifiedFather).text = getString(R.string.kyc_field_father, (map["kyc_father_name"] as? String).orEmpty().ifBlank { "—" })
        val birth = (map["kyc_birth_date"] as? String).orEmpty()
        findViewById<TextView>(R.id.txtVerifiedBirth).text = getString(R.string.kyc_field_birth, birth.ifBlank { "—" })
        val hasIdPhoto = map["has_id_photo"] == true
        findViewById<TextView>(R.id.txtVerifiedIdPhoto).text = getString(
            if (hasIdPhoto) R.string.kyc_id_photo_on_file else R.string.kyc_id_photo_missing
        )
    }

    /**
     * The combined field is always set. It is split on "/" or "-", so "1370/05/12" fills year
     * "1370", month "05" and day "12". With fewer than three parts the separate fields keep their
     * old text, and any parts after the third are ignored.
     */
    fun fillBirth(
        inputKycBirthDate: EditText,
        inputKycBirthYear: EditText,
        inputKycBirthMonth: EditText,
        inputKycBirthDay: EditText,
        birthStr: String,
    ) {
        inputKycBirthDate.setText(birthStr)
        val parts = birthStr.split("/", "-")
        if (parts.size >= 3) {
            inputKycBirthYear.setText(parts[0])
            inputKycBirthMonth.setText(parts[1])
            inputKycBirthDay.setText(parts[2])
        }
    }

    /**
     * Returns at once. The loading runs later in lifecycleScope and is cancelled with the
     * activity.
     */
    fun refresh(
        txtKycStatus: TextView,
        inputAgency: EditText,
        inputAgencyCity: EditText,
        inputAgencyAddress: EditText,
        txtAgencyCode: TextView,
        inputKycFullName: EditText,
        inputKycNationalId: EditText,
        inputKycFather: EditText,
        txtGuarantee: TextView,
        inputKycBirthYear: EditText,
        inputKycBirthMonth: EditText,
        inputKycBirthDay: EditText,
        inputKycBirthDate: EditText,
    ) {
        lifecycleScope.launch {
            loadKycState(
                txtKycStatus, inputAgency, inputAgencyCity, inputAgencyAddress, txtAgencyCode,
                inputKycFullName, inputKycNationalId, inputKycFather, txtGuarantee,
                inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate,
            )
        }
    }

    /**
     * Converts the birth date to Gregorian and compares it with the device's current date. Any
     * parse or conversion exception counts as under 18.
     */
    private fun isAgeAtLeast18(birthJalali: String): Boolean {
        return try {
            val (by, bm, bd) = JalaliDays.parseJalali(birthJalali)
            val (gy, gm, gd) = JalaliDays.jalaliToGregorian(by, bm, bd)
            val cal = Calendar.getInstance()
            var age = cal.get(Calendar.YEAR) - gy
            // Calendar.MONTH is zero-based, so 1 is added to compare it with the converted month.
            val m = cal.get(Calendar.MONTH) + 1
            val d = cal.get(Calendar.DAY_OF_MONTH)
            // One year is subtracted when this year's birthday has not come yet. For example, a
            // year difference of 18 with today in month 9 day 19 and a birthday in month 9 day 20
            // gives 17, which returns false.
            if (m < gm || (m == gm && d < gd)) age--
            age >= 18
        } catch (_: Exception) {
            false
        }
    }

    fun setUploading(on: Boolean, msg: String?) {
        progress.isVisible = on
        // When the status is pending or verified, the buttons stay as lockEditable left them, so
        // ending an upload does not unlock a locked form. btnSaveAgency and btnKycStart are never
        // touched here.
        if (session.kycStatus != "pending" && session.kycStatus != "verified") {
            btnSubmit.isEnabled = !on
            findViewById<Button>(R.id.btnPickVideo).isEnabled = !on
            findViewById<Button>(R.id.btnOpenCamera).isEnabled = !on
            findViewById<Button>(R.id.btnPickIdPhoto).isEnabled = !on
        }
        // A null msg leaves the previous upload text in place. The text view is never hidden here.
        if (msg != null) {
            txtUpload.isVisible = true
            txtUpload.text = msg
        }
    }

    // Request codes: 71 picked video, 72 ID photo, 74 camera recording
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(req: Int, res: Int, d: Intent?) {
        super.onActivityResult(req, res, d)
        // A cancelled or failed result returns early and keeps the earlier selection.
        if (res != RESULT_OK) return
        when (req) {
            71 -> {
                // Clearing videoPath means the gallery Uri alone decides the video. Without this,
                // an older recording path would still count as a chosen video.
                videoUri = d?.data
                videoPath = null
                txtUpload.isVisible = true
                txtUpload.text = getString(R.string.kyc_video_selected)
            }
            72 -> {
                idPhotoUri = d?.data
                // Only the status text changes. Nothing here checks that the returned Uri is
                // non-null.
                findViewById<TextView>(R.id.txtIdPhotoStatus).text = getString(R.string.kyc_id_photo_selected)
            }
            74 -> {
                // Both values are overwritten from the recording result, so a gallery Uri picked
                // earlier is replaced by whatever data this result carries, even null.
                videoPath = d?.getStringExtra("path")
                videoUri = d?.data
                txtUpload.isVisible = true
                txtUpload.text = getString(R.string.kyc_video_selected)
            }
        }
    }

    /**
     * Writes the Uri's content into cacheDir under prefix + current milliseconds + fallbackExt.
     * The extension is always fallbackExt, whatever the source type. A null input stream raises
     * IllegalStateException through error, so callers must expect that exception.
     */
    fun copyUri(uri: Uri, prefix: String, fallbackExt: String): File {
        val f = File(cacheDir, "${prefix}${System.currentTimeMillis()}$fallbackExt")
        contentResolver.openInputStream(uri)?.use { input -> f.outputStream().use { input.copyTo(it) } }
            ?: error("خواندن فایل ممکن نشد")
        return f
    }

    /**
     * Each handler takes the activity explicitly and runs inside with(activity), so getString, the
     * Toast context, lifecycleScope and the private helpers all resolve against that instance.
     */
    companion object {
        /** Body of the save-agency button (AgencyClickListener): checks the agency fields, then saves them. */
        fun onAgencyClick(inputAgency: EditText, inputAgencyCity: EditText, inputAgencyAddress: EditText, activity: SellerKycActivity, txtKycStatus: TextView, txtAgencyCode: TextView, inputKycFullName: EditText, inputKycNationalId: EditText, inputKycFather: EditText, txtGuarantee: TextView, inputKycBirthYear: EditText, inputKycBirthMonth: EditText, inputKycBirthDay: EditText, inputKycBirthDate: EditText, v: View): Unit = with(activity) {
            // The values are trimmed before the length checks, so "  ab " passes as the
            // two-character name "ab".
            val name = inputAgency.text.toString().trim()
            val city = inputAgencyCity.text.toString().trim()
            val address = inputAgencyAddress.text.toString().trim()
            // The checks run in order, and only the first failing one shows a toast. Nothing is
            // launched unless name ≥ 2, city ≥ 2 and address ≥ 5 characters.
            when {
                name.length < 2 -> Toast.makeText(this, getString(R.string.agency_name), Toast.LENGTH_LONG).show()
                city.length < 2 -> Toast.makeText(this, getString(R.string.agency_city_required), Toast.LENGTH_LONG).show()
                address.length < 5 -> Toast.makeText(this, getString(R.string.agency_address_required), Toast.LENGTH_LONG).show()
                else -> lifecycleScope.launch { AgencySubmitTask(name, city, address, activity, txtKycStatus, inputAgency, inputAgencyCity, inputAgencyAddress, txtAgencyCode, inputKycFullName, inputKycNationalId, inputKycFather, txtGuarantee, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate).run() }
            }
        }

        /** Body of the KYC submit button (IdentityClickListener): checks identity, birth date and media, then uploads. */
        fun onIdentityClick(inputKycFullName: EditText, inputKycNationalId: EditText, inputKycFather: EditText, activity: SellerKycActivity, inputKycBirthDate: EditText, inputKycBirthYear: EditText, inputKycBirthMonth: EditText, inputKycBirthDay: EditText, inputAgency: EditText, inputAgencyCity: EditText, inputAgencyAddress: EditText, txtKycStatus: TextView, txtAgencyCode: TextView, txtGuarantee: TextView, v: View): Unit = with(activity) {
            val fullName = inputKycFullName.text.toString().trim()
            // Only digits are kept, so "123-456-7890" becomes "1234567890" and passes the length
            // check. Char.isDigit is Unicode-aware, so non-ASCII decimal digits are kept as well.
            val nid = inputKycNationalId.text.filter { it.isDigit() }.toString()
            val father = inputKycFather.text.toString().trim()
            if (fullName.length < 3) { Toast.makeText(this, getString(R.string.kyc_full_name_required), Toast.LENGTH_LONG).show(); return }
            if (nid.length != 10) { Toast.makeText(this, getString(R.string.kyc_national_id_invalid), Toast.LENGTH_LONG).show(); return }
            if (father.length < 2) { Toast.makeText(this, getString(R.string.kyc_father_required), Toast.LENGTH_LONG).show(); return }
            val birthDate = try {
                // Falls back to the separate year/month/day fields when the date field is empty
                val raw = inputKycBirthDate.text.toString().trim().ifBlank {
                    // toInt throws NumberFormatException on blank or non-numeric text. That
                    // exception lands in the catch below and shows the invalid-birth toast.
                    val y = inputKycBirthYear.text.toString().trim().toInt()
                    val mo = inputKycBirthMonth.text.toString().trim().toInt()
                    val d = inputKycBirthDay.text.toString().trim().toInt()
                    // The fields are zero-padded, so y=1370, mo=5, d=2 gives "1370/05/02".
                    String.format("%04d/%02d/%02d", y, mo, d)
                }
                // Parsing here only validates the text. The raw string, not the parsed result, is
                // what gets passed on.
                JalaliDays.parseJalali(raw)
                raw
            } catch (_: Exception) {
                Toast.makeText(this, getString(R.string.kyc_birth_invalid), Toast.LENGTH_LONG).show(); return
            }
            // This can still fail after a successful parse, because a conversion exception inside
            // isAgeAtLeast18 is reported as age-blocked.
            if (!isAgeAtLeast18(birthDate)) {
                Toast.makeText(this, getString(R.string.kyc_age_blocked), Toast.LENGTH_LONG).show(); return
            }
            // The fields are copied into locals so the checks and the launched upload work on the
            // same values even if onActivityResult changes the fields later.
            val uri = videoUri
            val cam = videoPath
            // The ID photo is checked before the video, so when both are missing only the photo
            // toast appears.
            if (idPhotoUri == null) { Toast.makeText(this, getString(R.string.kyc_id_photo_required), Toast.LENGTH_LONG).show(); return }
            if (uri == null && cam.isNullOrBlank()) { Toast.makeText(this, getString(R.string.kyc_pick_video), Toast.LENGTH_LONG).show(); return }
            // The busy state is set before the launch, so the submit and media buttons are
            // disabled before the coroutine starts.
            setUploading(true, getString(R.string.kyc_uploading))
            lifecycleScope.launch { uploadKyc(activity, fullName, nid, father, birthDate, cam, uri, inputAgency, inputAgencyCity, inputAgencyAddress, inputKycFullName, inputKycNationalId, inputKycFather, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate, txtKycStatus, txtAgencyCode, txtGuarantee) }
        }
    }
}
