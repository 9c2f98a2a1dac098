/*
 * Tests the seller identity-check screen, SellerKycActivity, and its recording screen
 * KycRecordActivity against the backend stub. seller() signs in and writes the session into
 * SessionStore. Other actors' steps, such as an earlier submission, agency setup or an admin's
 * approval or rejection, go straight to the backend through OkHttp. File picks are simulated: the
 * picker intent is taken, bytes are registered under a content Uri with the shadow
 * ContentResolver, and the result is handed back. The tests check the order of local refusals,
 * what reaches the admin's pending list, and how pending, rejected and verified states are shown.
 */
package site.renvitor.trainticketmarket

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Calendar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.seller.KycRecordActivity
import site.renvitor.trainticketmarket.seller.SellerKycActivity
import site.renvitor.trainticketmarket.util.AccountHeader
import site.renvitor.trainticketmarket.util.JalaliDays

class KycTest : AppTest() {
    /**
     * A getter, so each use returns the running test's Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()

    /** A stand-in call as another actor (or the seller's earlier session) makes it. */
    private fun call(path: String, token: String, body: okhttp3.RequestBody? = null): Map<*, *> {
        // The path is joined with "/", so callers pass it without a leading slash.
        val req = Request.Builder().url(backend.baseUrl() + "/" + path).header("Authorization", "Bearer $token")
        // A body makes the call a POST; without one OkHttp sends a GET.
        if (body != null) req.post(body)
        // use closes the response after the body is read.
        http.newCall(req.build()).execute().use { r ->
            val text = r.body!!.string()
            // A non-2xx reply throws with the code and the body text.
            check(r.isSuccessful) { "$path -> ${r.code} $text" }
            // Expects a JSON object; numbers come back as Double.
            return Gson().fromJson(text, Map::class.java)
        }
    }

    /**
     * Every admin call signs in anew and is a POST with an empty body.
     */
    private fun admin(path: String) = call(path, backend.signIn(backend.adminPhone(), "admin"), ByteArray(0).toRequestBody())

    /** Signs a seller in as the login screen would and returns the token. */
    private fun seller(phone: String = "09120000011"): String {
        val token = backend.signIn(phone, "seller")
        val me = call("api/auth/me", token)
        SessionStore(app).apply {
            // user_id arrives as a Double and is stored as Int, so admin paths can name this
            // seller.
            this.token = token; role = "seller"; userId = (me["user_id"] as Double).toInt(); this.phone = phone
        }
        return token
    }

    /** The seller's earlier KYC submission, made straight to the stand-in. */
    private fun submittedEarlier(token: String) {
        // The challenge is started before submit, as the backend expects. Only part sizes are
        // chosen here: a 6000-byte video and a 500-byte photo.
        call("api/seller/kyc/start", token, ByteArray(0).toRequestBody())
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("video", "v.mp4", ByteArray(6000).toRequestBody("video/mp4".toMediaType()))
            .addFormDataPart("id_photo", "p.jpg", ByteArray(500).toRequestBody("image/jpeg".toMediaType()))
            .addFormDataPart("full_name", "Reza Karimi").addFormDataPart("national_id", "0012345678")
            .addFormDataPart("father_name", "Ali").addFormDataPart("birth_date", "1370/05/03").build()
        call("api/seller/kyc/submit", token, body)
    }

