// Stand-in for the app store's billing service: there is no store here, so no purchase is ever found or made and the user stays unpaid.
package billing

import android.app.Activity

object PurchaseStore {
    /** The purchases of the ad-free upgrade that the store knows of; none without a store. */
    fun purchases(): List<Purchase> = emptyList()

    /** Starts the store's purchase of the ad-free upgrade; false when the store can't be reached, as here. */
    fun launchPurchase(activity: Activity): Boolean = false

    class Purchase(val productId: String, val expiryTimeMillis: Long)
}
