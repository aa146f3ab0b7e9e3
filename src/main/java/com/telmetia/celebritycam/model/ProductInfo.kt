/*
 * Holds two strings, normal and favorable, with no further logic.
 */
package com.telmetia.celebritycam.model

data class ProductInfo
(
    val normal: String,
    val favorable: String
)
