/*
 * Asks the server to start a KYC check, shows the returned challenge text and, if there is one,
 * opens KycRecordActivity with it, while failures become a long error toast.
 */
package site.renvitor.trainticketmarket.seller

import android.content.Intent
import android.widget.Toast

import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

class KycStartTask(private val activity: SellerKycActivity) {
    suspend fun run() {
        try {
            val result = ApiClient.api.kycStart(activity.auth())
            // A missing or non-string value, such as a number, becomes empty, which clears the
            // shown text and takes the toast branch.
            val challenge = result["challenge"] as? String ?: ""
            activity.txtChallenge.setText(challenge)
            // 74 is the request code under which the recorded video comes back
            if (challenge.isNotBlank())
                activity.startActivityForResult(Intent(activity, KycRecordActivity::class.java).putExtra("challenge", challenge), 74)
            else
                Toast.makeText(activity, "متن را با صدای بلند بخوانید", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(activity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
        }
    }
}
