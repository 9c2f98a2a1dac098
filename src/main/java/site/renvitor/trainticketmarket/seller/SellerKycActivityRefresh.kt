/*
 * Fetches the seller profile once, saves its KYC status and points balance to the session,
 * refreshes the account header and then fills the KYC screen from the same map. The status decides
 * the status text, which inputs applyStatusUi sets up, and whether the verified view or the
 * prefilled form is shown. An exception anywhere in the block stops the rest of the binding and is
 * shown as a long toast.
 */
package site.renvitor.trainticketmarket.seller

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.util.AccountHeader
import site.renvitor.trainticketmarket.util.MoneyFormat

/** Load seller profile + KYC status. */
internal suspend fun SellerKycActivity.loadKycState(
    txtStatus: TextView,
    inputAgency: EditText, inputAgencyCity: EditText, inputAgencyAddress: EditText,
    txtAgencyCode: TextView, inputFullName: EditText, inputNationalId: EditText,
    inputFather: EditText, txtGuarantee: TextView,
    inputBirthY: EditText, inputBirthM: EditText, inputBirthD: EditText,
    inputBirthDate: EditText,
) {
    try {
        val profile = ApiClient.api.sellerProfile(auth())
        // A missing or non-string kyc_status becomes an empty string, which shows the not-started
        // text and takes the form branch below.
        val status = profile["kyc_status"] as? String ?: ""
        session.kycStatus = status
        // Grab the server's current points balance so the header is right
        // the moment we paint it.
        val points = (profile["seller_points"] as? Number)?.toInt()
            ?: (profile["points"] as? Number)?.toInt() ?: 0
        session.sellerPoints = points
        // The session fields are set first so bind, which receives the session, sees the new
        // status and points.
        AccountHeader.bind(this, session, status)

        txtStatus.text = when (status) {
            "verified" -> getString(R.string.kyc_verified)
            "pending"  -> getString(R.string.kyc_pending_experts)
            "rejected" -> getString(R.string.kyc_rejected_fmt, profile["kyc_admin_note"] as? String ?: "")
            else       -> getString(R.string.kyc_not_started)
        }
        applyStatusUi(inputAgency, inputAgencyCity, inputAgencyAddress,
            inputFullName, inputNationalId, inputFather,
            inputBirthY, inputBirthM, inputBirthD, inputBirthDate, status)

        // Verified sellers get the read-only verified view instead of the KYC form.
        if (status == "verified") {
            showVerified(profile)
        } else {
            inputAgency.setText(profile["agency_name"] as? String ?: "")
            inputAgencyCity.setText(profile["agency_city"] as? String ?: "")
            inputAgencyAddress.setText(profile["agency_address"] as? String ?: "")
            val code = profile["agency_code"] as? String ?: ""
            // A blank code clears the label instead of showing the format with nothing in it.
            txtAgencyCode.text = if (code.isNotBlank()) getString(R.string.agency_code_fmt, code) else ""
            txtChallenge.text = profile["kyc_challenge"] as? String ?: ""
            inputFullName.setText(profile["kyc_full_name"] as? String ?: "")
            inputNationalId.setText(profile["kyc_national_id"] as? String ?: "")
            inputFather.setText(profile["kyc_father_name"] as? String ?: "")
            fillBirth(inputBirthDate, inputBirthY, inputBirthM, inputBirthD,
                profile["kyc_birth_date"] as? String ?: "")
        }
        // Any Number is accepted, so 5000000.0 becomes 5000000 through toInt; 10,000,000 is used
        // only when the key is absent or not numeric.
        val guarantee = (profile["guarantee_amount"] as? Number)?.toInt() ?: 10_000_000
        txtGuarantee.text =
            getString(R.string.guarantee_needed_fmt, MoneyFormat.tomanFa(guarantee))
    } catch (e: Exception) {
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
