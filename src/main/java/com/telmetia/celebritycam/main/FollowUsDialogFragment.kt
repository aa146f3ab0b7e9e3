/*
 * Shows a full-width dialog with no title that invites the user to follow an Instagram account,
 * with a dismiss link and a follow button. onCreateView removes the window title before inflating,
 * and onViewCreated wires both buttons. onStart runs once the dialog window exists; it widens the
 * window to the screen and gives it a transparent background. Both handlers ignore taps unless
 * FastClickUtil.isNotFastClick() returns true.
 */
package com.telmetia.celebritycam.main

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.utils.FastClickUtil

class FollowUsDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window.requestFeature has to run before the dialog's content is set, which is why it
        // comes ahead of the inflate rather than in onStart.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_follow_us_instagram, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        view?.findViewById<AppCompatTextView>(R.id.maybe_later_view)?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                if (FastClickUtil.isNotFastClick()) {
                    dismiss()
                }
            }
        })
        view?.findViewById<AppCompatButton>(R.id.follow_us_instagram_button)?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                if (FastClickUtil.isNotFastClick()) {
                   dismiss()
                    val uri = Uri.parse("https://www.instagram.com/example.account/")
                    val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
                    // Restricting the intent to the Instagram package makes resolution fail when
                    // that app is absent, and the check below uses that failure to pick the
                    // fallback.
                    instagramIntent.setPackage("com.instagram.android")
                    // Open in the Instagram app when installed, otherwise fall back to any viewer
                    if (instagramIntent.resolveActivityInfo(activity!!.packageManager, PackageManager.MATCH_ALL) != null) {
                        startActivity(instagramIntent)
                    } else {
                        // The unrestricted intent lets the system choose any installed app that
                        // can view this URI.
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        val winParams = dialog?.window?.attributes
        // The window width becomes the display's full pixel width, so the dialog spans the screen,
        // while the height keeps whatever the window already had.
        winParams?.width = activity?.resources?.displayMetrics?.widthPixels!!
        dialog?.window?.attributes = winParams
        // The getDrawable overload that takes a theme exists from Lollipop (API 21), and older
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.transparent_drawable,
                    null
                )
            )
        } else {
            dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_drawable))
        }
    }

}
