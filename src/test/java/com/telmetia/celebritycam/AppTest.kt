package com.telmetia.celebritycam

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.nixi.subscription.billing.BillingManager
import com.telmetia.celebritycam.app.AnimojiDataManager
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.server.TestServer
import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.KeyValueUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Each test runs on a freshly started app. The app keeps some state in singletons that outlive a
 * Robolectric test: the preferences KeyValueUtil opened first, the billing stand-in's store and
 * the EventBus subscribers; they are reset here.
 */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    val app: CelelbrityCamApplication get() = RuntimeEnvironment.getApplication() as CelelbrityCamApplication

    @Before
    fun resetState() {
        val field = KeyValueUtil::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }
        (field.get(KeyValueUtil) as SharedPreferences).edit().clear().commit()
        BillingManager.paid = false
        BillingManager.available = true
        BillingManager.products.clear()
        BillingManager.owned.clear()
        CelelbrityCamApplication.mRecordMode = "Video"
        // The FaceUnity paths are fixed at their first use, so external storage stays in one place.
        val external = File(System.getProperty("java.io.tmpdir"), "celebritycam-external")
        external.deleteRecursively()
        ShadowEnvironment.setExternalStorageDirectory(external.toPath())
        waitUntil { ObjectBox.boxStore.boxFor(com.telmetia.celebritycam.entity.FilterEntity::class.java).count() > 0 }
    }

    @After
    fun releaseState() {
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
    }

    fun grantPermissions() = shadowOf(app).grantPermissions(
        android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Lets background work and the main looper run, its clock keeping pace, until the condition
     * holds.
     */
    fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.nanoTime() < end) { "condition not met in $seconds s" }
            Thread.sleep(20)
        }
    }

    /** Lets the main looper's clock run on, as time passes on a device. */
    fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    fun nextActivity(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun waitForActivity(activity: Activity, seconds: Long = 10): Intent {
        var next: Intent? = null
        waitUntil(seconds) { next = nextActivity(activity); next != null }
        return next!!
    }

    /** A pause between two taps, long enough that FastClickUtil lets the next one through. */
    fun pauseBetweenTaps() =
        FastClickUtil::class.java.getDeclaredField("currentTime").apply { isAccessible = true }.set(FastClickUtil, 0L)

    /** Taps the view as a user would, after a pause. */
    fun click(view: View) {
        pauseBetweenTaps()
        check(view.hasOnClickListeners()) { "no click listener" }
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Runs the block while the stand-in server answers from a changed copy of one data file. */
    fun withServerFile(name: String, content: String, block: () -> Unit) {
        val file = java.io.File(TestServer.data, name)
        val original = file.readBytes()
        file.writeText(content)
        try {
            block()
        } finally {
            file.writeBytes(original)
        }
    }

    /** Loads the stand-in server's catalogue into the store, as a launch does. */
    fun loadCatalogue() {
        AnimojiDataManager.loadData()
        waitUntil { KeyValueUtil.getInt("new_last_update_version") == 3 }
    }
}
