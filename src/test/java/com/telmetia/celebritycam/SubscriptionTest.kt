/*
 * Robolectric tests that drive the three subscription pages (A, B and C) through playback, banner
 * scrolling, buying, restoring, legal links and closing. Each test sets the static fields of
 * BillingManager (paid, products, owned) to decide how the store answers. It then clicks views and
 * waits for toasts, result codes, stored flags or started activities. assertUnpaidPurchaseFails
 * checks that owned is empty, so the tests need BillingManager's static state to begin unpaid and
 * empty. The restore test also reads the checks that the shared TestServer has recorded.
 */
package com.telmetia.celebritycam

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.exoplayer2.ui.PlayerView
import com.nixi.subscription.billing.BillingManager
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.permission.PermissionActivity
import com.telmetia.celebritycam.server.TestServer
import com.telmetia.celebritycam.subscription.RecyclerViewBanner
import com.telmetia.celebritycam.subscription.SplashCRecyclerViewBanner
import com.telmetia.celebritycam.subscription.Subscribe
import com.telmetia.celebritycam.subscription.SubscribeC
import com.telmetia.celebritycam.subscription.SubscribeDialogCloseFragment
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.subscription.SubscriptionBActivity
import com.telmetia.celebritycam.subscription.SubscriptionCActivity
import com.telmetia.celebritycam.utils.Constants
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class SubscriptionTest : AppTest() {
    /**
     * The paid test expects page A's next button, with no plan clicked, to buy this SKU. The
     * restore test files an owned purchase under the same SKU.
     */
    private val yearly = "com.telmetia.celebritycam.subscription.yearly.01"
    /**
     * Every page is opened with this FROM extra, so one test can compare the guidance and lens
     * entry paths.
     */
    private fun from(from: String) = Intent().putExtra(SubscriptionActivity.FROM, from)

    /**
     * A page counts as opened when its PlayerView has a player attached and its banner adapter
     * holds at least one item.
     */
    private fun assertOpensWithVideoAndBanner(page: Activity) {
        assertNotNull(page.findViewById<PlayerView>(R.id.subscribe_player_view).player)
        assertTrue(page.findViewById<RecyclerView>(R.id.subscribe_recyclerview).adapter!!.itemCount > 0)
    }

    /**
     * With paid false, BillingManager posts an empty purchase list and adds nothing to owned. The
     * page must then show the failure toast and owned must stay empty.
     */
    private fun assertUnpaidPurchaseFails(page: Activity, button: Int) {
        click(page, button)
        waitUntil { toast() == page.getString(R.string.s_failed_purchase) }
        assertTrue(BillingManager.owned.isEmpty())
    }

    @Test
    fun pageAOpensAndAnUnpaidPurchaseOfTheChosenPlanFails() {
        val page = start(SubscriptionActivity::class.java, from(SubscriptionActivity.FROM_GUIDANCE)).get()
        assertOpensWithVideoAndBanner(page)
        // Choosing the weekly plan first means the failed purchase goes through a plan the user
        // picked, not the page's default.
        click(page, R.id.rel_abtest_weekly1)
        assertUnpaidPurchaseFails(page, R.id.subscribe_next_btn)
    }

    @Test
    fun pageBOpensAndAnUnpaidPurchaseFails() {
        val controller = start(SubscriptionBActivity::class.java, from(SubscriptionActivity.FROM_GUIDANCE))
        val page = controller.get()
        assertOpensWithVideoAndBanner(page)
        assertUnpaidPurchaseFails(page, R.id.subscribe_start_btn)
        // Pausing the page must stop playback, which shows as playWhenReady turning false.
        controller.pause()
        assertFalse(page.findViewById<PlayerView>(R.id.subscribe_player_view).player!!.playWhenReady)
    }

    @Test
    fun eachBannerScrollsWithOneLoopThatEndsWithItsPage() {
        // Both banner classes are covered, and each refill casts the view to its own class before
        // giving it a one-item list.
        for ((type, refill) in listOf<Pair<Class<out Activity>, (View) -> Unit>>(
            SubscriptionActivity::class.java to { banner -> (banner as RecyclerViewBanner).setList(listOf(Subscribe(R.drawable.cc_vip_text))) },
            SubscriptionCActivity::class.java to { banner -> (banner as SplashCRecyclerViewBanner).setList(listOf(SubscribeC(R.drawable.cc_vip_1, "No Watermark"))) })) {
            val controller = start(type, from(SubscriptionActivity.FROM_GUIDANCE))
            val banner = controller.get().findViewById<RecyclerView>(R.id.subscribe_recyclerview)
            var scrolled = 0
            // Adding up dx measures how far the banner has scrolled horizontally while time
            // passes.
            banner.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) { scrolled += dx }
            })
            // A new list, as a refresh gives, keeps the pace of 2 px every 80 ms.
            refill(banner)
            pass(800)
            // 800 ms at 2 px per 80 ms gives 10 steps, or 20 px, and the range allows about 2
            // steps either way. If refilling started a second loop, the pace would double to about
            // 40 px and fail this check.
            assertTrue("$scrolled px", scrolled in 16..24)
            controller.pause().stop().destroy()
            // The banner's private handler is read by reflection, so renaming mHandler breaks this
            // test. After destroy, no message 1000 may still be queued.
            val handler = banner.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }.get(banner) as Handler
            assertFalse(handler.hasMessages(1000))
        }
    }

    @Test
    fun pageCOpensAndItsPlanChoiceRelabelsTheButton() {
        val page = start(SubscriptionCActivity::class.java, from(SubscriptionActivity.FROM_GUIDANCE)).get()
        assertOpensWithVideoAndBanner(page)
        // Checking the weekly radio button must relabel the next button with s_sub_now.
        page.findViewById<RadioButton>(R.id.rd_week_sub).isChecked = true
        assertEquals(page.getString(R.string.s_sub_now), page.findViewById<TextView>(R.id.subscribe_tv_next).text)
        assertUnpaidPurchaseFails(page, R.id.subscribe_next_btn)
    }

    @Test
    fun aPaidPurchaseStoresTheSubscriptionAndReturnsResult1001() {
        BillingManager.paid = true
        // 59_990_000 micros is 59.99 USD. querySkuDetailsAsync returns this entry only when its
        // SKU is in the list the page asks for.
        BillingManager.products += SkuDetails(yearly, "USD", 59_990_000)
        val page = start(SubscriptionActivity::class.java, from(SubscriptionActivity.FROM_LENS)).get()
        click(page, R.id.subscribe_next_btn)
        // The purchase result reaches the page through a post to the main looper, so the test
        // waits until the page is finishing.
        waitUntil { page.isFinishing }
        assertTrue(KeyValueUtil.getBoolean("has_subscribed"))
        assertEquals(1001, shadowOf(page).resultCode)
        // single() fails unless exactly one purchase was added, and that purchase must be the
        // yearly SKU.
        assertEquals(yearly, BillingManager.owned.single().sku)
    }

    @Test
    fun restoreFindsNothingUnpaidAndAnExpiredPurchaseWhenPaid() {
        val page = start(SubscriptionActivity::class.java, from(SubscriptionActivity.FROM_LENS)).get()
        click(page, R.id.purchase_restore_purchase_view)
        // While unpaid, BillingManager reports no purchases at setup, so restoring shows
        // s_not_purchased.
        waitUntil { toast() == page.getString(R.string.s_not_purchased) }
        BillingManager.paid = true
        BillingManager.owned += Purchase(page.packageName, yearly, "token-1")
        shadowOf(page).clearNextStartedActivities()
        // The earlier toast is cleared so that the next wait cannot pass on the first restore's
        // message.
        org.robolectric.shadows.ShadowToast.reset()
        click(page, R.id.purchase_restore_purchase_view)
        waitUntil { toast() == page.getString(R.string.s_not_purchased) }
        // With paid true, the owned purchase is sent to the server. The server must have been
        // asked about token-1 and still answered with no subscription, so has_subscribed stays
        // false.
        assertTrue(TestServer.server.checks.any { it.contains("token-1") })
        assertEquals(false, KeyValueUtil.getBoolean("has_subscribed"))
    }

    @Test
    fun termsAndPrivacyOpenTheirPages() {
        val page = start(SubscriptionBActivity::class.java, from(SubscriptionActivity.FROM_GUIDANCE)).get()
        click(page, R.id.purchase_term_service_view)
        assertEquals("Terms of Service", nextActivity(page)!!.getStringExtra(WebActivity.WEB_TITLE))
        click(page, R.id.purchase_privacy_policy_view)
        val privacy = nextActivity(page)!!
        // Privacy must open WebActivity itself, with its own title in WEB_TITLE.
        assertEquals(WebActivity::class.java.name, privacy.component!!.className)
        assertEquals("Privacy Policy", privacy.getStringExtra(WebActivity.WEB_TITLE))
    }

    @Test
    fun closingCopiesTheAssetsOnceThenOpensTheCamera() {
        // Granting permissions here is what sends the close button to MainActivity. The test after
        // this one shows that without them, PermissionActivity opens.
        grantPermissions()
        val first = start(SubscriptionActivity::class.java, from(SubscriptionActivity.FROM_GUIDANCE)).get()
        click(first, R.id.supercam_cam_icon_close)
        assertEquals(MainActivity::class.java.name, waitForActivity(first).component!!.className)
        assertTrue(KeyValueUtil.getBoolean("is_data_inited"))
        // delete returns true only if the file existed, so this line also proves that the first
        // close copied the bundle.
        assertTrue(File(Constants.bundlePath + "default/bg_animoji_color_default.bundle").delete())
        val second = start(SubscriptionActivity::class.java, from(SubscriptionActivity.FROM_GUIDANCE)).get()
        click(second, R.id.supercam_cam_icon_close)
        assertEquals(MainActivity::class.java.name, nextActivity(second)!!.component!!.className)
        // The deleted bundle is still missing after the second close, which shows that the copy
        // runs only once, after is_data_inited is set.
        assertTrue(!File(Constants.bundlePath + "default/bg_animoji_color_default.bundle").exists())
    }

    @Test
    fun closingWithoutPermissionsOpensThePermissionPage() {
        val page = start(SubscriptionBActivity::class.java, from(SubscriptionActivity.FROM_GUIDANCE)).get()
        click(page, R.id.supercam_cam_icon_close)
        assertEquals(PermissionActivity::class.java.name, nextActivity(page)!!.component!!.className)
    }

    @Test
    fun pageCClosesThroughItsDialog() {
        val page = start(SubscriptionCActivity::class.java, from(SubscriptionActivity.FROM_GUIDANCE)).get() as FragmentActivity
        click(page, R.id.supercam_cam_icon_close)
        // On page C the close button opens this dialog, found under its tag, instead of leaving
        // the page.
        val dialog = page.supportFragmentManager.findFragmentByTag("SubscribeDialogCloseFragment") as SubscribeDialogCloseFragment
        // The test lets 1000 ms pass before it clicks the dialog's close icon.
        pass(1000)
        click(dialog.requireView().findViewById(R.id.iv_close_sub_dialog))
        // Without granted permissions, closing the dialog leads to PermissionActivity, as closing
        // page B does.
        waitUntil { nextActivity(page)?.component?.className == PermissionActivity::class.java.name }
    }
}
