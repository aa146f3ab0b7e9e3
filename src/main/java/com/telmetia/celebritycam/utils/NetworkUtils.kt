/*
 * Reports whether the device has a connected network by asking the application's connectivity
 * service.
 */
package com.telmetia.celebritycam.utils

import android.content.Context
import android.net.ConnectivityManager

import com.telmetia.celebritycam.app.CelelbrityCamApplication

object NetworkUtils {
    fun isConnected(): Boolean {
        val manager = CelelbrityCamApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
