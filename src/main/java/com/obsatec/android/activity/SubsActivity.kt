/*
 * Base activity that connects to Google Play Billing when it is created. It copies the billing
 * country, the active subscription and the product details into GlobalStorage, and announces
 * changes through Event. Once setup finishes, checkCountry runs first, then checkSubs and
 * getSkuDetails. isSubActive and findSubPrice only read what those two calls cached. purchase
 * launches the billing flow for one product, and onPurchasesUpdated acknowledges completed
 * purchases and then re-reads subscriptions.
 */
package com.obsatec.android.activity

import android.os.Bundle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.obsatec.android.utils.AppSettings
import com.obsatec.android.utils.DeferredRunnable
import com.obsatec.android.utils.Event
import com.obsatec.android.utils.GlobalStorage
import com.obsatec.android.utils.Json
import com.obsatec.android.utils.Subscription
import com.obsatec.android.utils.Utils

open class SubsActivity : AppActivity(), PurchasesUpdatedListener
{
    // Billing client created in onCreate; every billing call goes through it with a safe call, so
    // nothing happens before onCreate.
    private var bp: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        bp = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build())
                .build()

        // Setup is asynchronous, so all queries are started from the setup callback rather than
        // here.
        bp?.startConnection(object : BillingClientStateListener
        {
            override fun onBillingSetupFinished(billingResult: BillingResult)
            {
                // Called whatever the setup result is; checkCountry then chains checkSubs and
                // getSkuDetails.
                checkCountry()
            }
            override fun onBillingServiceDisconnected()
            {
            }
        })
    }

    private fun checkCountry()
    {
        val params = GetBillingConfigParams.newBuilder().build()
        // checkSubs and getSkuDetails run even when no country code is returned.
        bp?.getBillingConfigAsync(params) { result, config ->
            val c = config?.countryCode
            if (c != null)
            {
                // the country code can change whether subscriptions are available
                val s0 = AppSettings.isSubs(this)
                GlobalStorage.getInstance(this)?.set(GlobalStorage.BILLING_CLIENT_COUNTRY_CODE, c)
                val s1 = AppSettings.isSubs(this)
                if( s0 != s1 ) { Event.postSticky(Event.SubUpdateEvent::class.java) }
            }
            checkSubs()
            getSkuDetails()
        }
    }

    // Rebuilds the stored subscription record from Play's current purchase list. Only purchases in
    // the PURCHASED state count, so pending ones leave no record.
    fun checkSubs()
    {
        Utils.log("checkSubs")

        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

        bp?.queryPurchasesAsync(queryPurchasesParams) { result, purchases ->
            for (p in purchases) { Utils.log("purchase: [${p.originalJson}]") }
            val completed = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            // With no completed purchase, removing SUB_RECORD_JSON makes isSubActive false.
            if (completed.isEmpty())
            {
                GlobalStorage.getInstance(this)?.remove(GlobalStorage.SUB_RECORD_JSON)
                Event.postSticky(Event.SubUpdateEvent::class.java)
                GlobalStorage.getInstance(this)?.remove(GlobalStorage.SUB_RECORD_JSON)
                Event.postSticky(Event.SubUpdateEvent::class.java)
            }
            else
            {
                // Each completed purchase overwrites the same key, so with two purchases only the
                // last one's JSON remains stored.
                for (p in completed)
                {
                    GlobalStorage.getInstance(this)?.set(GlobalStorage.SUB_RECORD_JSON, Json.create(p.originalJson))
                    GlobalStorage.getInstance(this)?.set(GlobalStorage.IS_SHOW_FEEDBACK, true)

                    try { Utils.log("SUBSCRIBE: " + p.originalJson) } catch (_: Throwable) { }

                    Event.postSticky(Event.SubUpdateEvent::class.java)
                }
            }
        }
    }

    // True exactly when checkSubs last stored a record; false as well when storage is unavailable.
    val isSubActive: Boolean
        get() = GlobalStorage.getInstance(this)?.has(GlobalStorage.SUB_RECORD_JSON) ?: false

    // Requests details for every product in Subscription.getAll() and caches the whole result
    // under SKU_DETAILS for findSubPrice.
    fun getSkuDetails()
    {
        val skuList = Subscription.getAll().map {
            QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it.id)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
        }

        val params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build()
        bp?.queryProductDetailsAsync(params) { result, skuDetailsList ->
            GlobalStorage.getInstance(this)?.set(GlobalStorage.SKU_DETAILS, skuDetailsList)
            // Posted as a plain event, unlike the sticky SubUpdateEvent, so only current
            // subscribers receive it.
            Event.post(Event.SkusUpdateEvent::class.java)
        }
    }

    // Fetches fresh details for the one product before launching the flow, because the flow needs
    // an offer token taken from those details.
    fun purchase(productId: String)
    {
        try {
            val skuList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
            val params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build()
            
            bp?.queryProductDetailsAsync(params) { result, queryProductDetailsResult ->
                val productDetailsList = queryProductDetailsResult.productDetailsList
                
                // Products without any subscription offer are dropped. If none remain, the flow is
                // built with an empty product list.
                val productDetailsParams = productDetailsList.mapNotNull { productDetails ->
                    val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
                    if (offerToken != null) {
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
                    } else null
                }

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .apply {
                        // replace the current subscription if there is one
                        findOldToken()?.let { setSubscriptionUpdateParams(it) }
                    }
                    .build()

                bp?.launchBillingFlow(this, billingFlowParams)
            }
        } catch (_: Throwable) { }
    }

    // Reads purchaseToken from the stored subscription record. A missing record or an empty token
    // returns null, so a first purchase carries no update params.
    private fun findOldToken(): BillingFlowParams.SubscriptionUpdateParams?
    {
        val storage = GlobalStorage.getInstance(this) ?: return null
        val token = Json.getString(storage.getJson(GlobalStorage.SUB_RECORD_JSON), "purchaseToken")
        return if (token.isNullOrEmpty()) null else {
            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(token)
                .build()
        }
    }

    private fun acknowledge(purchaseToken: String)
    {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        // The response code is read and discarded; no retry or state change depends on it.
        bp?.acknowledgePurchase(params) { billingResult ->
            billingResult.responseCode
        }
    }

    // Returns the formatted price of the first pricing phase of the first offer. Returns null
    // until getSkuDetails has cached SKU_DETAILS, or when the id is not among the cached products.
    protected fun findSubPrice(id: String): String?
    {
        try
        {
            val skuDetails = GlobalStorage.getInstance(this)?.get(GlobalStorage.SKU_DETAILS) as? QueryProductDetailsResult ?: return null
            return skuDetails.productDetailsList.firstOrNull { it.productId == id }?.let { productDetails ->
                productDetails.subscriptionOfferDetails?.firstOrNull()
                    ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
            }
        }
        catch (_: Throwable) { return null }
    }

    // Acknowledges only purchases in the PURCHASED state; pending purchases are left
    // unacknowledged. A null list skips straight to the re-check.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
    {
        if (purchases != null) {
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    val token = purchase.purchaseToken
                    acknowledge(token)
                }
            }
        }

        // checkSubs is handed to a DeferredRunnable built with 200 instead of being called
        // directly, so the stored record is refreshed after the acknowledgements are sent.
        object : DeferredRunnable(200){
            override fun run() {
                checkSubs()
            }
        }
    }
}
