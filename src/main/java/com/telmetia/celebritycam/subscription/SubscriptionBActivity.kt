/*
 * Shows a full-screen subscription page with a looping background video, a banner of feature
 * images and clickable policy links, and starts subscription purchases through a GooglePay helper
 * that reports back through the GooglePayListener callbacks. The start button and the EventBus
 * handlers first store a SKU in mPurchaseSku and then call subscribeSuperCam. onSkuGet fills in
 * prices that onPurchaseSuccess later logs. Restore state decides whether purchases may start:
 * onRestoreFailure blocks them and onRestoreSuccess allows them again. When a purchase succeeds or
 * the page is closed, mFrom decides the next step. From the guidance flow it checks permissions
 * and may copy asset bundles on a background thread before opening MainActivity; from any other
 * source it simply finishes.
 */
package com.telmetia.celebritycam.subscription

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.animoji.SubscribeStateChangeEvent
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.googlepay.GooglePay
import com.telmetia.celebritycam.googlepay.GooglePayListener
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.permission.PermissionActivity
import com.telmetia.celebritycam.subscription.event.SubscribeMonthEvent
import com.telmetia.celebritycam.subscription.event.SubscribeYearEvent
import com.telmetia.celebritycam.utils.Constants
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.FlurryUtil
import com.telmetia.celebritycam.utils.FullScreenUtils
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.NetworkUtils
import com.telmetia.celebritycam.utils.ScrreenUtil
import com.telmetia.celebritycam.utils.ToastUtil
import com.telmetia.celebritycam.web.WebActivity
import com.faceunity.utils.Constant
import com.faceunity.utils.FileUtils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself as the GooglePayListener of every GooglePay instance it creates, so all billing
 * results arrive in the override methods below.
 */
class SubscriptionBActivity : AppCompatActivity(), GooglePayListener {

    /**
     * Assigned in onCreate and replaced each time the restore link is tapped. onDestroy and
     * onPurchaseSuccess check isInitialized before calling destroy.
     */
    private lateinit var mGooglePay: GooglePay

    /**
     * Holds the FROM extra, normally one of the FROM_* constants. Only FROM_GUIDANCE is compared;
     * any other value, including null, makes the page just finish back to its caller.
     */
    private var mFrom: String? = null
    /**
     * Set right after the player is prepared in initPlayerView, and again by the listener on
     * STATE_ENDED. onResume and onPause touch mExoPlayer only while it is true.
     */
    private var mIsPlayed = false
    /**
     * Null until a purchase is started. Only the yearly.01 and weekly.07 SKUs are recognised by
     * subscribeSuperCam and onPurchaseSuccess.
     */
    private var mPurchaseSku: String? = null
    /**
     * Copied from onRestoreSuccess. It chooses which initiatePurchaseFlow branch subscribeSuperCam
     * takes.
     */
    private var mIsPurchased = false
    /**
     * Set whenever a purchase is started and cleared in onStop, so onPurchaseFailure shows its
     * toast only while the page is still visible after a purchase attempt.
     */
    private var mSubscribeButtonClicked = false
    /**
     * True only after the user taps restore, and cleared again by subscribeSuperCam. Restore
     * callbacks show toasts only while it is set.
     */
    private var mIsRestored = false
    /**
     * Set by onRestoreFailure and cleared by onRestoreSuccess. While it is true, both the start
     * button and subscribeSuperCam refuse to begin a purchase.
     */
    private var mIsRestoreFailure = false

    private var mPriceLogged = false

