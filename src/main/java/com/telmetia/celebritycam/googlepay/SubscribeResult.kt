package com.telmetia.celebritycam.googlepay

/**
 * 订阅查询的结果
 */
data class SubscribeResult (var subscribe: Boolean = false, var sku: String? = null)
