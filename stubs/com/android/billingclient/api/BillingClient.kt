// A stand-in for Google Play Billing (com.android.billingclient:billing 8.x), for runs and tests here: it lists
// the app's three products and answers every purchase as unpaid (the flow ends without a purchase). Only test
// code may set paidForTests; then a purchase carries a token the replacement server accepts for its product.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1 }
    object ProductType { const val SUBS = "subs"; const val INAPP = "inapp" }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(l: PurchasesUpdatedListener) = apply { listener = l }
        fun enablePendingPurchases(p: PendingPurchasesParams) = this
        fun enableAutoServiceReconnection() = this
        /**
         * Builds even without a listener or an enablePendingPurchases call, either of which makes
         * the real builder throw.
         */
        fun build() = BillingClient(listener)
    }

    /**
     * Held only in this client's memory, so a new client lists no purchases, unlike the real one,
     * which reads them from Play.
     */
    private val owned = mutableListOf<Purchase>()

    /**
     * Answers OK at once on the caller's thread, where the real client binds to the Play service
     * and answers later.
     */
    fun startConnection(l: BillingClientStateListener) = l.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, l: ProductDetailsResponseListener) {
        val list = params.products.filter { PRICES[it.productId]?.first == it.productType }
            .map { ProductDetails(it.productId, it.productType, PRICES.getValue(it.productId).second) }
        l.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), QueryProductDetailsResult(list))
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, l: PurchasesResponseListener) =
        l.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned.filter { PRICES[it.products[0]]?.first == params.productType })

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val id = params.productDetailsParamsList[0].productDetails.productId
        // Shows no purchase screen and ignores the offer token. Unless paidForTests is set, it
        // reports USER_CANCELED at once.
        if (!paidForTests) listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        else listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK),
            listOf(Purchase(server.ApiServer.purchaseToken(id), listOf(id))).also { owned += it })
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        // productId -> (type, price)
        private val PRICES = mapOf("premium_1m" to (ProductType.SUBS to "$2.99"),
            "premium_1y" to (ProductType.SUBS to "$19.99"), "premium_life" to (ProductType.INAPP to "$39.99"))

        /** Set only by tests: purchases then succeed. */
        @JvmStatic @Volatile var paidForTests = false

        @JvmStatic fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(br: BillingResult)
    fun onBillingServiceDisconnected() {}
}
fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(br: BillingResult, purchases: List<Purchase>?) }
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(br: BillingResult, res: QueryProductDetailsResult) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(br: BillingResult, list: List<Purchase>) }

class PendingPurchasesParams {
    class Builder { fun enableOneTimeProducts() = this; fun build() = PendingPurchasesParams() }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ProductDetails(val productId: String, type: String, price: String) {
    class PricingPhase(val formattedPrice: String)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class SubscriptionOfferDetails(val offerId: String?, val offerToken: String, val pricingPhases: PricingPhases)
    class OneTimePurchaseOfferDetails(val formattedPrice: String)

    val subscriptionOfferDetails = if (type != BillingClient.ProductType.SUBS) null
        else listOf(SubscriptionOfferDetails(null, "offer-$productId-base", PricingPhases(listOf(PricingPhase(price)))))
    val oneTimePurchaseOfferDetails = if (type != BillingClient.ProductType.INAPP) null else OneTimePurchaseOfferDetails(price)
}

class QueryProductDetailsResult(val productDetailsList: List<ProductDetails>)

class QueryProductDetailsParams(val products: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder {
            private var id = ""; private var type = ""
            fun setProductId(s: String) = apply { id = s }
            fun setProductType(s: String) = apply { type = s }
            fun build() = Product(id, type)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = listOf<Product>()
        fun setProductList(l: List<Product>) = apply { list = l }
        fun build() = QueryProductDetailsParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams(val productType: String) {
    class Builder {
        private var type = ""
        fun setProductType(s: String) = apply { type = s }
        fun build() = QueryPurchasesParams(type)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams(val productDetailsParamsList: List<ProductDetailsParams>, val obfuscatedAccountId: String?) {
    class ProductDetailsParams(val productDetails: ProductDetails, val offerToken: String?) {
        class Builder {
            private var details: ProductDetails? = null; private var token: String? = null
            fun setProductDetails(d: ProductDetails) = apply { details = d }
            fun setOfferToken(t: String) = apply { token = t }
            fun build() = ProductDetailsParams(details!!, token)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = listOf<ProductDetailsParams>(); private var account: String? = null
        fun setProductDetailsParamsList(l: List<ProductDetailsParams>) = apply { list = l }
        fun setObfuscatedAccountId(s: String) = apply { account = s }
        fun build() = BillingFlowParams(list, account)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class Purchase(val purchaseToken: String, val products: List<String>) {
    object PurchaseState { const val PURCHASED = 1; const val PENDING = 2 }
    /**
     * Always PURCHASED and never acknowledged, unlike real purchases, which may be pending or
     * acknowledged.
     */
    val purchaseState = PurchaseState.PURCHASED
    val isAcknowledged = false
}
