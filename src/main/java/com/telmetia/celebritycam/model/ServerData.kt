/*
 * Holds expiry and server times as unparsed strings, mapped from the snake_case JSON keys
 * "expiry_time" and "server_time".
 */
package com.telmetia.celebritycam.model

import com.google.gson.annotations.SerializedName

data class ServerData(
    @SerializedName("expiry_time")
    val expiryTime: String,
    @SerializedName("server_time")
    val serverTime: String,
)
