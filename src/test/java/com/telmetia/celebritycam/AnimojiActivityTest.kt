/*
 * Tests the picker screen against the catalogue that TestServer serves. The tests cover the avatar
 * and live-photo lists, lock badges, a pick reaching MainActivity's renderer, a locked item
 * leading to the subscription page, an item that stays free for a day, search with its
 * empty-result request, and the notification and rating dialogs. openPicker starts the screen with
 * a type extra and waits for the list's adapter. itemView finds a bundle's position, scrolls there
 * and waits for its holder, and badge reads the lock icon from that holder.
 */
package com.telmetia.celebritycam

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.celebritycam.animoji.AnimojiActivity
import com.telmetia.celebritycam.animoji.EmptyAvatar
import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.AnimojiEntity_
import com.telmetia.celebritycam.animoji.EnableNotificationDialogFragment
import com.telmetia.celebritycam.animoji.RequestCelebrityDialogFragment
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.main.MainActivity
import com.telmetia.celebritycam.main.RateUsDialogFragment
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.utils.KeyValueUtil
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AnimojiActivityTest : AppTest() {
    private lateinit var picker: AnimojiActivity

    private fun list() = picker.findViewById<RecyclerView>(R.id.animoji_recyclerview)

    private fun items() = (list().adapter as MultiTypeAdapter).items

    /**
     * The adapter is set only after the items have loaded in the background, so callers may read
     * items() only once this returns.
     */
    private fun openPicker(type: String): AnimojiActivity {
        picker = start(AnimojiActivity::class.java, Intent().putExtra(AnimojiActivity.TYPE, type)).get()
        waitUntil { list().adapter != null }
        return picker
    }

    private fun itemView(name: String): View {
        // Only AnimojiEntity items are matched, so other item kinds in the list are skipped when
        // looking up a bundle name.
        val position = items().indexOfFirst { it is AnimojiEntity && it.bundleName == name }
        // A holder exists only for laid-out rows, so the list scrolls to the item before waiting
        // for its view.
        list().scrollToPosition(position)
        waitUntil { list().findViewHolderForAdapterPosition(position) != null }
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun badge(name: String) = itemView(name).findViewById<View>(R.id.subscribe_image_view).visibility

    @Test
    fun theAvatarListComesFromTheServerAndAPickReachesTheCamera() {
        // The camera screen is started first so that a pick made in the picker has a renderer to
        // reach.
        val main = start(MainActivity::class.java).get()
        openPicker(AnimojiActivity.AVATAR_TYPE)
        assertEquals(listOf("facemoji_default_Animoji", "facemoji_tom_Animoji", "facemoji_king_Animoji", "facemoji_lisa_Animoji"),
            items().filterIsInstance<AnimojiEntity>().map { it.bundleName })
        assertEquals(View.GONE, badge("facemoji_tom_Animoji"))
        assertEquals(View.VISIBLE, badge("facemoji_king_Animoji"))
        assertEquals(View.VISIBLE, badge("facemoji_lisa_Animoji"))
        // The item can be picked only once its bundle has been downloaded and localBundlePath has
        // been set, so the test waits for that before tapping.
        waitUntil { items().any { it is AnimojiEntity && it.bundleName == "facemoji_tom_Animoji" && it.localBundlePath != null } }
        waitUntil { itemView("facemoji_tom_Animoji").hasOnClickListeners() }
        click(itemView("facemoji_tom_Animoji"))
        // A successful pick finishes the picker, and the effect is then expected on the camera's
        // renderer.
        waitUntil { picker.isFinishing }
        assertEquals("facemoji_tom_Animoji", main.renderer.avatarEffect.bundleName)
        // The pick also carries the avatar's parameters, checked here through the smile value.
        assertEquals(0.8f, main.renderer.avatarParams["smile"])
    }

    @Test
    fun aLockedItemOpensTheSubscriptionAndSubscribersSeeNoLocks() {
        openPicker(AnimojiActivity.LIVE_PHOTO)
        assertEquals(listOf("livephoto_wave", "livephoto_star"), items().filterIsInstance<AnimojiEntity>().map { it.bundleName })
        assertEquals(View.VISIBLE, badge("livephoto_star"))
        waitUntil { itemView("livephoto_star").hasOnClickListeners() }
        click(itemView("livephoto_star"))
        // A tap on a locked item starts the subscription page instead of applying the item, and
        // records which item was wanted under purchase_lens.
        val subscription = nextActivity(picker)!!
        assertEquals(SubscriptionActivity::class.java.name, subscription.component!!.className)
        assertEquals(SubscriptionActivity.FROM_LENS, subscription.getStringExtra(SubscriptionActivity.FROM))
        assertEquals("livephoto_star", KeyValueUtil.getString("purchase_lens"))
        // Once the subscribed flag is stored, a fresh picker shows no lock on the same item.
        KeyValueUtil.put("has_subscribed", true)
        openPicker(AnimojiActivity.LIVE_PHOTO)
        assertEquals(View.GONE, badge("livephoto_star"))
    }

    @Test
    fun anAdItemIsFreeForADayAfterItArrived() {
        // The catalogue is stored before the picker opens so that the entry's creation time can be
        // changed first.
        loadCatalogue()
        val box = ObjectBox.boxStore.boxFor(AnimojiEntity::class.java)
        val lisa = box.query().equal(AnimojiEntity_.bundleName, "facemoji_lisa_Animoji").build().findFirst()!!
        // A creation time of now falls within the one-day free window, so lisa shows no lock while
        // king keeps its lock.
        lisa.createdAt = System.currentTimeMillis()
        box.put(lisa)
        openPicker(AnimojiActivity.AVATAR_TYPE)
        assertEquals(View.GONE, badge("facemoji_lisa_Animoji"))
        assertEquals(View.VISIBLE, badge("facemoji_king_Animoji"))
    }

    @Test
    fun searchShowsTheMatchesOrAskForTheMissingCelebrity() {
        openPicker(AnimojiActivity.AVATAR_TYPE)
        val search = picker.findViewById<EditText>(R.id.animoji_search_edit_view)
        search.setText("tom")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Searching "tom" narrows the list to the single matching avatar.
        waitUntil { items().size == 1 }
        assertEquals("facemoji_tom_Animoji", (items()[0] as AnimojiEntity).bundleName)
        // A search result takes one grid cell.
        assertEquals(1, (list().layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(0))
        search.setText("nobody")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A search with no match leaves one EmptyAvatar item, and tapping it opens the celebrity
        // request dialog.
        waitUntil { items().singleOrNull() is EmptyAvatar }
        waitUntil { list().findViewHolderForAdapterPosition(0) != null }
        click(list().findViewHolderForAdapterPosition(0)!!.itemView)
        waitUntil { picker.supportFragmentManager.findFragmentByTag("RequestCelebrityDialogFragment") is RequestCelebrityDialogFragment }
    }

    @Test
    fun theSecondOpenAsksForNotificationsAndFeedbackAsksForARating() {
        // With notifications turned off, the first open does not ask for them and the second open
        // does.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        openPicker(AnimojiActivity.AVATAR_TYPE)
        assertTrue(picker.supportFragmentManager.findFragmentByTag("EnableNotificationDialogFragment") == null)
        openPicker(AnimojiActivity.AVATAR_TYPE)
        waitUntil { picker.supportFragmentManager.findFragmentByTag("EnableNotificationDialogFragment") is EnableNotificationDialogFragment }
        waitUntil { list().findViewHolderForAdapterPosition(0) != null }
        // The first item's feedback icon opens the rating dialog.
        click(list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.feed_back_image_view))
        waitUntil { picker.supportFragmentManager.findFragmentByTag("RateUsDialogFragment") is RateUsDialogFragment }
    }
}
