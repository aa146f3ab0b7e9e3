/*
 * Gson request body pairing a country with a token serialized under the JSON key "fcm_token".
 */
package com.telmetia.celebritycam.model

import com.google.gson.annotations.SerializedName

data class PushRequest(
    val country: String,
    @SerializedName("fcm_token")
    val token: String,
)
