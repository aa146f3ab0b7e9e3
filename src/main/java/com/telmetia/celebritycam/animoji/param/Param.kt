/*
 * One named, numbered float value inside a ParamType, read by Gson from param_-prefixed keys.
 */
package com.telmetia.celebritycam.animoji.param

import com.google.gson.annotations.SerializedName

data class Param(
    @SerializedName("param_name")
    val name:String,
    @SerializedName("param_id")
    val id:Int,
    @SerializedName("param_value")
    val value:Float
)
