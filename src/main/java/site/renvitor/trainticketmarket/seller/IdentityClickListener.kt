package site.renvitor.trainticketmarket.seller

import android.view.View
import android.widget.EditText
import android.widget.TextView

class IdentityClickListener(
    val inputFirst: EditText,
    val inputSecond: EditText,
    val inputThird: EditText,
    val activity: SellerKycActivity,
    val inputFourth: EditText,
    val inputFifth: EditText,
    val inputSixth: EditText,
    val inputSeventh: EditText,
    val inputEighth: EditText,
    val inputNinth: EditText,
    val inputTenth: EditText,
    val txtFirst: TextView,
    val txtSecond: TextView,
    val txtThird: TextView,
) : View.OnClickListener {
    /**
     * Forwards the click to SellerKycActivity.onIdentityClick, passing the views in that method's
     * argument order, which differs from AgencyClickListener's. Keep both orders matched.
     */
    override fun onClick(it: View) = SellerKycActivity.onIdentityClick(inputFirst, inputSecond, inputThird, activity, inputFourth, inputFifth, inputSixth, inputSeventh, inputEighth, inputNinth, inputTenth, txtFirst, txtSecond, txtThird, it)
}
