/*
 * Wraps a Fresco AnimationBackend, replacing only its loop count with the fixed mLoopCount and
 * delegating everything else.
 */
package com.telmetia.celebritycam.main

import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.backend.AnimationBackendDelegate

class LoopCountModifyingBackend(animationBackend: AnimationBackend, private val mLoopCount: Int) :
    AnimationBackendDelegate<AnimationBackend>(animationBackend) {
    override fun getLoopCount() = mLoopCount
}
