/*
 * Fetches this request's passenger receipt photo as a raw body, using the session's bearer token.
 */
package site.renvitor.trainticketmarket.home

import site.renvitor.trainticketmarket.data.ApiClient

internal suspend fun PaymentGatewayActivity.requestReceiptBody(): okhttp3.ResponseBody =
    ApiClient.api.passengerReceiptPhoto("Bearer ${session.token}", requestId)
