/*
 * Wraps one app-wide Google Play Billing client that sells the products premium_1m, premium_1y and
 * premium_life. start builds and connects the client, then fills offers and resends already-paid
 * purchases. buy launches the purchase flow, and the listener passes the results to handle. handle
 * sends each purchased token to ReferralRepository.playPurchase and publishes the answer in
 * result. start has to run first, because buy returns without doing anything while client is null,
 * and all coroutines here run on the main thread under one supervisor job.
 */
package com.galriria.vpn.data

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * Покупки через Google Play Billing: -1m/-1y — подписки, -life — разовая in-app покупка.
 * Оплаченные покупки передаются на проверку в [ReferralRepository.playPurchase].
 */
object PlayBilling {
    private const val TAG = "PlayBilling"

    /**
     * Stays null until the builder succeeds, and start uses it as the guard against building the
     * client a second time.
     */
    private var client: BillingClient? = null

    /**
     * offerToken carries the chosen subscription base plan or offer and is null for the one-time
     * product.
     */
    data class Offer(val productId: String, val price: String, val details: ProductDetails, val offerToken: String?)

    private val _offers = MutableStateFlow<List<Offer>>(emptyList())
    val offers: StateFlow<List<Offer>> = _offers.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /**
     * Результат проверки последней покупки через [ReferralRepository.playPurchase];
     * null — пока результата нет (сбрасывается при запуске новой покупки в [buy]).
     */
    private val _result = MutableStateFlow<VipResult?>(null)
    val result: StateFlow<VipResult?> = _result.asStateFlow()

    /**
     * With SupervisorJob, one failed coroutine, such as a verification that throws, does not
     * cancel the other coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val SUBS = listOf("premium_1m", "premium_1y")
    private const val LIFE = "premium_life"

    /**
     * Any response code other than OK, including the user cancelling, clears busy and drops the
     * list, so result stays null for that attempt.
     */
    private val listener = PurchasesUpdatedListener { br, purchases ->
        if (br.responseCode != BillingClient.BillingResponseCode.OK || purchases.isNullOrEmpty()) {
            _busy.value = false
            return@PurchasesUpdatedListener
        }
        for (p in purchases) handle(p)
    }

