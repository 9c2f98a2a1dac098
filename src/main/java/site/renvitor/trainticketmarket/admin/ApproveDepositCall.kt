package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

/**
 * Failures from auth or the request are not caught here; they reach the caller.
 */
suspend fun approveDepositCall(activity: AdminHomeActivity, id: Int) {
    val api = ApiClient.api
    val s = activity.auth()
    api.adminApproveDeposit(s, id)
}
