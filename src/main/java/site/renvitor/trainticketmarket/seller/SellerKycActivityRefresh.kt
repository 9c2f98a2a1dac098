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
        val p = ApiClient.api.sellerProfile(auth())
        // A missing or non-string status becomes empty, which shows the not-started text and the
        // editable form.
        val status = p["kyc_status"] as? String ?: ""
        session.kycStatus = status
        // Grab the server's current points balance so the header is right
        // the moment we paint it.
        val points = (p["seller_points"] as? Number)?.toInt()
            ?: (p["points"] as? Number)?.toInt() ?: 0
        session.sellerPoints = points
        AccountHeader.bind(this, session, status)

        txtStatus.text = when (status) {
            "verified" -> getString(R.string.kyc_verified)
            "pending"  -> getString(R.string.kyc_pending_experts)
            "rejected" -> getString(R.string.kyc_rejected_fmt, p["kyc_admin_note"] as? String ?: "")
            else       -> getString(R.string.kyc_not_started)
        }
        applyStatusUi(inputAgency, inputAgencyCity, inputAgencyAddress,
            inputFullName, inputNationalId, inputFather,
            inputBirthY, inputBirthM, inputBirthD, inputBirthDate, status)

        // Verified sellers get the read-only verified view instead of the KYC form.
        if (status == "verified") {
            showVerified(p)
        } else {
            inputAgency.setText(p["agency_name"] as? String ?: "")
            inputAgencyCity.setText(p["agency_city"] as? String ?: "")
            inputAgencyAddress.setText(p["agency_address"] as? String ?: "")
            val code = p["agency_code"] as? String ?: ""
            // A blank code clears the label instead of showing the format with nothing in it.
            txtAgencyCode.text = if (code.isNotBlank()) getString(R.string.agency_code_fmt, code) else ""
            txtChallenge.text = p["kyc_challenge"] as? String ?: ""
            inputFullName.setText(p["kyc_full_name"] as? String ?: "")
            inputNationalId.setText(p["kyc_national_id"] as? String ?: "")
            inputFather.setText(p["kyc_father_name"] as? String ?: "")
            fillBirth(inputBirthDate, inputBirthY, inputBirthM, inputBirthD,
                p["kyc_birth_date"] as? String ?: "")
        }
        // Falls back to 10,000,000 when the server omits the amount or sends a non-number.
        val g = (p["guarantee_amount"] as? Number)?.toInt() ?: 10_000_000
        txtGuarantee.text =
            getString(R.string.guarantee_needed_fmt, MoneyFormat.tomanFa(g))
    } catch (e: Exception) {
        // Any failure, including a malformed field, only shows a toast; views already set in this
        // call keep their new values.
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
