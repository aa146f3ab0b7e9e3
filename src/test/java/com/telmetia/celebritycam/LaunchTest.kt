/*
 * Tests where a launch leads and what it stores. launch starts LaunchActivity, can override the
 * splash style once the remote config has written it, and returns the intent of the next screen
 * that starts. The tests cover a first launch that stores server values and copies assets, the
 * splash style choosing the first subscription page, offline defaults, and a subscriber going to
 * the permission screen and then the camera.
 */
package com.telmetia.celebritycam

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.faceunity.utils.Constant
import com.nixi.subscription.billing.BillingManager
import com.telmetia.celebritycam.launch.LaunchActivity
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.permission.PermissionActivity
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.subscription.SubscriptionBActivity
import com.telmetia.celebritycam.subscription.SubscriptionCActivity
import com.telmetia.celebritycam.utils.Constants
import com.telmetia.celebritycam.utils.KeyValueUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class LaunchTest : AppTest() {
    /** Launches the app; splashStyle, when given, replaces the remote config's value once it is stored. */
    private fun launch(splashStyle: String? = null): Intent {
        val activity = start(LaunchActivity::class.java).get()
        if (splashStyle != null) {
            // The override must come after the stored value, or the config would overwrite it.
            waitUntil { KeyValueUtil.getString("splash_style") != null }
            KeyValueUtil.put("splash_style", splashStyle)
        }
        // The wait allows 30 seconds because a first launch copies assets before moving on.
        return waitForActivity(activity, 30)
    }

    @Test
    fun firstLaunchLoadsWhatTheServerHasCopiesAssetsAndOpensPageB() {
        val next = launch()
        assertEquals(SubscriptionBActivity::class.java.name, next.component!!.className)
        assertEquals(SubscriptionActivity.FROM_GUIDANCE, next.getStringExtra(SubscriptionActivity.FROM))
        // With the settings cleared, the first launch stores style B from the server and opens
        // page B as the guidance step.
        assertEquals("B", KeyValueUtil.getString("splash_style"))
        assertEquals("w_0d_999_s0_a", KeyValueUtil.getString("product_normal_name"))
        assertEquals("com.telmetia.celebritycam.subscription.weekly.07", KeyValueUtil.getString("subscribe_name"))
        assertEquals(2, KeyValueUtil.getInt("subscribe_show_price"))
        // The catalogue is stored in the background after the next screen has opened, so the test
        // waits for version 3.
        waitUntil { KeyValueUtil.getInt("new_last_update_version") == 3 }
        assertTrue(File(Constants.bundlePath + "fxaa.bundle").exists())
        assertTrue(File(Constant.FILTER_PATH + "message.png").exists())
        assertTrue(File(Constants.bundlePath + "default/facemoji_default_Animoji.json").exists())
        assertFalse(KeyValueUtil.getBoolean("has_subscribed"))
        // A second launch is no longer the first, so it opens page A.
        assertEquals(SubscriptionActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun theSplashStyleChoosesTheFirstPage() {
        for ((style, page) in listOf("A" to SubscriptionActivity::class.java, "C" to SubscriptionCActivity::class.java,
                "x" to SubscriptionBActivity::class.java)) {
            // The flag is set again for each style so that every launch takes the first-launch
            // path.
            KeyValueUtil.put("is_first_use_lens", true)
            // An unknown style such as "x" falls back to page B.
            assertEquals(page.name, launch(style).component!!.className)
        }
    }

    @Test
    fun offlineLaunchStoresTheDefaultProductNames() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without a network, no server values arrive, so the defaults are stored and the catalogue
        // version stays 0.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        launch()
        assertEquals("w_3d_999_s0_b", KeyValueUtil.getString("product_normal_name"))
        assertEquals("com.telmetia.celebritycam.subscription.weekly.01", KeyValueUtil.getString("subscribe_name"))
        assertEquals(0, KeyValueUtil.getInt("new_last_update_version"))
    }

    @Test
    fun aSubscriberGoesToTheCameraOnceThePermissionsAreGranted() {
        // The store cannot be reached, so the subscription stored earlier stands.
        BillingManager.available = false
        KeyValueUtil.put("has_subscribed", true)
        // A subscriber without camera permissions goes to the permission screen first.
        assertEquals(PermissionActivity::class.java.name, launch().component!!.className)
        grantPermissions()
        // Once the permissions are granted, the next launch goes straight to the camera.
        assertEquals(MainActivity::class.java.name, launch().component!!.className)
    }
}
