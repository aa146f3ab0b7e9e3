/*
 * Gson model for one animoji effect's settings: face and lens options, a list of ParamType groups,
 * the AI voice source and a set of float beauty levels.
 */
package com.telmetia.celebritycam.animoji.param

import com.google.gson.annotations.SerializedName

data class AnimojiJson(
    @SerializedName("b_multiple_faces")
    val multiFace:Boolean,
    @SerializedName("lens_type")
    val lensType:Int,
    val type:Int,
    var param:List<ParamType>,
    @SerializedName("ai_source")
    val aiSource:AIParam,
    @SerializedName("action_name")
    val actionName:String,
    @SerializedName("b_has_beauty")
    val hasBeauty:Boolean,
    val eyelightingLevel:Float,
    val blurLevel:Float,
    val beautyToothLevel:Float,
    val enlargingLevel:Float,
    val noseLevel:Float,
    val mouthLevel:Float,
    val foreheadLevel:Float,
    val filter_level:Float,
    val redLevel:Float,
    val thinningLevel:Float,
    var filter_name:String?,
    val jewLevel:Float,
    val whiteLevel:Float,
    val faceShape:Float
    )
