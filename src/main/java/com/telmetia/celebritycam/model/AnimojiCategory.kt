/*
 * Holds a category of animoji resources as Gson parses it, with the JSON key icon filling the
 * normal-state icon URL and icon_pressed filling the pressed-state one.
 */
package com.telmetia.celebritycam.model

import com.google.gson.annotations.SerializedName

data class AnimojiCategory(
        @SerializedName("c_id") val categoryId: String,
        @SerializedName("c_name") val categoryName: String,
        @SerializedName("c_display_name") val displayName: String,
        @SerializedName("icon") val iconNormalUrl: String,
        @SerializedName("icon_pressed") val iconPressUrl: String,
        val order: Int,
        val items: List<Animoji>
)
