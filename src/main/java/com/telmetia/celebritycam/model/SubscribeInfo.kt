/*
 * Snake_case JSON maps onto these properties: "product_id" and "product_type" each decode into a
 * ProductInfo, beside two integer codes.
 */
package com.telmetia.celebritycam.model

import com.google.gson.annotations.SerializedName

data class SubscribeInfo (
    @SerializedName("product_id")
    val productInfo: ProductInfo,
    val type: Int,
    @SerializedName("price_type")
    val priceType: Int,
    @SerializedName("product_type")
    val productType: ProductInfo,
)
