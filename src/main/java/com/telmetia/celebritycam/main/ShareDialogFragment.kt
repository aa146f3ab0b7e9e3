/*
 * Shows a dialog that previews one filter, picked by the "name" argument, and offers two ways out:
 * open the subscription screen, or share an image to another app. The secondary constructor stores
 * the values in the arguments. onViewCreated loads the preview and wires click handlers guarded by
 * FastClickUtil, and onStart dims and clears the window behind the layout. When a share intent
 * resolves, subscribeFilter stores true under the filter name in KeyValueUtil, has MainActivity
 * rebuild its filter list and dismisses; every dismissal then reaches onDismiss, which calls
 * MainActivity.closeFilterDialog.
 */
package com.telmetia.celebritycam.main

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.utils.DevUtil
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.ToastUtil
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.faceunity.utils.Constant

import io.reactivex.disposables.CompositeDisposable

import java.io.File

/**
 * The host activity must be a MainActivity, because the subscribe handlers, subscribeFilter and
 * onDismiss all cast activity to it and would throw a ClassCastException otherwise.
 */
class ShareDialogFragment() : DialogFragment() {
    private val compositeDisposable = CompositeDisposable()

    // The fragment manager recreates the dialog through the empty constructor, so the values are
    // kept in its arguments.
    constructor(style: Int, name: String, position: Int) : this() {
        arguments = Bundle().apply { putInt("style", style); putString("name", name); putInt("position", position) }
    }

