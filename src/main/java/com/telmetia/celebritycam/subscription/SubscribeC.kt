/*
 * Pairs an image resource id with a title string, immutably.
 */
package com.telmetia.celebritycam.subscription

data class SubscribeC(val imageResId: Int, val title: String)
