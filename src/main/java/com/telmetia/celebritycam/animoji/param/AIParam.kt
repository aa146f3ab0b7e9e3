/*
 * Gson model for the voice source nested in AnimojiJson as ai_source, with each field read from a
 * source_-prefixed JSON key.
 */
package com.telmetia.celebritycam.animoji.param

import com.google.gson.annotations.SerializedName

data class AIParam(
    @SerializedName("source_voice")
    val voice:String,
    @SerializedName("source_lang")
    val lang:String,
    @SerializedName("source_gender")
    val gender:String
)
