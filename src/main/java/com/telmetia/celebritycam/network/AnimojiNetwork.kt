package com.telmetia.celebritycam.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object AnimojiNetwork {
    private const val DEFAULT_SERVER = "https://api.example/"

    /**
     * The backend's address, a setting: a run on another machine points it there with the system
     * property celebritycam.server. Full URLs that name the default address follow it too.
     */
    private val server: String = System.getProperty("celebritycam.server", DEFAULT_SERVER)

    @JvmField
    val animojiApi: AnimojiApi = retrofit(OkHttpClient.Builder()).create(AnimojiApi::class.java)

    fun getAnimojiApi() = animojiApi

    fun retrofit(client: OkHttpClient.Builder): Retrofit = Retrofit.Builder()
        .baseUrl(server)
        .client(client.addInterceptor { chain ->
            val url = chain.request().url().toString()
            chain.proceed(chain.request().newBuilder().url(url.replaceFirst(DEFAULT_SERVER, server)).build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
