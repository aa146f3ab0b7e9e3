/*
 * Carries one animoji category as decoded by Gson, where each SerializedName key maps a JSON field
 * onto a property.
 */
package com.telmetia.celebritycam.entity

import com.google.gson.annotations.SerializedName

/**
 * The id and both local icon paths are nullable vars, so they can be assigned after construction.
 */
data class AnimojiCategoryEntity(
    var id: Long?,
    @SerializedName("c_id")
    val categoryId:String,
    @SerializedName("c_name")
    val categoryName:String,
    @SerializedName("c_display_name")
    val displayName:String,
    @SerializedName("icon")
    val iconNormalUrl:String,
    @SerializedName("icon_pressed")
    val iconPressUrl:String,
    val order:Int,
    var localNormalPath:String?,
    var localPressedPath:String?
)