    fun start(ctx: Context) {
        // Только для установок из Google Play; клиент создаётся один раз.
        if (!ReferralRepository.isPlayInstall() || client != null) return
        // If the builder throws, start returns with client still null, so a later call to start
        // can try again.
        val c = try {
            BillingClient.newBuilder(ctx.applicationContext)
                .setListener(listener)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder().enableOneTimeProducts().build(),
                )
                .enableAutoServiceReconnection()
                .build()
        } catch (_: Throwable) {
            null
        } ?: return
        // client is stored before setup reports a result, so if setup fails, later calls to start
        // return early and never retry.
        client = c
        c.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(br: BillingResult) {
                if (br.responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "billing unavailable: ${br.responseCode}")
                    return
                }
                // Both steps run in order in one coroutine, so a purchase is resent only after the
                // offer queries have finished.
                scope.launch {
                    loadOffers(c)
                    // Переотправляем оплаченные, но ещё не обработанные покупки.
                    resendOpen(c)
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "billing service disconnected")
            }
        })
    }

    @Suppress("DEPRECATION")
    fun buy(activity: Activity, offer: Offer) {
        val c = client ?: return
        val paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(offer.details)
        // The offer token is set only for subscriptions, because loadOffers gives the one-time
        // product a null token.
        offer.offerToken?.let { paramsBuilder.setOfferToken(it) }
        val productParams = paramsBuilder.build()
        val flow = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            // Привязываем покупку к идентификатору этого устройства.
            .setObfuscatedAccountId(ReferralRepository.deviceId)
            .build()
        // Clearing result first stops observers from seeing the answer from an earlier purchase
        // while this flow runs.
        _result.value = null
        _busy.value = true
        val resp = c.launchBillingFlow(activity, flow)
        // Если поток не запустился, onPurchasesUpdated не придёт — сбрасываем busy здесь.
        if (resp.responseCode != BillingClient.BillingResponseCode.OK) _busy.value = false
    }

    private fun handle(purchase: Purchase) {
        // Только PURCHASED; для остальных состояний (например, PENDING) просто сбрасываем busy.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            _busy.value = false
            return
        }
        // busy is set again inside the coroutine because the listener can deliver a purchase that
        // buy did not start, and busy is cleared only after the verification returns.
        scope.launch {
            _busy.value = true
            // If the purchase lists no product, an empty product id is sent.
            _result.value = ReferralRepository.playPurchase(purchase.purchaseToken, purchase.products.firstOrNull() ?: "")
            _busy.value = false
        }
    }

    private suspend fun loadOffers(client: BillingClient) {
        val loaded = mutableListOf<Offer>()
        runCatching {
            val prod = QueryProductDetailsParams.newBuilder()
                .setProductList(SUBS.map { QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it).setProductType(BillingClient.ProductType.SUBS).build() })
                .build()
            // For example, a plan with a base plan and an introductory offer whose phases are a
            // free trial and then 4.99 per month uses the base plan and shows the 4.99 price.
            details(client, prod).forEach { pd ->
                // Предпочитаем базовый план (offerId == null), иначе первое предложение;
                // цена берётся из последней фазы.
                val offer = pd.subscriptionOfferDetails?.firstOrNull { it.offerId == null }
                    ?: pd.subscriptionOfferDetails?.firstOrNull()
                val price = offer?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
                // A product with no offer or no price is skipped, so offers can hold fewer than
                // three entries.
                if (offer != null && price != null) loaded += Offer(pd.productId, price, pd, offer.offerToken)
            }
        }.onFailure { Log.w(TAG, "subs: ${it.message}") }
        // The second query has its own runCatching, so a failed subscription query does not stop
        // the one-time product from loading.
        runCatching {
            val prod = QueryProductDetailsParams.newBuilder()
                .setProductList(listOf(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(LIFE).setProductType(BillingClient.ProductType.INAPP).build()))
                .build()
            // After both queries, the results are sorted by their position in the fixed id list.
            // Each returned id is one that was queried, so every entry has a position in that
            // list.
            details(client, prod).forEach { pd ->
                val price = pd.oneTimePurchaseOfferDetails?.formattedPrice ?: return@forEach
                loaded += Offer(pd.productId, price, pd, null)
            }
        }.onFailure { Log.w(TAG, "inapp: ${it.message}") }
        // Порядок: месяц, год, навсегда.
        _offers.value = loaded.sortedBy { listOf("premium_1m", "premium_1y", "premium_life").indexOf(it.productId) }
    }

    /**
     * Переотправляет оплаченные покупки из Google Play. Неподтверждённые отправляются всегда;
     * подтверждённые — только если статус (ждём до 30 с) получен и премиум сейчас не активен.
     */
    private suspend fun resendOpen(client: BillingClient) {
        // This waits for the first status whose code is not blank. On timeout it gives null, which
        // makes notPremium false, so only unacknowledged purchases are resent.
        val synced = withTimeoutOrNull(30_000) {
            ReferralRepository.status.first { !it.code.isBlank() }
        }
        val notPremium = synced != null && !synced.premiumNow()
        // Each product type is queried and resent inside its own runCatching, so a failure for one
        // type still lets the other type go through.
        for (type in listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)) {
            runCatching {
                purchases(client, type).forEach { p ->
                    if (p.purchaseState == Purchase.PurchaseState.PURCHASED &&
                        (!p.isAcknowledged || notPremium)) {
                        // The answer to a resend is thrown away, so result and busy do not change.
                        ReferralRepository.playPurchase(p.purchaseToken, p.products.firstOrNull() ?: "")
                    }
                }
            }.onFailure { Log.w(TAG, "resend: ${it.message}") }
        }
    }

    /**
     * Turns the callback query into a suspend call. Any response code other than OK gives an empty
     * list, so a caller cannot tell a failed query from one that returned no products. The
     * isActive check skips the resume once the coroutine has been cancelled.
     */
    private suspend fun details(client: BillingClient, params: QueryProductDetailsParams): List<ProductDetails> =
        suspendCancellableCoroutine { c ->
            client.queryProductDetailsAsync(params) { br, res ->
                if (c.isActive) c.resume(
                    if (br.responseCode == BillingClient.BillingResponseCode.OK) res.productDetailsList.orEmpty()
                    else emptyList(),
                )
            }
        }

    /**
     * Uses the same callback-to-suspend pattern as details, and any response code other than OK
     * gives an empty purchase list.
     */
    private suspend fun purchases(client: BillingClient, type: String): List<Purchase> =
        suspendCancellableCoroutine { c ->
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { br, list ->
                if (c.isActive) c.resume(if (br.responseCode == BillingClient.BillingResponseCode.OK) list else emptyList())
            }
        }
}
