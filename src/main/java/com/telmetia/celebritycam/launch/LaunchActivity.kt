/*
 * Gets the app from cold start to its first real screen. onCreate starts a Firebase Remote Config
 * fetch and a subscription lookup, then creates a GooglePay client with this activity as its
 * listener. A restore callback, whether success or failure, tears that client down and copies
 * rendering assets to storage on a background thread. About two seconds later, gotoUI picks
 * MainActivity, PermissionActivity or a subscription page. It decides from the current permissions
 * and the KeyValueUtil keys has_subscribed, is_first_use_lens and splash_style. Permission results
 * and onResume can build a new GooglePay, which puts the launch back on the restore path.
 */
package com.telmetia.celebritycam.launch

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AppsFlyerLib
import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.app.AnimojiDataManager
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.googlepay.GooglePay
import com.telmetia.celebritycam.googlepay.GooglePayListener
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.model.EntityResponse
import com.telmetia.celebritycam.model.SubscribeInfo
import com.telmetia.celebritycam.network.PushNetwork
import com.telmetia.celebritycam.permission.PermissionActivity
import com.telmetia.celebritycam.permission.PermissionDialogFragment
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.subscription.SubscriptionBActivity
import com.telmetia.celebritycam.subscription.SubscriptionCActivity
import com.telmetia.celebritycam.utils.Constants
import com.telmetia.celebritycam.utils.FullScreenUtils
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.NetworkUtils
import com.faceunity.utils.Constant
import com.faceunity.utils.FileUtils
import com.flurry.android.FlurryAgent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.orhanobut.logger.Logger
import io.branch.referral.Branch
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

class LaunchActivity : AppCompatActivity() , GooglePayListener{

