package com.telmetia.celebritycam.message

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.orhanobut.logger.Logger

class MessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.d("收到广播")
    }

    /**
     * The action the receiver is registered for, and keys for the title and content extras put on
     * every broadcast sent to this receiver.
     */
    companion object {
        const val ACTION = "com.telmetia.celebritycam.message.MESSAGE"
        val TITLE = "com.telmetia.celebritycam.message.TITLE"
        val CONTENT = "com.telmetia.celebritycam.message.CONTENT"
    }

}
