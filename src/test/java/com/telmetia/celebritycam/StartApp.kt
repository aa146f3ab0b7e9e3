package com.telmetia.celebritycam

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.telmetia.celebritycam.launch.LaunchActivity
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

/**
 * The README's start, not a test: boots the app from its launcher under Robolectric with the
 * stand-in server running, does the host's part of starting each activity the app asks for, and
 * prints each one reached with a PNG of its screen in target/screens.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
        var activity: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        for (step in 1..10) {
            println("Activity reached: ${activity.javaClass.name}")
            pass(500)
            save(activity, File(screens, "$step-${activity.javaClass.simpleName}.png"))
            val next = try { waitForActivity(activity, 30) } catch (e: IllegalStateException) { return }
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: ${file.path}")
    }
}
