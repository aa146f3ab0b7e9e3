/*
 * Builds one ACTION_SEND_MULTIPLE intent aimed at a fixed package: file paths become content URIs,
 * the caption and the link become the text, and read permission goes with the URIs.
 */
package com.telmetia.celebritycam.main

import android.app.Activity
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

/**
 * Hands a video, and an optional sticker image, to the installed Snapchat app. Throws when
 * Snapchat cannot take it.
 */
class SnapchatShareDelegate(private val activity: Activity) {
    fun shareVideo(videoPath: String, caption: String?, attachmentUrl: String, stickerPath: String?) {
        // listOfNotNull drops a missing sticker, giving one or two URIs; the authority must match
        // the app's FileProvider declaration.
        val files = listOfNotNull(videoPath, stickerPath).map {
            FileProvider.getUriForFile(activity, "com.telmetia.celebritycam.fileprovider", File(it))
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.setPackage("com.snapchat.android")
        intent.type = "video/mp4"
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files))
        // A null caption leaves only attachmentUrl, without a leading newline.
        intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(caption, attachmentUrl).joinToString("\n"))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }
}
