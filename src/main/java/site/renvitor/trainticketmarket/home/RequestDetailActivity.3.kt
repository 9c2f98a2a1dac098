package site.renvitor.trainticketmarket.home

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.MarketItem

class RequestDetailActivity : AppCompatActivity() {

    private var editCountdownJob: Job? = null
    var lastItem: MarketItem? = null
    private var liveJob: Job? = null

    // Remaining seconds for the seller edit countdown; -1 when not set.
    private var editRemainSec: Long = -1L

    // Retry the trip request; the button stays disabled while the request runs.
    private fun onRetryClick(btnRetryTrip: Button, activity: RequestDetailActivity, v: View) {
        // The guard and the disable stop a second tap from starting a second retry while one is in
        // flight. The button is re-enabled only when the request fails. On success the screen is
        // left.
        if (!btnRetryTrip.isEnabled) return
        btnRetryTrip.isEnabled = false

        activity.lifecycleScope.launch {
            retryJob(activity, btnRetryTrip)
        }
    }

    private suspend fun retryJob(activity: RequestDetailActivity, button: Button) {
        val item = lastItem ?: return

        val response = HomeRepository.retryRequest(activity, item.id)
        if (!response.success) {
            button.isEnabled = true

            val fallback = activity.getString(R.string.retry_trip_failed)
            // A blank server message falls back to the local string, so the toast is never empty.
            val displayMessage = response.message.ifBlank { fallback }

            Toast.makeText(
                activity,
                displayMessage,
                Toast.LENGTH_SHORT
            ).show()

            return
        }

        onBackSafe()
    }

    // Show reason input form.
    private fun onReasonToggle(reasonInput: EditText, btnRetry: LinearLayout, reasonContainer: LinearLayout, btnReason: Button, activity: RequestDetailActivity, v: android.view.View) {
        reasonInput.visibility = android.view.View.VISIBLE
        btnRetry.visibility = android.view.View.VISIBLE
        reasonContainer.visibility = android.view.View.GONE
        btnReason.visibility = android.view.View.GONE

        Toast.makeText(
            activity,
            activity.getString(R.string.reason_required),
            Toast.LENGTH_SHORT
        ).show()
    }

