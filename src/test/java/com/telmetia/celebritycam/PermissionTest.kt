/*
 * Drives the permission flow under Robolectric. PermissionActivity asks for the camera and then
 * the microphone, one request at a time, and a refusal brings up PermissionDialogFragment, whose
 * settings button opens the app's system details page. With permissions granted, the flow loads
 * the catalogue from TestServer and moves on to MainActivity. It still does so, with an error
 * toast, when the version check or the catalogue answers with code 500. LaunchActivity and the
 * purchase-success extra are tested on the same dialog path.
 */
package com.telmetia.celebritycam

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.TextView
import com.telmetia.celebritycam.launch.LaunchActivity
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.main.repository.AnimojiRepository
import com.telmetia.celebritycam.permission.PermissionActivity
import com.telmetia.celebritycam.permission.PermissionDialogFragment
import com.telmetia.celebritycam.subscription.PurchaseCompleteDialogFragment
import com.telmetia.celebritycam.utils.KeyValueUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PermissionTest : AppTest() {
    @Test
    fun grantedPermissionsLeadThroughTheCatalogueToTheCamera() {
        // Granting everything up front means no request is made, and after the flow reaches
        // MainActivity three categories are stored and the saved version is 3.
        grantPermissions()
        val page = start(PermissionActivity::class.java).get()
        assertEquals(MainActivity::class.java.name, waitForActivity(page).component!!.className)
        assertEquals(3, AnimojiRepository().getAnimojiCategories().size)
        assertEquals(3, KeyValueUtil.getInt("new_last_update_version"))
    }

    @Test
    fun permissionsAreAskedInTurnAndARefusalIsExplained() {
        val page = start(PermissionActivity::class.java).get()
        assertEquals(1001, shadowOf(page).lastRequestedPermission.requestCode)
        // The shadow grant is made before the result is reported, so the app's permission state
        // matches the grant passed to the callback.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        page.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1002, shadowOf(page).lastRequestedPermission.requestCode)
        // Refusing the microphone, which is the second request, selects the message asking for mic
        // access.
        page.onRequestPermissionsResult(1002, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil { page.supportFragmentManager.findFragmentByTag("PermissionDialogFragment") != null }
        val dialog = page.supportFragmentManager.findFragmentByTag("PermissionDialogFragment") as PermissionDialogFragment
        assertEquals(page.getString(R.string.s_allow_mic_access), dialog.requireView().findViewById<TextView>(R.id.permission_message_view).text)
        click(dialog.requireView().findViewById(R.id.permission_setting_button))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity(page)!!.action)
    }

    @Test
    fun theDialogSentFromLaunchMakesItCheckAgainOnReturn() {
        val launch = start(LaunchActivity::class.java)
        launch.get().onRequestPermissionsResult(1003, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil { launch.get().supportFragmentManager.findFragmentByTag("PermissionDialogFragment") != null }
        val dialog = launch.get().supportFragmentManager.findFragmentByTag("PermissionDialogFragment") as PermissionDialogFragment
        click(dialog.requireView().findViewById(R.id.permission_setting_button))
        // Pausing and resuming after the settings tap, as when the user comes back from the system
        // settings page, makes LaunchActivity finish.
        launch.pause().resume()
        assertEquals(true, launch.get().isFinishing)
    }

    @Test
    fun thePurchaseSuccessExtraShowsItsDialog() {
        val page = start(PermissionActivity::class.java,
            Intent().putExtra(PermissionActivity.SHOW_PURCHASE_SUCCESS_DIALOG, true)).get()
        waitUntil { page.supportFragmentManager.findFragmentByTag("PurchaseCompleteDialogFragment") is PurchaseCompleteDialogFragment }
    }

    @Test
    fun aFailedVersionCheckOrCatalogueStillOpensTheCamera() {
        grantPermissions()
        // Each file in turn answers with code 500, and neither failure keeps the user from
        // reaching the camera screen.
        for (file in listOf("version.json", "catalogue.json")) {
            withServerFile(file, "{\"code\":500}") {
                val page = start(PermissionActivity::class.java).get()
                assertEquals(MainActivity::class.java.name, waitForActivity(page).component!!.className)
                assertEquals("Something went wrong. Please retry later.", toast())
            }
        }
        // After both failed runs no version has been saved, unlike the 3 stored after a full load.
        assertEquals(0, KeyValueUtil.getInt("new_last_update_version"))
    }
}
