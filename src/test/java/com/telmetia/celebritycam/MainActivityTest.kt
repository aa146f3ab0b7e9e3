/*
 * Tests the camera screen through its renderer and the screens it starts. openCamera keeps the
 * ActivityController so a test can recreate the screen, and waits until the filter strip has laid
 * out its first item. Strip positions follow CartoonFilterEnum, so position 1 is Cartoon with
 * style 1 and position 4 is Comic with style 4. The tests cover free and locked filters, unlocking
 * by sharing, effects sent as events, recording, text, the buttons, swiping between filter pages
 * and taps on the preview.
 */
package com.telmetia.celebritycam

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.celebritycam.animoji.AnimojiActivity
import com.telmetia.celebritycam.main.BackgroundDialogFragment
import com.telmetia.celebritycam.main.EffectChangedEvent
import com.telmetia.celebritycam.main.FilterChangeEvent
import com.telmetia.celebritycam.main.FollowUsDialogFragment
import com.telmetia.celebritycam.main.LivePhotoDialogFragment
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.main.ShareDialogFragment
import com.telmetia.celebritycam.record.ResultActivity
import com.telmetia.celebritycam.record.SquareVideoActivity
import com.telmetia.celebritycam.setting.SettingActivity
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.words.WordsActivity
import com.faceunity.entity.Effect
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File

// A screen wide enough for the whole filter strip
@Config(qualifiers = "w640dp-h900dp")
class MainActivityTest : AppTest() {
    /**
     * Kept so that a test can recreate the screen or drive its lifecycle.
     */
    private lateinit var camera: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    private fun openCamera(): MainActivity {
        camera = start(MainActivity::class.java)
        main = camera.get()
        waitUntil { filterStrip().findViewHolderForAdapterPosition(0) != null }
        return main
    }

    private fun filterStrip() = main.findViewById<RecyclerView>(R.id.cartoon_filter_recyclerview)