    /**
     * Prices are in whole currency units, written by onSkuGet. They stay 0.0 until SKU details
     * arrive.
     */
    private var mYearPrice = 0.0
    private var mMonthPrice = 0.0
    private var mCurrency: String? = null
    /**
     * Created in initPlayerView and released in onDestroy.
     */
    private lateinit var mExoPlayer: ExoPlayer
    /**
     * initPlayerView runs after mGooglePay is created, so mExoPlayer exists before onResume first
     * reads mIsPlayed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_subscription)
        FullScreenUtils.fullScreen(this)

        mFrom = intent.getStringExtra(FROM)
        // EventBus rejects a second registration of the same subscriber, so the isRegistered check
        // keeps onCreate safe to reach with an existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // 标题 下划线
        val titleDescriptionView = findViewById<AppCompatTextView>(R.id.subscribe_description_view)
        // Assigning the flag replaces every other paint flag on this view with the underline flag
        // alone.
        titleDescriptionView.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // 显示订阅页时统计
        FlurryUtil.logSubscribe("w_0d_999_s0_a_show",CelelbrityCamApplication.mSubscribeFrom)
        FlurryUtil.logSubscribe("y_3d_5999_s1_a_show", CelelbrityCamApplication.mSubscribeFrom)

        // 文字添加下划线
        val view = findViewById<AppCompatTextView>(R.id.purchase_privacy_policy_view)
        view.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        val restoreView = findViewById<AppCompatTextView>(R.id.purchase_restore_purchase_view)
        restoreView.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        val serviceView = findViewById<AppCompatTextView>(R.id.purchase_term_service_view)
        serviceView.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        // FastClickUtil debounces repeated taps, so a double tap opens the web page only once.
        findViewById<AppCompatTextView>(R.id.purchase_privacy_policy_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                openWeb("Privacy Policy", "https://www.app-support.example/support/privacy.htm")
            }

        }

        findViewById<AppCompatTextView>(R.id.purchase_restore_purchase_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                // 点击恢复购买
                if (!NetworkUtils.isConnected()){
                    ToastUtil.showSuccessToast(this, resources.getString(R.string.s_common_network_disconnected))
                    return@setOnClickListener
                }
                // mIsRestored is set before the new GooglePay is built, so restore callbacks from
                // that instance show their toasts.
                mIsRestored = true
                mGooglePay = GooglePay(this, this)
            }
        }

        findViewById<AppCompatTextView>(R.id.purchase_term_service_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()){
                openWeb("Terms of Service", "https://www.app-support.example/support/terms.htm")
            }
        }

        // 订阅
        mGooglePay = GooglePay(this, this)

        // 无网络时禁用订阅按钮
        if (!NetworkUtils.isConnected()){
            findViewById<AppCompatButton>(R.id.subscribe_continue).setOnClickListener(null)
            ToastUtil.showFailToast(this, resources.getString(R.string.s_common_network_disconnected))
        }

        // initPlayerView calls this again at its end, which installs the same close listener a
        // second time.
        setNotNowListener()
        initPlayerView(R.raw.supercam_subscribe_background)
        initRecyclerView()
        initContinueBtn()
        // The policy string must contain both "Terms of Service" and "Privacy Policy" for
        // showPolicy to place its spans.
        val policy = resources.getString(R.string.s_var_1st_wk_policy_new)
        showPolicy(policy)

        findViewById<RelativeLayout>(R.id.subscribe_start_btn).setOnClickListener {

            if (FastClickUtil.isNotFastClick()){
                // A failed restore blocks the start button until a later onRestoreSuccess clears
                // mIsRestoreFailure.
                if (mIsRestoreFailure){
                    ToastUtil.showSuccessToast(this, "unknow error.")
                    return@setOnClickListener
                }

                // 开始订阅，使用年度订阅
                FlurryUtil.logSubscribe("y_3d_5999_s1_a_continue",CelelbrityCamApplication.mSubscribeFrom)
                mSubscribeButtonClicked = true
                // The start button always chooses the yearly SKU. The weekly SKU can only be
                // reached through SubscribeMonthEvent.
                mPurchaseSku = "com.telmetia.celebritycam.subscription.yearly.01"
                subscribeSuperCam()
            }
        }
    }

    /**
     * 根据屏幕高度动态设置继续按钮的位置
     */
    private fun initContinueBtn() {
        // Screens taller than 640 dp get 150 extra pixels of top margin. For example, on a 2340 px
        // screen the top margin is 2340 / 15 * 11.5 = 1794, plus 150 = 1944, minus dip2px(25). On
        // a shorter screen the 150 is not added. In both cases the button is 56 dp tall with 40 dp
        // side margins.
        if (ScrreenUtil.px2dip(this, ScrreenUtil.getScreenHeight(this)) > 640) {
            val continueBtnParams =
                RelativeLayout.LayoutParams(MATCH_PARENT, ScrreenUtil.dip2px(this, 56F))
            continueBtnParams.setMargins(
                ScrreenUtil.dip2px(this, 40F),
                (150 + ScrreenUtil.getScreenHeight(this) / 15 * 11.5).toInt() - ScrreenUtil.dip2px(this, 25F),
                ScrreenUtil.dip2px(this, 40F),
                0
            )
            findViewById<RelativeLayout>(R.id.subscribe_start_btn).layoutParams = continueBtnParams
        } else {
            val continueBtnParams =
                RelativeLayout.LayoutParams(MATCH_PARENT, ScrreenUtil.dip2px(this, 56F))
            continueBtnParams.setMargins(
                ScrreenUtil.dip2px(this, 40F),
                (ScrreenUtil.getScreenHeight(this) / 15 * 11.5).toInt() - ScrreenUtil.dip2px(this, 25F),
                ScrreenUtil.dip2px(this, 40F),
                0
            )
            findViewById<RelativeLayout>(R.id.subscribe_start_btn).layoutParams = continueBtnParams
        }
    }

