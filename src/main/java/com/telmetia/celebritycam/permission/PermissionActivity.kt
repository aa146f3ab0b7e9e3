/*
 * requestNextPermission drives the chain: it asks for the first permission still missing, and each
 * result either moves on or explains the refusal. The allow button or a return from settings
 * restarts it. When nothing is missing it hands over to the presenter, and all four of the
 * presenter's outcomes, success or failure, lead to openMain.
 */
package com.telmetia.celebritycam.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.permission.presenter.PermissionContract
import com.telmetia.celebritycam.permission.presenter.PermissionPresenter
import com.telmetia.celebritycam.subscription.PurchaseCompleteDialogFragment
import com.telmetia.celebritycam.utils.FullScreenUtils
import com.telmetia.celebritycam.utils.ToastUtil

/**
 * Asks for the camera, microphone and storage one after another, with the request codes that
 * LaunchActivity also maps, then brings the catalogue up to date and opens the camera.
 */
class PermissionActivity : AppCompatActivity(), PermissionContract.View {

    companion object {
        const val SHOW_PURCHASE_SUCCESS_DIALOG = "com.telmetia.celebritycam.permission.SHOW_PURCHASE_SUCCESS_DIALOG"
        /**
         * linkedMapOf keeps insertion order, so the camera is checked first, then the microphone,
         * then storage; each key doubles as the request code.
         */
        private val PERMISSIONS = linkedMapOf(
            1001 to Manifest.permission.CAMERA,
            1002 to Manifest.permission.RECORD_AUDIO,
            1003 to Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        /**
         * Keyed by the same codes; a result under any other code is ignored.
         */
        private val REFUSED_MESSAGES = mapOf(1001 to R.string.s_use_camera, 1002 to R.string.s_allow_mic_access, 1003 to R.string.s_allow_photo_access)
    }

    private val mPresenter = PermissionPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        FullScreenUtils.fullScreen(this)
        // Shown on top of this screen while the permission requests go on.
        if (intent.getBooleanExtra(SHOW_PURCHASE_SUCCESS_DIALOG, false)) {
            PurchaseCompleteDialogFragment().show(supportFragmentManager, "PurchaseCompleteDialogFragment")
        }
        // The allow button restarts the chain after a refusal, from whichever permission is still
        // missing.
        findViewById<View>(R.id.permission_allow_button).setOnClickListener { requestNextPermission() }
        requestNextPermission()
    }

    /**
     * Null once every permission is granted.
     */
    private fun missingPermission() = PERMISSIONS.entries.firstOrNull {
        ContextCompat.checkSelfPermission(this, it.value) != PackageManager.PERMISSION_GRANTED
    }

    private fun requestNextPermission() {
        val missing = missingPermission()
        if (missing != null) {
            // One permission per request, so each result concerns exactly one of them.
            ActivityCompat.requestPermissions(this, arrayOf(missing.value), missing.key)
        } else {
            findViewById<ProgressBar>(R.id.permission_loading_view).visibility = View.VISIBLE
            mPresenter.checkVersion()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val message = REFUSED_MESSAGES[requestCode] ?: return
        // An empty result, as with an interrupted request, counts as a refusal. For example, with
        // the camera granted and the microphone refused, the dialog shows s_allow_mic_access and
        // storage is not asked for.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestNextPermission()
        } else {
            PermissionDialogFragment(getString(message)).show(supportFragmentManager, "PermissionDialogFragment")
        }
    }

    // Back from the system settings: go on if everything was granted there.
    override fun onRestart() {
        super.onRestart()
        // If something is still missing, nothing happens here and the chain waits for the allow
        // button.
        if (missingPermission() == null) requestNextPermission()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
    }

    /**
     * Both outcomes of the update check lead to the camera.
     */
    override fun showNoUpdate() = openMain()

    override fun showAnimojiResult() = openMain()

    // Without the catalogue the camera still works; the pickers fetch it again later.
    override fun showCheckFailure() {
        ToastUtil.showFailToast(this, "Something went wrong. Please retry later.")
        openMain()
    }

    override fun showAnimojiFailure() = showCheckFailure()

    private fun openMain() {
        // CLEAR_TOP together with finish() leaves MainActivity on top with this screen gone, so
        // back does not return to it.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }
}
