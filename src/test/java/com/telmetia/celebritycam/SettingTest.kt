/*
 * Walks through SettingActivity's rows: restoring purchases, feedback mail, rating, the web pages,
 * the social link, telling a friend and the watermark switch. Each tap is checked either by the
 * intent it starts, read through next, or by the toast it shows. The watermark tests show that the
 * switch depends on the has_subscribed setting. Non-subscribers are sent to SubscriptionActivity,
 * and a purchase result from there brings up the completion dialog.
 */
package com.telmetia.celebritycam

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.kyleduo.switchbutton.SwitchButton
import com.telmetia.celebritycam.setting.SettingActivity
import com.telmetia.celebritycam.subscription.PurchaseCompleteDialogFragment
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingTest : AppTest() {
    /**
     * Fails at once if the last tap started no activity.
     */
    private fun next(setting: SettingActivity): Intent = nextActivity(setting)!!

    @Test
    fun restoreFindsNoPurchaseAndTheLinksOpenTheirPages() {
        val setting = start(SettingActivity::class.java).get()
        // The watermark starts out on.
        assertTrue(setting.findViewById<SwitchButton>(R.id.watermark_switch).isChecked)
        click(setting, R.id.setting_restore_purchase_view)
        waitUntil { toast() == setting.getString(R.string.s_not_purchased) }
        click(setting, R.id.setting_feed_back_view)
        // Feedback opens a chooser, so the mail intent is the one wrapped in its EXTRA_INTENT.
        val mail = next(setting).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // The mail body includes a Version: line carrying the app's version code.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Version:12"))
        click(setting, R.id.setting_rate_us_view)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.telmetia.celebritycam"), next(setting).data)
        // Each of the three web rows opens WebActivity with its own title.
        for ((view, title) in listOf(R.id.setting_term_service_view to "Terms of Service",
                R.id.setting_privacy_policy_view to "Privacy Policy", R.id.setting_about_us_view to "About Us")) {
            click(setting, view)
            assertEquals(title, next(setting).getStringExtra(WebActivity.WEB_TITLE))
        }
        click(setting, R.id.instagram)
        assertEquals(Uri.parse("https://www.instagram.com/maker.account/"), next(setting).data)
    }

    @Test
    fun tellingAFriendNeedsAMessagingApp() {
        val setting = start(SettingActivity::class.java).get()
        click(setting, R.id.setting_tell_friend_view)
        // With nothing installed that can take the message, the row shows a toast instead of
        // opening a chooser.
        assertEquals("Message Not Installed", toast())
        val messages = ComponentName("com.example.messages", "com.example.messages.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(messages)
        // The fake app answers both an smsto SENDTO and an image/png SEND. With both registered,
        // the chooser's wrapped SMS intent is addressed to that package and its body ends with the
        // share link.
        shadowOf(app.packageManager).addIntentFilterForActivity(messages, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("smsto") })
        shadowOf(app.packageManager).addIntentFilterForActivity(messages, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/png") })
        click(setting, R.id.setting_tell_friend_view)
        val sms = next(setting).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.example.messages", sms.`package`)
        assertTrue(sms.getStringExtra("sms_body")!!.endsWith("https://link.maker-site.example/share"))
    }

    @Test
    fun theWatermarkSwitchIsForSubscribers() {
        val setting = start(SettingActivity::class.java).get()
        pauseBetweenTaps()
        // For a non-subscriber, turning the watermark off opens SubscriptionActivity, marked as
        // coming from settings, instead of changing the setting.
        setting.findViewById<SwitchButton>(R.id.watermark_switch).isChecked = false
        assertEquals(SubscriptionActivity.FROM_SETTING, next(setting).getStringExtra(SubscriptionActivity.FROM))
        KeyValueUtil.put("has_subscribed", true)
        // Once has_subscribed is set, a freshly started screen lets the switch turn the watermark
        // off.
        val subscriber = start(SettingActivity::class.java).get()
        pauseBetweenTaps()
        subscriber.findViewById<SwitchButton>(R.id.watermark_switch).isChecked = false
        assertFalse(KeyValueUtil.isHasWaterMark("has_watermark"))
    }

    @Test
    fun aPurchaseFromSettingsShowsItsDialog() {
        val setting = start(SettingActivity::class.java).get()
        pauseBetweenTaps()
        setting.findViewById<SwitchButton>(R.id.watermark_switch).isChecked = false
        // Returning from the subscription screen with request code 1001 and no data is enough to
        // show the purchase-complete dialog.
        shadowOf(setting).receiveResult(next(setting), 1001, null)
        waitUntil { setting.supportFragmentManager.findFragmentByTag("PurchaseCompleteDialogFragment") is PurchaseCompleteDialogFragment }
    }
}
