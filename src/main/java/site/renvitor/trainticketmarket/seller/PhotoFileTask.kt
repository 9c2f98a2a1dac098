/*
 * Copies the photo at idPhotoUri, which must be non-null, into a kyc_id_ .jpg file.
 */
package site.renvitor.trainticketmarket.seller

class PhotoFileTask(private val activity: SellerKycActivity) {
    suspend fun run() = activity.copyUri(activity.idPhotoUri!!, "kyc_id_", ".jpg")
}
