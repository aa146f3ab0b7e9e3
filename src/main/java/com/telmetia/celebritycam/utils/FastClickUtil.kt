/*
 * Throttles clicks with one shared timestamp used by both overloads, so a click checked by one
 * overload moves the window for the other.
 */
package com.telmetia.celebritycam.utils

object FastClickUtil {
    private const val TIME = 500
    private var count = 0
    private var currentTime = 0L //防止快速点击的？ms内将不被响应
    fun isNotFastClick(): Boolean {
        // Trace: a click at 0 is accepted; one at 200 is rejected and restarts the window at 200
        // with count 1; one at 400 is rejected without moving the timestamp; one at 701 is
        // accepted.
        if (System.currentTimeMillis()- currentTime>TIME){
            count=0
            currentTime = System.currentTimeMillis()
            return true
        } else if (count==0) {
            currentTime = System.currentTimeMillis()
            count++
        }
        return false
    }
    fun isNotFastClick(time:Int = TIME): Boolean {
        // Every call, accepted or not, moves the timestamp, so taps steadily 300 ms apart are all
        // rejected after the first.
        if (System.currentTimeMillis()-currentTime > time) {
            currentTime = System.currentTimeMillis()
            return true
        }
        currentTime = System.currentTimeMillis()
        return false
    }
}
