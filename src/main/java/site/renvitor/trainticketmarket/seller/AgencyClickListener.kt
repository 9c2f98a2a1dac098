/*
 * Turns a click on the agency button into a call to SellerKycActivity.onAgencyClick, passing the
 * agency inputs, the identity and birth-date fields, the status, code and guarantee labels, and
 * the owning activity, so one handler can reach the whole screen.
 */
package site.renvitor.trainticketmarket.seller

import android.view.View
import android.widget.EditText
import android.widget.TextView

class AgencyClickListener(
    val inputAgency: EditText,
    val inputAgencyCity: EditText,
    val inputAgencyAddress: EditText,
    val activity: SellerKycActivity,
    val txtKycStatus: TextView,
    val txtAgencyCode: TextView,
    val inputKycFullName: EditText,
    val inputKycNationalId: EditText,
    val inputKycFather: EditText,
    val txtGuarantee: TextView,
    val inputKycBirthYear: EditText,
    val inputKycBirthMonth: EditText,
    val inputKycBirthDay: EditText,
    val inputKycBirthDate: EditText,
) : View.OnClickListener {
    /**
     * The clicked view goes last, after all fourteen stored references.
     */
    override fun onClick(v: View) = SellerKycActivity.onAgencyClick(inputAgency, inputAgencyCity, inputAgencyAddress, activity, txtKycStatus, txtAgencyCode, inputKycFullName, inputKycNationalId, inputKycFather, txtGuarantee, inputKycBirthYear, inputKycBirthMonth, inputKycBirthDay, inputKycBirthDate, v)
}
