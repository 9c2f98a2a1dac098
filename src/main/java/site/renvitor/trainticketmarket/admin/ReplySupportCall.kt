/*
 * Replies to a support item by id with one fixed reply text; errors propagate.
 */
package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

suspend fun replySupportCall(activity: AdminHomeActivity, id: Int) {
    ApiClient.api.adminReplySupport(activity.auth(), id, "بررسی شد — از اپ ادمین")
}
