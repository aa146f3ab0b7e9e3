/*
 * Bootstraps the app process. onCreate stores the singleton, then starts crash reporting,
 * attribution, analytics, image loading, logging, the ObjectBox store and push token registration,
 * reseeds the filter table and registers a local broadcast receiver. The companion object holds
 * process-wide mutable selections and cached purchase details that any screen can read or
 * overwrite. Network and database work is subscribed on the RxJava io scheduler, so onCreate
 * returns without waiting for it. initObjectbox must run before initFilter, because initFilter
 * reads ObjectBox.boxStore, which is lateinit and throws if read before it is assigned.
 */
package com.telmetia.celebritycam.app

import android.content.Context
import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDexApplication

import com.android.billingclient.api.SkuDetails
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.telmetia.celebritycam.entity.FilterEntity
import com.telmetia.celebritycam.message.MessageReceiver
import com.telmetia.celebritycam.model.PushRequest
import com.telmetia.celebritycam.network.PushNetwork
import com.telmetia.celebritycam.utils.CartoonFilterEnum
import com.facebook.FacebookSdk
import com.facebook.drawee.backends.pipeline.Fresco
import com.faceunity.entity.Effect
import com.flurry.android.FlurryAgent
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.bugly.crashreport.CrashReport

import io.branch.referral.Branch
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class CelelbrityCamApplication : MultiDexApplication(), AppsFlyerConversionListener {
    companion object {

        private const val AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"
        private const val FLURRY_API_KEY = "YOUR_FLURRY_API_KEY"

        /**
         * Assigned first thing in onCreate, so reading it before Application.onCreate has run
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: CelelbrityCamApplication

        var selectedBundleName: String? = ""
        var selectedBackgroundName: String? = null
        var selectedLivePhotoName:String?=null

        var currentIndex: Int = 0

        var mRecordMode: String = "Video"

        var mRecordContent: String = "celebmoji"

        var mCurrentMode: String = "video_avatar_res"

        var mCurrentResourceName: String = "facemoji_default_Animoji"

        var mSubscribeFrom: String = "first"

        var mSkuDetails: List<SkuDetails>? = null

        var backgroundEffect: Effect? = null
        var avatarEffect: Effect? = null
        var avatarIcon: String? = null

        var isViewPagerCanScroll: Boolean = true  // 是否可以滚动
    }

    override fun onCreate() {
        super.onCreate()
        instance =this
        // Initialized before every other setup step, so a crash in any later step already happens
        // with crash reporting running; the third argument turns on the library's debug mode.
        CrashReport.initCrashReport(applicationContext,"YOUR_BUGLY_APP_ID",true)
        initBranch()
        Fresco.initialize(this)
        initLogger()
        initAppsFlyer()
        initFlurry()
        // Must stay ahead of initFilter, which uses the store this call builds.
        initObjectbox()
        initFacebook()
        initFirebase()
        initFilter()
        uploadInfo()
        // Registered on the in-process LocalBroadcastManager, so the receiver only gets intents
        // sent through that manager with MessageReceiver.ACTION, not system broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(MessageReceiver(), IntentFilter(MessageReceiver.ACTION))

        // Global rx error handler
        RxJavaPlugins.setErrorHandler { throwable -> throwable.printStackTrace() }
    }

    private fun initBranch() {
        Branch.getAutoInstance(this)
    }

    /**
     * 初始化FaceBook
     */
    private fun initFacebook() {
        FacebookSdk.sdkInitialize(this)
    }

    fun put(name: String, length:Long){
        // commit writes synchronously on the calling thread and returns once the value is saved to
        // the same "celebritycam" file that get reads.
        getSharedPreferences("celebritycam",Context.MODE_PRIVATE).edit().putLong(name,length).commit()
    }

    fun get(name: String):Long{
        // Returns -1 when name was never stored, so callers can tell a missing entry from a stored
        // length of 0.
        return getSharedPreferences("celebritycam",Context.MODE_PRIVATE).getLong(name,-1)

    }

    /**
     * 系统默认的滤镜插入数据库
     */
    private fun initFilter() {
        Observable.create(ObservableOnSubscribe<String> { e ->

            val cartoonFilters = CartoonFilterEnum.getAllCartoonFilters()
            val filterEntityList = ArrayList<FilterEntity>()

            // The first two filters are free, the rest are VIP
            var i = 0
            // i is the position in the enum list: with five filters, indices 0 and 1 get false as
            // the last constructor argument and indices 2, 3 and 4 get true.
            for (cartoonFilter in cartoonFilters) {
                if (i < 2) {
                    val filterEntity = FilterEntity(
                        null,
                        cartoonFilter.name,
                        cartoonFilter.imageResId,
                        cartoonFilter.style,
                        false
                    )
                    filterEntityList.add(filterEntity)
                } else {
                    val filterEntity = FilterEntity(
                        null,
                        cartoonFilter.name,
                        cartoonFilter.imageResId,
                        cartoonFilter.style,
                        true
                    )
                    filterEntityList.add(filterEntity)
                }
                i++
            }

            val mBox = ObjectBox.boxStore.boxFor(FilterEntity::class.java)
            // Clearing and inserting in one transaction replaces the whole table on each launch,
            // so repeated starts never duplicate rows and readers see either the old set or the
            // new one, never an empty table.
            ObjectBox.boxStore.runInTx {
                mBox.removeAll()
                mBox.put(filterEntityList)
            }

            // The emitted value carries no data and only triggers the success log.
            e.onNext("")
            e.onComplete()
        }).subscribeOn(Schedulers.io())
            .subscribe({ s -> Logger.d("滤镜数据插入数据库成功") }, { throwable -> Logger.e(throwable, "滤镜数据插入数据库失败") })
    }

    private fun initLogger() {
        val formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(false)
            .methodCount(0)
            .methodOffset(7)
            .tag("@@celebritycam@@")
            .build()

        // isLoggable always returns false, so this adapter prints nothing and every Logger call
        // made through it is silent.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    /**
     * 初始化FluRRY
     */
    private fun initFlurry() {
        FlurryAgent.Builder()
            .withLogEnabled(true)
            .withCaptureUncaughtExceptions(false)
            .withContinueSessionMillis(10000)
            .withLogLevel(Log.VERBOSE)
            .build(this, FLURRY_API_KEY)
    }

    /**
     * 初始化FireBase
     */
    private fun initFirebase() {

        //FireBase取token
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    // A failed lookup is logged and dropped, with no retry here.
                    if (!task.isSuccessful) {
                        Logger.d("getInstanceId failed", task.exception)
                        return
                    }

                    // The token can be null even when the task succeeds, and only a non-null token
                    // is uploaded.
                    val token = task.result?.token

                    if (token !=null){
                        Logger.d(token)
                        uploadToken(token)
                    }
                }
            })
    }

    private fun uploadToken(token: String) {

        // The region of the device's default locale is sent along with the token.
        val country = Locale.getDefault().country

        val request = PushRequest(country, token)

        // There is no observeOn, so both callbacks run on an io thread, and a failure is printed,
        // not retried.
        PushNetwork.getPushApi().uploadToken(request)
            .subscribeOn(Schedulers.io())
            .subscribe({ entityResponse -> Logger.d("上传token 成功") }, { throwable ->
                Logger.d("上传token 失败")
                throwable.printStackTrace()
            })
    }

    /**
     * 初始化AppsFlyer
     */
    private fun initAppsFlyer() {
        // 初始化devkey
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, this, this)
        // Tracking starts right after init on the same application. This class gets the
        // attribution callbacks because it is passed to init as the listener.
        AppsFlyerLib.getInstance().startTracking(this)
    }

    /**
     * 初始化ObjectBox数据库
     */
    private fun initObjectbox() {
        ObjectBox.initBoxStore(this)
    }

    override fun onInstallConversionDataLoaded(data: Map<String, String>) {

    }

    override fun onInstallConversionFailure(error: String) {

    }

    override fun onAppOpenAttribution(data: Map<String, String>) {

    }

    override fun onAttributionFailure(error: String) {

    }

    private fun uploadInfo() {
        // Runs once per process start with no arguments, and its result is only logged.
        PushNetwork.getPushApi().uploadInfo()
            .subscribeOn(Schedulers.io())
            .subscribe({ entityResponse -> Logger.d("上传信息成功") }, { throwable -> Logger.d("上传信息失败") })
    }
}
