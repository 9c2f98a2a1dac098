/*
 * Declares the backend HTTP endpoints as a Retrofit interface, so the library generates the client
 * that sends each request and turns each reply into the return type. The calls cover sign-in and
 * profile, passenger requests and their payment, seller jobs and ticket delivery, wallet deposits,
 * withdrawals and cards, identity checks, support, app config, a quotes lookup and admin
 * moderation. Replies are either typed models from this package or untyped `Map<String, Any>` and
 * `List<Map<String, Any>>`, whose keys callers must read by name. Upload calls take `RequestBody`
 * and `MultipartBody.Part` values that the caller builds, and photo downloads return raw streams
 * the caller must consume.
 */
package site.renvitor.trainticketmarket.data

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit interface for the backend. Every call is suspend, so a non-2xx reply is thrown as
 * HttpException rather than returned. Each auth string is sent verbatim as the Authorization
 * header, so callers must pass the complete header value; appConfig and the three sign-in calls
 * are sent without one. Query and field defaults such as "" or 0 are still sent, as "q=" or
 * "pax=0", because Retrofit leaves out only null values.
 */
interface ApiService {

    // ------- auth -------
    @POST("api/auth/otp/request")
    suspend fun otpRequest(@Body body: OtpRequestBody): OtpRequestOut

    /**
     * Returns the same `TokenOut` type as `login`, so callers handle both sign-in routes with one
     * code path.
     */
    @POST("api/auth/otp/verify")
    suspend fun otpVerify(@Body body: OtpVerifyBody): TokenOut

    @POST("api/auth/login")
    suspend fun login(@Body body: LoginBody): TokenOut

    /**
     * Shares its path with `updateMe`; only the HTTP verb differs, and both return `MeOut`.
     */
    @GET("api/auth/me")
    suspend fun me(@Header("Authorization") auth: String): MeOut

    @PATCH("api/auth/me")
    suspend fun updateMe(@Header("Authorization") auth: String, @Body body: Map<String, String>): MeOut

    // ------- market -------
    @GET("api/market/listings")
    suspend fun marketListings(
        @Header("Authorization") auth: String,
        @Query("bucket") bucket: String,
        @Query("q") q: String = "",
        @Query("origin") origin: String = "",
        @Query("dest") dest: String = "",
        @Query("date") date: String = "",
        @Query("pax") pax: Int = 0,
    ): List<MarketItem>

    /**
     * `adults` has no default, so every caller must pass it. The three flags go out as "true" or
     * "false", so a plain call sends is_priority=false&is_hurry=false&is_very_hurry=false.
     */
    @GET("api/market/fee-preview")
    suspend fun feePreview(
        @Header("Authorization") auth: String,
        @Query("adults") adults: Int,
        @Query("children") children: Int = 0,
        @Query("infants") infants: Int = 0,
        @Query("ticket_amount") ticketAmount: Int = 0,
        @Query("is_priority") isPriority: Boolean = false,
        @Query("is_hurry") isHurry: Boolean = false,
        @Query("is_very_hurry") isVeryHurry: Boolean = false,
    ): FeePreview

    /**
     * Omitting `locale` still sends locale=fa in the query.
     */
    @GET("api/passenger/stations")
    suspend fun stations(
        @Header("Authorization") auth: String,
        @Query("locale") locale: String = "fa",
    ): List<StationOut>

    /**
     * Unlike the multipart calls below, this request sends the body as JSON.
     */
    @POST("api/passenger/requests")
    suspend fun createRequest(
        @Header("Authorization") auth: String,
        @Body body: CreateRequestBody,
    ): CreateRequestOut

    /**
     * Uses a wallet path even though it sits among the passenger calls; `id` is formatted as a
     * decimal path segment.
     */
    @GET("api/wallet/deposits/{id}/resume")
    suspend fun depositResume(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): Map<String, Any>

    /**
     * Passengers and sellers (`sellerRequest`) get the same `MarketItem` shape for one request,
     * fetched through different paths.
     */
    @GET("api/passenger/requests/{id}")
    suspend fun myRequest(@Header("Authorization") auth: String, @Path("id") id: Int): MarketItem

    @GET("api/passenger/requests")
    suspend fun myRequests(@Header("Authorization") auth: String): List<MarketItem>

