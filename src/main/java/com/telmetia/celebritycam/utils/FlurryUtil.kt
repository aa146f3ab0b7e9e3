/*
 * Sends analytics events to Flurry and one revenue event to AppsFlyer, and echoes each payload as
 * JSON to the debug log. Each call builds a fresh parameter map. The KEY_ constants serve as event
 * names or parameter keys, and the VALUE_ constants as parameter keys or values. Some constants
 * share the same string, as VALUE_FROM_VIDEO_AVATAR_RES and VALUE_VIDEO_AVATAR_RES do.
 */
package com.telmetia.celebritycam.utils

import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AppsFlyerLib
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.flurry.android.FlurryAgent
import com.google.gson.Gson
import com.orhanobut.logger.Logger

object FlurryUtil {
    const val KEY_SUBSCRIBE_VIEW = "subscribe_view"
    const val KEY_SUBSCRIBE_CONTINUE = "subscribe_continue"
    const val KEY_SUBSCRIBE_SUCCEED = "subscribe_succeed"
    const val VALUE_FROM_VIDEO_AVATAR_RES = "video_avatar_res"
    const val VALUE_FROM_CELEBMOJI_BG_RES = "celebmoji_bg_res"
    const val VALUE_FROM_CELEBMOJI_AVATAR_RES = "celebmoji_avatar_res"
    const val VALUE_FROM_VIDEO_LIVE_PHOTO_RES = "video_livephoto_res"
    const val VALUE_FROM_WATERMARK = "watermark"
    const val VALUE_FROM_TEXT = "text"
    const val VALUE_FROM_FIRST = "first"
    const val VALUE_FROM_CAMERA = "camera"
    const val VALUE_FROM_FILTER = "filter"
    const val KEY_SHOOT_VIDEO = "shoot_video"
    const val VALUE_LIVEPHOTO = "livephoto"
    const val VALUE_CELEBMOJI = "celebmoji"
    const val VALUE_VIDEO = "Video"
    const val VALUE_CELEBRITY = "celebrity"
    const val KEY_VIDEO_RES = "video_res"
    const val VALUE_VIDEO_AVATAR_RES = "video_avatar_res"
    const val VALUE_CELEBMOJI_BG_RES = "celebmoji_bg_res"
    const val VALUE_CELEBMOJI_AVATAR_RES = "celebmoji_avatar_res"
    const val VALUE_LIVEPHOTO_RES = "video_livephoto_res"
    const val KEY_FILTER = "filter"
    const val KEY_WATERMARK = "watermark"
    const val KEY_LENS = "lens"
    const val KEY_START = "start"
    const val KEY_CAMERA = "camera"
    const val KEY_DOWNLOAD = "download"

    /**
     * Both mode and name become parameter keys with the value "1" under the shoot_video event;
     * logRecordCount("celebmoji", "x") sends {celebmoji: 1, x: 1}, and equal arguments leave a
     * single entry.
     */
    fun logRecordCount(mode: String, name: String) {
        val paramsMap = mutableMapOf<String, String>()
        paramsMap[mode] = "1"
        paramsMap[name] = "1"
        FlurryAgent.logEvent(KEY_SHOOT_VIDEO, paramsMap)
        Logger.d("flurry key=${mode} params=${Gson().toJson(paramsMap)}")
    }

    /**
     * key is the parameter name and name its value, logged under video_res; for example,
     * (VALUE_LIVEPHOTO_RES, "clip") sends {video_livephoto_res: clip}.
     */
    fun logRecordResource(key: String, name: String) {
        val paramsMap = mutableMapOf<String, String>()
        paramsMap[key] = name
        FlurryAgent.logEvent(KEY_VIDEO_RES, paramsMap)
        Logger.d("flurry key=${key} params=${Gson().toJson(paramsMap)}")
    }

    /**
     * The caller supplies the event name, such as one of the KEY_SUBSCRIBE constants, and the
     * source screen goes under "from".
     */
    fun logSubscribe(key: String, from: String) {
        val paramsMap = mutableMapOf<String, String>()
        paramsMap["from"] = from
        FlurryAgent.logEvent(key, paramsMap)
        Logger.d("flurry key=${key} params=${Gson().toJson(paramsMap)}")
    }

    /**
     * Price and currency go under AppsFlyer's standard revenue and currency parameter names, next
     * to a fixed af_subscribe entry; LinkedHashMap keeps that insertion order in the logged JSON.
     */
    fun appsFlyerEvent(key: String, price: Double, currency: String) {
        Logger.d("price=" + price)
        Logger.d("currency=" + currency)
        val eventValues: MutableMap<String, Any> = LinkedHashMap()
        eventValues["af_subscribe"] = "af_subscribe"
        eventValues[AFInAppEventParameterName.REVENUE] = price
        eventValues[AFInAppEventParameterName.CURRENCY] = currency;
        Logger.d("appsFlyer key=${key} params=${Gson().toJson(eventValues)}")
        AppsFlyerLib.getInstance()
            .trackEvent(CelelbrityCamApplication.instance, key, eventValues)
    }

}
