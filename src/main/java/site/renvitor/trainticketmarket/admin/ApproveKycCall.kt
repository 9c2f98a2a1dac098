package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

/**
 * Failures from auth or the request are not caught here; they reach the caller.
 */
suspend fun approveKycCall(activity: AdminHomeActivity, uid: Int) {
    val api = ApiClient.api
    val s = activity.auth()
    api.adminApproveKyc(s, uid)
}
