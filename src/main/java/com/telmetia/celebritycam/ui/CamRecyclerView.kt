/*
 * A RecyclerView that passes every touch to a gesture detector, which turns confirmed single taps
 * and double taps into calls on a CustomListener. While a global flag on the application object is
 * false, the view neither scrolls nor intercepts touches. The listener must be set through
 * addCustomListener before the first tap is detected, since reading the unset lateinit field
 * throws.
 */
package com.telmetia.celebritycam.ui

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.app.CelelbrityCamApplication

class CamRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )

    private lateinit var mCustomListener: CustomListener

    fun addCustomListener(customListener: CustomListener) {
        this.mCustomListener = customListener
    }

    /**
     * onSingleTapConfirmed fires only once the double-tap timeout passes with no second tap, so a
     * double tap gives one onDoubleClick and no onSingleClick.
     */
    private val detector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            mCustomListener.onDoubleClick()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            mCustomListener.onSingleClick()
            return true
        }
    })

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Every touch also goes to the detector, which reports the taps to the custom listener.
        detector.onTouchEvent(e)
        // With the flag off, the event skips RecyclerView's own handling, so no scroll or fling
        // starts.
        if (!CelelbrityCamApplication.isViewPagerCanScroll){
            return false
        }
        return super.onTouchEvent(e)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // With the flag off, the list never steals a gesture from its children, so item views keep
        // receiving it.
        if (!CelelbrityCamApplication.isViewPagerCanScroll){
            return false
        }
         return super.onInterceptTouchEvent(e)
    }

    interface CustomListener {
        fun onDoubleClick()
        fun onSingleClick()
    }

}
