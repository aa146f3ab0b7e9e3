/*
 * Holds a caller-supplied message and shows it in a title-less dialog with two actions: one closes
 * it and sends the user to this app's system settings page, the other only closes it.
 */
package com.telmetia.celebritycam.permission

import android.content.Intent
import android.net.Uri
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
import com.telmetia.celebritycam.launch.LaunchActivity
import com.telmetia.celebritycam.utils.FastClickUtil

/**
 * Explains why a refused permission is needed and opens the app's page in the system settings.
 * LaunchActivity checks the permissions again when the user comes back.
 */
class PermissionDialogFragment(private val message: String) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature only takes effect if it is requested before the window gets its
        // content, so it is requested while the view is created; without a dialog window the safe
        // calls skip it.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_permission_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.permission_message_view).text = message
        view.findViewById<AppCompatButton>(R.id.permission_setting_button).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                dismiss()
                (activity as? LaunchActivity)?.setNeedCheckPermissionOnResume(true)
                // The flag is set before settings opens, so LaunchActivity sees it on return;
                // under any other host the safe cast gives null and no recheck is asked for.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
            }
        }
        // Cancelling sets no recheck flag.
        view.findViewById<AppCompatTextView>(R.id.permission_cancel_view).setOnClickListener { dismiss() }
    }
}
