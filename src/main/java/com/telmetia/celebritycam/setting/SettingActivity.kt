/*
 * Drives the settings screen: onCreate wires each row to an action guarded by FastClickUtil, such
 * as opening the store page, web pages, a feedback mail, a message share or the subscription
 * screen. Restoring purchases goes through a GooglePay instance created on each tap, with this
 * activity as its listener. The restore callbacks destroy that instance, dismiss the shared
 * loading dialog and report the result. The watermark switch is stored under "has_watermark" for
 * subscribers. Non-subscribers are sent to SubscriptionActivity, and onResume turns their switch
 * back on.
 */
package com.telmetia.celebritycam.setting

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.android.billingclient.api.SkuDetails
import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.googlepay.GooglePay
import com.telmetia.celebritycam.googlepay.GooglePayListener
import com.telmetia.celebritycam.subscription.OnRestoreChangeEvent
import com.telmetia.celebritycam.subscription.PurchaseCompleteDialogFragment
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.utils.DevUtil
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.NetworkUtils
import com.telmetia.celebritycam.utils.ToastUtil
import com.telmetia.celebritycam.web.WebActivity
import com.faceunity.utils.Constant
import com.githang.statusbar.StatusBarCompat
import java.io.File
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_setting.*
import me.leefeng.promptlibrary.PromptDialog
import org.greenrobot.eventbus.EventBus

class SettingActivity : AppCompatActivity(), GooglePayListener {
    /**
     * Loading dialog shown while a restore runs; onBackPressed also asks it whether back may close
     * the screen.
     */
    private lateinit var mProgressDialog: PromptDialog

