/*
 * Tests the background picker dialog on the camera screen. openBackgrounds starts MainActivity,
 * taps the mode button and then the background button, and waits for the dialog's list adapter.
 * tile waits until an item's bundle has downloaded and its view has a click listener, so a tap is
 * not lost. The tests cover the server list, a free and a locked pick, a recycled tile, a load
 * finishing after the screen was left, and an offline start.
 */
package com.telmetia.celebritycam

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.main.BackgroundDialogFragment
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BackgroundDialogTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    private fun openBackgrounds() {
        main = start(MainActivity::class.java).get()
        click(main, R.id.main_mode_button)
        click(main, R.id.main_background_button)
        waitUntil { main.supportFragmentManager.findFragmentByTag("BackgroundDialogFragment") != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("BackgroundDialogFragment") as BackgroundDialogFragment
        list = dialog.requireView().findViewById(R.id.background_recyclerview)
        waitUntil { list.adapter != null }
    }

    private fun items() = (list.adapter as MultiTypeAdapter).items.map { it as AnimojiEntity }

    private fun tile(name: String): View {
        val position = items().indexOfFirst { it.bundleName == name }
        // A tile becomes tappable only once its bundle is stored locally and its holder is bound,
        // so the test waits for both.
        waitUntil { items()[position].localBundlePath != null && list.findViewHolderForAdapterPosition(position)?.itemView?.hasOnClickListeners() == true }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theBackgroundsComeFromTheServerAndAPickReachesTheCamera() {
        openBackgrounds()
        assertEquals(listOf("bg_animoji_color_default", "bg_beach", "bg_city"), items().map { it.bundleName })
        click(tile("bg_beach"))
        // The renderer receives the background after the tap has been handled, so the test waits
        // for it.
        waitUntil { main.renderer.backgroundEffect?.bundleName == "bg_beach" }
        assertEquals("bg_beach", CelelbrityCamApplication.selectedBackgroundName)
        // bg_city is locked, so a tap starts the subscription page and records the background list
        // as where the subscription was asked for.
        click(tile("bg_city"))
        val subscription = nextActivity(main)!!
        assertEquals(SubscriptionActivity.FROM_LENS, subscription.getStringExtra(SubscriptionActivity.FROM))
        assertEquals("celebmoji_bg_res", CelelbrityCamApplication.mSubscribeFrom)
    }

    @Test
    fun aTileReboundToAnotherBackgroundNoLongerPicksTheOneItShowed() {
        openBackgrounds()
        val beach = list.getChildViewHolder(tile("bg_beach"))
        // The selection is cleared so that any pick made by the rebound tile would show up.
        CelelbrityCamApplication.selectedBackgroundName = null
        // The holder is recycled for another item whose icon is not in memory, and tapped at once.
        Fresco.getImagePipeline().clearMemoryCaches()
        (list.adapter as MultiTypeAdapter).onBindViewHolder(beach, items().indexOfFirst { it.bundleName == "bg_city" })
        pauseBetweenTaps()
        beach.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals("bg_beach", CelelbrityCamApplication.selectedBackgroundName)
    }

    @Test
    fun aPickerLeftWhileLoadingLoadsWhenTheScreenComesBack() {
        loadCatalogue()
        val camera = start(MainActivity::class.java)
        main = camera.get()
        click(main, R.id.main_mode_button)
        // TestScheduler stands in for the io scheduler, so the load started by the tap stays
        // pending while the screen pauses, stops, restarts and resumes.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            click(main, R.id.main_background_button)
            camera.pause().stop().restart().resume()
            // The pending load runs only after the screen has come back, and the dialog must still
            // fill its list and hide the spinner.
            io.triggerActions()
        } finally {
            // Resetting in finally keeps later tests on the real io scheduler even if a step here
            // fails.
            RxJavaPlugins.reset()
        }
        val dialog = main.supportFragmentManager.findFragmentByTag("BackgroundDialogFragment") as BackgroundDialogFragment
        waitUntil { dialog.requireView().findViewById<RecyclerView>(R.id.background_recyclerview).adapter != null }
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.background_loading_progress_bar_view).visibility)
    }

    @Test
    fun offlineWithNothingStoredThePickerSaysSo() {
        val main = start(MainActivity::class.java).get()
        // The network is removed before the picker opens, and no catalogue has been loaded in this
        // test.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        click(main, R.id.main_mode_button)
        click(main, R.id.main_background_button)
        waitUntil { toast() == main.getString(R.string.s_common_network_disconnected) }
    }
}
