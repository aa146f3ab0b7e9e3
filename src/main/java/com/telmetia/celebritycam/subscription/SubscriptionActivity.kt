/*
 * Shows a subscription screen with a looping background video, a feature list and two selectable
 * plans, and runs purchases and restores through a GooglePay helper that reports back through the
 * GooglePayListener callbacks. onCreate wires every view and builds the helper. The chosen plan
 * lives in mPurchaseSku, which both subscribeSuperCam and onPurchaseSuccess read, and EventBus
 * events can also start a purchase. Restore callbacks set mIsPurchased and mIsRestoreFailure,
 * which decide whether a purchase replaces an existing subscription and whether purchasing is
 * blocked. When a guidance-flow caller finishes, the screen routes to the permission screen or
 * copies asset bundles before opening MainActivity; any other caller just gets a result and the
 * screen finishes.
 */
package com.telmetia.celebritycam.subscription

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity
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
import com.telmetia.celebritycam.utils.ToastUtil
import com.telmetia.celebritycam.web.WebActivity
import com.faceunity.utils.Constant
import com.faceunity.utils.FileUtils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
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

import kotlinx.android.synthetic.main.activity_subscription.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives purchase, restore, cancel and price callbacks from GooglePay, and subscription requests
 * from EventBus.
 */
class SubscriptionActivity : AppCompatActivity(), GooglePayListener {

    /**
     * Created in initPlayerView, which onCreate calls; onResume, onPause and onDestroy use it
     * without an isInitialized check, so that call must stay in onCreate.
     */
    private lateinit var mExoPlayer: ExoPlayer

    /**
     * Caller's origin extra, compared only against FROM_GUIDANCE; null when the extra is missing,
     * which takes the non-guidance branches.
     */
    private var mFrom: String? = null

    /**
     * Set only when the player reports STATE_ENDED while playWhenReady is true.
     */
    private var mIsPlayed: Boolean = false

    /**
     * Result of the last restore; subscribeSuperCam uses it to pass the current product id as the
     * subscription being replaced.
     */
    private var mIsPurchased: Boolean = false

    /**
     * Replaced with a new instance on each restore tap; onDestroy and onPurchaseSuccess still
     * check isInitialized before destroying it.
     */
    lateinit var mGooglePay: GooglePay

    /**
     * Gates the failure toast in onPurchaseFailure. The continue button and both bus events set
     * it, and onStop clears it, so a failure reported after the screen stops shows nothing.
     */
    private var mSubscribeButtonClicked: Boolean = false

    /**
     * True only for a restore the user tapped; gates the restore toasts and OnRestoreChangeEvent.
     * subscribeSuperCam clears it so restore callbacks during a purchase stay silent.
     */
    private var mIsRestored: Boolean = false

    private var mPriceLogged: Boolean = false

    /**
     * Set by onRestoreFailure and cleared by onRestoreSuccess; while true, neither the continue
     * button nor subscribeSuperCam starts a purchase.
     */
    private var mIsRestoreFailure: Boolean = false

    /**
     * Starts on the yearly plan, so pressing continue without picking a plan buys SKU_YEAR.
     */
    private var mPurchaseSku: String? = SKU_YEAR

    /**
     * Filled by onSkuGet; holds the currency of whichever matching sku was read last, and stays
     * null if none arrived, while onPurchaseSuccess expects it non-null.
     */
    private var mCurrency: String? = null
    /**
     * Prices in major currency units, 0.0 until onSkuGet reports the sku.
     */
    private var mMonthPrice: Double = 0.0
    private var mYearPrice: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        FullScreenUtils.fullScreen(this)
        // getStringExtra returns null when the caller sent no FROM extra.
        mFrom = intent.getStringExtra(FROM)

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        subscribe_description_view.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // One show event is logged per plan offered on the screen.
        FlurryUtil.logSubscribe("w_0d_999_s0_a_show", CelelbrityCamApplication.mSubscribeFrom)
        FlurryUtil.logSubscribe("y_3d_5999_s0_a_show", CelelbrityCamApplication.mSubscribeFrom)

