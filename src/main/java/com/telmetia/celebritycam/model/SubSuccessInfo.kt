/*
 * Pairs a numeric status code with the ServerData expiry and server times.
 */
package com.telmetia.celebritycam.model

data class SubSuccessInfo(
    val code: Int,
    val data: ServerData,
)
