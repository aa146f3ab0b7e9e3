/*
 * Gson model for a named, numbered group of Param values with its own scale, listed under
 * AnimojiJson.param.
 */
package com.telmetia.celebritycam.animoji.param

import com.google.gson.annotations.SerializedName

data class ParamType(
    @SerializedName("type_name")
    val name:String,
    @SerializedName("type_id")
    val id:Int,
    @SerializedName("type_scale_value")
    val scale:Float,
    @SerializedName("type_param")
    val params:List<Param>

)
