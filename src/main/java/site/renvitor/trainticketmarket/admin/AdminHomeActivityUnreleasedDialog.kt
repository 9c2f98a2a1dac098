/*
 * Builds and shows an admin dialog listing the given lines. Tapping a line asks the server to
 * unlock the matching transaction for user uid, then shows a toast and reloads the screen.
 */
package site.renvitor.trainticketmarket.admin

import android.app.AlertDialog
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

/**
 * lines and ids are matched by index. A tap whose index has no entry in ids does nothing, because
 * getOrNull returns null.
 */
internal fun AdminHomeActivity.buildUnreleasedDialog(lines: Array<String>, ids: IntArray, uid: Int) =
    AlertDialog.Builder(this)
        .setTitle(getString(R.string.admin_unreleased_txs))
        .setItems(lines) { _, which ->
            ids.getOrNull(which)?.let { rid ->
                lifecycleScope.launch {
                    try {
                        ApiClient.api.adminUnlockTx(auth(), uid, rid)
                        Toast.makeText(this@buildUnreleasedDialog, getString(R.string.admin_saved), Toast.LENGTH_SHORT).show()
                        // reload() is reached only when the unlock call did not throw.
                        reload()
                    } catch (e: Exception) {
                        // Any exception is turned into text by ApiErrors.message and shown longer
                        // than the success toast.
                        Toast.makeText(this@buildUnreleasedDialog, ApiErrors.message(e), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
