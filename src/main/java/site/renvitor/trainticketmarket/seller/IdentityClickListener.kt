/*
 * Turns a click on the identity button into a call to SellerKycActivity.onIdentityClick, passing
 * the identity and birth-date inputs, the agency inputs, the three labels and the owning activity.
 */
package site.renvitor.trainticketmarket.seller

import android.view.View
import android.widget.EditText
import android.widget.TextView

class IdentityClickListener(
    val inputKycFullName: EditText,
    val inputKycNationalId: EditText,
    val inputKycFather: EditText,
    val activity: SellerKycActivity,
    val inputKycBirthDate: EditText,
    val inputKycBirthYear: EditText,
    val inputKycBirthMonth: EditText,
    val inputKycBirthDay: EditText,
    val inputAgency: EditText,
    val inputAgencyCity: EditText,
    val inputAgencyAddress: EditText,
    val txtKycStatus: TextView,
    val txtAgencyCode: TextView,
    val txtGuarantee: TextView,
) : View.OnClickListener {
    /**
     * The clicked view goes last, after all fourteen stored references.
     */
    override fun onClick(v: View) = SellerKycActivity.onIdentityClick(inputKycFullName, inputKycNationalId, inputKycFather, activity, inputKycBirthDate, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputAgency, inputAgencyCity, inputAgencyAddress, txtKycStatus, txtAgencyCode, txtGuarantee, v)
}
