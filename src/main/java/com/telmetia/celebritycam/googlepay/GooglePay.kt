/*
 * Wraps BillingManager to run subscription purchase and restore, report each outcome to a
 * GooglePayListener, and store the subscription state in KeyValueUtil. The constructor registers
 * this object as the billing listener. Once setup finishes, it queries details for two
 * subscription ids and caches them. In onPurchasesUpdated, startToSubscribe picks the path: when
 * true, a non-empty purchase list counts as a completed purchase. When false, the purchases are
 * checked against the server on the io scheduler, and the result is applied on the main thread,
 * setting has_subscribed, has_watermark and purchaseProductId.
 */
package com.telmetia.celebritycam.googlepay

import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.model.DataBean
import com.telmetia.celebritycam.model.SubPayBean
import com.telmetia.celebritycam.model.SubUpdateInfo
import com.telmetia.celebritycam.network.AnimojiNetwork
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.NetworkUtils
import com.nixi.subscription.billing.BillingManager
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Every callback goes through a safe call on the nullable listener, so a null listener only
 * silences the reports while the flags are still written.
 */
class GooglePay(private val activity: AppCompatActivity, private var googlePayListener: GooglePayListener?) : BillingManager.BillingUpdatesListener {

    private val billManager: BillingManager
    /**
     * This is only overwritten by a non-empty query result, so an empty or null reply keeps any
     * earlier list.
     */
    private var skuDetails: List<SkuDetails>? = null
    /**
     * Set only by the server restore check, and reset to null when that check finds no active
     * subscription.
     */
    private var purchaseProductId: String? = null

    companion object{
        const val SUBSCRIBE_BY_MONTH = "com.telmetia.celebritycam.subscription.weekly.07"
        const val SUBSCRIBE_BY_YEAR = "com.telmetia.celebritycam.subscription.yearly.01"
        const val SUBSCRIBE_BY_PAY_NOW = "com.telmetia.celebritycam.subscription.yearly.20200326"
    }

    init {
        billManager = BillingManager(activity, this)
    }

    fun getProductId(): String? {
        return purchaseProductId
    }

    fun getSku() :List<SkuDetails>?{
        return skuDetails
    }

    /**
     * Set this to true before starting a purchase; while it is false, any purchase update is
     * handled as a restore.
     */
    var startToSubscribe = false

    fun getBillManager(): BillingManager = billManager

    override fun onBillingClientSetupFinished() {
        Logger.d("==googleplay==  onBillingClientSetupFinished")
        // The detail query runs only here, because it needs a connected billing client.
        fetchSubMonthInfo()
    }

    override fun onConsumeFinished(token: String?, result: Int) {
        Logger.d("==googleplay==  onConsumeFinished")
    }


    fun destroy(){
        getBillManager().destroy()
    }

