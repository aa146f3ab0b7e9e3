/*
 * Checks that a push message handled by SuperCamFirebaseMessageingService is passed on as a local
 * broadcast carrying MessageReceiver.CONTENT. It also checks that a MessageReceiver is already
 * registered with LocalBroadcastManager when the app starts.
 */
package com.telmetia.celebritycam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.telmetia.celebritycam.message.MessageReceiver
import com.telmetia.celebritycam.message.SuperCamFirebaseMessageingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PushMessageTest : AppTest() {
    @Test
    fun aPushMessageReachesTheMessageReceiver() {
        val manager = LocalBroadcastManager.getInstance(app)
        // LocalBroadcastManager has no public way to list its receivers, so its private mReceivers
        // map, keyed by receiver, is read by reflection.
        val receivers = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
        assertTrue((receivers.get(manager) as Map<*, *>).keys.any { it is MessageReceiver })
        var content: String? = null
        manager.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                content = intent!!.getStringExtra(MessageReceiver.CONTENT)
            }
        }, IntentFilter(MessageReceiver.ACTION))
        // startCommand delivers the MESSAGING_EVENT intent to the created service with flags 0 and
        // start id 1.
        Robolectric.buildService(SuperCamFirebaseMessageingService::class.java,
            Intent(FirebaseMessagingService.MESSAGING_EVENT)).create().startCommand(0, 1)
        waitUntil { content == "content" }
        assertEquals("content", content)
    }
}