    /**
     * Set only through setNeedCheckPermissionOnResume, and nothing in this class sets it back to
     * false. While it is true, every onResume checks the permissions again.
     */
    private var mNeedCheckPermissionOnResume: Boolean = false
    /**
     * Assigned in onCreate and assigned again whenever all permissions are found granted. The
     * restore callbacks check isInitialized before calling destroy.
     */
    lateinit var mGooglePay: GooglePay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        FullScreenUtils.fullScreen(this)
        AppsFlyerLib.getInstance().sendDeepLinkData(this)
        // The fetch is asynchronous, so its values may reach storage after gotoUI has already read
        // splash_style.
        initFbConfig(this)
        if (NetworkUtils.isConnected()) {
            AnimojiDataManager.loadData()

            checkSubscribeInfo()
        } else {
            // product_normal_name stands in for all four product keys. Offline with no stored
            // names, the built-in defaults are written, the same values as setDefaultSubscription.
            if (KeyValueUtil.getString("product_normal_name") == null) {
                KeyValueUtil.put("product_normal_name", "w_3d_999_s0_b")
                KeyValueUtil.put("product_discount_name", "w_7d_999_s1_b")
                KeyValueUtil.put("subscribe_name", "com.telmetia.celebritycam.subscription.weekly.01")
                KeyValueUtil.put("discounts_name", "com.telmetia.celebritycam.subscription.weekly.02")
            }
        }
        // The billing client is created after the branch above, with this activity as the
        // listener, and its restore callbacks continue the launch.
        mGooglePay = GooglePay(this,this)
        KeyValueUtil.put("appsflyerid", AppsFlyerLib.getInstance().getAppsFlyerUID(this))

    }
    /**
     * The purchase, cancel and SKU callbacks do nothing on this screen, so only the two restore
     * callbacks move the launch forward.
     */
    override fun onPurchaseFailure() {

    }

    override fun onCancel() {

    }

    override fun onSkuGet(skuDetails: List<SkuDetails>?) {

    }

    override fun onPurchaseSuccess() {

    }

    override fun onRestoreFailure() {
        Logger.d(" LaunchActivity onRestoreFailure")
        if (this::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }
        copyAssetsResources()
    }

    /**
     * isPurchased is not read here, and gotoUI takes the subscription state from has_subscribed
     * instead. Success and failure therefore lead to the same copy and routing.
     */
    override fun onRestoreSuccess(isPurchased: Boolean) {
        Logger.d(" LaunchActivity onRestoreSuccess")
        if (this::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }
        copyAssetsResources()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only a non-empty result is handled. Each branch then checks the live permission state
        // rather than the contents of grantResults.
        if (grantResults.isNotEmpty()) {
            // Request codes 1001, 1002 and 1003 pair with camera, microphone and storage. For
            // example, if camera is granted while the microphone is still denied, nothing else
            // happens, because checkPermission needs all three.
            if (requestCode == 1001) {
                if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    PermissionDialogFragment(getString(R.string.s_use_camera)).show(supportFragmentManager, "PermissionDialogFragment")
                } else {
                    if (checkPermission()){
                        mGooglePay =  GooglePay(this,this)
                    }
                }
            }
            if (requestCode == 1002) {
                if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    PermissionDialogFragment(getString(R.string.s_allow_mic_access)).show(supportFragmentManager, "PermissionDialogFragment")
                } else {
                    if (checkPermission()){
                        mGooglePay =  GooglePay(this,this)
                    }
                }
            }
            if (requestCode == 1003) {
                if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                    PermissionDialogFragment(getString(R.string.s_allow_photo_access)).show(supportFragmentManager, "PermissionDialogFragment")
                } else {
                    if (checkPermission()) {
                        mGooglePay =  GooglePay(this,this)
                    }
                }
            }
        }
    }
    private fun  checkSubscribeInfo(){
        // The device's ANDROID_ID is the only identifier sent with the subscription lookup.
        val androidId=Settings.Secure.getString(contentResolver,Settings.Secure.ANDROID_ID)
        val pushApi = PushNetwork.getPushApi()
        // The request runs on the io scheduler and its result arrives on the main thread. Nothing
        // waits for it, so routing can happen before it finishes.
        pushApi.checkSubscribeInfo(androidId = androidId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: EntityResponse<SubscribeInfo> ->
                    if (t.code == 200) {
                        Logger.d("获取订阅信息成功")
                        var data = t.data
                        // Product names are written only when none are stored yet, so the first
                        // values kept stay across launches. The two keys after this block are
                        // overwritten on every code-200 reply.
                        if (KeyValueUtil.getString("product_normal_name") == null) {
                            KeyValueUtil.put("product_normal_name", data.productType.normal)
                            KeyValueUtil.put("product_discount_name", data.productType.favorable)
                            KeyValueUtil.put("discounts_name", data.productInfo.favorable)
                            KeyValueUtil.put("subscribe_name", data.productInfo.normal)
                        }
                        KeyValueUtil.put("new_pass_type",data.type)
                        KeyValueUtil.put("subscribe_show_price", data.priceType)
                    } else {
                        // Any code other than 200 is handled like a network error.
                        setDefaultSubscription()
                    }
                }, { t: Throwable ->
                    Logger.e(t, "获取订阅信息失败")
                    setDefaultSubscription()
                })
    }

    /**
     * This leaves any stored product names untouched and fills in defaults only when
     * product_normal_name is missing.
     */
    private fun setDefaultSubscription() {
        if (KeyValueUtil.getString("product_normal_name") == null) {
            KeyValueUtil.put("product_normal_name", "w_3d_999_s0_b")
            KeyValueUtil.put("product_discount_name", "w_7d_999_s1_b")
            KeyValueUtil.put("subscribe_name", "com.telmetia.celebritycam.subscription.weekly.01")
            KeyValueUtil.put("discounts_name", "com.telmetia.celebritycam.subscription.weekly.02")
        }
    }

    fun setNeedCheckPermissionOnResume(need: Boolean) {
        this.mNeedCheckPermissionOnResume = need
    }

    override fun onResume() {
        super.onResume()
        // While the flag is set, coming back to this screen with all three permissions builds a
        // new billing client. If any permission is missing, the activity closes.
        if (mNeedCheckPermissionOnResume) {
            if (checkPermission()) {
                mGooglePay =  GooglePay(this,this)
            } else {
              finish()
            }
        }
    }

    /**
     * Returns true only when camera, record audio and write external storage are all granted. A
     * single missing permission gives false.
     */
    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Opens a Branch session with the URI of the current intent and logs either the referring
     * params or the error message.
     */
    private fun initBranch() {
        val branch = Branch.getInstance()
        branch.initSession({ referringParams, error ->
            if (error == null) {
                Logger.d("BRANCH SDK" + referringParams.toString())
            } else {
                Logger.e("BRANCH SDK" + error.message)
            }
        }, this.intent.data, this)

    }


    private fun copyAssetsResources() {
        // subscribeOn puts this callable on the io scheduler. It returns "" because RxJava 2
        // treats a null from fromCallable as an error, and then the success handler would not run.
        Observable.fromCallable {
            Logger.e("-----111112222233333")
            val list = CelelbrityCamApplication.instance.assets.list("")
            if (list != null && list.isNotEmpty()) {
                for (name in list) {
                    // Only these three root-level asset names are copied to bundlePath, and all
                    // other root assets are skipped.
                    if (name == "face_beautification.bundle" || name == "fuzzytoonfilter.bundle" || name == "fxaa.bundle") {
                        val file = File(Constants.bundlePath + name)
                        // If the parent directory is missing, it is created along with an empty
                        // file. Otherwise any earlier copy is deleted and recreated, so every
                        // launch overwrites it with the asset's contents.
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
            }

            copyFilterImage()
            copyDefaultBundle()
            ""
        }.delay(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.e("-----1111122222333335555555")
                    gotoUI()
                }, { t -> t.printStackTrace()
                        // Both outcomes call gotoUI, so the launch goes on even if a copy throws
                        // partway. Files after the failing one are then not copied.
                        gotoUI()
                    })


    }

    private fun gotoUI() {
        if (checkPermission()) {
            // Only a stored true counts as subscribed. REORDER_TO_FRONT brings an existing
            // MainActivity forward instead of starting another one.
            if (KeyValueUtil.getBoolean("has_subscribed")==true) {
                val main=Intent(this, MainActivity::class.java)
                main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(main)
                finish()
            }
            else {
               if (KeyValueUtil.isFirstUseLens("is_first_use_lens")) {
                 // Handler() binds to the looper of the calling thread, which is the main thread
                 // here because gotoUI runs after observeOn(mainThread). The launch screen stays
                 // visible for the 3000 ms.
                 Handler().postDelayed({
                      jumpSubscriptionActivity()
                 },3000)
               }else {
                   // mSubscribeFrom is set to "first" before every subscription page this screen
                   // opens.
                   CelelbrityCamApplication.mSubscribeFrom = "first"
                   val subscription = Intent(this, SubscriptionActivity::class.java)
                   subscription.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_GUIDANCE")
                   subscription.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                   startActivity(subscription)
                   finish()
               }
            }

        } else {

            // With permissions missing, a subscribed user goes to PermissionActivity. Unsubscribed
            // users are routed the same way as when permissions are granted.
            if (KeyValueUtil.getBoolean("has_subscribed")==true) {
                startActivity(Intent(this, PermissionActivity::class.java))
                finish()
            }
            else {

              if (KeyValueUtil.isFirstUseLens("is_first_use_lens")) {
                  Handler().postDelayed({
                      jumpSubscriptionActivity()
                  },3000)
              }else {
                  CelelbrityCamApplication.mSubscribeFrom = "first"
                  val subscription = Intent(this, SubscriptionActivity::class.java)
                  subscription.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_GUIDANCE")
                  subscription.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                  startActivity(subscription)
                  finish()
              }
            }
        }
    }

    // The remotely configured splash style picks the subscription page variant; B is the default
    private fun jumpSubscriptionActivity() {
        // This is cleared before the page starts, so the key that isFirstUseLens reads holds false
        // from then on.
        KeyValueUtil.put("is_first_use_lens", false)
        // Worked cases: null gives B, "B" gives B, "C" gives C, and "A" gives
        // SubscriptionActivity. Anything else, such as "c" or "D", gives B. On a first launch
        // where the fetch has not finished, splash_style is still absent, so B is shown.
        if (KeyValueUtil.getString("splash_style") == null) {
            CelelbrityCamApplication.mSubscribeFrom = "first"
            val subscription = Intent(this, SubscriptionBActivity::class.java)
            subscription.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_GUIDANCE")
            subscription.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(subscription)
            finish()
        } else if ("B" == KeyValueUtil.getString("splash_style")) {
            CelelbrityCamApplication.mSubscribeFrom = "first"
            val subscription = Intent(this, SubscriptionBActivity::class.java)
            subscription.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_GUIDANCE")
            subscription.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(subscription)
            finish()
        } else if ("C" == KeyValueUtil.getString("splash_style")) {
            CelelbrityCamApplication.mSubscribeFrom = "first"
            val subscription = Intent(this, SubscriptionCActivity::class.java)
            subscription.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_GUIDANCE")
            subscription.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(subscription)
            finish()
        } else if ("A" == KeyValueUtil.getString("splash_style")) {
            CelelbrityCamApplication.mSubscribeFrom = "first"
            val subscription = Intent(this, SubscriptionActivity::class.java)
            subscription.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_GUIDANCE")
            subscription.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(subscription)
            finish()
        } else {
            CelelbrityCamApplication.mSubscribeFrom = "first"
            val subscription = Intent(this, SubscriptionBActivity::class.java)
            subscription.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_GUIDANCE")
            subscription.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(subscription)
            finish()
        }
    }

    /**
     * Copies each entry listed under the filter asset directory into FILTER_PATH, overwriting the
     * same way as the root bundles.
     */
    private fun copyFilterImage() {
        val list = CelelbrityCamApplication.instance.assets.list("filter")
        if (list != null && list.isNotEmpty()) {
            for (name in list) {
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
                FileUtils.copyFile(CelelbrityCamApplication.instance.assets.open("filter/" + name), file)
            }
        }
    }

    /**
     * Mirrors copyFilterImage for the default asset directory, writing into a default subdirectory
     * of bundlePath.
     */
    private fun copyDefaultBundle() {
        val list = CelelbrityCamApplication.instance.assets.list("default")
        if (list != null && list.isNotEmpty()) {
            for (name in list) {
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
                FileUtils.copyFile(CelelbrityCamApplication.instance.assets.open("default/" + name), file)
            }
        }
    }


    override fun onRestart() {
        super.onRestart()
    }

    override fun onStart() {
        super.onStart()
        // Each onStart opens a Branch session twice, through initBranch and startBranch, both with
        // the current intent's data.
        initBranch()
        // This Flurry session is paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this)
        startBranch()

    }
    override fun onStop() {
        super.onStop()
        FlurryAgent.onEndSession(this)
    }

    /**
     * Makes the same initSession call as initBranch and differs only in log text and log level.
     */
    private fun startBranch() {
        val branch = Branch.getInstance()

        branch.initSession({ referringParams, error ->
            if (error == null) {
                Logger.e("branch success " + referringParams.toString())
            } else {
                Logger.e("branch failed " + error.message)
            }
        }, this.intent.data, this)
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent lets the next Branch initSession in onStart read the new URI.
        // Without it, getIntent keeps returning the original launch intent.
        this.intent = intent
    }

    /**
     * Public, but called here only from onCreate, with this activity.
     */
    fun initFbConfig(activity: Activity){
        val firebaseRemoteConfig=FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        firebaseRemoteConfig.setConfigSettings(configSettings)
        // Registering the XML defaults makes getAll also return keys that exist only in the
        // defaults. Those keys get copied too.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity) {
                    if (it.isSuccessful) {
                        // Store every remote config value locally under its own key
                        val map = firebaseRemoteConfig.getAll()
                        Logger.d("initFbConfig==mFirebaseRemoteConfig"+firebaseRemoteConfig.toString())
                        for ( item in map.keys){
                            // The !! cannot fail, because each key comes from the same map that is
                            // being read.
                            Logger.d("initFbConfig==key="+item+" value======"+map[item]!!.asString())
                            // Values are copied only after a successful fetch, and all are stored
                            // as strings. A failed fetch leaves earlier copies in place.
                            // splash_style, read in jumpSubscriptionActivity, reaches storage only
                            // through this loop.
                            KeyValueUtil.put(item,map[item]!!.asString())
                        }
                    }
                }
    }

}
