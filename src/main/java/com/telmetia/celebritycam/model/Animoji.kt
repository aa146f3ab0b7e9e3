/*
 * Holds one downloadable animoji resource as Gson parses it, with SerializedName mapping the
 * snake_case JSON keys onto these properties, while order and icon keep their own names.
 */
package com.telmetia.celebritycam.model

import com.google.gson.annotations.SerializedName

data class Animoji(
        @SerializedName("res_name") val resName: String,
        @SerializedName("res_version") val resVersion: String,
        @SerializedName("lock_type") val lockType: Int,
        @SerializedName("last_sup_app_version") val appVersion: String,
        @SerializedName("res_id") val resId: String,
        val order: Int,
        @SerializedName("download_url") val downloadURL: String,
        val icon: String
)
