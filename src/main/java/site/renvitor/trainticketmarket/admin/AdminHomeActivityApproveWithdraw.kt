/*
 * Sends an admin approval for the withdrawal with this id, passing auth().
 */
package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

internal suspend fun AdminHomeActivity.approveWithdraw(id: Int) {
    ApiClient.api.adminApproveWithdraw(auth(), id)
}
