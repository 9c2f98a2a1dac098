package site.renvitor.trainticketmarket.home

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

class RequestDetailActivity : AppCompatActivity() {
    private var requestId = 0

    private fun doAccept(cabin: String, amount: Int, label: String, fullCabin: Boolean) {
        // Tied to the activity's lifecycle; the call is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            try {
                ApiClient.api.acceptRequest(auth(), requestId, cabin, amount, label, fullCabin)
                Toast.makeText(this@RequestDetailActivity, getString(R.string.accepted_ok), Toast.LENGTH_SHORT).show()
                // Reload only after acceptRequest returns, so a failed call leaves the shown
                // detail unchanged.
                loadDetail()
            } catch (e: Exception) {
                Toast.makeText(this@RequestDetailActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }
    }

}
