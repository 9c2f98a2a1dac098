/*
 * Sends the admin approve-card request for one id, authorized by the activity's auth(), ignoring
 * any response.
 */
package site.renvitor.trainticketmarket.admin

import site.renvitor.trainticketmarket.data.ApiClient

suspend fun approveCard(activity: AdminHomeActivity, id: Int) { ApiClient.api.adminApproveCard(activity.auth(), id) }