    private fun open(): SellerKycActivity {
        // Built without an intent; the status text is filled once the backend's KYC state has
        // loaded.
        val a = Robolectric.buildActivity(SellerKycActivity::class.java).setup().get()
        waitFor { text(a, R.id.txtKycStatus).isNotEmpty() }
        return a
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** The gallery hands back a content Uri with these bytes. */
    private fun picked(a: SellerKycActivity, button: Int, bytes: Int, name: String): Intent {
        // The click starts a picker for result. Its request is taken, the bytes are registered
        // under a content Uri, and that Uri comes back as the result. The pick intent is returned
        // so tests can check its action and type.
        click(a, button)
        val pick = shadowOf(a).nextStartedActivityForResult
        val uri = Uri.parse("content://media/external/$name")
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(bytes)))
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        return pick.intent
    }

    private fun fillIdentity(a: Activity) {
        type(a, R.id.inputKycFullName, "Reza Karimi")
        type(a, R.id.inputKycNationalId, "0012345678")
        type(a, R.id.inputKycFather, "Ali")
        typeBirth(a, Triple(1370, 5, 3))
    }

    /** The separate year, month and day fields, typed with the picker's field left empty. */
    private fun typeBirth(a: Activity, ymd: Triple<Int, Int, Int>) {
        type(a, R.id.inputKycBirthYear, "${ymd.first}"); type(a, R.id.inputKycBirthMonth, "${ymd.second}"); type(a, R.id.inputKycBirthDay, "${ymd.third}")
    }

    /** The Jalali date 18 years before today, moved by [days]. */
    private fun eighteenYearsAgo(days: Int): Triple<Int, Int, Int> {
        // Subtracts 18 years and adds days, then converts to Jalali. One is added to the month
        // because Calendar months start at 0. days 1 gives a person who turns 18 tomorrow, which
        // the test expects refused; days 0 gives one who turns 18 today, which it expects
        // accepted.
        val c = Calendar.getInstance().apply { add(Calendar.YEAR, -18); add(Calendar.DAY_OF_MONTH, days) }
        return JalaliDays.gregorianToJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    private fun submitAndWaitPending(a: SellerKycActivity) {
        click(a, R.id.btnKycSubmit)
        // The toast and the status text are each waited for, since either may update later.
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.kyc_pending_experts) }
        waitFor { text(a, R.id.txtKycStatus) == a.getString(R.string.kyc_pending_experts) }
    }

    /** The one KYC submission the admin sees in the stand-in's pending list. */
    private fun pendingSubmission(): Map<*, *> {
        val req = Request.Builder().url(backend.baseUrl() + "/api/admin/kyc/pending")
            .header("Authorization", "Bearer " + backend.signIn(backend.adminPhone(), "admin")).build()
        // Reads the admin's pending list with a fresh admin token.
        val list = http.newCall(req).execute().use { Gson().fromJson(it.body!!.string(), List::class.java) }
        // Exactly one entry, so this test's submission is the one checked.
        assertEquals(1, list.size)
        return list[0] as Map<*, *>
    }

    @Test
    fun sellerRecordsChallengeUsesItAndSubmits() {
        seller()
        // Both permissions are granted, so the start button does not stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val a = open()
        click(a, R.id.btnKycStart)
        // The recorder starts only after the challenge has come back, so the test waits for the
        // start request.
        waitFor { shadowOf(a).peekNextStartedActivityForResult() != null }
        val start = shadowOf(a).nextStartedActivityForResult
        assertEquals(KycRecordActivity::class.java.name, start.intent.component?.className)
        assertEquals(74, start.requestCode)
        // The challenge is passed to the recorder as an extra and must match the text the KYC
        // screen shows.
        val challenge = start.intent.getStringExtra("challenge")!!
        assertTrue(challenge.isNotBlank())
        assertEquals(challenge, text(a, R.id.txtChallenge))

        val rec = Robolectric.buildActivity(KycRecordActivity::class.java, start.intent).setup().get()
        assertEquals(challenge, text(rec, R.id.txtRecordChallenge))
        // The first toggle starts recording and the second stops it.
        click(rec, R.id.btnToggleRecord)
        assertEquals(rec.getString(R.string.kyc_recording), text(rec, R.id.txtRecordStatus))
        click(rec, R.id.btnToggleRecord)
        waitFor { rec.findViewById<View>(R.id.btnUseRecording).isShown }
        assertEquals(View.VISIBLE, rec.findViewById<View>(R.id.videoPreview).visibility)
        // Re-record drops the first take and records anew.
        val first = rec.cacheDir.listFiles { f -> f.name.startsWith("kyc_") }!!.single()
        // Re-record deletes the earlier file before a new take is made.
        click(rec, R.id.btnRerecord)
        assertFalse(first.exists())
        click(rec, R.id.btnToggleRecord); click(rec, R.id.btnToggleRecord)
        waitFor { rec.findViewById<View>(R.id.btnUseRecording).isShown }
        click(rec, R.id.btnUseRecording)
        // Using a recording asks for confirmation; the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { rec.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(rec).resultCode)
        val path = shadowOf(rec).resultIntent.getStringExtra("path")!!
        assertTrue(path.endsWith(".mp4"))

        // The recorder's result intent is handed to the KYC screen under the request it started.
        shadowOf(a).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(rec).resultIntent)
        assertEquals(path, a.videoPath)
        assertEquals(a.getString(R.string.kyc_video_selected), text(a, R.id.txtKycUpload))
        fillIdentity(a)
        picked(a, R.id.btnPickIdPhoto, 2_000, "images/1")
        submitAndWaitPending(a)
        val sub = pendingSubmission()
        // The backend's byte count equals the file's size; Gson reports it as a Double.
        assertEquals(File(path).length().toDouble(), sub["video_bytes"])
        assertEquals(challenge, sub["kyc_challenge"])
        assertEquals("0012345678", sub["kyc_national_id"])
    }

    @Test
    fun galleryVideoIdPhotoAndPickedBirthGoToReview() {
        // The challenge is fetched before the screen opens, so it is shown and the later submit is
        // accepted.
        call("api/seller/kyc/start", seller(), ByteArray(0).toRequestBody())
        val a = open()
        assertTrue(text(a, R.id.txtChallenge).isNotBlank())
        assertEquals("image/*", picked(a, R.id.btnPickIdPhoto, 3_000, "images/7").type)
        assertEquals(a.getString(R.string.kyc_id_photo_selected), text(a, R.id.txtIdPhotoStatus))
        val videoPick = picked(a, R.id.btnPickVideo, 9_000, "video/8")
        assertEquals(Intent.ACTION_GET_CONTENT to "video/*", videoPick.action to videoPick.type)
        assertEquals(a.getString(R.string.kyc_video_selected), text(a, R.id.txtKycUpload))

        // Tapping the date field opens a dialog with year, month and day wheels.
        click(a, R.id.inputKycBirthDate)
        val pickers = pickers()
        pickers[0].value = 1370; pickers[1].value = 5; pickers[2].value = 3
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The picked date is written as year/month/day with zero padding and is copied into the
        // three separate fields.
        waitFor { text(a, R.id.inputKycBirthDate) == "1370/05/03" }
        assertEquals(listOf("1370", "05", "03"), listOf(R.id.inputKycBirthYear, R.id.inputKycBirthMonth, R.id.inputKycBirthDay).map { text(a, it) })
        type(a, R.id.inputKycFullName, "Reza Karimi"); type(a, R.id.inputKycNationalId, "0012345678"); type(a, R.id.inputKycFather, "Ali")
        submitAndWaitPending(a)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.txtKycPendingBanner).visibility)
        // After a submit is pending, the submit button stays disabled.
        assertFalse(a.findViewById<View>(R.id.btnKycSubmit).isEnabled)
        assertEquals(a.getString(R.string.kyc_badge_fmt, AccountHeader.kycFa("pending")), text(a, R.id.txtKycBadge))
        val sub = pendingSubmission()
        assertEquals(9_000.0, sub["video_bytes"])
        assertEquals("1370/05/03", sub["kyc_birth_date"])
        assertEquals(true, sub["has_id_photo"])
    }

    /** The date picker's year, month and day wheels. */
    private fun pickers(): List<NumberPicker> {
        // The dialog's view must be a LinearLayout whose first three children are the year, month
        // and day wheels; the casts fail otherwise.
        val box = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).view as LinearLayout
        return (0 until 3).map { box.getChildAt(it) as NumberPicker }
    }

    @Test
    fun birthPickerStopsAtToday() {
        seller()
        val a = open()
        click(a, R.id.inputKycBirthDate)
        val (y, m, d) = pickers()
        assertEquals(JalaliDays.parseJalali(JalaliDays.today()).first, y.maxValue)
        // Maximum year, month 12 and the largest day form a date after today unless today is that
        // date, so the screen must limit the choice to today.
        y.value = y.maxValue; m.value = 12; d.value = d.maxValue
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { text(a, R.id.inputKycBirthDate).isNotEmpty() }
        assertEquals(JalaliDays.today(), text(a, R.id.inputKycBirthDate))
    }

    @Test
    fun pendingLoadsLockedThenRejectionShowsAdminNote() {
        // A submission already exists when the screen opens, so it loads pending and locked.
        submittedEarlier(seller())
        var a = open()
        assertEquals(a.getString(R.string.kyc_pending_experts), text(a, R.id.txtKycStatus))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.txtKycPendingBanner).visibility)
        assertEquals("0012345678", text(a, R.id.inputKycNationalId))
        // The stored birth date 1370/05/03 fills the month field padded as "05".
        assertEquals("05", text(a, R.id.inputKycBirthMonth))
        for (id in listOf(R.id.btnKycSubmit, R.id.btnKycStart, R.id.btnSaveAgency, R.id.inputKycFullName))
            assertFalse(a.findViewById<View>(id).isEnabled)
        // Counting shown dialogs shows that tapping the locked date field opens no picker.
        val dialogs = ShadowAlertDialog.getShownDialogs().size
        click(a, R.id.inputKycBirthDate)
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size)

        val uid = SessionStore(app).userId
        // The rejection note is URL-encoded into the query string.
        admin("api/admin/kyc/$uid/reject?note=" + Uri.encode("video is blurry"))
        // The screen is reopened so it reloads the status after the rejection.
        a = open()
        assertEquals(a.getString(R.string.kyc_rejected_fmt, "video is blurry"), text(a, R.id.txtKycStatus))
        assertEquals(View.GONE, a.findViewById<View>(R.id.txtKycPendingBanner).visibility)
        assertTrue(a.findViewById<View>(R.id.btnKycSubmit).isEnabled)
    }

    @Test
    fun adminApprovalShowsVerifiedViewAndHeaderBadge() {
        val token = seller()
        // The agency is saved first, so the verified view has an agency name to show.
        call("api/seller/agency", token, MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("agency_name", "Parsian").addFormDataPart("agency_city", "Tehran")
            .addFormDataPart("agency_address", "Azadi St 12").build())
        submittedEarlier(token)
        // A stale "pending" is stored locally; opening the screen must replace it with the
        // backend's "verified".
        SessionStore(app).kycStatus = "pending"
        admin("api/admin/kyc/${SessionStore(app).userId}/approve")
        val a = open()
        waitFor { text(a, R.id.txtKycBadge) == a.getString(R.string.kyc_badge_fmt, AccountHeader.kycFa("verified")) }
        assertEquals("verified", SessionStore(app).kycStatus)
        assertEquals(a.getString(R.string.kyc_verified), text(a, R.id.txtKycStatus))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.verifiedIdentityBox).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.kycEditBox).visibility)
        assertEquals(a.getString(R.string.kyc_field_agency, "Parsian"), text(a, R.id.txtVerifiedAgency))
        assertEquals(a.getString(R.string.kyc_field_national_id, "0012345678"), text(a, R.id.txtVerifiedNationalId))
        assertEquals(a.getString(R.string.kyc_id_photo_on_file), text(a, R.id.txtVerifiedIdPhoto))
    }

    @Test
    fun agencySaveChecksLengthsThenSaves() {
        val token = seller()
        val a = open()
        // Each triple breaks one field, named by the toast expected. The refusals are read without
        // waiting, so they happen before any request.
        val refusals = listOf(
            Triple(" A ", "Tehran", "Azadi St 12") to R.string.agency_name,
            Triple("Parsian", "T", "Azadi St 12") to R.string.agency_city_required,
            Triple("Parsian", "Tehran", " Az ") to R.string.agency_address_required,
        )
        // After the loop the fields still hold "Parsian", "Tehran" and " Az ", so only the address
        // is retyped below.
        for ((fields, msg) in refusals) {
            type(a, R.id.inputAgency, fields.first); type(a, R.id.inputAgencyCity, fields.second); type(a, R.id.inputAgencyAddress, fields.third)
            click(a, R.id.btnSaveAgency)
            assertEquals(a.getString(msg), ShadowToast.getTextOfLatestToast())
        }
        // An empty agency_name shows that none of the refusals saved anything.
        assertEquals("", call("api/seller/profile", token)["agency_name"])
        type(a, R.id.inputAgencyAddress, "Azadi St 12")
        click(a, R.id.btnSaveAgency)
        // The agency code appears only once the save has returned.
        waitFor { text(a, R.id.txtAgencyCode).isNotEmpty() }
        assertEquals("آژانس ثبت شد", ShadowToast.getTextOfLatestToast())
        val p = call("api/seller/profile", token)
        assertEquals(listOf("Parsian", "Tehran", "Azadi St 12"), listOf(p["agency_name"], p["agency_city"], p["agency_address"]))
        assertEquals(a.getString(R.string.agency_code_fmt, p["agency_code"]), text(a, R.id.txtAgencyCode))
    }

    @Test
    fun submitRefusesEachMissingOrBadField() {
        seller()
        val a = open()
        fun refused(msg: String) {
            click(a, R.id.btnKycSubmit)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
        }
        // The camera is refused with a toast until a challenge text exists, and nothing is
        // started.
        click(a, R.id.btnOpenCamera)
        assertEquals(a.getString(R.string.kyc_get_text), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivityForResult)
        // Refusals come in order: full name, national ID, father's name, date validity, age, ID
        // photo, video. Each step fixes only the field just refused.
        type(a, R.id.inputKycFullName, "Re")
        refused(a.getString(R.string.kyc_full_name_required))
        // Nine digits, one short of the ten in the accepted ID below.
        type(a, R.id.inputKycFullName, "Reza Karimi"); type(a, R.id.inputKycNationalId, "001234567")
        refused(a.getString(R.string.kyc_national_id_invalid))
        type(a, R.id.inputKycNationalId, "0012345678")
        refused(a.getString(R.string.kyc_father_required))
        // Month 13 makes the date invalid before age is considered.
        type(a, R.id.inputKycFather, "Ali"); typeBirth(a, Triple(1370, 13, 1))
        refused(a.getString(R.string.kyc_birth_invalid))
        typeBirth(a, eighteenYearsAgo(1))
        refused(a.getString(R.string.kyc_age_blocked))
        typeBirth(a, eighteenYearsAgo(0))
        refused(a.getString(R.string.kyc_id_photo_required))
        picked(a, R.id.btnPickIdPhoto, 3_000, "images/2")
        refused(a.getString(R.string.kyc_pick_video))
        // A 1000-byte video passes the local checks but the backend refuses it; submit is enabled
        // again for a retry.
        picked(a, R.id.btnPickVideo, 1_000, "video/3")
        click(a, R.id.btnKycSubmit)
        waitFor { text(a, R.id.txtKycUpload) == a.getString(R.string.kyc_upload_fail) }
        assertEquals("ویدیو خیلی کوتاه یا خالی است", ShadowToast.getTextOfLatestToast())
        assertTrue(a.findViewById<View>(R.id.btnKycSubmit).isEnabled)
        // No challenge was fetched: the stand-in refuses and its detail is shown.
        picked(a, R.id.btnPickVideo, 9_000, "video/4")
        click(a, R.id.btnKycSubmit)
        waitFor { ShadowToast.getTextOfLatestToast() == "ابتدا متن احراز هویت را دریافت کنید" }
        waitFor { text(a, R.id.txtKycUpload) == a.getString(R.string.kyc_upload_fail) && a.findViewById<View>(R.id.btnKycSubmit).isEnabled }
        // An empty kyc_status shows that neither refused upload recorded a submission.
        assertEquals("", call("api/seller/profile", SessionStore(app).token)["kyc_status"])
    }
}
