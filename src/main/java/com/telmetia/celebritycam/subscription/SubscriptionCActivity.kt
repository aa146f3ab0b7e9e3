/*
 * Shows a subscription screen with a looping raw-resource video, a feature banner, plan selectors
 * and policy text with clickable links, and runs purchases and restores through GooglePay.
 * Purchase buttons and the EventBus month and year events set mPurchaseSku and call
 * subscribeSuperCam. That method checks the network and the restore-failure flag, then starts the
 * billing flow. Results come back through the GooglePayListener callbacks, which set the flags
 * (mIsPurchased, mIsRestoreFailure, mIsRestored) that gate later clicks and toasts. After a
 * purchase or a close event, the activity routes to the permission screen, to the asset copy that
 * opens MainActivity, or back to its caller. It registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.telmetia.celebritycam.subscription

import android.Manifest
import android.annotation.SuppressLint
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
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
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
import com.telmetia.celebritycam.subscription.event.SubscribeCloseEvent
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubscriptionCActivity : AppCompatActivity(), GooglePayListener {

    /**
     * Created in initPlayerView during onCreate and released in onDestroy; onResume and onPause
     * touch it without an init check, so initPlayerView must run before them.
     */
    private lateinit var mExoPlayer: ExoPlayer
    /**
     * Read from the FROM extra and may be null; a null value fails the FROM_GUIDANCE comparison in
     * onPurchaseSuccess and takes the return-to-caller branch.
     */
    private var mFrom: String? = null

    /**
     * Filled from the weekly.07 SKU in onSkuGet; mYearPrice comes from yearly.01, and both are
     * price units obtained by dividing micros by one million.
     */
    private var mMonthPrice :Double = 0.0
    private var mYearPrice :Double = 0.0
    private var mCurrency :String? =null
    private var mPriceLogged = false
    /**
     * Starts as yearly.01; buttons, selectors and bus events overwrite it, and subscribeSuperCam
     * and onPurchaseSuccess read it.
     */
    private var mPurchaseSku :String = "com.telmetia.celebritycam.subscription.yearly.01"

    /**
     * True only between a restore-link click and the next subscribeSuperCam; while true, the
     * restore callbacks show toasts and post OnRestoreChangeEvent.
     */
    private var mIsRestored = false

    /**
     * Set once playback reports STATE_ENDED while playWhenReady is true.
     */
    private var mIsPlayed = false
    private lateinit var mGooglePay: GooglePay
    /**
     * Gates the failure toast in onPurchaseFailure; set by subscribe_next_btn and both bus events,
     * not by subscribe_next_btn_1, and cleared in onStop.
     */
    private var mSubscribeButtonClicked = false
    /**
     * Copied from onRestoreSuccess; when true, subscribeSuperCam always passes getProductId() as a
     * list to the purchase flow.
     */
    private var mIsPurchased = false
    /**
     * While true, every purchase path stops with a toast; onRestoreFailure sets it and
     * onRestoreSuccess clears it.
     */
    private var mIsRestoreFailure = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_c)
        FullScreenUtils.fullScreen(this)
        mFrom = intent.getStringExtra(FROM)
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated onCreate path from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        findViewById<AppCompatTextView>(R.id.subscribe_description_view).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

        // Both show events are logged on every creation, one per yearly purchase button below.
        FlurryUtil.logSubscribe("y_0d_5999_s1_c_show", CelelbrityCamApplication.mSubscribeFrom )
        FlurryUtil.logSubscribe("y_3d_5999_s1_c_show", CelelbrityCamApplication.mSubscribeFrom )

        val mPrivacyPolicyView = findViewById<AppCompatTextView>(R.id.purchase_privacy_policy_view)
        mPrivacyPolicyView.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        val mRestorePurchaseView = findViewById<AppCompatTextView>(R.id.purchase_restore_purchase_view)
        mRestorePurchaseView.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        val mTermServiceView = findViewById<AppCompatTextView>(R.id.purchase_term_service_view)
        mTermServiceView.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        findViewById<AppCompatTextView>(R.id.purchase_privacy_policy_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                openWeb("Privacy Policy", "https://www.vendor.example/support/privacy.htm")
            }
        }

        // Sets mIsRestored before building a fresh GooglePay, so the restore callbacks that reach
        // this listener show their toasts; offline, nothing changes except a toast.
        findViewById<AppCompatTextView>(R.id.purchase_restore_purchase_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.showSuccessToast(this
                        , resources.getString(R.string.s_common_network_disconnected))
                    return@setOnClickListener
                }
                mIsRestored = true
                mGooglePay = GooglePay(this, this)
            }
        }

        findViewById<AppCompatTextView>(R.id.purchase_term_service_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                openWeb("Terms of Service", "https://www.vendor.example/support/terms.htm")
            }
        }
        // Initializes the lateinit mGooglePay unconditionally, so subscribeSuperCam can use it
        // even when the device is offline here.
        mGooglePay = GooglePay(this, this)
        if(!NetworkUtils.isConnected()){
            // Only subscribe_continue loses its listener when offline at creation; the other
            // purchase buttons rely on the network check inside subscribeSuperCam.
            findViewById<AppCompatButton>(R.id.subscribe_continue).setOnClickListener(null)
            ToastUtil.showFailToast(this, resources.getString(R.string.s_common_network_disconnected))
        }
        
        // initPlayerView calls this again, which only reassigns the same close-icon listener.
        setNotNowListener()
        initPlayerView(R.raw.splash_b_video)
        initRecyclerView()
        // showPolicy needs this string to contain both "Terms of Service" and "Privacy Policy".
        val policy = resources.getString(R.string.s_var_1st_wk_policy_new)
        showPolicy(policy)

        // Buys yearly.01 and marks the click, so a later purchase failure shows a toast.
        findViewById<RelativeLayout>(R.id.subscribe_next_btn).setOnClickListener {

            if (FastClickUtil.isNotFastClick()) {
                if(mIsRestoreFailure){
                    ToastUtil.showFailToast(this, "unknow error.")
                    return@setOnClickListener
                }
                mSubscribeButtonClicked = true
                mPurchaseSku = "com.telmetia.celebritycam.subscription.yearly.01"
                FlurryUtil.logSubscribe("y_3d_5999_s1_c_continue", CelelbrityCamApplication.mSubscribeFrom )
                subscribeSuperCam()
            }
        }
        // Buys yearly.20200326 without setting mSubscribeButtonClicked, so its failures toast only
        // if an earlier click or event left that flag true.
        findViewById<RelativeLayout>(R.id.subscribe_next_btn_1).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if(mIsRestoreFailure){
                    ToastUtil.showFailToast(this, "unknow error.")
                    return@setOnClickListener
                }

                mPurchaseSku = "com.telmetia.celebritycam.subscription.yearly.20200326"
                FlurryUtil.logSubscribe("y_0d_5999_s1_c_continue", CelelbrityCamApplication.mSubscribeFrom )
                subscribeSuperCam()
            }
        }

        // Only highlights this option and sets the weekly SKU; both purchase buttons above
        // overwrite mPurchaseSku before buying.
        findViewById<RelativeLayout>(R.id.rel_abtest_weekly).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                mPurchaseSku = "com.telmetia.celebritycam.subscription.weekly.07"
                findViewById<RelativeLayout>(R.id.rel_abtest_weekly).setBackground(resources.getDrawable(R.drawable.sub_radio_bg))
                findViewById<RelativeLayout>(R.id.rel_abtest_year).setBackground(resources.getDrawable(R.drawable.alpha_bg))

                findViewById<ImageView>(R.id.image_weekly_abtest).setImageResource(R.drawable.sub_splash_select_bg)
                findViewById<ImageView>(R.id.image_year_abtest).setImageResource(R.drawable.sub_splash_normal_bg)
            }
        }

        // Mirror of the weekly selector: it highlights the year row, dims the weekly row and sets
        // yearly.01.
        findViewById<RelativeLayout>(R.id.rel_abtest_year).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                mPurchaseSku = "com.telmetia.celebritycam.subscription.yearly.01"
                findViewById<RelativeLayout>(R.id.rel_abtest_year).setBackground(resources.getDrawable(R.drawable.sub_radio_bg))
                findViewById<RelativeLayout>(R.id.rel_abtest_weekly).setBackground(resources.getDrawable(R.drawable.alpha_bg))

                findViewById<ImageView>(R.id.image_year_abtest).setImageResource(R.drawable.sub_splash_select_bg)
                findViewById<ImageView>(R.id.image_weekly_abtest).setImageResource(R.drawable.sub_splash_normal_bg)
            }
        }

        // Changes only backgrounds and the next-button label; mPurchaseSku is left untouched.
        findViewById<RadioGroup>(R.id.rg_sub).setOnCheckedChangeListener { group, i ->
            when (i) {
                  R.id.rd_week_sub ->{

                      findViewById<RadioButton>(R.id.rd_week_sub).setBackgroundResource(R.drawable.sub_radio_bg)

                      findViewById<RadioButton>(R.id.rd_year_sub).setBackgroundResource(R.drawable.alpha_bg)
                      findViewById<TextView>(R.id.subscribe_tv_next).setText(resources.getString(R.string.s_sub_now))

                }

                R.id.rd_year_sub ->{

                    findViewById<RadioButton>(R.id.rd_week_sub).setBackgroundResource(R.drawable.alpha_bg)

                    findViewById<RadioButton>(R.id.rd_year_sub).setBackgroundResource(R.drawable.sub_radio_bg)

                    findViewById<TextView>(R.id.subscribe_tv_next).setText(resources.getString(R.string.s_start))

                }
            }
        }
        startIndexAnimation()
    }

    private fun startIndexAnimation() {
        // The shake loads from R.anim.shake_x, restarts from its first frame on each repeat, and
        // keeps running until the view is cleared or detached.
        val shake: Animation = AnimationUtils.loadAnimation(this, R.anim.shake_x)//获得描述动画的xml对象
        shake.setRepeatCount(Animation.INFINITE)//设置重复的次数 无限
        shake.setRepeatMode(Animation.RESTART)//设置重复的模式
        findViewById<ImageView>(R.id.b_image_open).startAnimation(shake)//启动动画
    }

    private fun initRecyclerView() {
        // Six feature rows share one icon and differ only in text; the banner view receives the
        // whole list at once.
        val list = listOf<SubscribeC>(
            SubscribeC(R.drawable.cc_vip_1, "Unlimited Celebrity Avatars"),
            SubscribeC(R.drawable.cc_vip_1, "Unlimited Famous Photos"),
            SubscribeC(R.drawable.cc_vip_1, "Lit Filters and Effects"),
            SubscribeC(R.drawable.cc_vip_1, "Amazing Backgrounds"),
            SubscribeC(R.drawable.cc_vip_1, "No Watermark"),
            SubscribeC(R.drawable.cc_vip_1, "Weekly Update"))
        findViewById<SplashCRecyclerViewBanner>(R.id.subscribe_recyclerview).setList(list)
    }


    private fun initPlayerView(resid: Int) {
        // Both sides use the screen width, so the video area is a square as wide as the screen.
        val layoutParams = LinearLayoutCompat.LayoutParams(ScrreenUtil.getScreenWidth(this), ScrreenUtil.getScreenWidth(this))
        findViewById<PlayerView>(R.id.subscribe_player_view).setLayoutParams(layoutParams)
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this)

        val playerView = findViewById<PlayerView>(R.id.subscribe_player_view)
        playerView.player = mExoPlayer
        // The raw data source is opened only to read its resolved uri and is closed right after;
        // playback reads the resource again through DefaultDataSourceFactory.
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(resid))
        val rawResourceDataSource = RawResourceDataSource(this)
        rawResourceDataSource.open(dataSpec)
        val factory = DefaultDataSourceFactory(this,
            Util.getUserAgent(this, "celebritycam")
        )

        val videoSource = ExtractorMediaSource.Factory(factory).createMediaSource(
            Uri.parse(
                rawResourceDataSource.uri.toString()
            )
        )
        rawResourceDataSource.close()
        // LoopingMediaSource without a count repeats the clip with no end.
        val loopsource = LoopingMediaSource(videoSource)

        mExoPlayer.prepare(loopsource)
        mExoPlayer.playWhenReady = true
        // The listener only logs state changes and records STATE_ENDED in mIsPlayed; it does not
        // restart playback.
        mExoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                Logger.d(
                    "playWhenReady=" + playWhenReady + " playbackState="
                            + playbackState
                )
                if (playWhenReady == true && playbackState == Player.STATE_ENDED) {
                    mIsPlayed = true
                }
            }
        })
        setNotNowListener()
    }

    /**
     * Delivered on the main thread; a month event buys the weekly.07 SKU and marks the click so a
     * failure toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeMonthEvent(monthEvent: SubscribeMonthEvent) {
        mSubscribeButtonClicked = true
        mPurchaseSku = "com.telmetia.celebritycam.subscription.weekly.07"
        subscribeSuperCam()
    }

    /**
     * Delivered on the main thread; a year event buys yearly.01 with the same click marking.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeYearEvent(yearEvent: SubscribeYearEvent) {
        mSubscribeButtonClicked = true
        mPurchaseSku = "com.telmetia.celebritycam.subscription.yearly.01"
        subscribeSuperCam()
    }

    /**
     * The unconditional assignment after the check means playback resumes whatever mIsPlayed
     * holds; onPause likewise always pauses.
     */
    override fun onResume() {
        super.onResume()
        if (mIsPlayed) {
            mExoPlayer.playWhenReady = true
        }
        mExoPlayer.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        if (mIsPlayed) {
            mExoPlayer.playWhenReady = false
        }
        mExoPlayer.playWhenReady = false
    }

    /**
     * Offline or after a restore failure, it returns with a toast before any billing call;
     * otherwise it clears mIsRestored so later restore callbacks stay silent.
     */
    private fun subscribeSuperCam() {

        if (!NetworkUtils.isConnected()) {
            ToastUtil.showFailToast(this, resources.getString(R.string.s_common_network_disconnected))
            return
        }
        if(mIsRestoreFailure){
            ToastUtil.showFailToast(this
                ,resources.getString(R.string.s_common_google_paly_disconnected))
            return
        }

        mIsRestored = false
        mGooglePay.startToSubscribe = true
        // Each known SKU maps to itself; any other mPurchaseSku leaves sku null.
        var sku: String? = null
        if(mPurchaseSku =="com.telmetia.celebritycam.subscription.yearly.01"){
            sku = "com.telmetia.celebritycam.subscription.yearly.01"
        }
        if(mPurchaseSku == "com.telmetia.celebritycam.subscription.weekly.07") {
            sku = "com.telmetia.celebritycam.subscription.weekly.07"
        }

        if(mPurchaseSku =="com.telmetia.celebritycam.subscription.yearly.20200326"){
            sku = "com.telmetia.celebritycam.subscription.yearly.20200326"
        }

        // Example: with no restore result yet and getProductId() null, the two-argument overload
        // runs; after a restore reporting a purchase, the list overload runs even if the id is
        // null.
        if (mIsPurchased) {
            mGooglePay.getBillManager().initiatePurchaseFlow(sku,
                arrayListOf(mGooglePay.getProductId()), BillingClient.SkuType.SUBS);
        } else {
            if(mGooglePay.getProductId() != null) {
                mGooglePay.getBillManager().initiatePurchaseFlow(sku,
                    arrayListOf(mGooglePay.getProductId()), BillingClient.SkuType.SUBS);
            }else{
                mGooglePay.getBillManager().initiatePurchaseFlow(sku, BillingClient.SkuType.SUBS);
            }
        }
    }

    /**
     * WebActivity reads the title and url from these two extras; both policy links and both spans
     * use this method.
     */
    fun openWeb(title: String, url: String) {
        val jumpIntent = Intent(this, WebActivity::class.java)
        jumpIntent.putExtra("com.telmetia.celebritycam.web.WEB_TITLE", title)
        jumpIntent.putExtra("com.telmetia.celebritycam.web.WEB_URL", url)
        startActivity(jumpIntent)
    }

    /**
     * A null or empty list changes nothing; otherwise prices convert from micros, for example
     * 59990000 micros gives 59.99.
     */
    override fun onSkuGet(skuDetails: List<SkuDetails>?) {
        skuDetails?.let {
            if (it.isNotEmpty()) {
                skuDetails?.forEach{
                    if(it.sku== "com.telmetia.celebritycam.subscription.weekly.07"){
                        mCurrency = it.priceCurrencyCode
                        //it.priceAmountMicros 此金额等于指定币种价格 * 百万
                        val mReal = it.priceAmountMicros.toDouble()
                        mMonthPrice  = mReal/1000000
                    }

                    if(it.sku == "com.telmetia.celebritycam.subscription.yearly.01"){
                        mCurrency = it.priceCurrencyCode
                        //it.priceAmountMicros 此金额等于指定币种价格 * 百万
                        val mReal = it.priceAmountMicros.toDouble()
                        // Only weekly.07 and yearly.01 are priced; yearly.20200326 and any other
                        // SKU are skipped. mCurrency keeps the code of whichever matching SKU came
                        // last.
                        mYearPrice  = mReal/1000000
                    }
                }
            }
        }
    }

    /**
     * After the activity stops, a purchase failure stays silent until a button or bus event sets
     * the flag again.
     */
    override fun onStop() {
        super.onStop()
        mSubscribeButtonClicked = false
    }

    /**
     * GooglePay is destroyed only if initialized; onPurchaseSuccess may already have destroyed it,
     * and then destroy runs a second time here.
     */
    override fun onDestroy() {
        Logger.d("SubscribeActivity onDestory")
        mExoPlayer.release()
        if (this::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }
        EventBus.getDefault().unregister(this)
        mPriceLogged = false
        super.onDestroy()
    }

    /**
     * The fixed 59.99 USD goes to the event for both yearly SKUs; a weekly purchase logs no
     * success event here.
     */
    override fun onPurchaseSuccess() {

        if("com.telmetia.celebritycam.subscription.yearly.20200326" == mPurchaseSku){
            FlurryUtil.appsFlyerEvent("y_0d_5999_s1_c_success", 59.99
                , "USD"
            )
        }

        if("com.telmetia.celebritycam.subscription.yearly.01" == mPurchaseSku){
            FlurryUtil.appsFlyerEvent("y_3d_5999_s1_c_success", 59.99
                , "USD"
            )
        }


        Logger.d("onPurchaseSuccess ccccccc mPurchaseSku:$mPurchaseSku")
        if (this::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }

        // From guidance with all permissions granted, the asset copy opens MainActivity; otherwise
        // PermissionActivity opens with the purchase-success dialog extra. Any other source posts
        // the subscribed state and returns result code 1001.
        if (mFrom.equals(FROM_GUIDANCE)) {
            if (checkPermission()) {
                copyAssetsResources()
            } else {
                val intent = Intent(this, PermissionActivity::class.java)
                intent.putExtra("com.telmetia.celebritycam.permission.SHOW_PURCHASE_SUCCESS_DIALOG", true)
                startActivity(intent)
                finish()
            }
        } else {
            EventBus.getDefault().post(SubscribeStateChangeEvent(true))
            setResult(1001)
            finish()
        }
    }

    /**
     * Every restore result clears the failure block and records the purchase state; the event and
     * the toasts follow only after a restore-link click.
     */
    override fun onRestoreSuccess(isPurchased: Boolean) {
        mIsRestoreFailure =false
        mIsPurchased = isPurchased
        if (mIsRestored) {
            EventBus.getDefault().post(OnRestoreChangeEvent(""))
            if (isPurchased) {
                ToastUtil.showSuccessToast(this, getString(R.string.s_restored))
            } else {
                ToastUtil.showSuccessToast(this, getString(R.string.s_not_purchased))
            }
        }
    }

    /**
     * 显示使用隐私条款内容
     */
    private fun showPolicy(description: String) {

        // Each link span runs from the last occurrence of its phrase to that index plus the phrase
        // length (16 and 14). For example, "Terms of Service" at index 40 spans 40 to 56. A
        // missing phrase gives start -1, which setSpan rejects with an exception.
        val policy = SpannableStringBuilder()
        policy.append(description)


        /**
         * 可点击跳转到terms of service
         */
        var start = description.lastIndexOf("Terms of Service")
        var end = description.lastIndexOf("Terms of Service") + 16
        policy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (FastClickUtil.isNotFastClick()) {
                    openWeb("Terms of Service", "https://www.vendor.example/support/terms.htm")
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        /**
         * 修改terms of service颜色
         */
        val colorSpan = ForegroundColorSpan(Color.parseColor("#6CC5FB"))
        // The extra color span applies the same color as the privacy span's updateDrawState, so
        // both links render alike.
        policy.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        /**
         * 可点击跳转到privacy policy
         */
        start = description.lastIndexOf("Privacy Policy")
        end = description.lastIndexOf("Privacy Policy") + 14
        policy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (FastClickUtil.isNotFastClick()) {
                    openWeb("Privacy Policy", "https://www.vendor.example/support/privacy.htm")
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.setColor(Color.parseColor("#6CC5FB"))
                ds.setUnderlineText(true)
            }

        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        /**
         * 修改privacy policy颜色
         */
        policy.setSpan(ForegroundColorSpan(Color.parseColor("#6CC5FB")),
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //在文本框中通过设置setMovementMethod来实现某一部分文字的点击效果
        findViewById<AppCompatTextView>(R.id.description_view).setMovementMethod(
            LinkMovementMethod.getInstance())
        findViewById<AppCompatTextView>(R.id.description_view).setText(policy)
    }

    /**
     * Every finish() call in this activity, including those in billing callbacks and the close
     * handler, plays the bottom exit transition.
     */
    override fun finish() {
        super.finish()
        //在 activity finish()的方法调用之后就可以添加转场动画了
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
    }

    /**
     * Blocks all purchase paths until a later onRestoreSuccess; the toast appears only after a
     * restore-link click.
     */
    override fun onRestoreFailure() {
        mIsRestoreFailure = true
        if (mIsRestored) {
            ToastUtil.showSuccessToast(this, getString(R.string.s_restore_purchase_failed))
        }
    }

    override fun onPurchaseFailure() {
        //当点击订阅按钮时，如果订阅失败，提示订阅失败
        if (mSubscribeButtonClicked) {
            ToastUtil.showSuccessToast(this, getString(R.string.s_failed_purchase))
        }
    }
    /**
     * Shown on every cancel, regardless of mSubscribeButtonClicked.
     */
    override fun onCancel() {
        ToastUtil.showSuccessToast(this, getString(R.string.s_cancel_purchase))
    }



    private fun setNotNowListener() {
        // The close icon only opens the confirmation dialog; leaving the screen happens in
        // onSubscribeCloseEvent when SubscribeCloseEvent arrives.
        findViewById<AppCompatImageView>(R.id.supercam_cam_icon_close).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                val fragment = SubscribeDialogCloseFragment()
                fragment.show(supportFragmentManager, "SubscribeDialogCloseFragment")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeCloseEvent(closeEvent: SubscribeCloseEvent) {
        //关闭订阅页时，判断是否需要copy数据
         if(checkPermission()){
                 if (!KeyValueUtil.getBoolean("is_data_inited")) {
                     copyAssetsResources()
                 } else {
                     val intent = Intent(this, MainActivity::class.java)
                     intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                     startActivity(intent)
                     finish()
                 }
         }else{
            val intent = Intent(this,PermissionActivity::class.java)
            startActivity(intent)
            finish()
        }
    }



    /**
     * Returns true only when camera, audio recording and external-storage write are all granted;
     * any single missing grant gives false.
     */
    private fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return true
    }

    @SuppressLint("CheckResult")
    private fun copyAssetsResources() {
        // The callable runs on the io scheduler, and its result is delayed one second before the
        // main-thread consumer opens MainActivity. Only success stores is_data_inited, so after an
        // error a later close event copies again.
        Observable.fromCallable<String> {
            val names = CelelbrityCamApplication.instance.assets.list("")
            if (names != null && names.isNotEmpty()) {
                for (name in names) {
                    // Only these three bundles at the asset root are copied; every other root
                    // asset is skipped.
                    if (name != "face_beautification.bundle"
                        && name != "fuzzytoonfilter.bundle"
                        && name != "fxaa.bundle"
                    ) {
                        continue
                    }
                    val file = File(Constants.bundlePath + name)
                    // A missing parent directory is created first; otherwise any existing file is
                    // deleted and recreated before the copy overwrites it.
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                        file.createNewFile()
                    } else {
                        if (file.exists()) {
                            file.delete()
                        }
                        file.createNewFile()
                    }
                    FileUtils.copyFile(CelelbrityCamApplication.instance.assets.open(name), file)
                }
            }
            copyFilterImage()
            copyDefaultBundle()
            ""
        }.delay(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer{
                KeyValueUtil.put("is_data_inited", true)
                Logger.d("PermissionActivity 打开首页")
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            },
                Consumer{
                it.printStackTrace()

                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            })

    }

    private fun copyFilterImage() {
        // A null or empty asset list returns without copying; each file from assets/filter goes
        // under Constant.FILTER_PATH with the same replace-then-copy steps.
        val names = CelelbrityCamApplication.instance.assets.list("filter") ?: return
        if (names.isEmpty()) {
            return
        }
        for (name in names) {
            val file = File(Constant.FILTER_PATH + name)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            } else {
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
            }
            FileUtils.copyFile(CelelbrityCamApplication.instance.assets.open("filter/$name"), file)
        }
    }

    private fun copyDefaultBundle() {
        // Copies assets/default into a default folder under Constants.bundlePath; a null or empty
        // list returns early.
        val names = CelelbrityCamApplication.instance.assets.list("default") ?: return
        if (names.isEmpty()) {
            return
        }
        for (name in names) {
            val file = File(Constants.bundlePath + "default/" + name)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            } else {
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
            }
            FileUtils.copyFile(CelelbrityCamApplication.instance.assets.open("default/$name"), file)
        }
    }

    companion object {
        /**
         * FROM is the extra key read in onCreate; the other values name the caller, and only
         * FROM_GUIDANCE changes behaviour here.
         */
        const val FROM = "com.telmetia.celebritycam.subscription.FROM"
        const val FROM_MAIN = "com.telmetia.celebritycam.subscription.FROM_MAIN"
        const val FROM_SETTING = "com.telmetia.celebritycam.subscription.FROM_SETTING"
        const val FROM_GUIDANCE = "com.telmetia.celebritycam.subscription.FROM_GUIDANCE"
        const val FROM_FILTER = "com.telmetia.celebritycam.subscription.FROM_FILTER"
        const val FROM_LENS = "com.telmetia.celebritycam.subscription.FROM_LENS"
        const val FROM_DOWNLOAD = "com.telmetia.celebritycam.subscription.FROM_DOWNLOAD"
    }

    /**
     * Back presses are ignored, so the screen closes only through the close dialog flow or a
     * finished purchase.
     */
    override fun onBackPressed() {
        return
    }
}
