/*
 * Holds one image resource id as an immutable value.
 */
package com.telmetia.celebritycam.subscription

data class Subscribe(val imageResId: Int)