    /**
     * Only assigned when restore is tapped while online, so both restore callbacks check
     * isInitialized before destroying it.
     */
    lateinit var mGooglePay: GooglePay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))

        mProgressDialog = PromptDialog(this)
        instagram.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        setting_restore_purchase_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if (NetworkUtils.isConnected()) {
                    mProgressDialog.showLoading("")
                    // No further call is made here; the outcome comes back through
                    // onRestoreSuccess or onRestoreFailure, and both dismiss the loading dialog
                    // shown above.
                    mGooglePay = GooglePay(this, this)

                } else {
                    ToastUtil.showSuccessToast(this, resources.getString(R.string.s_common_network_disconnected))
                }

            }
        }
        setting_feed_back_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                sendFeedback(
                    arrayOf(resources.getString(R.string.email_address)),
                    "Celebrity Cam V1.1.0Feedback",
                     getString(R.string.email_content)
                )

            }
        }
        setting_rate_us_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.telmetia.celebritycam")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        }
        setting_tell_friend_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                shareToMessage()
            }
        }
        setting_term_service_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                openWeb("Terms of Service","https://www.maker-site.example/support/terms.htm")
            }
        }

        setting_privacy_policy_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                openWeb("Privacy Policy","https://www.maker-site.example/support/privacy.htm")
            }
        }
        setting_about_us_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                openWeb("About Us","https://www.maker-site.example/")
            }
        }
        setting_close_image_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                finish()
            }
        }

        // The listener ignores its arguments and reads isChecked directly.
        watermark_switch.setOnCheckedChangeListener { _, _ ->
            if (FastClickUtil.isNotFastClick()) {
                // Subscribers just save the new state. Anyone else is sent to subscribe, and the
                // switch stays toggled until onResume forces it back on.
                if (KeyValueUtil.getBoolean("has_subscribed")) {
                    KeyValueUtil.put("has_watermark", watermark_switch.isChecked)
                } else {
                    CelelbrityCamApplication.mSubscribeFrom = "watermark"
                    val intent = Intent(this, SubscriptionActivity::class.java)
                    intent.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_SETTING")
                    // Request code 1001 is matched in onActivityResult to show the
                    // purchase-complete dialog.
                    startActivityForResult(intent, 1001)
                    overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
                }
            }
        }
        instagram.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                val uri = Uri.parse("https://www.instagram.com/maker.account/")
                val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
                // Pinning the package targets the app itself. If no activity in that package
                // resolves, the fallback sends the same URI as a plain view intent for any
                // handler.
                instagramIntent.setPackage("com.instagram.android")
                if (instagramIntent.resolveActivityInfo(packageManager, PackageManager.MATCH_ALL) != null) {
                    startActivity(instagramIntent)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }

            }
        }
        app_version_view.text = "V 1.1.0"
    }

    override fun onResume() {
        super.onResume()
        if (KeyValueUtil.getBoolean("has_subscribed")) {
            // Runs on every resume, so a subscription or watermark change made in another screen
            // shows once this one returns. Non-subscribers always see the switch on.
            watermark_switch.setCheckedNoEvent(KeyValueUtil.isHasWaterMark("has_watermark"))
        } else {
            watermark_switch.setCheckedNoEvent(true)
        }
    }

    private fun shareToMessage() {
        // The same lookup is repeated below as the target package. A null result stops before any
        // intent is built.
        if (DevUtil.getMessagePackage() == null) {
            ToastUtil.showFailToast(this, "Message Not Installed")
        } else {
            // From Android N a file URI passed to another app raises FileUriExposedException, so
            // this branch shares the image through the FileProvider authority with a read grant.
            // Older versions take the file URI branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(
                    CelelbrityCamApplication.instance, "com.telmetia.celebritycam.fileprovider",
                    File(Constant.FILTER_PATH + "message.png")
                )
                intent.type = "image/png"
                val sms = String.format(resources.getString(R.string.s_sms), "https://link.maker-site.example/share")

                intent.putExtra("sms_body", sms)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.setPackage(DevUtil.getMessagePackage())
                // Checking resolution first avoids an ActivityNotFoundException when the pinned
                // messaging package cannot take the share.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(Intent.createChooser(intent, resources.getString(R.string.share)))
                } else {
                    ToastUtil.showFailToast(this, "Message Not Installed")
                }
            } else {
                val intent = Intent(Intent.ACTION_SEND)
                val uri = Uri.fromFile(File(Constant.FILTER_PATH + "message.png"))
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "image/png"
                val sms = String.format(resources.getString(R.string.s_sms), "https://link.maker-site.example/share")
                intent.putExtra("sms_body", sms)
                intent.setPackage(DevUtil.getMessagePackage())
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(Intent.createChooser(intent, resources.getString(R.string.share)))
                } else {
                    ToastUtil.showFailToast(this, "Message Not Installed")
                }
            }
        }
    }
    fun openWeb(title :String,url :String)
    {
        var intent = Intent(this, WebActivity::class.java)
        // Title and URL travel as extras under these fully qualified keys.
        intent.putExtra("com.telmetia.celebritycam.web.WEB_TITLE",title)
        intent.putExtra("com.telmetia.celebritycam.web.WEB_URL",url)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must equal 1001; any other result, including a cancelled subscription screen,
        // shows nothing.
        if (requestCode == 1001 && resultCode == 1001) {
            PurchaseCompleteDialogFragment().show(supportFragmentManager, "PurchaseCompleteDialogFragment")
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the closing animation applies on every exit path, including
        // the close button and back.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
    }

    override fun onBackPressed() {
        // super.onBackPressed runs only when the dialog returns true; otherwise back is consumed
        // and the screen stays open.
        if (mProgressDialog.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        val lp = window.attributes
        // Reapplied each time the activity becomes visible.
        lp.dimAmount = 0.5f // 设置灰度
        window.attributes = lp
    }

    override fun onSkuGet(skuDetails: List<SkuDetails>?) {

    }



    override fun onRestoreSuccess(isPurchased: Boolean) {
        if (::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }
        // Posted on the default bus whether or not anything was restored, so any subscriber can
        // refresh its purchase state.
        EventBus.getDefault().post(OnRestoreChangeEvent(""))
        mProgressDialog.dismiss()
        if (isPurchased) {
            ToastUtil.showSuccessToast(this, getString(R.string.s_restored))
        } else {
            // A restore that finds no purchase turns the switch back on, matching what onResume
            // shows non-subscribers.
            watermark_switch.isChecked = true
            ToastUtil.showSuccessToast(this, getString(R.string.s_not_purchased))
        }
    }

    override fun onCancel() {

    }
    override fun onPurchaseSuccess() {

    }

    override fun onPurchaseFailure() {

    }

    override fun onRestoreFailure() {
        if (::mGooglePay.isInitialized) {
            mGooglePay.destroy()
        }
        mProgressDialog.dismiss()
        ToastUtil.showSuccessToast(this, getString(R.string.s_restore_purchase_failed))
    }

    /**
     * The chosen mail app receives the given body followed by one line per device fact: model, OS
     * release, default time zone id, the fixed number 12, free external space and battery percent.
     */
    private fun sendFeedback(emailReceiver: Array<String>, emailSubject: String, body: String) {
        val model = Build.MODEL //手机型号
        val androidVersion = Build.VERSION.RELEASE //Android系统版本号
        val tz = TimeZone.getDefault()
        val timezone = tz.id

        val version = 12
        val currentSpace = readSDCard()
        var currentPower: String = ""
        // BATTERY_PROPERTY_CAPACITY needs API 21, so older devices send an empty power value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //battery
            val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            currentPower = batteryCapacity.toString()
        }
        var content = ""

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "plain/text"
        content += "\nDevice:" + model
        content += "\nAndroid:" + androidVersion
        content += "\nLocale:" + timezone
        content += "\nVersion:" + version
        content += "\nCurrent Space:" + currentSpace
        content += "\nCurrent Power:" + currentPower
        intent.putExtra(Intent.EXTRA_EMAIL, emailReceiver)
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        intent.putExtra(Intent.EXTRA_TEXT, body + content)
        startActivity(Intent.createChooser(intent, "Welcome to Mail"))
    }

    /**
     * Returns free space on primary external storage in whole megabytes, or an empty string when
     * it is not mounted.
     */
    private fun readSDCard(): String {
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {
            val sdcardDir = Environment.getExternalStorageDirectory()
            val sf = StatFs(sdcardDir.path)
            // The counts are widened to Long before multiplying. For example, 1,000,000 available
            // blocks of 4096 bytes is 4,096,000,000, which would overflow an Int. That figure
            // gives 4,000,000 KB and then 3906 MB, because integer division drops the fraction.
            val blockSize = sf.blockSize.toLong()
            val blockCount = sf.blockCount.toLong()
            val availCount = sf.availableBlocks.toLong()
            val canUseMB = availCount * blockSize / 1024L / 1024L
            return canUseMB.toString() + "MB"
        }
        return ""
    }
}
