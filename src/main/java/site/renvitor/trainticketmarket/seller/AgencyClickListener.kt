package site.renvitor.trainticketmarket.seller

import android.view.View
import android.widget.EditText
import android.widget.TextView

class AgencyClickListener(
    val inputFirst: EditText,
    val inputSecond: EditText,
    val inputThird: EditText,
    val activity: SellerKycActivity,
    val txtFirst: TextView,
    val txtSecond: TextView,
    val inputFourth: EditText,
    val inputFifth: EditText,
    val inputSixth: EditText,
    val txtThird: TextView,
    val inputSeventh: EditText,
    val inputEighth: EditText,
    val inputNinth: EditText,
    val inputTenth: EditText,
) : View.OnClickListener {
    /**
     * Forwards the click to SellerKycActivity.onAgencyClick, passing the views in that method's
     * argument order, which differs from IdentityClickListener's. Keep both orders matched.
     */
    override fun onClick(it: View) = SellerKycActivity.onAgencyClick(inputFirst, inputSecond, inputThird, activity, txtFirst, txtSecond, inputFourth, inputFifth, inputSixth, txtThird, inputSeventh, inputEighth, inputNinth, inputTenth, it)
}
