/*
 * Rejects a user's KYC by uid, always sending the same fixed reason text.
 */
package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

suspend fun rejectKycCall(activity: AdminHomeActivity, uid: Int) {
    ApiClient.api.adminRejectKyc(activity.auth(), uid, "رد شده از اپ ادمین")
}
