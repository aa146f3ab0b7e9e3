/*
 * Exercises the two result screens, ResultActivity and SquareVideoActivity, on a real clip copied
 * from test resources. Each test starts a screen with the clip's path and waits until its player
 * has a media item. It then taps views and checks the copy saved under Constant.cameraFilePath,
 * the toasts, the broadcasts and the next intent started. The finished counter and the screen
 * field are filled in by open, which every test except the copy-later one goes through.
 */
package com.telmetia.celebritycam

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.faceunity.utils.Constant
import com.google.android.exoplayer2.ui.PlayerView
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.main.ShareToInstagramDialogFragment
import com.telmetia.celebritycam.record.FullVideoActivity
import com.telmetia.celebritycam.record.ResultActivity
import com.telmetia.celebritycam.record.SquareVideoActivity
import com.telmetia.celebritycam.utils.KeyValueUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

class ResultTest : AppTest() {
    /**
     * Counts the FINISH_ACTION broadcasts seen by the receivers that open registers.
     */
    private var finished = 0
    /**
     * Kept so that a test can recreate the screen it opened.
     */
    private lateinit var screen: ActivityController<out Activity>

    /** A clip as the camera screen records it. */
    private fun clip(): File = File(app.cacheDir, "record.mp4").apply {
        // Overwrites any earlier record.mp4, so calling this again rewrites the clip at the same
        // path.
        writeBytes(MainActivity::class.java.classLoader!!.getResourceAsStream("com/faceunity/placeholder_clip.mp4").readBytes())
    }

    private fun <T : Activity> open(type: Class<T>, clip: File, player: Int): T {
        // Each call registers one more receiver, so two calls in one test would count every
        // broadcast twice.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { finished++ }
        }, IntentFilter(MainActivity.FINISH_ACTION))
        screen = start(type, Intent().putExtra(ResultActivity.VIDEO_PATH, clip.path))
        // Waiting for a current media item means the screen has handed the clip to its player
        // before any tap.
        waitUntil { screen.get().findViewById<PlayerView>(player).player?.currentMediaItem != null }
        return screen.get() as T
    }

    /**
     * single fails when there is no saved copy or more than one, so each check also proves that
     * exactly one copy was written.
     */
    private fun saved(): File = File(Constant.cameraFilePath).listFiles()!!.single { it.name.startsWith("celebritycam_") }

    private fun installSharer(packageName: String, type: String) {
        val component = ComponentName(packageName, "$packageName.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        // With an ACTION_SEND filter for the MIME type, the fake package resolves as a share
        // target, which gives the share button a chooser to open.
        shadowOf(app.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType(type) })
    }

    @Test
    fun theResultCopiesCountsSavesSharesAndOpensFullScreen() {
        installSharer("com.example.messages", "video/*")
        val clip = clip()
        val result = open(ResultActivity::class.java, clip, R.id.video_play_view)
        // Opening the screen alone saves a copy of equal length and counts one recording.
        assertEquals(clip.length(), saved().length())
        assertEquals(1, KeyValueUtil.getInt("record_lens_count"))
        click(result, R.id.video_save)
        waitUntil { toast() == result.getString(R.string.s_saved) }
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).broadcastIntents.last().action)
        click(result, R.id.video_share)
        assertEquals(Intent.ACTION_CHOOSER, nextActivity(result)!!.action)
        // No installed package is registered for this button's app, so the screen shows the
        // not-installed toast instead of sharing.
        click(result, R.id.share_snapchat)
        assertEquals("Snapchat Not Installed", toast())
        click(result, R.id.video_play_view)
        val full = nextActivity(result)!!
        assertEquals(FullVideoActivity::class.java.name, full.component!!.className)
        assertEquals(clip.path, full.getStringExtra(FullVideoActivity.VIDEO_PATH))
        // Starting the intent the screen built checks that FullVideoActivity opens on it.
        start(FullVideoActivity::class.java, full)
    }

    @Test
    fun instagramGetsTheHashtagOnTheClipboard() {
        open(ResultActivity::class.java, clip(), R.id.video_play_view)
        click(screen.get(), R.id.share_instagram)
        // A screen recreated with the dialog open, as on a rotation, brings it back with its clip.
        val result = screen.recreate().get() as FragmentActivity
        waitUntil { result.supportFragmentManager.findFragmentByTag("ShareToInstagramDialogFragment")?.view != null }
        val dialog = result.supportFragmentManager.findFragmentByTag("ShareToInstagramDialogFragment") as ShareToInstagramDialogFragment
        click(dialog.requireView().findViewById(R.id.filter_share_to_instagram_button))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The hashtag reaches the clipboard even though the target app is missing, as the
        // following toast shows.
        assertEquals("#celebritycamedit @celebritycam.app", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Instagram Not Installed", toast())
    }

    @Test
    fun aClipTheScreenCouldNotCopyAtFirstIsCopiedWhenSaved() {
        for ((type, save) in listOf(ResultActivity::class.java to R.id.video_save, SquareVideoActivity::class.java to R.id.square_video_save)) {
            // Each pass starts with an empty camera folder and no toasts, so saved() and toast()
            // see only this screen's output.
            File(Constant.cameraFilePath).listFiles()?.forEach { it.delete() }
            ShadowToast.reset()
            val clip = File(app.cacheDir, "record.mp4").apply { delete() }
            val io = TestScheduler()
            // Routing RxJava's io scheduler to a TestScheduler makes the opening copy run at
            // triggerActions, on this thread, while record.mp4 does not exist. The reset in
            // finally restores the real scheduler even if the start fails.
            RxJavaPlugins.setIoSchedulerHandler { io }
            val result = try {
                start(type, Intent().putExtra(ResultActivity.VIDEO_PATH, clip.path)).get().also { io.triggerActions() }
            } finally {
                RxJavaPlugins.reset()
            }
            // The clip is written only now, so the copy made on save is the first copy that can
            // succeed.
            clip()
            click(result, save)
            waitUntil { toast() == result.getString(R.string.s_saved) }
            assertEquals(clip.length(), saved().length())
        }
    }

    @Test
    fun discardingDeletesTheClipAndTellsTheCamera() {
        val clip = clip()
        val result = open(ResultActivity::class.java, clip, R.id.video_play_view)
        click(result, R.id.result_camera_view)
        waitUntil { finished == 1 }
        assertTrue(result.isFinishing)
        assertFalse(clip.exists())
        // Discarding removes both the clip and the copy saved when the screen opened.
        assertTrue(File(Constant.cameraFilePath).listFiles()!!.none { it.name.startsWith("celebritycam_") })
    }

    @Test
    fun theSquareResultDoesTheSame() {
        val clip = clip()
        val square = open(SquareVideoActivity::class.java, clip, R.id.square_video_play_view)
        assertEquals(clip.length(), saved().length())
        click(square, R.id.square_video_save)
        waitUntil { toast() == square.getString(R.string.s_saved) }
        click(square, R.id.square_share_snapchat)
        assertEquals("Snapchat Not Installed", toast())
        click(square, R.id.square_video_play_view)
        // Playing from the square screen passes the SQUARE_VIDEO flag to the next activity.
        assertEquals(true, nextActivity(square)!!.getBooleanExtra("com.telmetia.celebritycam.record.SQUARE_VIDEO", false))
        click(square, R.id.square_result_camera_view)
        waitUntil { finished == 1 }
        // Unlike ResultActivity, returning to the camera from the square screen keeps both the
        // saved copy and the clip.
        assertTrue(saved().exists())
        assertTrue(clip.exists())
    }
}
