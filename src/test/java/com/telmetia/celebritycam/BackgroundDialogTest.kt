package com.telmetia.celebritycam

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.main.BackgroundDialogFragment
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BackgroundDialogTest : AppTest() {
    @Test
    fun theBackgroundsComeFromTheServerAndAPickReachesTheCamera() {
        val main = start(MainActivity::class.java).get()
        click(main, R.id.main_mode_button)
        click(main, R.id.main_background_button)
        waitUntil { main.supportFragmentManager.findFragmentByTag("BackgroundDialogFragment") != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("BackgroundDialogFragment") as BackgroundDialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.background_recyclerview)
        waitUntil { list.adapter != null }
        fun items() = (list.adapter as MultiTypeAdapter).items.map { it as AnimojiEntity }
        fun tile(name: String): View {
            val position = items().indexOfFirst { it.bundleName == name }
            waitUntil { items()[position].localBundlePath != null && list.findViewHolderForAdapterPosition(position)?.itemView?.hasOnClickListeners() == true }
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        assertEquals(listOf("bg_animoji_color_default", "bg_beach", "bg_city"), items().map { it.bundleName })
        click(tile("bg_beach"))
        waitUntil { main.renderer.backgroundEffect?.bundleName == "bg_beach" }
        assertEquals("bg_beach", CelelbrityCamApplication.selectedBackgroundName)
        click(tile("bg_city"))
        val subscription = nextActivity(main)!!
        assertEquals(SubscriptionActivity.FROM_LNES, subscription.getStringExtra(SubscriptionActivity.FROM))
        assertEquals("celebmoji_bg_res", CelelbrityCamApplication.mSubcribeFrom)
    }

    @Test
    fun offlineWithNothingStoredThePickerSaysSo() {
        val main = start(MainActivity::class.java).get()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        click(main, R.id.main_mode_button)
        click(main, R.id.main_background_button)
        waitUntil { toast() == main.getString(R.string.s_common_network_disconnected) }
    }
}
