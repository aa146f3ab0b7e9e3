package com.telmetia.celebritycam

import android.content.Intent
import com.telmetia.celebritycam.animoji.AnimojiActivity
import com.telmetia.celebritycam.launch.LaunchActivity
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.permission.PermissionActivity
import com.telmetia.celebritycam.record.ResultActivity
import com.telmetia.celebritycam.record.SquareVideoActivity
import com.telmetia.celebritycam.setting.SettingActivity
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.subscription.SubscriptionBActivity
import com.telmetia.celebritycam.subscription.SubscriptionCActivity
import com.telmetia.celebritycam.web.WebActivity
import com.telmetia.celebritycam.words.WordsActivity
import org.junit.Test

class ExploreTest : AppTest() {
    @Test fun launch() { val a = start(LaunchActivity::class.java).get(); println("NEXT " + waitForActivity(a, 20)) }
    @Test fun subA() { start(SubscriptionActivity::class.java); pass(2000) }
    @Test fun subB() { start(SubscriptionBActivity::class.java); pass(2000) }
    @Test fun subC() { start(SubscriptionCActivity::class.java); pass(2000) }
    @Test fun main() { val a = start(MainActivity::class.java).get(); waitUntil { a.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.cartoon_filter_recyclerview).adapter != null }; pass(2000) }
    @Test fun animoji() { val a = start(AnimojiActivity::class.java, Intent().putExtra(AnimojiActivity.TYPE, AnimojiActivity.AVATER_TYPE)).get(); pass(3000); Thread.sleep(3000); pass(1000) }
    @Test fun setting() { start(SettingActivity::class.java); pass(1000) }
    @Test fun permission() { start(PermissionActivity::class.java); pass(1000) }
    @Test fun web() { start(WebActivity::class.java, Intent().putExtra(WebActivity.WEB_URL, "https://x.example/").putExtra(WebActivity.WEB_TITLE, "T")); pass(1000) }
    @Test fun words() { start(WordsActivity::class.java); pass(1000) }
    @Test fun result() {
        val f = java.io.File(app.cacheDir, "c.mp4"); f.writeBytes(ByteArray(10))
        start(ResultActivity::class.java, Intent().putExtra(ResultActivity.VIDEO_PATH, f.path)); waitUntil(5) { false == true || true }; Thread.sleep(500); pass(1000) }
    @Test fun square() {
        val f = java.io.File(app.cacheDir, "c.mp4"); f.writeBytes(ByteArray(10))
        start(SquareVideoActivity::class.java, Intent().putExtra(ResultActivity.VIDEO_PATH, f.path)); Thread.sleep(500); pass(1000) }
}
