/*
 * A RecyclerView whose scrolling can be switched off. While scrolling is off, touches go to a
 * gesture detector that reports single taps and double taps to a CamRecyclerView.CustomListener
 * instead of scrolling the list.
 */
package com.telmetia.celebritycam.main

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.ui.CamRecyclerView

class CustomRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * The single-tap callback waits for the double-tap timeout, so a double tap calls only
     * onDoubleClick.
     */
    private val detector =
        GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                mCustomListener.onDoubleClick()
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                mCustomListener.onSingleClick()
                return true
            }
        })

    /**
     * If a tap is detected before addCustomListener is called, reading this field throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCustomListener: CamRecyclerView.CustomListener

    fun addCustomListener(customListener: CamRecyclerView.CustomListener) {
        mCustomListener = customListener
    }

    /**
     * This starts as false, so the list ignores drags until setCanScroll(true) is called.
     */
    private var mCanScroll = false

    fun setCanScroll(canScroll: Boolean) {
        mCanScroll = canScroll
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (mCanScroll) {
            return super.onTouchEvent(e)
        } else {
            // Every event is consumed here, so the list does not scroll.
            detector.onTouchEvent(e)
            return true
        }
    }

    interface CustomListener {
        fun onDoubleClick()
        fun onSingleClick()
    }
}