    // Submit the entered reason.
    private fun onReasonSubmit(reasonInput: EditText, activity: RequestDetailActivity, reasonSection: LinearLayout, v: android.view.View) {
        val reason = reasonInput.text.toString().trim()
        // The reason is trimmed first, so five spaces do not count. A cancellation reason needs at
        // least 8 characters.
        if (reason.length < 5) {
            Toast.makeText(
                activity,
                activity.getString(R.string.reason_required),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        lifecycleScope.launch {
            submitReasonJob(activity, reason, reasonSection)
        }
    }

    private suspend fun submitReasonJob(activity: RequestDetailActivity, reason: String, reasonSection: LinearLayout) {
        val item = lastItem ?: return

        val response = HomeRepository.addReasonToRequest(activity, item.id, reason)
        if (!response.success) {
            val fallback = activity.getString(R.string.unavailable_failed)
            val displayMessage = response.message.ifBlank { fallback }

            Toast.makeText(
                activity,
                displayMessage,
                Toast.LENGTH_SHORT
            ).show()

            // The section is dimmed and disabled on failure as well as on success. Either way the
            // detail is then reloaded with silent = false.
            reasonSection.isEnabled = false
            reasonSection.alpha = 0.6f
            
            activity.loadDetail(false)
            return
        }

        val updatedItem = response.data
        // `lastItem` is replaced only when the response carries data. A success with no data keeps
        // the previous item until the reload.
        if (updatedItem != null) {
            activity.lastItem = updatedItem
        }
        
        reasonSection.isEnabled = false
        reasonSection.alpha = 0.6f
        
        activity.loadDetail(false)
    }

    // Confirm boarding after the user accepts the dialog.
    private fun onBoardedClick(btnBoarded: Button, activity: RequestDetailActivity, v: android.view.View) {
        if (!btnBoarded.isEnabled) return
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.i_boarded))
            .setMessage(activity.getString(R.string.boarded_confirm))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                btnBoarded.isEnabled = false

                activity.lifecycleScope.launch {
                    confirmBoardedJob(activity, btnBoarded)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private suspend fun confirmBoardedJob(activity: RequestDetailActivity, btnBoarded: Button) {
        val item = lastItem ?: return

        val response = HomeRepository.confirmBoarded(activity, item)
        if (!response.success) {
            btnBoarded.isEnabled = true

            val fallback = activity.getString(R.string.unavailable_failed)
            val displayMessage = response.message.ifBlank { fallback }

            Toast.makeText(
                activity,
                displayMessage,
                Toast.LENGTH_SHORT
            ).show()

            return
        }

        Toast.makeText(
            activity,
            activity.getString(R.string.boarded_success),
            Toast.LENGTH_SHORT
        ).show()

        activity.loadDetail(true)
    }


    // Show cancellation reason input.
    private fun onCancelToggle(reasonInput: EditText, cancelSection: LinearLayout, reasonContainer2: LinearLayout, btnSubmitReason: Button, activity: RequestDetailActivity, v: android.view.View) {
        if (!btnSubmitReason.isEnabled) return
        reasonInput.visibility = android.view.View.VISIBLE
        cancelSection.visibility = android.view.View.VISIBLE
        reasonContainer2.visibility = android.view.View.GONE
        btnSubmitReason.visibility = android.view.View.GONE

        Toast.makeText(
            activity,
            activity.getString(R.string.reason_required),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun onCancelSubmit(btnSubmitReason: Button, reasonInput: EditText, activity: RequestDetailActivity, cancelSection: LinearLayout, v: android.view.View) {
        if (!btnSubmitReason.isEnabled) return
        val reason = reasonInput.text.toString().trim()
        // This minimum is stricter than the 5 characters required by `onReasonSubmit`.
        if (reason.length < 8) {
            Toast.makeText(
                activity,
                activity.getString(R.string.reason_required),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The button is disabled before the launch, so repeated taps cannot queue several
        // cancellations.
        btnSubmitReason.isEnabled = false
        lifecycleScope.launch {
            submitCancelJob(activity, reason, cancelSection, btnSubmitReason)
        }
    }

    private suspend fun submitCancelJob(activity: RequestDetailActivity, reason: String, cancelSection: LinearLayout, btnSubmitReason: Button) {
        // The section is hidden while the request runs. It is shown again, with the button
        // re-enabled, only when the request fails.
        cancelSection.visibility = android.view.View.GONE
        val item = lastItem ?: return

        val response = HomeRepository.cancelSellerListing(activity, item.id, reason)
        if (!response.success) {
            btnSubmitReason.isEnabled = true

            val fallback = activity.getString(R.string.cancel_submit_failed)
            val displayMessage = response.message.ifBlank { fallback }

            Toast.makeText(
                activity,
                displayMessage,
                Toast.LENGTH_SHORT
            ).show()

            cancelSection.visibility =
                android.view.View.VISIBLE

            return
        }

        activity.onBackSafe()
    }


    override fun onResume() {
        super.onResume()
        loadDetail(true)

        // Keep live state fresh while detail screen is visible.
        if (liveJob == null || liveJob?.isActive != true) {
            startLiveDetailLoop()
        }

        // Rehydrate countdown when returning to foreground.
        val item = lastItem
        if (item != null && isSeller() && item.needs_edit) {
            // -1 means no countdown is set. The countdown is resumed only for a seller whose item
            // still needs edits.
            if (editRemainSec >= 0) {
                startEditCountdown()
            }
        }
    }

    override fun onPause() {
        // Both jobs are cancelled and cleared here, so no polling or countdown runs while the
        // screen is not visible.
        liveJob?.cancel()
        liveJob = null
        editCountdownJob?.cancel()
        editCountdownJob = null
        super.onPause()
    }

    private fun startLiveDetailLoop() {
        // Any previous loop is cancelled first, so two loops never poll at once.
        liveJob?.cancel()
        liveJob = lifecycleScope.launch {
            while (isActive) {
                // The loop waits before its first load because `onResume` has just loaded. This
                // gives a silent refresh about every 6 seconds, roughly 10 per minute.
                delay(6_000)
                loadDetail(silent = true)
            }
        }
    }
}
