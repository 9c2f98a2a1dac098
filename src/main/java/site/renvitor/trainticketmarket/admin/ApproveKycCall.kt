/*
 * Approves a user's KYC by uid; request errors propagate to the caller.
 */
package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

suspend fun approveKycCall(activity: AdminHomeActivity, uid: Int) {
    ApiClient.api.adminApproveKyc(activity.auth(), uid)
}
