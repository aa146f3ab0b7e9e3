/*
 * The renderer is the one sink for every choice. Pickers are separate activities whose picks
 * arrive as EffectChangedEvent on the main thread, and the text screen returns its text through
 * onActivityResult. Filter taps and page swipes both end in onCartoonSelected. Filters load from
 * the store on an io thread into a strip and swipeable pages built on the same list and sharing
 * mFilterPosition. The bus, the receiver and the pending load are set up in onCreate and released
 * in onDestroy.
 */
package com.telmetia.celebritycam.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.animoji.AnimojiActivity
import com.telmetia.celebritycam.animoji.SubscribeStateChangeEvent
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.FilterEntity
import com.telmetia.celebritycam.record.ResultActivity
import com.telmetia.celebritycam.record.SquareVideoActivity
import com.telmetia.celebritycam.setting.SettingActivity
import com.telmetia.celebritycam.subscription.OnRestoreChangeEvent
import com.telmetia.celebritycam.ui.CamRecyclerView
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.FullScreenUtils
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.words.WordsActivity
import com.faceunity.CameraRenderer
import com.faceunity.utils.MiscUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import me.drakeet.multitype.MultiTypeAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The camera screen: the preview with the chosen avatar, live photo, background and cartoon
 * filter, the pickers, and recording. What the user picks goes to the renderer.
 */
