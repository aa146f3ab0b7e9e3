/*
 * Robolectric tests for two screens. WebActivity must show the WEB_TITLE extra and load the
 * WEB_URL extra in its WebView. WordsActivity must start with the VIDEO_TEXT it was given and
 * return the edited text only while a network is active. While offline, it must toast and stay
 * open.
 */
package com.telmetia.celebritycam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.web.WebActivity
import com.telmetia.celebritycam.words.WordsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebAndWordsTest : AppTest() {
    @Test
    fun theWebPageShowsItsTitleAndLoadsItsAddress() {
        val web = start(WebActivity::class.java, Intent()
            .putExtra(WebActivity.WEB_TITLE, "Terms of Service")
            .putExtra(WebActivity.WEB_URL, "https://www.maker-site.example/support/terms.htm")).get()
        assertEquals("Terms of Service", web.findViewById<TextView>(R.id.web_title).text)
        // The WebView shadow's lastLoadedUrl shows that the page loaded exactly the address from
        // the extra.
        assertEquals("https://www.maker-site.example/support/terms.htm", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun theTextIsReturnedOnlineAndKeptOffline() {
        val words = start(WordsActivity::class.java, Intent().putExtra(MainActivity.VIDEO_TEXT, "hi")).get()
        val edit = words.findViewById<EditText>(R.id.words_edit_view)
        assertEquals("hi", edit.text.toString())
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is saved so it can be put back after setting null, which makes
        // the device look offline.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(words, R.id.words_done_image_view)
        assertEquals(words.getString(R.string.s_common_network_disconnected), toast())
        // When offline, done must not finish the page, so the typed text is kept.
        assertFalse(words.isFinishing)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        edit.setText("hello world")
        click(words, R.id.words_done_image_view)
        assertEquals(Activity.RESULT_OK, shadowOf(words).resultCode)
        // The result intent carries the edited text under the same VIDEO_TEXT key that the page
        // was started with.
        assertEquals("hello world", shadowOf(words).resultIntent.getStringExtra(MainActivity.VIDEO_TEXT))
    }
}
