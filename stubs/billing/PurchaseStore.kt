// Stand-in for the app store's billing service: there is no store here, so no purchase is ever found and the user stays unpaid.
package billing

object PurchaseStore {
    /** The purchases of the ad-free upgrade that the store knows of; none without a store. */
    fun purchases(): List<Purchase> = emptyList()

    class Purchase(val productId: String, val expiryTimeMillis: Long)
}
