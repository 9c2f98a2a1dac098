/*
 * Registers the seller's agency with the server, then reloads the KYC screen. run sends name, city
 * and address as text parts with the activity's auth, shows a short toast once the call returns,
 * and hands every field and label to activity.refresh. Any exception along the way is shown as a
 * long toast built by ApiErrors.message.
 */
package site.renvitor.trainticketmarket.seller

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

class AgencySubmitTask(
    private val name: String,
    private val city: String,
    private val address: String,
    private val activity: SellerKycActivity,
    private val txtStatus: TextView,
    private val inputAgency: EditText,
    private val inputAgencyCity: EditText,
    private val inputAgencyAddress: EditText,
    private val txtAgencyCode: TextView,
    private val inputFullName: EditText,
    private val inputNationalId: EditText,
    private val inputFather: EditText,
    private val txtGuarantee: TextView,
    private val inputBirthY: EditText,
    private val inputBirthM: EditText,
    private val inputBirthD: EditText,
    private val inputBirthDate: EditText,
) {
    suspend fun run() {
        try {
            ApiClient.api.setAgency(activity.auth(), ApiClient.textPart(name), ApiClient.textPart(city), ApiClient.textPart(address))
            Toast.makeText(activity, "آژانس ثبت شد", Toast.LENGTH_SHORT).show()
            // Because this sits inside the try, refresh runs only after setAgency succeeds, and a
            // failure inside refresh is also reported as an error toast.
            activity.refresh(txtStatus, inputAgency, inputAgencyCity, inputAgencyAddress, txtAgencyCode, inputFullName, inputNationalId, inputFather, txtGuarantee, inputBirthY, inputBirthM, inputBirthD, inputBirthDate)
        } catch (e: Exception) {
            Toast.makeText(activity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
        }
    }
}
