/*
 * Shows a full-width, title-less dialog that asks the user to turn on notifications. Its turn-on
 * button opens this app's system details settings screen and closes the dialog, while the second
 * text option only closes it; both taps pass through FastClickUtil first. onCreateView removes the
 * window title, onViewCreated wires the two options, and onStart widens the window and makes its
 * background transparent each time the dialog starts.
 */
package com.telmetia.celebritycam.animoji

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.utils.FastClickUtil

class EnableNotificationDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title is removed in onCreateView, before the dialog gets its content view, because
        // window features must be requested before content is added.
        dialog?.window?.apply {
            //去除Title
            this.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return inflater.inflate(R.layout.fragment_enable_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.notification_turn_on_button)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (FastClickUtil.isNotFastClick()) {
                        // The package: URI built from the host activity's package name points the
                        // settings screen at this app.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", activity?.packageName, null)
                        intent.data = uri
                        startActivityForResult(intent, 1002)
                        dismiss()
                    }
                }
            })

        requireView().findViewById<AppCompatTextView>(R.id.notification_turn_on_may_be)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (FastClickUtil.isNotFastClick()) {
                        dismiss()
                    }
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // Width is reset to the screen's pixel width on every start, so the dialog spans the
        // display from edge to edge.
        val lp = dialog?.window?.attributes
        lp?.width = activity?.resources?.displayMetrics?.widthPixels ?: 0
        dialog?.window?.attributes = lp
        // The two-argument getDrawable, which takes a theme, exists from API 21; older versions
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.transparent_drawable,
                    null
                )
            )
        } else {
            dialog?.window?.setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.transparent_drawable
                )
            )
        }
    }
}
