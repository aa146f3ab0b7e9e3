/*
 * Holds a single name string as an immutable value with generated equality.
 */
package com.telmetia.celebritycam.subscription

data class OnRestoreChangeEvent(val name: String)
