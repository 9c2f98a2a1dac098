package site.renvitor.trainticketmarket.seller

import android.widget.EditText

class BirthDatePicked(
    private val inputBirthDate: EditText,
    private val inputBirthY: EditText,
    private val inputBirthM: EditText,
    private val inputBirthD: EditText,
) : (String) -> Unit {
    /**
     * Hands the picked date string to onCreateFillBirth, with the birth-date field and the year,
     * month and day fields.
     */
    override fun invoke(picked: String) = SellerKycActivity.onCreateFillBirth(inputBirthDate, inputBirthY, inputBirthM, inputBirthD, picked)
}
