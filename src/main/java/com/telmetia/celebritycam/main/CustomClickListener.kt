/*
 * Turns the raw touch stream of a view into single-tap and double-tap callbacks by passing every
 * event to a GestureDetectorCompat. A single tap is reported through onSingleTapConfirmed, only
 * after the double-tap timeout has passed. Because of this, a double tap calls onDoubleClick alone
 * and never a single click as well.
 */
package com.telmetia.celebritycam.main

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat

open class CustomClickListener : View.OnTouchListener {

    private val customListener: CustomListener
    private val context: Context

    private val detector: GestureDetectorCompat

    constructor(context: Context, customListener: CustomListener) {
        this.context = context
        this.customListener = customListener
        detector = GestureDetectorCompat(this.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                this@CustomClickListener.customListener.onDoubleClick()
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                this@CustomClickListener.customListener.onSingleClick()
                return true
            }
        })
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        detector.onTouchEvent(event)
        // Returning true consumes every touch, so the view gets no other touch handling of its
        // own.
        return true
    }

    interface CustomListener {
        fun onSingleClick()
        fun onDoubleClick()
    }
}