    /**
     * Wraps seven drawables in Subscribe items and hands them to RecyclerViewBanner in this order.
     */
    private fun initRecyclerView() {
        val bannerList = mutableListOf<Subscribe>()
        // 添加数据
        bannerList.add(Subscribe(R.drawable.cc_vip_avatars))
        bannerList.add(Subscribe(R.drawable.cc_vip_famous))
        bannerList.add(Subscribe(R.drawable.cc_vip_filter))
        bannerList.add(Subscribe(R.drawable.cc_vip_background))
        bannerList.add(Subscribe(R.drawable.cc_vip_text))
        bannerList.add(Subscribe(R.drawable.cc_vip_nowatermark))
        bannerList.add(Subscribe(R.drawable.cc_vip_update))
        findViewById<RecyclerViewBanner>(R.id.subscribe_recyclerview).setList(bannerList)
    }

    /**
     * Opens a RawResourceDataSource only to obtain the rawresource Uri of the clip. The media
     * source is then built from that Uri through DefaultDataSourceFactory, and LoopingMediaSource
     * without a count repeats the clip indefinitely.
     */
    private fun initPlayerView(res: Int) {
        // 1. Create the player
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this)
        findViewById<PlayerView>(R.id.subscribe_player_view).player = mExoPlayer

        // 2. RawResourceDataSource
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(res))
        val rawResourceDataSource = RawResourceDataSource(this)
        // The data source's uri is read only after open; the source is closed as soon as the Uri
        // has been taken.
        rawResourceDataSource.open(dataSpec)

        // 3.DefaultDataSourceFactory
        val factory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this, "celebritycam")
        )

        // 4.ExtractorMediaSource
        val mediaSource =
            ExtractorMediaSource.Factory(factory).createMediaSource(Uri.parse(rawResourceDataSource.uri.toString()))
        rawResourceDataSource.close()

        // 5.LoopingMediaSource ,  循环播放
        val loopingMediaSource = LoopingMediaSource(mediaSource)

        mExoPlayer.prepare(loopingMediaSource)
        // With playWhenReady set, playback begins as soon as the player has buffered the clip.
        mExoPlayer.playWhenReady = true
        // The looping clip never ends, so the player counts as playing once it is prepared.
        mIsPlayed = true

        mExoPlayer.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                Logger.d("playWhenReady=$playWhenReady playbackState=$playbackState")
                // Both conditions must hold, so the flag is set here only when the player reaches
                // its end while playback is requested.
                if (playWhenReady && playbackState == Player.STATE_ENDED) {
                    mIsPlayed = true
                }
            }
        })

        setNotNowListener()
    }

    /**
     * Runs on the main thread whatever thread posts the event. Despite the event's name, it
     * selects the weekly.07 SKU.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeMonthEvent(monthEvent: SubscribeMonthEvent) {
        mSubscribeButtonClicked = true
        mPurchaseSku = "com.telmetia.celebritycam.subscription.weekly.07"
        subscribeSuperCam()
    }

    /**
     * Runs on the main thread and selects the same yearly SKU as the start button.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeYearEvent(yearEvent: SubscribeYearEvent) {
        mSubscribeButtonClicked = true
        mPurchaseSku = "com.telmetia.celebritycam.subscription.yearly.01"
        subscribeSuperCam()
    }

    override fun onResume() {
        super.onResume()
        // Playback is resumed only once mIsPlayed has been set by initPlayerView.
        if (mIsPlayed) {
            mExoPlayer.playWhenReady = true
        }
    }

    /**
     * Stops video playback while the activity is not in the foreground; onResume restarts it.
     */
    override fun onPause() {
        super.onPause()
        if (mIsPlayed) {
            mExoPlayer.playWhenReady = false
        }
    }

    /**
     * Checks the network and the restore-failure flag before doing anything else. It then clears
     * mIsRestored so that later restore callbacks stay silent, and maps mPurchaseSku to
     * purchaseId. An unrecognised SKU leaves purchaseId null.
     */
    private fun subscribeSuperCam() {
        if (!NetworkUtils.isConnected()){
            ToastUtil.showFailToast(this, resources.getString(R.string.s_common_network_disconnected))
            return
        }

        if (mIsRestoreFailure){
            ToastUtil.showFailToast(this, resources.getString(R.string.s_common_google_paly_disconnected))
            return
        }

        mIsRestored = false
        mGooglePay.startToSubscribe = true
        var purchaseId: String? = null
        if (mPurchaseSku == "com.telmetia.celebritycam.subscription.yearly.01") {
            purchaseId = "com.telmetia.celebritycam.subscription.yearly.01"
        }
        if (mPurchaseSku == "com.telmetia.celebritycam.subscription.weekly.07") {
            purchaseId = "com.telmetia.celebritycam.subscription.weekly.07"
        }
        if (mIsPurchased) {
            // When mIsPurchased is set, or when GooglePay reports a product id, that id is passed
            // along in a one-element list. Otherwise the two-argument overload is used.
            mGooglePay.getBillManager().initiatePurchaseFlow(purchaseId, arrayListOf(mGooglePay.getProductId()), BillingClient.SkuType.SUBS)
        } else {
            if (mGooglePay.getProductId() != null) {
                mGooglePay.getBillManager().initiatePurchaseFlow(purchaseId, arrayListOf(mGooglePay.getProductId()), BillingClient.SkuType.SUBS)
            } else {
                mGooglePay.getBillManager().initiatePurchaseFlow(purchaseId, BillingClient.SkuType.SUBS)
            }
        }
    }

    /**
     * 展示webUrl
     */
    fun openWeb(title: String, url: String) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("com.telmetia.celebritycam.web.WEB_TITLE", title)
        intent.putExtra("com.telmetia.celebritycam.web.WEB_URL", url)
        startActivity(intent)
    }

    /**
     * Entries for any other SKU are ignored.
     */
    override fun onSkuGet(skuDetails: List<SkuDetails>?) {

       if (skuDetails != null && skuDetails.isNotEmpty()){
           for (details in skuDetails) {
               if (details.sku == "com.telmetia.celebritycam.subscription.weekly.07") {
                   mCurrency = details.priceCurrencyCode
                   // priceAmountMicros holds one millionth of a currency unit, so 4990000 becomes
                   // 4.99. Both SKUs write the same mCurrency, so the last matching entry wins. A
                   // null or empty list leaves both prices at 0.0.
                   mMonthPrice = details.priceAmountMicros / 1000000.0
               }

               if(details.sku == "com.telmetia.celebritycam.subscription.yearly.01"){
                   mCurrency = details.priceCurrencyCode
                   mYearPrice = details.priceAmountMicros / 1000000.0
               }
           }
       }

    }

    /**
     * Clearing the flag here keeps onPurchaseFailure silent once the page is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        mSubscribeButtonClicked = false
    }

    /**
     * Releases the player and the billing helper, and unregisters from EventBus before
     * super.onDestroy runs.
     */
    override fun onDestroy() {
        Logger.d("SubscribeActivity onDestory")
        mExoPlayer.release()
        if (::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }
        EventBus.getDefault().unregister(this)
        mPriceLogged = false
        super.onDestroy()
    }

    /**
     * The event name and price are chosen by mPurchaseSku, using the price that onSkuGet stored.
     * The billing helper is destroyed before the page moves on.
     */
    override fun onPurchaseSuccess() {
        // 支付成功统计
        if ("com.telmetia.celebritycam.subscription.weekly.07" == mPurchaseSku) {
            FlurryUtil.appsFlyerEvent("w_0d_999_s0_a_success", mMonthPrice, mCurrency!!)
            FlurryUtil.logSubscribe("w_0d_999_s0_a_success",CelelbrityCamApplication.mSubscribeFrom)
        }

        if ("com.telmetia.celebritycam.subscription.yearly.01" == mPurchaseSku){
            FlurryUtil.appsFlyerEvent("y_3d_5999_s1_a_success", mYearPrice, mCurrency!!)
            FlurryUtil.logSubscribe("y_3d_5999_s1_a_success",CelelbrityCamApplication.mSubscribeFrom)
        }

        if (::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }

        // 来自引导页，则进入首页或权限页
        if (mFrom == FROM_GUIDANCE) {

            // Having all permissions leads to the asset copy, which opens MainActivity when it
            // finishes. Otherwise PermissionActivity is started with a flag extra to show the
            // purchase-success dialog.
            if (checkPermission()) {
                copyAssetsResources()
            } else {
                val intent = Intent(this, PermissionActivity::class.java)
                intent.putExtra("com.telmetia.celebritycam.permission.SHOW_PURCHASE_SUCCESS_DIALOG", true)
                startActivity(intent)
                finish()
            }
        } else {
            // Every source other than the guidance flow is told about the new subscription state
            // twice: through this event and through result code 1001.
            EventBus.getDefault().post(SubscribeStateChangeEvent(true))
            setResult(1001)
            finish()
        }
    }

    /**
     * Clears the failure flag, which allows purchases again, and stores the purchase state for
     * subscribeSuperCam. The event and toast follow only when the user tapped restore.
     */
    override fun onRestoreSuccess(isPurchased: Boolean) {
        mIsRestoreFailure = false
        mIsPurchased = isPurchased

        if (mIsRestored){
            EventBus.getDefault().post(OnRestoreChangeEvent(""))
            if (isPurchased){
                ToastUtil.showSuccessToast(this, getString(R.string.s_restored))
            }else{
                ToastUtil.showSuccessToast(this, getString(R.string.s_not_purchased))
            }
        }
    }

    /**
     * The end offsets add the phrase lengths: 16 for "Terms of Service" and 14 for "Privacy
     * Policy". lastIndexOf links the last occurrence of each phrase.
     */
    private fun showPolicy(policy: String) {
        // 添加点击事件监听
        val spanBuilder = SpannableStringBuilder()
        spanBuilder.append(policy)
        val serviceStart = policy.lastIndexOf("Terms of Service")
        val serviceEnd = policy.lastIndexOf("Terms of Service") + 16
        spanBuilder.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                if (FastClickUtil.isNotFastClick()) {
                    openWeb("Terms of Service", "https://www.app-support.example/support/terms.htm")
                }
            }

        }, serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The Terms span keeps ClickableSpan's default drawing. The Privacy span overrides
        // updateDrawState to force the same colour together with an underline.
        spanBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#6CC5FB")), serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val privacyStart = policy.lastIndexOf("Privacy Policy")
        val privacyEnd = policy.lastIndexOf("Privacy Policy") + 14
        spanBuilder.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                if (FastClickUtil.isNotFastClick()) {
                    openWeb("Privacy Policy", "https://www.app-support.example/support/privacy.htm")
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.setColor(Color.parseColor("#6CC5FB"))
                ds.setUnderlineText(true)
            }

        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#6CC5FB")), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is what makes taps on the ClickableSpans reach their onClick methods.
        findViewById<AppCompatTextView>(R.id.description_view).movementMethod = LinkMovementMethod.getInstance()

        findViewById<AppCompatTextView>(R.id.description_view).text = spanBuilder
    }

    /**
     * FROM is the intent extra key, and the other constants are the values callers put under it.
     * Only FROM_GUIDANCE changes behaviour inside this class.
     */
    companion object {
        const val FROM = "com.telmetia.celebritycam.subscription.FROM"
        /**
         * 设置来源
         */
        const val FROM_SETTING = "com.telmetia.celebritycam.subscription.FROM_SETTING"
        /**
         * 首次启动引导来源
         */
        const val FROM_GUIDANCE = "com.telmetia.celebritycam.subscription.FROM_GUIDANCE"

        /**
         * 首页来源
         */
        const val FROM_MAIN = "com.telmetia.celebritycam.subscription.FROM_MAIN"

        /**
         * lens来源
         */
        const val FROM_LENS = "com.telmetia.celebritycam.subscription.FROM_LENS"

        /**
         * 素材中心
         */
        const val FROM_FILTER = "com.telmetia.celebritycam.subscription.FROM_FILTER"

        /**
         * 素材下载
         */
        const val FROM_DOWNLOAD = "com.telmetia.celebritycam.subscription.FROM_DOWNLOAD"
    }

    /**
     * Every finish call in this class, including those after a purchase and those from the close
     * button, plays this slide-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
    }

    /**
     * 屏蔽back键
     */
    override fun onBackPressed() {

    }

    /**
     * Blocks new purchases until a later onRestoreSuccess. The toast appears only for a restore
     * the user tapped.
     */
    override fun onRestoreFailure() {
        mIsRestoreFailure = true

        if (mIsRestored){
            ToastUtil.showSuccessToast(this, getString(R.string.s_restore_purchase_failed))
        }
    }

    /**
     * Shows the cancel toast on every cancellation, whatever mSubscribeButtonClicked holds.
     */
    override fun onCancel() {
        ToastUtil.showSuccessToast(this, getString(R.string.s_cancel_purchase))
    }

    /**
     * From the guidance flow with all permissions granted, the first close copies assets, because
     * is_data_inited is still unset; later closes go straight to MainActivity. Without permissions
     * it opens PermissionActivity, without the success-dialog extra. From any other source it only
     * finishes.
     */
    private fun setNotNowListener() {
        findViewById<AppCompatImageView>(R.id.supercam_cam_icon_close).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if (mFrom == FROM_GUIDANCE) {
                    if (checkPermission()) {
                        if (!KeyValueUtil.getBoolean("is_data_inited")) {
                            copyAssetsResources()
                        } else {
                            val intent = Intent(this, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        startActivity(Intent(this, PermissionActivity::class.java))
                        finish()
                    }
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * Stays silent unless a purchase was started while the page was visible.
     */
    override fun onPurchaseFailure() {
        // 用户点击订阅支付后，取消支付，需要告知不能支付
        if (mSubscribeButtonClicked) {
            ToastUtil.showSuccessToast(this, getString(R.string.s_failed_purchase))
        }
    }

    /**
     * Returns true only when camera, audio recording and external storage writing are all granted.
     */
    private fun checkPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * The callable runs on an IO thread, its result is delayed by one second, and the result is
     * delivered on the main thread. Both the success and the error path open MainActivity, but
     * only success sets is_data_inited, so after a failure the next guidance close tries the copy
     * again.
     */
    private fun copyAssetsResources() {
        Observable.fromCallable<String> {
            var assetPaths: Array<String>? =
                CelelbrityCamApplication.instance.assets.list("")
            assetPaths?.forEach {
                // Only these three bundles are copied from the asset root into
                // Constants.bundlePath, keeping their names.
                if (it == "face_beautification.bundle" || it == "fuzzytoonfilter.bundle" || it == "fxaa.bundle") {
                    val file = File(Constants.bundlePath + it)
                    // A missing parent directory is created. Otherwise any existing file is
                    // deleted and recreated, so each copy writes into a freshly created file.
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                        file.createNewFile()
                    } else {
                        if (file.exists()) {
                            file.delete()
                        }
                        file.createNewFile()
                    }
                    FileUtils.copyFile(
                        CelelbrityCamApplication.instance.assets.open(it),
                        file
                    )
                }
            }
            // Root bundles are copied first, then filter images, then default bundles. An
            // exception at any step skips the rest and goes to the error handler.
            copyFilterImage()
            copyDefaultBundle()
            return@fromCallable ""
        }.delay(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KeyValueUtil.put("is_data_inited", true)
                Logger.d("PermissionActivity 打开首页")
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }, {
                it.printStackTrace()
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            })
    }

    /**
     * Copies every entry of the "filter" asset folder into Constant.FILTER_PATH under the same
     * name. A null listing copies nothing.
     */
    private fun copyFilterImage() {
        var assetPaths: Array<String>? =
            CelelbrityCamApplication.instance.assets.list("filter")
        assetPaths?.forEach {
            val file = File(Constant.FILTER_PATH + it)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            } else {
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
            }
            FileUtils.copyFile(
                CelelbrityCamApplication.instance.assets.open("filter/$it"),
                file
            )
        }
    }

    /**
     * Copies every entry of the "default" asset folder into a "default/" directory under
     * Constants.bundlePath, deleting and recreating existing files the same way.
     */
    private fun copyDefaultBundle() {
        var assetPaths = CelelbrityCamApplication.instance.assets.list("default")
        assetPaths?.forEach {

            val file = File(Constants.bundlePath + "default/" + it)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            } else {
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
            }
            FileUtils.copyFile(
                CelelbrityCamApplication.instance.assets.open("default/$it"),
                file
            )
        }
    }
}