    @POST("api/passenger/requests/{id}/cancel")
    suspend fun cancelMyRequest(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    @Multipart
    @POST("api/passenger/requests/{id}/pay")
    suspend fun payRequestWallet(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Part("method") method: RequestBody,
        @Part("note") note: RequestBody,
    ): Map<String, Any>

    /**
     * The nameless `receipt` part must be a `MultipartBody.Part` that already carries its form
     * name and filename, for example one made with `createFormData`, because Retrofit adds no name
     * here.
     */
    @Multipart
    @POST("api/passenger/requests/{id}/pay")
    suspend fun payRequestCard(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Part("method") method: RequestBody,
        @Part receipt: MultipartBody.Part,
        @Part("note") note: RequestBody,
    ): Map<String, Any>

    /**
     * Its signature matches `payRequestWallet` exactly, so the two requests differ only in the
     * `method` and `note` values the caller builds.
     */
    @Multipart
    @POST("api/passenger/requests/{id}/pay")
    suspend fun payRequestCardNoReceipt(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Part("method") method: RequestBody,
        @Part("note") note: RequestBody,
    ): Map<String, Any>

    /**
     * Neither this call nor `cardPayStatus` has a body or query; both identify the payment only by
     * the request id in the path.
     */
    @POST("api/passenger/requests/{id}/pay/start-card")
    suspend fun startCardPay(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    @GET("api/passenger/requests/{id}/pay/status")
    suspend fun cardPayStatus(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    // ------- seller -------
    @GET("api/seller/profile")
    suspend fun sellerProfile(@Header("Authorization") auth: String): Map<String, Any>

    /**
     * All three fields are text parts, and each part's Content-Type comes from the `RequestBody`
     * the caller creates.
     */
    @Multipart
    @POST("api/seller/agency")
    suspend fun setAgency(
        @Header("Authorization") auth: String,
        @Part("agency_name") name: RequestBody,
        @Part("agency_city") city: RequestBody,
        @Part("agency_address") address: RequestBody,
    ): Map<String, Any>

    /**
     * `priorityOnly` is an `Int`, so it goes out as a number such as priority_only=0, while
     * `adminDeleteUser` sends its `force` flag as true or false.
     */
    @GET("api/seller/open-requests")
    suspend fun openRequests(
        @Header("Authorization") auth: String,
        @Query("priority_only") priorityOnly: Int = 0,
        @Query("q") q: String = "",
    ): List<MarketItem>

    @GET("api/seller/my-jobs")
    suspend fun myJobs(@Header("Authorization") auth: String): List<MarketItem>

    @GET("api/seller/requests/{id}")
    suspend fun sellerRequest(@Header("Authorization") auth: String, @Path("id") id: Int): MarketItem

    /**
     * Sent as a URL-encoded form. Since every field has a default, all four always appear, e.g.
     * cabin_type=&ticket_amount=0&train_label=&full_cabin=false when only `id` is given.
     */
    @FormUrlEncoded
    @POST("api/seller/requests/{id}/accept")
    suspend fun acceptRequest(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Field("cabin_type") cabinType: String = "",
        @Field("ticket_amount") ticketAmount: Int = 0,
        @Field("train_label") trainLabel: String = "",
        @Field("full_cabin") fullCabin: Boolean = false,
    ): Map<String, Any>

    /**
     * Has no body, like the passenger-side cancel, but uses the seller path.
     */
    @POST("api/seller/requests/{id}/cancel")
    suspend fun sellerCancelRequest(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * `ticket_photo` is nameless, so the caller must build it with its own form name. The three
     * text parts come first in the body because parts follow parameter order.
     */
    @Multipart
    @POST("api/seller/requests/{id}/deliver")
    suspend fun deliverTicket(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Part("tracking_code") tracking: RequestBody,
        @Part("buyer_phone") phone: RequestBody,
        @Part("departure_time") departureTime: RequestBody,
        @Part ticket_photo: MultipartBody.Part,
    ): Map<String, Any>

    /** بدون فایل جدید — برای تغییر شماره/تغییر متن وقتی عکس قبلی همان است */
    @Multipart
    @POST("api/seller/requests/{id}/deliver")
    suspend fun deliverTicketKeepPhoto(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Part("tracking_code") tracking: RequestBody,
        @Part("buyer_phone") phone: RequestBody,
        @Part("departure_time") departureTime: RequestBody,
    ): Map<String, Any>

    @Streaming
    @GET("api/seller/requests/{id}/ticket-photo")
    suspend fun sellerTicketPhoto(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): ResponseBody

    /**
     * Streams like `sellerTicketPhoto`, with the same duty to close the returned body.
     */
    @Streaming
    @GET("api/passenger/requests/{id}/receipt-photo")
    suspend fun passengerReceiptPhoto(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): ResponseBody

    /**
     * Reuses the ticket-photo path pattern under the passenger prefix, so it is a separate route
     * from the seller download.
     */
    @Streaming
    @GET("api/passenger/requests/{id}/ticket-photo")
    suspend fun passengerTicketPhoto(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): ResponseBody

    /**
     * A bodiless DELETE; the reply map is the only confirmation the caller gets.
     */
    @DELETE("api/passenger/requests/{id}/receipt-photo")
    suspend fun deleteReceiptPhoto(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): Map<String, Any>

    /**
     * Approval needs no payload, while `passengerRejectTicket` must send a multipart `reason`.
     */
    @POST("api/passenger/requests/{id}/review/approve")
    suspend fun passengerApproveTicket(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): Map<String, Any>

    /**
     * A bodiless POST keyed only by the request id.
     */
    @POST("api/passenger/requests/{id}/boarded")
    suspend fun passengerBoarded(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): Map<String, Any>

    /**
     * A multipart body with a single text part, `reason`, and no file.
     */
    @Multipart
    @POST("api/passenger/requests/{id}/damage-report")
    suspend fun damageReport(@Header("Authorization") auth: String, @Path("id") id: Int, @Part("reason") reason: RequestBody): Map<String, Any>

    /**
     * Shares its path prefix with the approve call above; the only difference is the multipart
     * `reason` part.
     */
    @Multipart
    @POST("api/passenger/requests/{id}/review/reject")
    suspend fun passengerRejectTicket(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Part("reason") reason: RequestBody,
    ): Map<String, Any>

    /**
     * One of the few seller calls with typed replies, along with `sellerContest`.
     */
    @GET("api/seller/top-sellers")
    suspend fun topSellers(@Header("Authorization") auth: String): List<TopSellerOut>

    @GET("api/seller/contest")
    suspend fun sellerContest(@Header("Authorization") auth: String): ContestOut

    // ------- wallet -------
    @GET("api/wallet/")
    suspend fun wallet(@Header("Authorization") auth: String): WalletHome

    /**
     * The withdrawal details go out as a JSON object built from `WithdrawBody`.
     */
    @POST("api/wallet/withdraw")
    suspend fun withdraw(
        @Header("Authorization") auth: String,
        @Body body: WithdrawBody,
    ): Map<String, Any>

    /**
     * Withdrawals are cancelled under the plural `withdraws` path, while requests use the singular
     * `withdraw`.
     */
    @POST("api/wallet/withdraws/{id}/cancel")
    suspend fun cancelWithdraw(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Deposit cancellation also uses a plural path, while `depositStart` and `deposit` use the
     * singular `deposit`.
     */
    @POST("api/wallet/deposits/{id}/cancel")
    suspend fun cancelWalletDeposit(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Sends only an amount field. Here the amount is an `Int` form field, while `deposit` takes it
     * as a multipart text body.
     */
    @FormUrlEncoded
    @POST("api/wallet/deposit/start")
    suspend fun depositStart(
        @Header("Authorization") auth: String,
        @Field("amount") amount: Int,
    ): Map<String, Any>

    /**
     * Shares the `deposits/{id}` prefix with `depositResume` and `cancelWalletDeposit`, so one id
     * serves all three.
     */
    @GET("api/wallet/deposits/{id}/status")
    suspend fun depositStatus(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * The `deposit_id` part sends the id in the body instead of the path. The nameless `receipt`
     * part must carry its own form name.
     */
    @Multipart
    @POST("api/wallet/deposit")
    suspend fun deposit(
        @Header("Authorization") auth: String,
        @Part("amount") amount: RequestBody,
        @Part receipt: MultipartBody.Part,
        @Part("note") note: RequestBody,
        @Part("deposit_id") depositId: RequestBody,
    ): Map<String, Any>

    /**
     * Same endpoint as `deposit`, minus the file part.
     */
    @Multipart
    @POST("api/wallet/deposit")
    suspend fun depositNoReceipt(
        @Header("Authorization") auth: String,
        @Part("amount") amount: RequestBody,
        @Part("note") note: RequestBody,
        @Part("deposit_id") depositId: RequestBody,
    ): Map<String, Any>

    @Multipart
    @POST("api/wallet/cards")
    suspend fun registerCard(
        @Header("Authorization") auth: String,
        @Part("card_number") cardNumber: RequestBody,
        @Part("card_owner_name") ownerName: RequestBody,
        @Part id_photo: MultipartBody.Part?,
    ): Map<String, Any>

    /**
     * The card id goes in the path, and the DELETE carries no body.
     */
    @DELETE("api/wallet/cards/{id}")
    suspend fun deleteCard(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    // ------- KYC -------
    @POST("api/seller/kyc/start")
    suspend fun kycStart(@Header("Authorization") auth: String): Map<String, Any>

    /**
     * Two nameless file parts, the video and the id photo, come before four text parts. Each file
     * part must carry its own form name and filename.
     */
    @Multipart
    @POST("api/seller/kyc/submit")
    suspend fun kycSubmit(
        @Header("Authorization") auth: String,
        @Part video: MultipartBody.Part,
        @Part id_photo: MultipartBody.Part,
        @Part("full_name") fullName: RequestBody,
        @Part("national_id") nationalId: RequestBody,
        @Part("father_name") fatherName: RequestBody,
        @Part("birth_date") birthDate: RequestBody,
    ): Map<String, Any>

    // ------- support -------
    @GET("api/support/info")
    suspend fun supportInfo(@Header("Authorization") auth: String): Map<String, Any>

    /**
     * The ticket is sent as a JSON body from `SupportTicketBody`.
     */
    @POST("api/support/tickets")
    suspend fun createSupportTicket(
        @Header("Authorization") auth: String,
        @Body body: SupportTicketBody,
    ): Map<String, Any>

    /**
     * Returns untyped maps, one per ticket.
     */
    @GET("api/support/tickets")
    suspend fun mySupportTickets(@Header("Authorization") auth: String): List<Map<String, Any>>

    // ------- app config -------
    @GET("api/app/config")
    suspend fun appConfig(): Map<String, Any>

    // ------- Raja -------
    @GET("api/passenger/raja/quotes")
    suspend fun rajaQuotes(
        @Header("Authorization") auth: String,
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("go_date") goDate: String,
        @Query("adults") adults: Int = 1,
        @Query("children") children: Int = 0,
        @Query("cabins") cabins: String = "",
        @Query("min_price") minPrice: Int = 0,
        @Query("max_price") maxPrice: Int = 0,
    ): RajaQuotesOut

    // ------- admin -------
    @GET("api/admin/users")
    suspend fun adminUsers(
        @Header("Authorization") auth: String,
        @Query("role") role: String = "",
        @Query("q") q: String = "",
    ): List<Map<String, Any>>

    /**
     * `force` is always sent, as force=false unless the caller sets it.
     */
    @DELETE("api/admin/users/{uid}")
    suspend fun adminDeleteUser(
        @Header("Authorization") auth: String,
        @Path("uid") uid: Int,
        @Query("force") force: Boolean = false,
    ): Map<String, Any>

    /**
     * Lists entries for the user in `uid`; `adminUnlockTx` takes one of their `request_id` values.
     */
    @GET("api/admin/users/{uid}/unreleased-txs")
    suspend fun adminUnreleasedTxs(@Header("Authorization") auth: String, @Path("uid") uid: Int): List<Map<String, Any>>

    /**
     * Takes two path ids, the user and the request, and both must be filled for the URL to
     * resolve.
     */
    @POST("api/admin/users/{uid}/unlock-tx/{request_id}")
    suspend fun adminUnlockTx(@Header("Authorization") auth: String, @Path("uid") uid: Int, @Path("request_id") requestId: Int): Map<String, Any>

    /**
     * A bodiless POST that acts on the whole user given by `uid`.
     */
    @POST("api/admin/users/{uid}/release-guarantee")
    suspend fun adminReleaseGuarantee(@Header("Authorization") auth: String, @Path("uid") uid: Int): Map<String, Any>

    /**
     * Also acts only on the `uid` in the path and sends no body.
     */
    @POST("api/admin/users/{uid}/release-locked-except-guarantee")
    suspend fun adminReleaseLockedExceptGuarantee(@Header("Authorization") auth: String, @Path("uid") uid: Int): Map<String, Any>

    /**
     * Returns untyped rows for admin review.
     */
    @GET("api/admin/kyc/pending")
    suspend fun adminKycPending(@Header("Authorization") auth: String): List<Map<String, Any>>

    /**
     * Keyed by user id, not by a submission id.
     */
    @POST("api/admin/kyc/{uid}/approve")
    suspend fun adminApproveKyc(@Header("Authorization") auth: String, @Path("uid") uid: Int): Map<String, Any>

    /**
     * The note goes in the URL query, URL-encoded, not in a body. With no note, the call still
     * sends note= and nothing else.
     */
    @POST("api/admin/kyc/{uid}/reject")
    suspend fun adminRejectKyc(@Header("Authorization") auth: String, @Path("uid") uid: Int, @Query("note") note: String = ""): Map<String, Any>

    /**
     * A list that `adminApproveWithdraw` acts on by id; this interface has no reject call for
     * withdrawals.
     */
    @GET("api/admin/withdraws")
    suspend fun adminWithdraws(@Header("Authorization") auth: String): List<Map<String, Any>>

    /**
     * A bodiless POST keyed by the withdrawal id.
     */
    @POST("api/admin/withdraws/{id}/approve")
    suspend fun adminApproveWithdraw(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Rows here are approved or rejected through the two calls below, by id.
     */
    @GET("api/admin/deposits")
    suspend fun adminDeposits(@Header("Authorization") auth: String): List<Map<String, Any>>

    /**
     * A bodiless POST that takes only the deposit id.
     */
    @POST("api/admin/deposits/{id}/reject")
    suspend fun adminRejectDeposit(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Mirrors `adminRejectDeposit`, differing only in the last path segment.
     */
    @POST("api/admin/deposits/{id}/approve")
    suspend fun adminApproveDeposit(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Lists pending payments for the approve and reject calls below.
     */
    @GET("api/admin/payments/pending")
    suspend fun adminPendingPayments(@Header("Authorization") auth: String): List<Map<String, Any>>

    /**
     * Bodiless, keyed by the payment id.
     */
    @POST("api/admin/payments/{id}/approve")
    suspend fun adminApprovePayment(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Sends no reason, only the payment id.
     */
    @POST("api/admin/payments/{id}/reject")
    suspend fun adminRejectPayment(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Card rows can be approved, rejected or deleted through the next three calls.
     */
    @GET("api/admin/cards")
    suspend fun adminCards(@Header("Authorization") auth: String): List<Map<String, Any>>

    /**
     * Bodiless, keyed by the card id.
     */
    @POST("api/admin/cards/{id}/approve")
    suspend fun adminApproveCard(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Like approve, it sends no reason text.
     */
    @POST("api/admin/cards/{id}/reject")
    suspend fun adminRejectCard(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Unlike `deleteCard`, this uses the admin path, so the admin may remove any card by id.
     */
    @DELETE("api/admin/cards/{id}")
    suspend fun adminDeleteCard(@Header("Authorization") auth: String, @Path("id") id: Int): Map<String, Any>

    /**
     * Each map is one ticket; its id goes to `adminReplySupport` as `tid`.
     */
    @GET("api/admin/support-tickets")
    suspend fun adminSupportTickets(@Header("Authorization") auth: String): List<Map<String, Any>>

    /**
     * `reply` is required and travels URL-encoded in the query string, so a long reply makes the
     * URL longer.
     */
    @POST("api/admin/support-tickets/{tid}/reply")
    suspend fun adminReplySupport(@Header("Authorization") auth: String, @Path("tid") tid: Int, @Query("reply") reply: String): Map<String, Any>

    /**
     * Returns the settings as an untyped map, the same shape `adminUpdateSettings` sends back.
     */
    @GET("api/admin/settings")
    suspend fun adminSettings(@Header("Authorization") auth: String): Map<String, Any>

    @PUT("api/admin/settings")
    suspend fun adminUpdateSettings(@Header("Authorization") auth: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Map<String, Any>
}
