/*
 * Reads the screen size in pixels and converts between pixels and density-independent units using
 * the display density.
 */
package com.telmetia.celebritycam.utils

import android.content.Context

object ScrreenUtil {
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest unit: 75 px at density 2
     * gives 37.5 + 0.5 = 38.
     */
    fun px2dip(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()

    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
