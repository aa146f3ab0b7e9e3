/*
 * Describes one filter; only id and the VIP flag can change.
 */
package com.telmetia.celebritycam.entity

data class FilterEntity(
    var id:Long?,
    val name: String,
    val resourceId: Int,
    val style: Int,
    var isVip:Boolean
)
