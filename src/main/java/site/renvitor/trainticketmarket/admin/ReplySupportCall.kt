package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

suspend fun replySupportCall(activity: AdminHomeActivity, id: Int) {
    val api = ApiClient.api
    val s = activity.auth()
    // Every reply sends this same fixed text.
    api.adminReplySupport(s, id, "بررسی شد — از اپ ادمین")
}
