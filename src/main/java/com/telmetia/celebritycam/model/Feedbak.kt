/*
 * Holds a single name, which may be null.
 */
package com.telmetia.celebritycam.model

data class Feedbak(
    val name: String?
)