class MainActivity : AppCompatActivity(), CartoonFilterViewBinder.OnFilterCartoonSelected,
    FilterPageViewBinder.FilterListener, CamRecyclerView.CustomListener, SupercamViewTouchListener.TouchListener {

    companion object {
        const val FINISH_ACTION = "com.telmetia.celebritycam.record.FINISH_ACTION"
        /**
         * Used both as the extra that sends the current text to WordsActivity and as the key its
         * result comes back under.
         */
        const val VIDEO_TEXT = "com.telmetia.celebritycam.record.VIDEO_TEXT"
        private const val REQUEST_VIDEO_TEXT = 1003
    }

    val renderer = CameraRenderer()
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * The list most recently loaded; both adapters are built from this same list, so a page
     * position indexes it directly.
     */
    private var mFilters: List<FilterEntity> = emptyList()
    // The position of the filter the renderer applies, in both the strip and the pages.
    private var mFilterPosition = 0
    /**
     * Null until the first load completes; kept so that a page swipe can move the strip's
     * highlight.
     */
    private var mCartoonFilterViewBinder: CartoonFilterViewBinder? = null
    /**
     * Kept so that WordsActivity opens with the text already on the preview.
     */
    private var mVideoText: String? = null

    // A result screen discarded its clip: the camera starts afresh, without the clip's text.
    private val mFinishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            mVideoText = null
            renderer.setText(null)
            showBottomView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        FullScreenUtils.fullScreen(this)
        // Both registrations are undone in onDestroy; without that, the bus and the broadcast
        // manager would keep calling a destroyed activity.
        EventBus.getDefault().register(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, IntentFilter(FINISH_ACTION))
        findViewById<View>(R.id.camera_preview_view).setOnTouchListener(SupercamViewTouchListener(this, this))

        val pages = findViewById<CustomRecyclerView>(R.id.filter_page_recyclerview)
        pages.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The snap helper settles one page at a time, so at idle the first completely visible item
        // is the page the user landed on.
        PagerSnapHelper().attachToRecyclerView(pages)
        pages.setCanScroll(true)
        pages.addCustomListener(this)
        pages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // NO_POSITION, when no page is fully in view, is skipped, and so is the page
                // already applied. Swiping from page 2 to 3 and back to 2 before the scroll goes
                // idle applies nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position != RecyclerView.NO_POSITION && position != mFilterPosition) {
                    onFilterPageSelected(position)
                }
            }
        })
        findViewById<RecyclerView>(R.id.cartoon_filter_recyclerview).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        onClick(R.id.main_avatar_button) { openPicker(AnimojiActivity.AVATAR_TYPE) }
        onClick(R.id.main_live_photo_button) { openPicker(AnimojiActivity.LIVE_PHOTO) }
        onClick(R.id.main_live_photo_info_button) {
            LivePhotoDialogFragment().show(supportFragmentManager, "LivePhotoDialogFragment")
        }
        onClick(R.id.main_background_button) {
            hideBottomView()
            BackgroundDialogFragment().show(supportFragmentManager, "BackgroundDialogFragment")
        }
        onClick(R.id.main_follow_us_button) {
            FollowUsDialogFragment().show(supportFragmentManager, "FollowUsDialogFragment")
        }
        onClick(R.id.main_setting_button) {
            startActivity(Intent(this, SettingActivity::class.java))
            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
        }
        onClick(R.id.main_text_button) {
            startActivityForResult(Intent(this, WordsActivity::class.java).putExtra(VIDEO_TEXT, mVideoText), REQUEST_VIDEO_TEXT)
        }
        onClick(R.id.main_mode_button) {
            // Any value other than Video turns into Video, so after a tap the mode is one of the
            // two names that showRecordMode and record compare.
            CelelbrityCamApplication.mRecordMode = if (CelelbrityCamApplication.mRecordMode == "Video") "celebmoji" else "Video"
            showRecordMode()
        }
        onClick(R.id.main_record_button) { record() }
        // Called once at start so that the label and the background button match the mode the
        // application holds, before any tap.
        showRecordMode()
        initFilterPageRecyclerView()
    }

    private fun onClick(id: Int, action: () -> Unit) {
        // Every button goes through this one guard, so quick repeated taps run the action only
        // when FastClickUtil allows it.
        findViewById<View>(id).setOnClickListener { if (FastClickUtil.isNotFastClick()) action() }
    }

    private fun openPicker(type: String) {
        startActivity(Intent(this, AnimojiActivity::class.java).putExtra(AnimojiActivity.TYPE, type))
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
    }

    // Backgrounds belong to the celebmoji mode, whose clips are square.
    private fun showRecordMode() {
        val celebmoji = CelelbrityCamApplication.mRecordMode == "celebmoji"
        findViewById<TextView>(R.id.main_mode_button).text = CelelbrityCamApplication.mRecordMode
        findViewById<View>(R.id.main_background_button).visibility = if (celebmoji) View.VISIBLE else View.GONE
    }

    private fun record() {
        if (!renderer.isRecording) {
            hideBottomView()
            // First tap: the controls hide and the clip goes to a date-named mp4 in the cache
            // directory.
            renderer.startRecording(File(cacheDir, "record_${MiscUtil.getCurrentDate()}.mp4").absolutePath)
            return
        }
        // Second tap: stopRecording gives the path that the result screen receives.
        // SquareVideoActivity takes it in celebmoji mode, ResultActivity otherwise.
        val path = renderer.stopRecording()
        showBottomView()
        val result = if (CelelbrityCamApplication.mRecordMode == "celebmoji") SquareVideoActivity::class.java else ResultActivity::class.java
        startActivity(Intent(this, result).putExtra(ResultActivity.VIDEO_PATH, path))
    }

    /**
     * Rebuilds the filter strip and pages from the stored filters. A VIP filter that was unlocked
     * by sharing, whose name is stored as true, counts as free.
     */
    fun initFilterPageRecyclerView() {
        mCompositeDisposable.add(Observable.fromCallable {
            // The isVip change applies only to the loaded objects and is not put back into the
            // box, so each reload repeats it.
            ObjectBox.boxStore.boxFor(FilterEntity::class.java).all.onEach {
                if (KeyValueUtil.getBoolean(it.name)) it.isVip = false
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ filters ->
            mFilters = filters
            val binder = CartoonFilterViewBinder(this, filters.size)
            // A reload keeps the highlight and the page on the filter the renderer already
            // applies.
            binder.setSelectedPosition(mFilterPosition)
            mCartoonFilterViewBinder = binder
            findViewById<RecyclerView>(R.id.cartoon_filter_recyclerview).adapter =
                MultiTypeAdapter(filters).apply { register(FilterEntity::class.java, binder) }
            val pages = findViewById<CustomRecyclerView>(R.id.filter_page_recyclerview)
            pages.adapter = MultiTypeAdapter(filters).apply { register(FilterEntity::class.java, FilterPageViewBinder(this@MainActivity)) }
            pages.scrollToPosition(mFilterPosition)
        }, { it.printStackTrace() }))
    }

    override fun onCartoonSelected(style: Int, name: String, position: Int) {
        // mFilterPosition changes before the pages scroll, so the scroll listener then finds the
        // page equal to it and does not select it a second time.
        mFilterPosition = position
        renderer.setFilterStyle(style)
        findViewById<RecyclerView>(R.id.cartoon_filter_recyclerview).adapter?.notifyDataSetChanged()
        findViewById<CustomRecyclerView>(R.id.filter_page_recyclerview).scrollToPosition(position)
    }

    override fun onSubscribe(style: Int, name: String, position: Int) {
        ShareDialogFragment(style, name, position).show(supportFragmentManager, "ShareDialogFragment")
    }

    // A swipe to another page picks its filter as a tap in the strip would.
    private fun onFilterPageSelected(position: Int) {
        val filter = mFilters[position]
        // A VIP filter needs the has_subscribed flag. Without it the unlock dialog opens and
        // mFilterPosition stays put, so the pages still show the locked page until
        // closeFilterDialog scrolls back. For example, with filter 1 applied, a swipe to a locked
        // filter 4 shows the dialog, and closing it returns the pages to 1.
        if (filter.isVip && !KeyValueUtil.getBoolean("has_subscribed")) {
            onSubscribe(filter.style, filter.name, position)
        } else {
            mCartoonFilterViewBinder?.setSelectedPosition(position)
            onCartoonSelected(filter.style, filter.name, position)
        }
    }

    /**
     * The unlock dialog closed: the pages go back to the filter that is applied.
     */
    fun closeFilterDialog() {
        findViewById<CustomRecyclerView>(R.id.filter_page_recyclerview).scrollToPosition(mFilterPosition)
    }

    fun showBottomView() {
        findViewById<View>(R.id.main_bottom_layout).visibility = View.VISIBLE
    }

    private fun hideBottomView() {
        findViewById<View>(R.id.main_bottom_layout).visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEffectChangedEvent(event: EffectChangedEvent) {
        // 1 goes to setAvatar, 2 to setLivePhoto and 3 to setBackground; other types are ignored.
        // The avatar's parameter groups are flattened into one name-to-value map, where a name
        // given twice keeps its last value. A missing JSON gives an empty map.
        when (event.bundleType) {
            1 -> renderer.setAvatar(event.effect,
                event.animojiJson?.param?.flatMap { it.params }?.associate { it.name to it.value } ?: emptyMap())
            2 -> renderer.setLivePhoto(event.effect)
            3 -> renderer.setBackground(event.effect)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterChangeEvent(event: FilterChangeEvent) {
        // Each of these three events rebuilds both filter lists from the store, which also rereads
        // which filters count as free.
        initFilterPageRecyclerView()
    }

    // The filter badges follow the subscription.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeStateChangeEvent(event: SubscribeStateChangeEvent) {
        initFilterPageRecyclerView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOnRestoreChangeEvent(event: OnRestoreChangeEvent) {
        initFilterPageRecyclerView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result changes the text: a cancel keeps the previous one, while an OK without
        // the extra clears it.
        if (requestCode == REQUEST_VIDEO_TEXT && resultCode == Activity.RESULT_OK) {
            mVideoText = data?.getStringExtra(VIDEO_TEXT)
            renderer.setText(mVideoText)
        }
    }

    // A single tap shows or hides the controls, a double tap turns the camera.
    override fun onSingleClick() {
        val bottom = findViewById<View>(R.id.main_bottom_layout)
        if (bottom.visibility == View.VISIBLE) hideBottomView() else showBottomView()
    }

    override fun onClick() = onSingleClick()

    override fun onDoubleClick() = renderer.switchCamera()

    override fun onDestroy() {
        // Clearing drops a load still in flight, so its callback never touches the views of a
        // destroyed activity.
        mCompositeDisposable.clear()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
