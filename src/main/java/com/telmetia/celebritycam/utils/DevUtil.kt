/*
 * Runs two package manager queries through the application instance: whether a given package is
 * installed, and which app handles the default SMS send intent.
 */
package com.telmetia.celebritycam.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.telmetia.celebritycam.app.CelelbrityCamApplication

object DevUtil {
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so an
     * absent app reaches callers as that exception, which the annotation declares for Java
     * callers.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun checkAppExist(packageName: String): Boolean {
        return CelelbrityCamApplication.instance.packageManager.getPackageInfo(packageName, 0) != null
    }

    fun getMessagePackage(): String? {
        val smsToUri = Uri.parse("smsto:")
        val intent = Intent(Intent.ACTION_SENDTO, smsToUri)
        val resolveInfo = CelelbrityCamApplication.instance.packageManager.resolveActivity(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // Null when no activity resolves the smsto: intent, such as on a device with no messaging
        // app.
        return resolveInfo?.let {
            it.activityInfo.packageName
        }
    }



}
