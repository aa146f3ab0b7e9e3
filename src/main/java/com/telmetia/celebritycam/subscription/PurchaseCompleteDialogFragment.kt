/*
 * Shows a borderless, full-width-dimmed dialog from a fixed layout whose only behaviour is a
 * button that closes it. The title bar is removed while the view is built, and the dim and
 * transparent background are applied in onStart, once the dialog's window exists and is shown.
 */
package com.telmetia.celebritycam.subscription

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.telmetia.celebritycam.R

class PurchaseCompleteDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Window features must be requested before the dialog's content is set, so this cannot
        // move to onStart.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_purchase_complete, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The attributes are read, changed and assigned back so the window applies the new dim
        // value; 0.8 darkens what lies behind by 80 percent.
        val params = dialog?.window?.attributes
        params?.dimAmount = 0.8f
        dialog?.window?.attributes = params

        // API 21 and later take a theme argument, passed as null; older versions only have the
        // one-argument form.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing is the button's whole action; no result is passed back.
        requireView().findViewById<AppCompatButton>(R.id.purchase_complete_button).setOnClickListener {
            dismiss()
        }
    }

}
