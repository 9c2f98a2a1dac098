/*
 * Approves a payment by id using the activity's auth; failures propagate upward.
 */
package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

suspend fun approvePaymentCall(activity: AdminHomeActivity, id: Int) {
    ApiClient.api.adminApprovePayment(activity.auth(), id)
}
