package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

suspend fun rejectKycCall(activity: AdminHomeActivity, uid: Int) {
    val api = ApiClient.api
    val s = activity.auth()
    // Every rejection sends this same fixed reason text.
    api.adminRejectKyc(s, uid, "رد شده از اپ ادمین")
}
