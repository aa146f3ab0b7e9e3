/*
 * Inflates a form with a name field and two buttons. Send builds a mail intent with a fixed
 * subject and the trimmed name as its text. It starts the intent only when some app can take it,
 * then closes the dialog either way. Cancel just closes the dialog.
 */
package com.telmetia.celebritycam.animoji

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.utils.FastClickUtil

/**
 * Asks for a celebrity that the search did not find: the name goes to support by mail.
 */
class RequestCelebrityDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requested before the dialog's content is set, the only time a window still takes a
        // feature request.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_request_celebrity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.request_celebrity_send_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                val name = view.findViewById<AppCompatEditText>(R.id.request_celebrity_edit_view).text.toString().trim()
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.email_address)))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Celebrity request")
                intent.putExtra(Intent.EXTRA_TEXT, name)
                // Without this check startActivity would throw on a device with no mail app; an
                // empty name is still sent when one exists.
                if (intent.resolveActivity(requireActivity().packageManager) != null) {
                    startActivity(intent)
                }
                dismiss()
            }
        }
        view.findViewById<AppCompatTextView>(R.id.request_celebrity_cancel_view).setOnClickListener { dismiss() }
    }
}
