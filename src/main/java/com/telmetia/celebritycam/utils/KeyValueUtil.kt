/*
 * Wraps one private SharedPreferences file named by Constants.FILE_NAME, which is opened once on
 * first use of this object and needs the application instance to exist by then. Writes use apply,
 * so the in-memory values change at once and reach disk asynchronously, and reads return fixed
 * defaults for absent keys.
 */
package com.telmetia.celebritycam.utils

import android.content.Context
import android.content.SharedPreferences

import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.orhanobut.logger.Logger

object KeyValueUtil {
    private val sharedPreferences: SharedPreferences =
        CelelbrityCamApplication.instance.getSharedPreferences(
            Constants.FILE_NAME,
            Context.MODE_PRIVATE
        )

    fun put(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun put(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        // Only the subscription flag is logged; other boolean keys are written silently.
        if (key == Constants.IS_SUBSCRIBED) {
            Logger.d("Constants.IS_SUBSCRIBED = " + value)
        }
        sharedPreferences.edit().putBoolean(key, value).apply()
    }


    /**
     * Returns null for an absent key.
     */
    fun getString(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    /**
     * getLong, getInt and getBoolean return 0, 0 and false for missing keys, so a stored zero or
     * false cannot be told apart from an unset key.
     */
    fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0L)
    }

    /**
     * Reading a key stored as another type, such as a Long read through getInt, throws
     * ClassCastException.
     */
    fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * Returns 1 when no orientation has been stored.
     */
    fun getCameraOrientation(key: String): Int {
        return sharedPreferences.getInt(key, 1)
    }

    /**
     * The first-use and watermark checks default to true, so they stay on until false is stored.
     */
    fun isFirstUseFilter(key: String): Boolean {
        return sharedPreferences.getBoolean(key, true)
    }

    fun isFirstUseLens(key: String): Boolean {
        return sharedPreferences.getBoolean(key, true)
    }

    fun isHasWaterMark(key: String): Boolean {
        return sharedPreferences.getBoolean(key, true)
    }

    /**
     * -1 marks that no discount type is stored, which keeps it apart from a stored 0.
     */
    fun getDiscountType(key: String): Int {
        return sharedPreferences.getInt(key, -1)
    }


    fun isPass(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    /**
     * Treats the server as available until false is stored under the key.
     */
    fun isWestServerAvailable(key: String): Boolean {
        return sharedPreferences.getBoolean(key, true)
    }


}
