package com.telmetia.celebritycam.model

/**
 * videoName is typed Int, not text; no SerializedName renames apply.
 */
data class Subscribe (val videoName: Int, val title: String)