    /**
     * Read from the arguments on every access; if the fragment was built through the empty
     * constructor alone, requireArguments throws because no Bundle was set.
     */
    private val name get() = requireArguments().getString("name")!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A window feature has to be requested before the dialog's content is set, so the title
        // bar is removed here while the view is still being built.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_share_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = requireView().findViewById<AppCompatTextView>(R.id.share_text)
        // OR-ing keeps the flags the paint already has and only adds underlining.
        text.paint.flags = text.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        val roundingParams = RoundingParams.fromCornersRadius(resources.getDimension(R.dimen.radius_12))
        // fromCornersRadius rounds all four corners; this call then sets top-left and top-right to
        // the dimension and bottom-right and bottom-left to 0, so only the top edge ends up
        // rounded.
        roundingParams.setCornersRadii(resources.getDimension(R.dimen.radius_12), resources.getDimension(R.dimen.radius_12), 0f, 0f)
        val draweeView = this.requireView().findViewById<SimpleDraweeView>(R.id.share_image)
        val draweeHierarchy: GenericDraweeHierarchy = draweeView.hierarchy
        // The rounding is set on the hierarchy before any image URI, so the preview loaded below
        // is drawn with it.
        draweeHierarchy.roundingParams = roundingParams
        // Each known name maps to one drawable ("Sand" maps to filter_stand); any other name
        // leaves the preview without an image from this block.
        if (name == "Oil") {
            val mUri = Uri.parse("res://" + activity?.packageName + "/" + R.drawable.filter_oil)
            requireView().findViewById<SimpleDraweeView>(R.id.share_image).setImageURI(mUri, this)
        } else if (name == "Sketch") {
            val mUri = Uri.parse("res://" + activity?.packageName + "/" + R.drawable.filter_sketch)
            requireView().findViewById<SimpleDraweeView>(R.id.share_image).setImageURI(mUri, this)
        } else if (name == "Comic") {
            val mUri = Uri.parse("res://" + activity?.packageName + "/" + R.drawable.filter_comic)
            requireView().findViewById<SimpleDraweeView>(R.id.share_image).setImageURI(mUri, this)
        } else if (name == "Sand") {
            val mUri = Uri.parse("res://" + activity?.packageName + "/" + R.drawable.filter_stand)
            requireView().findViewById<SimpleDraweeView>(R.id.share_image).setImageURI(mUri, this)
        } else if (name == "Cyberpunk") {
            val mUri = Uri.parse("res://" + activity?.packageName + "/" + R.drawable.filter_cyberpunk)
            requireView().findViewById<SimpleDraweeView>(R.id.share_image).setImageURI(mUri, this)
        }
        text.visibility = View.VISIBLE
        // This handler and the one on subscribe_button run the same steps: dismiss first, so
        // onDismiss tells MainActivity, then record "filter" as the subscription source before
        // launching the screen.
        requireView().findViewById<LinearLayout>(R.id.subscribe_layout).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                dismiss()
                CelelbrityCamApplication.mSubscribeFrom = "filter"
                val activity = activity as MainActivity
                val intent = Intent(activity, SubscriptionActivity::class.java)
                intent.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_FILTER")
                // Started from the fragment with request code 1001, and both subscribe handlers
                // use the same code.
                startActivityForResult(intent, 1001)
                // Called after the launch so the new screen slides in from the bottom instead of
                // using the default transition.
                activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.subscribe_button).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                dismiss()
                CelelbrityCamApplication.mSubscribeFrom = "filter"
                val activity = activity as MainActivity
                val intent = Intent(activity, SubscriptionActivity::class.java)
                intent.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_FILTER")
                startActivityForResult(intent, 1001)
                activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
            }
        }
        // Tapping the underlined text is the only share route wired up in this view.
        requireView().findViewById<AppCompatTextView>(R.id.share_text).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                shareToInstagram()
            }
        }
        requireView().findViewById<ImageView>(R.id.dialog_cancels).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                dismiss()
            }
        }
    }

    // Runs on every dismissal, including those from the subscribe buttons, the cancel icon and
    // subscribeFilter, so MainActivity is always told when the dialog closes. (DialogFragment
    // drops a listener set on its dialog when dismiss() is called.)
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Throws if the host is not MainActivity; see the class comment.
        val activity = activity as MainActivity
        activity.closeFilterDialog()
    }

    private fun shareToInstagram() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val share = Intent(Intent.ACTION_SEND)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val contentUri = FileProvider.getUriForFile(CelelbrityCamApplication.instance ,  "com.telmetia.celebritycam.fileprovider", File(Constant.FILTER_PATH + "filter_comic.png"))
            share.setPackage("com.instagram.android")
            share.putExtra(Intent.EXTRA_STREAM, contentUri)
            share.setDataAndType(contentUri, "image/*")
            // A null result means no activity in the targeted package accepts this intent, so the
            // user gets a toast instead. Otherwise subscribeFilter runs before the chooser opens,
            // so the filter is marked as soon as the share screen is launched, not when sharing
            // finishes.
            if (share.resolveActivity(activity!!.packageManager) != null) {
                subscribeFilter()
                startActivity(Intent.createChooser(share, resources.getString(R.string.share)))
            } else {
                ToastUtil.showFailToast(activity, "Instagram Not Installed")
            }
        } else {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/*"
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(Constant.FILTER_PATH + "filter_comic.png")))
            share.setPackage("com.instagram.android")
            if (share.resolveActivity(activity!!.packageManager) != null) {
                subscribeFilter()
                startActivity(Intent.createChooser(share, resources.getString(R.string.share)))
            } else {
                ToastUtil.showFailToast(activity, "Instagram Not Installed")
            }
        }
    }

    /**
     * Same pattern as shareToInstagram, but it sends filter_stand.png and targets a different
     * package; the N+ branch also sets the MIME type through share.type instead of setDataAndType.
     */
    private fun shareToFaceBook() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val share = Intent(Intent.ACTION_SEND)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val contentUri = FileProvider.getUriForFile(CelelbrityCamApplication.instance ,  "com.telmetia.celebritycam.fileprovider", File(Constant.FILTER_PATH + "filter_stand.png"))
            share.type = "image/*"
            share.setPackage("com.facebook.katana")
            share.putExtra(Intent.EXTRA_STREAM, contentUri)
            if (share.resolveActivity(activity!!.packageManager) != null) {
                subscribeFilter()
                startActivity(Intent.createChooser(share, resources.getString(R.string.share)))
            } else {
                ToastUtil.showFailToast(activity, "无可操作的应用")
            }
        } else {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/*"
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(Constant.FILTER_PATH + "filter_stand.png")))
            share.setPackage("com.facebook.katana")
            if (share.resolveActivity(activity!!.packageManager) != null) {
                subscribeFilter()
                startActivity(Intent.createChooser(share, resources.getString(R.string.share)))
            } else {
                ToastUtil.showFailToast(activity, "无可操作的应用")
            }
        }
    }

    /**
     * getMessagePackage is checked for null first, so setPackage below never receives null; the
     * intent carries both the message.png image and a text body.
     */
    private fun shareToMessage() {
        if (DevUtil.getMessagePackage() == null) {
            ToastUtil.showFailToast(activity, "无可操作的应用")
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val share = Intent(Intent.ACTION_SEND)
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val contentUri = FileProvider.getUriForFile(CelelbrityCamApplication.instance ,  "com.telmetia.celebritycam.fileprovider", File(Constant.FILTER_PATH + "message.png"))
                share.type = "image/png"
                var shareMessage = resources.getString(R.string.s_sms)
                // Fills the placeholder in the s_sms string with the link, and the result goes
                // into the "sms_body" extra that messaging apps read as prefilled text.
                shareMessage = String.format(shareMessage, "https://www.app-site.example/")
                share.putExtra("sms_body", shareMessage)
                share.putExtra(Intent.EXTRA_STREAM, contentUri)
                share.setPackage(DevUtil.getMessagePackage())
                if (share.resolveActivity(activity!!.packageManager) != null) {
                    subscribeFilter()
                    startActivity(Intent.createChooser(share, resources.getString(R.string.share)))
                } else {
                    ToastUtil.showFailToast(activity, "无可操作的应用")
                }
            } else {
                val share = Intent(Intent.ACTION_SEND)
                var shareMessage = resources.getString(R.string.s_sms)
                shareMessage = String.format(shareMessage, "https://www.app-site.example/")
                share.putExtra("sms_body", shareMessage)
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(Constant.FILTER_PATH + "message.png")))
                share.type = "image/png"
                share.setPackage(DevUtil.getMessagePackage())
                if (share.resolveActivity(activity!!.packageManager) != null) {
                    subscribeFilter()
                    startActivity(Intent.createChooser(share, resources.getString(R.string.share)))
                } else {
                    ToastUtil.showFailToast(activity, "无可操作的应用")
                }
            }
        }
    }

    /**
     * The order matters: the flag is saved before MainActivity rebuilds its filter list, so the
     * rebuilt list can read it, and dismiss comes last, which then triggers onDismiss and
     * closeFilterDialog.
     */
    private fun subscribeFilter() {
        KeyValueUtil.put(name, true)
        val mainActivity = activity as MainActivity
        mainActivity.initFilterPageRecyclerView()
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, so its attributes can be changed here; writing
        // them back is what makes the window apply the new dim.
        val mAttributes = dialog?.window?.attributes
        // 0.8 darkens the screen behind the dialog to 80 percent black.
        mAttributes?.dimAmount = 0.8f
        dialog?.window?.attributes = mAttributes
        // A transparent window background lets the layout's own shape show; API 21 and up uses the
        // getDrawable overload that takes a theme, and older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_drawable, null))
        } else {
            dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_drawable))
        }
    }
}
