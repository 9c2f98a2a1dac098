package site.renvitor.trainticketmarket.seller

import android.widget.EditText

class BirthDatePicked(
    private val inputBirthDate: EditText,
    private val inputBirthY: EditText,
    private val inputBirthM: EditText,
    private val inputBirthD: EditText,
    private val activity: SellerKycActivity,
) : (String) -> Unit {
    /**
     * Hands the picked date string to fillBirth, with the birth-date field and the year,
     * month and day fields.
     */
    override fun invoke(picked: String) = activity.fillBirth(inputBirthDate, inputBirthY, inputBirthM, inputBirthD, picked)
}
