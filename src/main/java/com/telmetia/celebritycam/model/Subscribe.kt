package com.telmetia.celebritycam.model

/**
 * videoResId is a raw resource id; no SerializedName renames apply.
 */
data class Subscribe (val videoResId: Int, val title: String)
