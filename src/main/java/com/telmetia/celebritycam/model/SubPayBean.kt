/*
 * Purchase record with no SerializedName renames, so its JSON keys follow these camelCase property
 * names.
 */
package com.telmetia.celebritycam.model

data class SubPayBean(
    val orderId: String?,
    val packageName: String,
    val productId: String,
    val purchaseTime: String?,
    val purchaseState: Int?,
    val purchaseToken: String,
    val autoRenewing: Boolean?,
)