    private fun filterView(position: Int): View {
        // Strip items exist only once they are laid out, so each lookup waits for the holder.
        waitUntil { filterStrip().findViewHolderForAdapterPosition(position) != null }
        return filterStrip().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tapFilter(position: Int) = click(filterView(position))

    private fun badgeShown(position: Int) =
        filterView(position).findViewById<View>(R.id.subscribe_image_view).visibility == View.VISIBLE

    @Test
    fun aFreeFilterAppliesAndAVipOneOffersTheUnlockDialog() {
        openCamera()
        // Cartoon is free, so the renderer takes style 1 at once.
        tapFilter(1)
        assertEquals(1, main.renderer.filterStyle)
        assertTrue(badgeShown(2))
        // Oil is locked, so the tap opens the share dialog and the renderer keeps style 1.
        tapFilter(2)
        waitUntil { main.supportFragmentManager.findFragmentByTag("ShareDialogFragment") is ShareDialogFragment }
        assertEquals(1, main.renderer.filterStyle)
    }

    @Test
    fun sharingUnlocksTheFilter() {
        // A registered handler for sent images gives the share dialog a target, so it shows its
        // share button.
        val instagram = ComponentName("com.instagram.android", "com.instagram.share.ShareHandler")
        shadowOf(app.packageManager).addActivityIfNotPresent(instagram)
        shadowOf(app.packageManager).addIntentFilterForActivity(instagram,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
        openCamera()
        tapFilter(4)
        waitUntil { main.supportFragmentManager.findFragmentByTag("ShareDialogFragment")?.view != null }
        val shown = main.supportFragmentManager.findFragmentByTag("ShareDialogFragment") as ShareDialogFragment
        assertEquals(View.VISIBLE, shown.requireView().findViewById<View>(R.id.share_text).visibility)
        // A screen recreated with the dialog open, as on a rotation, brings it back for the same filter.
        main = camera.recreate().get()
        waitUntil { main.supportFragmentManager.findFragmentByTag("ShareDialogFragment")?.view != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("ShareDialogFragment") as ShareDialogFragment
        click(dialog.requireView().findViewById(R.id.share_text))
        // Sharing stores the unlock under the filter's name and starts a chooser.
        assertTrue(KeyValueUtil.getBoolean("Comic"))
        assertEquals(Intent.ACTION_CHOOSER, nextActivity(main)!!.action)
        // The badge clears once the unlock is stored, and then a tap applies style 4.
        waitUntil { !badgeShown(4) }
        tapFilter(4)
        assertEquals(4, main.renderer.filterStyle)
    }

    @Test
    fun aRebuildAfterFilterChangeEventKeepsTheStrip() {
        openCamera()
        // The stored unlock for Sand takes effect on the rebuild that the event triggers, and
        // position 5 then loses its badge.
        KeyValueUtil.put("Sand", true)
        EventBus.getDefault().post(FilterChangeEvent(""))
        waitUntil { !badgeShown(5) }
    }

    @Test
    fun theEffectsOfThePickersReachTheRenderer() {
        openCamera()
        click(main, R.id.main_avatar_button)
        val picker = nextActivity(main)!!
        // The avatar button starts the picker with the avatar type.
        assertEquals(AnimojiActivity.AVATAR_TYPE, picker.getStringExtra(AnimojiActivity.TYPE))
        val live = Effect("livephoto_wave", 0, "/live.bundle", 1, 8, 0)
        // The event's first value selects the effect slot: 2 sets the live-photo effect and 3 sets
        // the background effect. Neither touches the avatar, which stays null.
        EventBus.getDefault().post(EffectChangedEvent(2, live, null, null))
        assertEquals(live, main.renderer.livePhotoEffect)
        val background = Effect("bg_beach", 0, "/bg.bundle", 1, 8, 0)
        EventBus.getDefault().post(EffectChangedEvent(3, background, null, null))
        assertEquals(background, main.renderer.backgroundEffect)
        assertNull(main.renderer.avatarEffect)
    }

    @Test
    fun recordingOpensTheResultWithTheClip() {
        openCamera()
        click(main, R.id.main_record_button)
        // The first tap starts recording and hides the bottom controls, and the second tap stops
        // it and opens the result with a non-empty video file.
        assertTrue(main.renderer.isRecording)
        assertEquals(View.GONE, main.findViewById<View>(R.id.main_bottom_layout).visibility)
        click(main, R.id.main_record_button)
        val result = nextActivity(main)!!
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertTrue(File(result.getStringExtra(ResultActivity.VIDEO_PATH)!!).length() > 0)
        // After the mode switch, the same two taps open the square video screen instead.
        click(main, R.id.main_mode_button)
        click(main, R.id.main_record_button)
        click(main, R.id.main_record_button)
        assertEquals(SquareVideoActivity::class.java.name, nextActivity(main)!!.component!!.className)
    }

    @Test
    fun theTextComesFromWordsAndADiscardedClipDropsIt() {
        openCamera()
        click(main, R.id.main_text_button)
        val words = nextActivity(main)!!
        assertEquals(WordsActivity::class.java.name, words.component!!.className)
        // Text returned by the words screen reaches the renderer.
        shadowOf(main).receiveResult(words, Activity.RESULT_OK, Intent().putExtra(MainActivity.VIDEO_TEXT, "hello"))
        assertEquals("hello", main.renderer.text)
        // The finish broadcast clears that text, which the test checks after it has been handled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(MainActivity.FINISH_ACTION))
        waitUntil { main.renderer.text == null }
    }

    @Test
    fun theButtonsOpenTheirScreensAndDialogs() {
        openCamera()
        click(main, R.id.main_setting_button)
        assertEquals(SettingActivity::class.java.name, nextActivity(main)!!.component!!.className)
        click(main, R.id.main_live_photo_info_button)
        // Both dialogs are opened before either is checked, so each tap must show its own dialog.
        click(main, R.id.main_follow_us_button)
        waitUntil {
            main.supportFragmentManager.findFragmentByTag("LivePhotoDialogFragment") is LivePhotoDialogFragment &&
                main.supportFragmentManager.findFragmentByTag("FollowUsDialogFragment") is FollowUsDialogFragment
        }
        click(main, R.id.main_mode_button)
        click(main, R.id.main_background_button)
        // The background dialog hides the bottom controls, and dismissing it brings them back.
        assertEquals(View.GONE, main.findViewById<View>(R.id.main_bottom_layout).visibility)
        waitUntil { main.supportFragmentManager.findFragmentByTag("BackgroundDialogFragment") != null }
        (main.supportFragmentManager.findFragmentByTag("BackgroundDialogFragment") as BackgroundDialogFragment).dismiss()
        waitUntil { main.findViewById<View>(R.id.main_bottom_layout).visibility == View.VISIBLE }
    }

    @Test
    fun swipingToAFilterPageAppliesItOrOffersTheUnlock() {
        openCamera()
        val pages = main.findViewById<RecyclerView>(R.id.filter_page_recyclerview)
        // Reaching page 1 (Cartoon, free) applies style 1.
        pages.smoothScrollToPosition(1)
        waitUntil { main.renderer.filterStyle == 1 }
        // Page 3 (Sketch) is locked, so the share dialog opens instead, and cancelling it scrolls
        // back to page 1 with style 1 kept.
        pages.smoothScrollToPosition(3)
        waitUntil { main.supportFragmentManager.findFragmentByTag("ShareDialogFragment") != null }
        click((main.supportFragmentManager.findFragmentByTag("ShareDialogFragment") as ShareDialogFragment)
            .requireView().findViewById(R.id.dialog_cancels))
        waitUntil { (pages.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 1 }
        assertEquals(1, main.renderer.filterStyle)
    }

    @Test
    fun aTapOnThePreviewTogglesTheControlsAndADoubleTapTurnsTheCamera() {
        openCamera()
        val preview = main.findViewById<View>(R.id.camera_preview_view)
        fun tap(time: Long) {
            preview.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            preview.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        }
        // A single tap hides the controls only after time passes, so the clock is moved on by a
        // second before checking.
        tap(SystemClock.uptimeMillis())
        pass(1000)
        assertEquals(View.GONE, main.findViewById<View>(R.id.main_bottom_layout).visibility)
        val now = SystemClock.uptimeMillis()
        // Two taps 100 ms apart count as a double tap, which leaves the back camera in use.
        tap(now)
        tap(now + 100)
        pass(1000)
        assertEquals(false, main.renderer.isFrontCamera)
    }
}
