/*
 * Holds the raw resource id of one guidance video to play.
 */
package com.telmetia.celebritycam.guidance

data class Guidance(val videoResId: Int)
