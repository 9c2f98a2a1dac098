/*
 * Approves a deposit by id with the admin's auth; errors reach the caller.
 */
package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

suspend fun approveDepositCall(activity: AdminHomeActivity, id: Int) {
    ApiClient.api.adminApproveDeposit(activity.auth(), id)
}
