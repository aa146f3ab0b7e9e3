/*
 * Receives Firebase Cloud Messaging messages and passes each one on inside the app through
 * LocalBroadcastManager, as an intent with MessageReceiver's action and its title and content
 * extras.
 */
package com.telmetia.celebritycam.message

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.orhanobut.logger.Logger

class SuperCamFirebaseMessageingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Logger.d("收到消息")
        // Delivery stays inside this app's process and reaches only receivers registered through
        // LocalBroadcastManager for the matching action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(this, MessageReceiver::class.java).apply {
            action = MessageReceiver.ACTION
            putExtra(MessageReceiver.TITLE, "")
            putExtra(MessageReceiver.CONTENT, "content")
        })
    }
}