    /**
     * The list is dereferenced with !!, and its emptiness picks between the purchase path and the
     * restore path.
     */
    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
        Logger.d("==googleplay==  onPurchasesUpdated")
        if(purchases!!.isNotEmpty()){
            if(startToSubscribe){
                KeyValueUtil.put("has_subscribed", true)
                KeyValueUtil.put("has_watermark", KeyValueUtil.isHasWaterMark("has_watermark"))
                googlePayListener?.onPurchaseSuccess()
            }else{
                val subPaybeans = ArrayList<SubPayBean>()
                purchases?.forEach {
                    val packgeName = it.packageName
                    val productId = it.sku
                    val purchaseToken = it.purchaseToken
                    // Only the package name, product id and purchase token are filled, since those
                    // three are all that updateSubInfoAsync sends.
                    subPaybeans.add(SubPayBean(null, packgeName, productId, null, null, purchaseToken, null))
                }
                //这里是订阅恢复回来的消息，再发送服务器对比
                if(NetworkUtils.isConnected()){
                    //有网络就发送服务器对比
                    updateSubInfoAsync(subPaybeans)
                }else{
                    // With no network, the local purchase list is not trusted; the user is marked
                    // unsubscribed and a restore failure is reported.
                    KeyValueUtil.put("has_subscribed", false)
                    KeyValueUtil.put("has_watermark", KeyValueUtil.isHasWaterMark("has_watermark"))
                    googlePayListener?.onRestoreFailure()
                }

            }
        }else{
            if(startToSubscribe){
                googlePayListener?.onPurchaseFailure()
            }else{
                // When nothing is owned and no purchase was started, the restore still succeeds
                // with false, and the watermark is forced on.
                KeyValueUtil.put("has_subscribed", false)
                KeyValueUtil.put("has_watermark", true)
                googlePayListener?.onRestoreSuccess(false)
            }
        }
    }

    override fun onPurchasesCancelled() {
        googlePayListener?.onCancel()
        Logger.d("==googleplay==  onPurchasesCancelled")
    }

    /**
     * The failure is reported to both callbacks because the caller may be waiting on either a
     * purchase or a restore.
     */
    override fun onBillingConnectedFailed(responseCode: Int) {
        Logger.d("==googleplay==  onBillingConnectedFailed")
        googlePayListener?.onPurchaseFailure()
        googlePayListener?.onRestoreFailure()
    }


    /**
     * 预拉取商品的详情
     */
    private fun fetchSubMonthInfo(){
        Logger.d("onBillingClientSetupFinished")
        // Both branches query the same two ids, SUBSCRIBE_BY_MONTH and SUBSCRIBE_BY_YEAR;
        // SUBSCRIBE_BY_PAY_NOW is never queried here.
        if(KeyValueUtil.getString("subscribe_name") == null) {
            val mySkuList = listOf(SUBSCRIBE_BY_MONTH,
                    SUBSCRIBE_BY_YEAR)
            getBillManager().querySkuDetailsAsync(BillingClient.SkuType.SUBS,
                    mySkuList,
                    SkuDetailsResponseListener { responseCode, skuDetails ->
                        run {
                            // The global copy is written even when the result is null or empty,
                            // unlike the cached field.
                            CelelbrityCamApplication.mSkuDetails = skuDetails
                            if (skuDetails != null && skuDetails!!.isNotEmpty()) {
                                this@GooglePay.skuDetails = skuDetails
                            }
                            googlePayListener?.onSkuGet(skuDetails)
                        }
                    })
        }else{
            val mySkuList = listOf(SUBSCRIBE_BY_MONTH,
                    SUBSCRIBE_BY_YEAR)
            getBillManager().querySkuDetailsAsync(BillingClient.SkuType.SUBS,
                    mySkuList,
                    SkuDetailsResponseListener { responseCode, skuDetails ->
                        run {
                            CelelbrityCamApplication.mSkuDetails = skuDetails
                            if (skuDetails != null && skuDetails!!.isNotEmpty()) {
                                this@GooglePay.skuDetails = skuDetails
                            }
                            googlePayListener?.onSkuGet(skuDetails)
                        }
                    })
        }
    }


    /**
     * 执行订阅恢复更新操作
     */
    private fun updateSubInfoAsync(subPaybeans: List<SubPayBean>) {
        // Runs blocking execute() calls, so it must stay on the io scheduler set below.
        Observable.create(ObservableOnSubscribe<SubscribeResult> {
            val subscribeResult = SubscribeResult()
            // Purchases are checked in order, and the first active one wins; for example, if the
            // first request fails, the second is expired and the third is active, the third sku is
            // reported.
            for (subPayBean in subPaybeans) {
                val dataBean = DataBean(subPayBean.packageName, subPayBean.productId, subPayBean.purchaseToken)
                val baseInfo = SubUpdateInfo(dataBean)
                val execute = AnimojiNetwork.getAnimojiApi().update_check_async(baseInfo, "https://api.example/sub/v1/check").execute()
                if(!execute.isSuccessful){
                    continue
                }
                val classViewInfoBean = execute.body()
                // A subscription counts as active when expiryTime compares greater than the
                // server's serverTime, so the device clock plays no part.
                if(classViewInfoBean!=null && classViewInfoBean.code == 200 && classViewInfoBean.data.expiryTime.compareTo(classViewInfoBean.data.serverTime) > 0){
                    subscribeResult.sku = subPayBean.productId
                    subscribeResult.subscribe = true
                    break
                }
            }
            // Exactly one result is emitted even if every request failed; in that case subscribe
            // stays false and is treated as expired.
            it.onNext(subscribeResult)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {subscribeResult ->
                    if(subscribeResult!!.subscribe){
                        Logger.d("订阅没有过期，sku=${subscribeResult!!.sku}")
                        purchaseProductId = subscribeResult!!.sku
                        // The listener is called before the flags are written, so if it reads
                        // KeyValueUtil inside the callback it sees the old values.
                        googlePayListener?.onRestoreSuccess(true)
                        KeyValueUtil.put("has_subscribed", true)
                        KeyValueUtil.put("has_watermark", KeyValueUtil.isHasWaterMark("has_watermark"))
                    }else{
                        Logger.d("订阅已经过期")
                        purchaseProductId = null
                        googlePayListener?.onRestoreSuccess(false)
                        KeyValueUtil.put("has_subscribed", false)
                        KeyValueUtil.put("has_watermark", true)
                    }
                }, Consumer { t ->
                    run {
                        // An exception from a request ends up here, leaving the flags and
                        // purchaseProductId unchanged.
                        t.printStackTrace()
                        googlePayListener?.onRestoreFailure()
                    }
                })
    }
}
