/*
 * Carries a package name, sku and token, with Gson reading packageName from package_name.
 */
package com.telmetia.celebritycam.model

import com.google.gson.annotations.SerializedName

data class DataBean(
    @SerializedName("package_name") val packageName: String,
    val sku: String,
    val token: String
)
