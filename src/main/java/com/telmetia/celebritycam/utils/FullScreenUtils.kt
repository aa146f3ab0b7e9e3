package com.telmetia.celebritycam.utils

import android.app.Activity
import android.view.View
import android.view.WindowManager

object FullScreenUtils {
    /**
     * Hides the status and navigation bars; they come back over the content on a swipe.
     */
    fun fullScreen(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
