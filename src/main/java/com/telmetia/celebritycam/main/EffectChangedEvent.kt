/*
 * Event data that carries an effect, its bundle type, and an optional icon path and animoji
 * settings.
 */
package com.telmetia.celebritycam.main

import com.telmetia.celebritycam.animoji.param.AnimojiJson
import com.faceunity.entity.Effect

data class EffectChangedEvent(
    val bundleType: Int,
    val effect: Effect,
    val iconPath: String?,
    val animojiJson: AnimojiJson?
)
