/*
 * Holds the preferences file name and the keys stored in it, a timer length, the file provider
 * authority, share links, and two folders under the app's private files directory. KeyValueUtil
 * opens the preferences file named by FILE_NAME and reads and writes these keys.
 */
package com.telmetia.celebritycam.utils

import com.telmetia.celebritycam.app.CelelbrityCamApplication

object Constants {
    const val FILE_NAME = "celebritycam"

    const val PASS_TYPE = "pass_type"
    const val NEW_PASS_TYPE = "new_pass_type"
    const val HAS_WATERMARK = "has_watermark"
    const val HAS_CHANGE_ANI = "has_change_ani"
    const val WAIT_TIME = "WAIT_time"

    /**
     * 1000 ms × 60 × 30 = 1,800,000 ms, or thirty minutes; the L suffix makes the product a Long.
     */
    const val COUNT_DOWN_TIME = 1000 * 60 * 30L
    const val IS_FIRST_USE_FILTER = "is_first_use_filter"
    const val IS_FIRST_USE_LENS = "is_first_use_lens"
    const val RECORD_LENS_COUNT = "record_lens_count"
    const val SELECTED_FILTER = "selected_filter"
    const val SELECTED_LENS = "selected_lens"
    const val SPLASH_STYLE = "splash_style"
    const val IS_DATA_INITED = "is_data_inited"
    /**
     * The stored key string differs from the constant name, as with IS_SUBSCRIBED below, so code
     * must go through the constant to reach the same saved value.
     */
    const val LAST_UPDATE_VERSION = "new_last_update_version"

    const val PURCHASE_LENS = "purchase_lens"
    // 购买了滤镜
    const val PURCHASE_FILTER = "purchase_filter"

    //购买是否是原价
    const val IS_DISCOUNT_SHOW = "is_discount_show"
    //打开镜头界面次数
    const val OPEN_LENS_UI_COUNT = "open_lens_ui_count"
    //是否订阅
    const val IS_SUBSCRIBED = "has_subscribed"
    //网络是否可用
    const val IS_WEST_CAN_USE = "is_west_can_use"

    const val SUSCRIBE_DISCOUNT_TIME = "suscribe_discount_time"
    const val DISCOUNTS_NAME = "discounts_name"
    const val SUBSCRIBE_NAME = "subscribe_name"
    const val SUBSCRIBE_SHOW_PRICE = "subscribe_show_price"
    const val PRODUCT_DISCOUNT_NAME = "product_discount_name"
    const val PRODUCT_NORMAL_NAME = "product_normal_name"

    const val FILE_PROVIDER = "com.telmetia.celebritycam.fileprovider"
    const val BRANCH_TELL_FRIENDS_LINKS = "https://invite.example/fHfn/117e7287"
    const val BRANCH_FILTER_SHARE_LINKS = "https://www.share.example/"
    /**
     * Computed on every read, so CelelbrityCamApplication.instance must already be set; the
     * trailing slash lets callers append a file name directly, as with getFilterPath.
     */
    val bundlePath: String
        get() = CelelbrityCamApplication.instance.filesDir.absolutePath + "/bundle/"

    fun getFilterPath(): String {
        return CelelbrityCamApplication.instance.filesDir.absolutePath + "/filter/"
    }
}
