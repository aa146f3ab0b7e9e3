/*
 * Holds a version number plus a list of Version entries that Gson reads from sub_page.
 */
package com.telmetia.celebritycam.model

import com.google.gson.annotations.SerializedName

data class EntityResult(
        val version: Int,
        @SerializedName("sub_page") val versions: List<Version>
)
