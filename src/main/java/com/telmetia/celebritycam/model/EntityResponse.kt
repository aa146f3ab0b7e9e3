/*
 * Wraps a response payload of any type T together with an integer code.
 */
package com.telmetia.celebritycam.model

data class EntityResponse<T>(
    val code: Int,
    val data: T
)
