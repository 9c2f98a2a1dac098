package site.renvitor.trainticketmarket

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.File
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
import site.renvitor.trainticketmarket.util.JalaliDays

class KycTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()

    /** A stand-in call as another actor (or the seller's earlier session) makes it. */
    private fun call(path: String, token: String, body: okhttp3.RequestBody? = null): Map<*, *> {
        val req = Request.Builder().url(backend.baseUrl() + "/" + path).header("Authorization", "Bearer $token")
        if (body != null) req.post(body)
        http.newCall(req.build()).execute().use { r ->
            val text = r.body!!.string()
            check(r.isSuccessful) { "$path -> ${r.code} $text" }
            return Gson().fromJson(text, Map::class.java)
        }
    }

    private fun admin(path: String) = call(path, backend.signIn(backend.adminPhone(), "admin"), ByteArray(0).toRequestBody())

    /** Signs a seller in as the login screen would and returns the token. */
    private fun seller(phone: String = "09120000011"): String {
        val token = backend.signIn(phone, "seller")
        val me = call("api/auth/me", token)
        SessionStore(app).apply {
            this.token = token; role = "seller"; userId = (me["user_id"] as Double).toInt(); this.phone = phone
        }
        return token
    }

    /** The seller's earlier KYC submission, made straight to the stand-in. */
    private fun submittedEarlier(token: String) {
        call("api/seller/kyc/start", token, ByteArray(0).toRequestBody())
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("video", "v.mp4", ByteArray(6000).toRequestBody("video/mp4".toMediaType()))
            .addFormDataPart("id_photo", "p.jpg", ByteArray(500).toRequestBody("image/jpeg".toMediaType()))
            .addFormDataPart("full_name", "Reza Karimi").addFormDataPart("national_id", "0012345678")
            .addFormDataPart("father_name", "Ali").addFormDataPart("birth_date", "1370/05/03").build()
        call("api/seller/kyc/submit", token, body)
    }

    private fun open(): SellerKycActivity {
        val a = Robolectric.buildActivity(SellerKycActivity::class.java).setup().get()
        waitFor { text(a, R.id.txtKycStatus).isNotEmpty() }
        return a
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** The gallery hands back a content Uri with these bytes. */
    private fun picked(a: SellerKycActivity, button: Int, bytes: Int, name: String) {
        click(a, button)
        val pick = shadowOf(a).nextStartedActivityForResult
        val uri = Uri.parse("content://media/external/$name")
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(bytes)))
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun fillIdentity(a: Activity, birth: String = "1370/05/03") {
        type(a, R.id.inputKycFullName, "Reza Karimi")
        type(a, R.id.inputKycNationalId, "0012-345678")
        type(a, R.id.inputKycFather, "Ali")
        type(a, R.id.inputKycBirthDate, birth)
    }

    private fun submitAndWaitPending(a: SellerKycActivity) {
        click(a, R.id.btnKycSubmit)
        repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100) }
        System.out.println("DEBUG toasts " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast() + " | " + text(a, R.id.txtKycUpload))
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.kyc_pending_experts) }
        waitFor { text(a, R.id.txtKycStatus) == a.getString(R.string.kyc_pending_experts) }
    }

    /** The one KYC submission the admin sees in the stand-in's pending list. */
    private fun pendingSubmission(): Map<*, *> {
        val req = Request.Builder().url(backend.baseUrl() + "/api/admin/kyc/pending")
            .header("Authorization", "Bearer " + backend.signIn(backend.adminPhone(), "admin")).build()
        val list = http.newCall(req).execute().use { Gson().fromJson(it.body!!.string(), List::class.java) }
        assertEquals(1, list.size)
        return list[0] as Map<*, *>
    }

    @Test
    fun sellerRecordsChallengeUsesItAndSubmits() {
        seller()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val a = open()
        click(a, R.id.btnKycStart)
        waitFor { shadowOf(a).peekNextStartedActivityForResult() != null }
        val start = shadowOf(a).nextStartedActivityForResult
        assertEquals(KycRecordActivity::class.java.name, start.intent.component?.className)
        assertEquals(74, start.requestCode)
        val challenge = start.intent.getStringExtra("challenge")!!
        assertTrue(challenge.isNotBlank())
        assertEquals(challenge, text(a, R.id.txtChallenge))

        val rec = Robolectric.buildActivity(KycRecordActivity::class.java, start.intent).setup().get()
        assertEquals(challenge, text(rec, R.id.txtRecordChallenge))
        click(rec, R.id.btnToggleRecord)
        assertEquals(rec.getString(R.string.kyc_recording), text(rec, R.id.txtRecordStatus))
        click(rec, R.id.btnToggleRecord)
        waitFor { rec.findViewById<View>(R.id.btnUseRecording).isShown }
        assertEquals(View.VISIBLE, rec.findViewById<View>(R.id.videoPreview).visibility)
        click(rec, R.id.btnUseRecording)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { rec.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(rec).resultCode)
        val path = shadowOf(rec).resultIntent.getStringExtra("path")!!
        assertTrue(path.endsWith(".mp4") && File(path).length() >= 5_000)

        shadowOf(a).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(rec).resultIntent)
        assertEquals(path, a.videoPath)
        assertEquals(a.getString(R.string.kyc_video_selected), text(a, R.id.txtKycUpload))
        fillIdentity(a)
        picked(a, R.id.btnPickIdPhoto, 2_000, "images/1")
        submitAndWaitPending(a)
        val sub = pendingSubmission()
        assertEquals(File(path).length().toDouble(), sub["video_bytes"])
        assertEquals(challenge, sub["kyc_challenge"])
        assertEquals("0012345678", sub["kyc_national_id"])
    }
}
