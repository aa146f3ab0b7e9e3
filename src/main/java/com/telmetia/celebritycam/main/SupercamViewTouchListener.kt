/*
 * Turns raw touches on a view into single-tap and double-tap callbacks. Each event is handed to a
 * GestureDetector built in init, whose listener forwards taps to the supplied TouchListener.
 */
package com.telmetia.celebritycam.main

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class SupercamViewTouchListener (context: Context, private val touchListener: TouchListener) : View.OnTouchListener {

    private val context: Context
    private val gestureDetector: GestureDetector


    init {
        this.context = context
        gestureDetector = GestureDetector(this.context, object : GestureDetector.SimpleOnGestureListener() {
            // The default result, false, is returned after the callback, so the listener itself
            // does not mark the double tap as handled.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                touchListener.onDoubleClick()
                return super.onDoubleTap(e)
            }

            // This fires only once the double-tap timeout has passed without a second tap, so a
            // double tap calls onDoubleClick alone.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                touchListener.onClick()
                return super.onSingleTapConfirmed(e)
            }
        })
    }

    interface TouchListener {
        fun onClick()
        fun onDoubleClick()
    }

    /**
     * The view treats the event as consumed only when the detector's onTouchEvent returns true.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
