package com.telmetia.celebritycam.guidance

/**
 * Despite its name, videoName must hold a raw resource id.
 */
data class Guidance(val videoName: Int)
