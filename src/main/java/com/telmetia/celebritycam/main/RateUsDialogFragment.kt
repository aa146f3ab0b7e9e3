/*
 * Inflates fragment_rate_us into a title-less dialog and wires its two buttons. Only the rate
 * button passes the fast-click guard; the later button closes the dialog on every tap.
 */
package com.telmetia.celebritycam.main

import android.content.Intent
import android.net.Uri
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

/**
 * Asks for a rating: rating opens the app's store page, later only closes the dialog.
 */
class RateUsDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requested before the dialog's content is set, the only time a window still takes a
        // feature request.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_rate_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatButton>(R.id.rate_us_button).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                dismiss()
                // The address names the app's own package id.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telmetia.celebritycam")))
            }
        }
        view.findViewById<AppCompatTextView>(R.id.rate_us_later_view).setOnClickListener { dismiss() }
    }
}