        purchase_privacy_policy_view.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        purchase_restore_purchase_view.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        purchase_term_service_view.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        purchase_privacy_policy_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                openWeb("Privacy Policy", "https://www.photo-app.example/support/privacy.htm")
            }
        }
        // With mIsRestored set first, the onRestoreSuccess and onRestoreFailure callbacks for this
        // fresh GooglePay show toasts and post the restore event.
        purchase_restore_purchase_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if (NetworkUtils.isConnected()) {
                    mIsRestored = true
                    mGooglePay = GooglePay(this, this)
                } else {
                    ToastUtil.showSuccessToast(this, resources.getString(R.string.s_common_network_disconnected))
                }
            }
        }
        purchase_term_service_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                openWeb("Terms of Service", "https://www.photo-app.example/support/terms.htm")
            }
        }
        // Built before the network check, so mGooglePay is always initialized once onCreate
        // returns.
        mGooglePay = GooglePay(this, this)
        // Offline only clears subscribe_continue's listener; subscribe_next_btn is still wired
        // below, and subscribeSuperCam checks the network again.
        if (!NetworkUtils.isConnected()) {
            subscribe_continue.setOnClickListener(null)
            ToastUtil.showFailToast(this, resources.getString(R.string.s_common_network_disconnected))
        }
        // initPlayerView installs the same close listener again, and the later call replaces this
        // one.
        setNotNowListener()
        initPlayerView(R.raw.supercam_subscribe_background)
        initRecyclerView()
        // The string must contain both "Terms of Service" and "Privacy Policy" for showPolicy's
        // spans.
        showPolicy(getString(R.string.s_var_1st_wk_policy_new))


        // The purchase is refused while the last restore failed, and a generic toast is shown
        // instead.
        subscribe_next_btn.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if (!mIsRestoreFailure) {
                    mSubscribeButtonClicked = true
                    if (mPurchaseSku == SKU_MONTH) {
                        FlurryUtil.logSubscribe("y_3d_5999_s0_a_continue", CelelbrityCamApplication.mSubscribeFrom)
                    } else {
                        FlurryUtil.logSubscribe("y_3d_5999_s0_a_continue", CelelbrityCamApplication.mSubscribeFrom)
                    }
                    subscribeSuperCam()
                } else {
                    ToastUtil.showFailToast(this, "unknow error.")
                }
            }
        }
        // Picks SKU_MONTH and swaps the highlight and radio images between the two plan rows;
        // rel_abtest_year1 below mirrors this for SKU_YEAR.
        rel_abtest_weekly1.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                mPurchaseSku = SKU_MONTH
                rel_abtest_weekly1.background = resources.getDrawable(R.drawable.sub_radio_bg)
                rel_abtest_year1.background = resources.getDrawable(R.drawable.alpha_bg)
                image_weekly_abtest1.setImageResource(R.drawable.sub_splash_select_bg)
                image_year_abtest1.setImageResource(R.drawable.sub_splash_normal_bg)
            }
        }
        rel_abtest_year1.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                mPurchaseSku = SKU_YEAR
                rel_abtest_year1.background = resources.getDrawable(R.drawable.sub_radio_bg)
                rel_abtest_weekly1.background = resources.getDrawable(R.drawable.alpha_bg)
                image_year_abtest1.setImageResource(R.drawable.sub_splash_select_bg)
                image_weekly_abtest1.setImageResource(R.drawable.sub_splash_normal_bg)
            }
        }
        // Starts the horizontal shake hint on a_image_open.
        startIndexAnimation()
    }

    /**
     * 左右滑动的动画
     */
    private fun startIndexAnimation() {
        val shake = AnimationUtils.loadAnimation(this, R.anim.shake_x)
        // 设置动画无限次重复播放
        shake.repeatCount = Animation.INFINITE
        shake.repeatMode = Animation.RESTART
        // With INFINITE repeats and RESTART mode, the shake loops from its start until the view's
        // animation is cleared.
        a_image_open.startAnimation(shake)

    }

    /**
     * Feature cards appear in list order, seven drawables in total.
     */
    private fun initRecyclerView() {
        val list = listOf(
                Subscribe(R.drawable.cc_vip_avatars),
                Subscribe(R.drawable.cc_vip_famous),
                Subscribe(R.drawable.cc_vip_filter),
                Subscribe(R.drawable.cc_vip_background),
                Subscribe(R.drawable.cc_vip_text),
                Subscribe(R.drawable.cc_vip_nowatermark),
                Subscribe(R.drawable.cc_vip_update))
        subscribe_recyclerview.setList(list)
    }

    /**
     * name is a raw resource id; playback is wrapped in LoopingMediaSource so the background video
     * repeats.
     */
    private fun initPlayerView(name: Int) {
        val context = this@SubscriptionActivity

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(context)

        subscribe_player_view.player = mExoPlayer
        // 2. 给这个视频文件生成一个 data spec
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(name))
        // 3. 创建一个 MediaSource
        val rawResourceDataSource = RawResourceDataSource(context)
        // The raw source is opened only to read back its uri and closed again; playback reads
        // through a separate source from DefaultDataSourceFactory.
        rawResourceDataSource.open(dataSpec)
        val factory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "celebritycam"))
        val videoSource = ExtractorMediaSource.Factory(factory).createMediaSource(Uri.parse(rawResourceDataSource.uri.toString()))
        rawResourceDataSource.close()
        // Plays the specified media source infinite times.
        val loopingMediaSource = LoopingMediaSource(videoSource)
        // 4. 播放
        mExoPlayer.prepare(loopingMediaSource)
        // Playback starts as soon as preparation completes, without waiting for onResume.
        mExoPlayer.playWhenReady = true

        // The listener only logs state and records completion in mIsPlayed.
        mExoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                Logger.d("playWhenReady=$playWhenReady playbackState=$playbackState")
                if (playWhenReady) {
                    if (playbackState == Player.STATE_ENDED) { // 播放完成
                        mIsPlayed = true
                    }
                }
            }
        })

        // Reinstalls the close listener already set in onCreate.
        setNotNowListener()
    }

    /**
     * Delivered on the main thread; marks the button as clicked so a failed purchase still shows a
     * toast, then buys the monthly sku.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeMonthEvent(monthEvent: SubscribeMonthEvent) {
        mSubscribeButtonClicked = true
        mPurchaseSku = SKU_MONTH
        subscribeSuperCam()
    }

    /**
     * Same as the monthly handler but selects SKU_YEAR.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeYearEvent(yearEvent: SubscribeYearEvent) {
        mSubscribeButtonClicked = true
        mPurchaseSku = SKU_YEAR
        subscribeSuperCam()
    }

    override fun onResume() {
        super.onResume()
        // The unconditional line after this resumes playback whether or not mIsPlayed is set.
        if (mIsPlayed) mExoPlayer.playWhenReady = true
        mExoPlayer.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // As in onResume, playback pauses regardless of mIsPlayed.
        if (mIsPlayed) mExoPlayer.playWhenReady = false
        mExoPlayer.playWhenReady = false
    }

    /**
     * Checks network, then restore state, before starting a billing flow; startToSubscribe is set
     * on the helper before the flow begins.
     */
    private fun subscribeSuperCam() {
        if (NetworkUtils.isConnected()) {
            if (!mIsRestoreFailure) {
                mIsRestored = false
                mGooglePay.startToSubscribe = true
                // mPurchaseSku is only ever assigned one of the two constants, so sku ends up as
                // one of them.
                var sku: String? = null
                if (mPurchaseSku == SKU_YEAR) {
                    sku = SKU_YEAR
                }
                if (mPurchaseSku == SKU_MONTH) {
                    sku = SKU_MONTH
                }
                // When a restore found a purchase, or the helper already knows a product id, that
                // id goes in as the old sku list so the flow replaces the existing subscription.
                // Example: restore gives isPurchased true with product id SKU_YEAR and the user
                // picks SKU_MONTH, so the call is initiatePurchaseFlow(SKU_MONTH, [SKU_YEAR],
                // SUBS).
                if (mIsPurchased) { //更改订阅
                    mGooglePay.getBillManager().initiatePurchaseFlow(sku, arrayListOf(mGooglePay.getProductId()), BillingClient.SkuType.SUBS)
                } else { //正常订阅
                    if (mGooglePay.getProductId() != null) { //更改订阅
                        mGooglePay.getBillManager().initiatePurchaseFlow(sku, arrayListOf(mGooglePay.getProductId()), BillingClient.SkuType.SUBS)
                    } else {
                        // No known product, so this starts a plain new subscription for sku.
                        mGooglePay.getBillManager().initiatePurchaseFlow(sku, BillingClient.SkuType.SUBS)
                    }
                }
            } else {
                ToastUtil.showFailToast(this, resources.getString(R.string.s_common_google_paly_disconnected))
            }
        } else {
            ToastUtil.showFailToast(this, resources.getString(R.string.s_common_network_disconnected))
        }
    }

    /**
     * The extra keys must match those WebActivity reads for its title and address.
     */
    fun openWeb(title: String, url: String) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("com.telmetia.celebritycam.web.WEB_TITLE", title)
        intent.putExtra("com.telmetia.celebritycam.web.WEB_URL", url)
        startActivity(intent)
    }

    /**
     * A null or empty list leaves the prices at 0.0 and the currency null; skus other than the two
     * constants are ignored.
     */
    override fun onSkuGet(skuDetails: List<SkuDetails>?) {
        if (skuDetails != null && skuDetails.size > 0) {
            for (skuDetail in skuDetails) {
                if (skuDetail.sku == SKU_MONTH) {
                    mCurrency = skuDetail.priceCurrencyCode
                    // Micros are millionths of the unit, for example 4990000 becomes 4.99.
                    mMonthPrice = skuDetail.priceAmountMicros.toDouble() / 1000000
                }
                if (skuDetail.sku == SKU_YEAR) {
                    mCurrency = skuDetail.priceCurrencyCode
                    mYearPrice = skuDetail.priceAmountMicros.toDouble() / 1000000
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Clears the click flag so purchase failures arriving after the screen stops show no
        // toast.
        mSubscribeButtonClicked = false
    }

    override fun onDestroy() {
        Logger.d("SubscribeActivity onDestory")
        // Player and helper are released here, and the screen is unregistered from EventBus, so no
        // callback or event reaches the activity after this.
        mExoPlayer.release()
        if (this::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }
        EventBus.getDefault().unregister(this)
        mPriceLogged = false
        super.onDestroy()
    }

    /**
     * Logs the success with the stored price and currency of the chosen plan, then releases the
     * billing helper before leaving.
     */
    override fun onPurchaseSuccess() {
        if (SKU_MONTH == mPurchaseSku) {
            FlurryUtil.appsFlyerEvent("w_0d_999_s0_a_success",
                    mMonthPrice,
                    mCurrency!!)
            FlurryUtil.logSubscribe("w_0d_999_s0_a_success", CelelbrityCamApplication.mSubscribeFrom)
        }
        if (SKU_YEAR == mPurchaseSku) {
            FlurryUtil.appsFlyerEvent("y_3d_5999_s0_a_success",
                    mYearPrice,
                    mCurrency!!)
            FlurryUtil.logSubscribe("y_3d_5999_s0_a_success", CelelbrityCamApplication.mSubscribeFrom)
        }
        // The helper is destroyed here and again in onDestroy.
        if (this::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }
        // Guidance flow: with all permissions granted, assets are copied and MainActivity opens;
        // otherwise PermissionActivity opens with the purchase success dialog flag.
        if (mFrom == FROM_GUIDANCE) {
            if (checkPermission()) {
                copyAssetsResources()
            } else {
                val intent = Intent(this, PermissionActivity::class.java)
                intent.putExtra("com.telmetia.celebritycam.permission.SHOW_PURCHASE_SUCCESS_DIALOG", true)
                startActivity(intent)
                finish()
            }
        } else {
            // Other callers hear about the new state through the posted event and result code
            // 1001.
            EventBus.getDefault().post(SubscribeStateChangeEvent(true))
            setResult(1001)
            finish()
        }
    }

    /**
     * State is always updated; toasts and the restore event appear only for a restore the user
     * tapped.
     */
    override fun onRestoreSuccess(isPurchased: Boolean) {
        mIsRestoreFailure = false
        mIsPurchased = isPurchased
        if (mIsRestored) {
            // Posted with an empty string, and only for a user-initiated restore.
            EventBus.getDefault().post(OnRestoreChangeEvent(""))
            if (isPurchased) {
                ToastUtil.showSuccessToast(this, this.resources.getString(R.string.s_restored))
            } else {
                ToastUtil.showSuccessToast(this, this.resources.getString(R.string.s_not_purchased))
            }
        }
    }

    /**
     * Turns the two phrases in s into tappable colored links that open WebActivity.
     */
    private fun showPolicy(s: String) {
        val sp = SpannableStringBuilder()
        sp.append(s)
        // 16 is the length of "Terms of Service". If the phrase is missing, lastIndexOf gives -1,
        // start is -1, and setSpan throws.
        val start = s.lastIndexOf("Terms of Service")
        val end = s.lastIndexOf("Terms of Service") + 16
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (FastClickUtil.isNotFastClick()) {
                    openWeb("Terms of Service", "https://www.photo-app.example/support/terms.htm")
                }
            }
        }

        sp.setSpan(clickableSpan1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#6CC5FB")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 14 is the length of "Privacy Policy", with the same -1 precondition as above.
        val start1 = s.lastIndexOf("Privacy Policy")
        val end1 = s.lastIndexOf("Privacy Policy") + 14
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (FastClickUtil.isNotFastClick()) {
                    openWeb("Privacy Policy", "https://www.photo-app.example/support/privacy.htm")
                }
            }

            // Overriding the draw state forces this link's color and underline instead of the text
            // view's link defaults.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#6CC5FB")
                ds.isUnderlineText = true
            }
        }

        sp.setSpan(clickableSpan2, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#6CC5FB")), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpans.
        description_view.movementMethod = LinkMovementMethod.getInstance()
        description_view.text = sp

    }

    /**
     * Every finish, including those from the copy and close paths, plays the bottom exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
    }

    override fun onRestoreFailure() {
        mIsRestoreFailure = true
        if (mIsRestored) {
            ToastUtil.showSuccessToast(this, this.resources.getString(R.string.s_restore_purchase_failed))
        }
    }

    override fun onCancel() {
        ToastUtil.showSuccessToast(this, this.resources.getString(R.string.s_cancel_purchase))
    }

    /**
     * The back key is ignored, so the close icon is the only way out of this screen.
     */
    override fun onBackPressed() { // 监听物理返回键
    }

    /**
     * In the guidance flow with permissions granted, the close icon copies assets on first run and
     * otherwise opens MainActivity; without permissions it opens PermissionActivity without the
     * dialog flag. Any other caller simply finishes.
     */
    private fun setNotNowListener() {
        supercam_cam_icon_close.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if (mFrom == FROM_GUIDANCE) {
                    if (checkPermission()) {
                        if (!KeyValueUtil.getBoolean("is_data_inited")) {
                            copyAssetsResources()
                        } else {
                            val intent = Intent(this, MainActivity::class.java)
                            // CLEAR_TOP clears the activities above an existing MainActivity in
                            // the task instead of stacking another one over them.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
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

    override fun onPurchaseFailure() {
        if (mSubscribeButtonClicked) {
            // Shown only after the user asked to buy during this visible session.
            ToastUtil.showSuccessToast(this, this.resources.getString(R.string.s_failed_purchase))
        }
    }

    /**
     * True only when camera, audio recording and external storage write are all granted.
     */
    private fun checkPermission(): Boolean { // 权限判断
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The callable runs on the io scheduler; delay holds its result for one second before it
     * reaches the main thread.
     */
    private fun copyAssetsResources() {
        Observable.fromCallable {
            val lists = CelelbrityCamApplication.instance.assets.list("")
            if (lists != null) {
                for (value in lists) {
                    // From the asset root, only these three bundles are copied.
                    if (value == "face_beautification.bundle" || value == "fuzzytoonfilter.bundle" || value == "fxaa.bundle") {
                        val file = File(Constants.bundlePath + value)
                        // A missing parent is created; otherwise any existing file is deleted and
                        // recreated, so each copy writes into an empty file.
                        if (!file.parentFile.exists()) {
                            file.parentFile.mkdirs()
                            file.createNewFile()
                        } else {
                            if (file.exists()) {
                                file.delete()
                            }
                            file.createNewFile()
                        }
                        FileUtils.copyFile(CelelbrityCamApplication.instance.assets.open(value), file)
                    }
                }
            }
            // Filter images are copied next, then default bundles; an exception anywhere skips the
            // remaining copies and goes to the error callback.
            copyFilterImage()
            copyDefaultBundle()
            ""
        }
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The flag is set only on success. The error path still opens MainActivity but
                    // leaves the flag false, so a later guidance close copies again.
                    KeyValueUtil.put("is_data_inited", true)
                    Logger.d("PermissionActivity 打开首页")
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    startActivity(intent)
                    finish()
                }, {
                    it.printStackTrace()
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    startActivity(intent)
                    finish()
                })
    }

    /**
     * Runs on the io thread inside copyAssetsResources. Each entry of the filter asset folder is
     * copied under the same name into FILTER_PATH.
     */
    private fun copyFilterImage() {
        val lists = CelelbrityCamApplication.instance.assets.list("filter")
        if (lists != null) {
            for (value in lists) {
                val file = File(Constant.FILTER_PATH + value)
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                    file.createNewFile()
                } else {
                    if (file.exists()) {
                        file.delete()
                    }
                    file.createNewFile()
                }
                FileUtils.copyFile(CelelbrityCamApplication.instance.assets.open("filter/" + value), file)
            }
        }
    }

    /**
     * Same copy pattern for the default asset folder, written under bundlePath plus "default/".
     */
    private fun copyDefaultBundle() {
        val lists = CelelbrityCamApplication.instance.assets.list("default")
        if (lists != null) {
            for (value in lists) {
                val file = File(Constants.bundlePath + "default/" + value)
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                    file.createNewFile()
                } else {
                    if (file.exists()) {
                        file.delete()
                    }
                    file.createNewFile()
                }
                FileUtils.copyFile(CelelbrityCamApplication.instance.assets.open("default/" + value), file)
            }
        }
    }

    companion object {

        /**
         * Product ids passed to the billing flow and matched in onSkuGet and onPurchaseSuccess.
         */
        private const val SKU_YEAR = "com.telmetia.celebritycam.subscription.yearly.01"
        private const val SKU_MONTH = "com.telmetia.celebritycam.subscription.weekly.07"

        /**
         * Intent extra key for the caller's origin; only FROM_GUIDANCE changes behaviour in this
         * screen.
         */
        const val FROM = "com.telmetia.celebritycam.subscription.FROM"
        const val FROM_GUIDANCE = "com.telmetia.celebritycam.subscription.FROM_GUIDANCE"

        /**
         * These origins all follow the non-guidance paths here.
         */
        const val FROM_FILTER = "com.telmetia.celebritycam.subscription.FROM_FILTER"
        const val FROM_LENS = "com.telmetia.celebritycam.subscription.FROM_LENS"
        const val FROM_SETTING = "com.telmetia.celebritycam.subscription.FROM_SETTING"
        const val FROM_DOWNLOAD = "com.telmetia.celebritycam.subscription.FROM_DOWNLOAD"
        const val FROM_MAIN = "com.telmetia.celebritycam.subscription.FROM_MAIN"
    }


}
