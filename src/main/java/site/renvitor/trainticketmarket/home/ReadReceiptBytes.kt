/*
 * Reads a whole response body into memory as a byte array.
 */
package site.renvitor.trainticketmarket.home

internal suspend fun readReceiptBytes(body: okhttp3.ResponseBody): ByteArray =
    body.bytes()
