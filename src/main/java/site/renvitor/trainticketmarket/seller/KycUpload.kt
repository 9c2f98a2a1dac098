/*
 * Sends a seller's identity-verification video and ID photo, then moves the screen into the
 * pending state. Both files are resolved on the IO dispatcher, the video size is checked, and
 * everything goes out in one multipart call. After that the session is marked pending and the
 * status is reloaded. Any exception becomes a toast, and the finally block always clears the
 * uploading state.
 */
package site.renvitor.trainticketmarket.seller

import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.util.AccountHeader

internal suspend fun uploadKyc(
    activity: SellerKycActivity,
    fullName: String,
    nationalId: String,
    father: String,
    birth: String,
    path: String?,
    uri: Uri?,
    inputAgency: EditText,
    inputAgencyCity: EditText,
    inputAgencyAddress: EditText,
    inputFullName: EditText,
    inputNationalId: EditText,
    inputFather: EditText,
    inputBirthY: EditText,
    inputBirthM: EditText,
    inputBirthD: EditText,
    inputBirthDate: EditText,
    txtStatus: TextView,
    txtAgencyCode: TextView,
    txtGuarantee: TextView,
) {
    try {
        val file = withContext(Dispatchers.IO) { VideoFileTask(path, activity, uri).run() }
        // Accepted video size is 5,000 to 80,000,000 bytes inclusive, so a 4,999-byte file is
        // rejected; the message reaches the user through the catch block.
        if (file.length() < 5_000L) throw IllegalStateException("ویدیو خیلی کوتاه یا خالی است")
        if (file.length() > 80_000_000L) throw IllegalStateException("حجم ویدیو بیش از حد مجاز است")
        val photo = withContext(Dispatchers.IO) { PhotoFileTask(activity).run() }
        // Size is shown in KiB by integer division, e.g. 2,500,000 bytes shows 2441.
        activity.txtUpload.text = activity.getString(R.string.kyc_uploading_size, file.length() / 1024)
        ApiClient.api.kycSubmit(
            activity.auth(),
            ApiClient.filePart("video", file),
            ApiClient.filePart("id_photo", photo),
            ApiClient.textPart(fullName),
            ApiClient.textPart(nationalId),
            ApiClient.textPart(father),
            ApiClient.textPart(birth),
        )
        // Reached only if kycSubmit returned without throwing, so a failed submit leaves the
        // status unchanged.
        activity.session.kycStatus = "pending"
        AccountHeader.bind(activity, activity.session, "pending")
        activity.applyStatusUi(inputAgency, inputAgencyCity, inputAgencyAddress, inputFullName, inputNationalId, inputFather, inputBirthY, inputBirthM, inputBirthD, inputBirthDate, "pending")
        Toast.makeText(activity, activity.getString(R.string.kyc_pending_experts), Toast.LENGTH_LONG).show()
        // The next upload starts with no selected video, path or photo.
        activity.videoUri = null
        activity.videoPath = null
        activity.idPhotoUri = null
        activity.txtUpload.text = activity.getString(R.string.kyc_upload_done)
        activity.refresh(txtStatus, inputAgency, inputAgencyCity, inputAgencyAddress, txtAgencyCode, inputFullName, inputNationalId, inputFather, txtGuarantee, inputBirthY, inputBirthM, inputBirthD, inputBirthDate)
    } catch (e: Exception) {
        Toast.makeText(activity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
        activity.txtUpload.text = activity.getString(R.string.kyc_upload_fail)
    } finally {
        // Runs after both success and failure.
        activity.setUploading(false, null)
        // Re-applies the pending layout whenever the session is pending, including when it was
        // already pending before this upload failed.
        if (activity.session.kycStatus == "pending") {
            activity.applyStatusUi(inputAgency, inputAgencyCity, inputAgencyAddress, inputFullName, inputNationalId, inputFather, inputBirthY, inputBirthM, inputBirthD, inputBirthDate, "pending")
        }
    }
}
