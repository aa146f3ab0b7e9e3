/*
 * Shows a dialog that copies a fixed hashtag and account line to the clipboard and sends an image
 * or a video to the Instagram app through a send intent. The path, name and type come from the
 * fragment arguments. The share button first dismisses the dialog and copies the text, then picks
 * what to share from the type and from whether the path is null. On Android N and newer the file
 * is offered as a FileProvider content URI with a read grant, and on older versions as a file URI.
 * Only a resolved image share records the name in KeyValueUtil and posts a FilterChangeEvent.
 */
package com.telmetia.celebritycam.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.ToastUtil
import com.faceunity.utils.Constant
import kotlinx.android.synthetic.main.fragment_share_to_instagram.view.*
import org.greenrobot.eventbus.EventBus
import java.io.File

class ShareToInstagramDialogFragment() : DialogFragment() {

    // The fragment manager recreates the dialog through the empty constructor, so the values are
    // kept in its arguments.
    constructor(videoUrl: String?, name: String?, type: Int) : this() {
        arguments = Bundle().apply { putString("videoUrl", videoUrl); putString("name", name); putInt("type", type) }
    }

    /**
     * Each getter reads the arguments on every access, and requireArguments throws if no arguments
     * bundle was set, as happens when only the empty constructor was used.
     */
    private val videoUrl get() = requireArguments().getString("videoUrl")
    private val name get() = requireArguments().getString("name")
    private val type get() = requireArguments().getInt("type")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why this is done here rather than in onStart.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_share_to_instagram, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the underlined text only copies the hashtag line, and the dialog stays open.
        view.filter_share_to_instagram.setOnClickListener {
            // Each handler acts only when FastClickUtil.isNotFastClick() returns true.
            if (FastClickUtil.isNotFastClick()) {
                copyKeyword()
            }
        }

        view.filter_share_cancel.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                dismiss()
            }
        }

        view.filter_share_to_instagram_button.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                // The share steps run after dismiss() in the same click and still use activity,
                // resources and startActivity.
                dismiss()
                copyKeyword()
                // Type 0 with a null path shares the bundled image at Constant.FILTER_PATH +
                // "filter_comic.png". Type 0 with a path shares that path as a video. Any other
                // type treats the path as an image and requires it to be non-null, so type 1 with
                // "/x/a.png" calls shareImageToInstagram("/x/a.png").
                if (type == 0) {
                    if (videoUrl == null) {
                        val path = Constant.FILTER_PATH + "filter_comic" + ".png"
                        shareImageToInstagram(path)
                    } else {
                        shareVideoToInstagram()
                    }
                } else {
                    shareImageToInstagram(videoUrl!!)
                }
            }
        }
        val paint = view.filter_share_to_instagram.paint
        // The underline is added to the paint's own flags, so anti-aliasing stays on.
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun copyKeyword() {
        // The clipboard is reached through the host activity, and "instagram" is only the clip's
        // label, not the copied text.
        val manager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("instagram", "#celebritycamedit @celebritycam.app")
        manager?.setPrimaryClip(clipData)
    }

    override fun onStart() {
        super.onStart()
        // Changing the width in the attributes object has no effect until the object is assigned
        // back to the window, which the next line does.
        dialog?.window?.attributes?.width = activity?.resources?.displayMetrics?.widthPixels!!
        dialog?.window?.attributes = dialog?.window?.attributes
        // Both branches set the same transparent drawable, because the theme-taking getDrawable
        // overload only exists from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_drawable, null))
        } else {
            @Suppress("deprecation")
            dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_drawable))
        }
    }

    /**
     * Binds an ACTION_SEND intent to the Instagram package and opens a chooser only when the
     * package manager resolves it. Otherwise it shows a failure toast and records nothing.
     */
    private fun shareImageToInstagram(path: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val intent = Intent("android.intent.action.SEND")
            // Without this grant, the receiving app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must match a FileProvider declared for the app, and the path must lie
            // under one of its configured roots, or getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(CelelbrityCamApplication.instance,
                    "com.telmetia.celebritycam" + ".fileprovider", File(path))
            intent.setPackage("com.instagram.android")
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.setDataAndType(uri, "image/*")
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                // The name is recorded and the event posted before the chooser opens, so both
                // happen even if the user then cancels the chooser.
                KeyValueUtil.put(name!!, true)
                EventBus.getDefault().post(FilterChangeEvent(""))
                startActivity(Intent.createChooser(intent, resources.getString(R.string.share)))
            } else {
                ToastUtil.showFailToast(activity, "Instagram Not Installed")
            }
        } else {
            val shareIntent = Intent("android.intent.action.SEND")
            shareIntent.type = "image/*"
            // Before N, a plain file URI is passed with no permission grant.
            val uri = Uri.fromFile(File(path))
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.setPackage("com.instagram.android")
            if (shareIntent.resolveActivity(activity!!.packageManager) != null) {
                // As on N and newer, the name flag is recorded, and name must be non-null here.
                KeyValueUtil.put(name!!, true)
                EventBus.getDefault().post(FilterChangeEvent(""))
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share)))
            } else {
                ToastUtil.showFailToast(activity, "Instagram Not Installed")
            }
        }
    }

    /**
     * Follows the same steps as the image share, but uses a video MIME type and videoUrl as the
     * file, and records no name and posts no event.
     */
    private fun shareVideoToInstagram() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val intent = Intent("android.intent.action.SEND")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // This is only reached after the click handler saw a non-null videoUrl, and the path
            // is read again from the arguments here.
            val uri = FileProvider.getUriForFile(CelelbrityCamApplication.instance,
                    "com.telmetia.celebritycam" + ".fileprovider", File(videoUrl))
            intent.setPackage("com.instagram.android")
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.setDataAndType(uri, "video/*")
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(Intent.createChooser(intent, resources.getString(R.string.share)))
            } else {
                ToastUtil.showFailToast(activity, "Instagram Not Installed")
            }
        } else {
            val shareIntent = Intent("android.intent.action.SEND")
            shareIntent.type = "video/*"
            val uri = Uri.fromFile(File(videoUrl))
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.setPackage("com.instagram.android")
            if (shareIntent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share)))
            } else {
                ToastUtil.showFailToast(activity, "Instagram Not Installed")
            }
        }
    }
}
