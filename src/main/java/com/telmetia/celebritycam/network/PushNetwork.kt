/*
 * Builds PushApi on AnimojiNetwork's Retrofit setup, adding one interceptor. On every request it
 * rebuilds a PushHeader and stamps the device, package, platform and version headers.
 */
package com.telmetia.celebritycam.network

import android.provider.Settings

import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.model.PushHeader

import okhttp3.OkHttpClient

object PushNetwork {
    private val pushApi: PushApi = AnimojiNetwork.retrofit(OkHttpClient.Builder().addInterceptor { chain ->
        val context = CelelbrityCamApplication.instance
        // A missing ANDROID_ID is sent as an empty did header rather than failing the request.
        val header = PushHeader(
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "",
            context.packageName, "android", "1.1.0"
        )
        chain.proceed(chain.request().newBuilder()
            .header("did", header.did)
            .header("app", header.app)
            .header("dtype", header.dtype)
            .header("version", header.version)
            .build())
    }).create(PushApi::class.java)

    fun getPushApi() = pushApi
}
