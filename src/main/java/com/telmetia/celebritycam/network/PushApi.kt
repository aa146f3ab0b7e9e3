package com.telmetia.celebritycam.network

import com.telmetia.celebritycam.model.EntityResponse
import com.telmetia.celebritycam.model.PushRequest
import com.telmetia.celebritycam.model.SubscribeInfo

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The push part of the app's backend. Every request carries the device in PushHeader's headers.
 */
interface PushApi {
    @POST("push/token")
    fun uploadToken(@Body request: PushRequest): Observable<EntityResponse<Any>>

    @POST("push/info")
    fun uploadInfo(): Observable<EntityResponse<Any>>

    @GET("push/subscribe")
    fun checkSubscribeInfo(@Query("android_id") androidId: String?): Observable<EntityResponse<SubscribeInfo>>
}
