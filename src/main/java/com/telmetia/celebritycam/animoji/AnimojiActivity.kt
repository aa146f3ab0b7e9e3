/*
 * Shows a grid picker of celebrity avatar or live photo effects, chosen by the mode passed in the
 * intent. onCreate reads the mode, and initData updates the notification banner and then calls
 * loadCategories. That reads categories from AnimojiRepository on the io thread; if the local
 * store is empty, it checks the server version, downloads everything and reloads. The matching
 * category id drives loadData, and showAnimojiEntities builds both item lists, the adapter and the
 * download run. Searches filter the stored entities, EventBus events reload the category or patch
 * single rows, and a tap publishes the chosen effect and finishes.
 */
package com.telmetia.celebritycam.animoji

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.animoji.param.AnimojiJson
import com.telmetia.celebritycam.app.AnimojiDataManager
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.entity.AnimojiEntity_
import com.telmetia.celebritycam.main.EffectChangedEvent
import com.telmetia.celebritycam.main.RateUsDialogFragment
import com.telmetia.celebritycam.main.repository.AnimojiRepository
import com.telmetia.celebritycam.model.Feedbak
import com.telmetia.celebritycam.network.AnimojiNetwork
import com.telmetia.celebritycam.subscription.OnRestoreChangeEvent
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.utils.Constants
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.FullScreenUtils
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.NetworkUtils
import com.telmetia.celebritycam.utils.SuperCamUtil
import com.telmetia.celebritycam.utils.ToastUtil
import com.faceunity.entity.Effect
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import io.objectbox.Box
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.nio.charset.Charset

/**
 * Implements the three listener interfaces so the grid's view binders call back here for entity
 * taps, the feedback header and the empty search row.
 */
class AnimojiActivity : AppCompatActivity(),AnimojiViewBinder.AnimojiClickListener
,FeedbackItemViewBinder.FeedbackListener,AnimojiEmptyViewBinder.AnimojiEmptyClickListener {

    // Assigned only in showAnimojiEntities, so any use before the first non-empty load would throw
    // UninitializedPropertyAccessException. Each method that touches it is reached only once rows
    // or binders exist.
    private lateinit var multiTypeAdapter: MultiTypeAdapter
    // Holds the subscriptions of the loads, searches and change lookups so they can all be dropped
    // together in onDestroy.
    private val mCompositeDisposable = CompositeDisposable()

    // Replaced in onCreate from the intent. A value that is neither AVATAR_TYPE nor LIVE_PHOTO
    // matches no category in loadCategories, so the grid stays empty.
    private var mType:String = AVATAR_TYPE
    // The list shown by the adapter, mixing Feedbak, AnimojiEntity and EmptyAvatar rows. It is the
    // same object as the adapter's items, so in-place changes appear after a notify call.
    private var mAnimojiList: MutableList<Any> = mutableListOf()
    // Source for keyword search; unlike mAnimojiList it never holds the feedback header.
    private var mAnimojiEntityList: MutableList<AnimojiEntity> = mutableListOf()
    // Read by the tap and change handlers to fetch the stored copy of an entity by its bundleName.
    private val mAnimojiEntityBox: Box<AnimojiEntity> = ObjectBox.boxStore.boxFor(AnimojiEntity::class.java)
    // Stopped and restarted with a fresh entity list each time entities are shown or the activity
    // resumes.
    private val superCamUtil = SuperCamUtil()
    // Null until loadCategories finds the category matching mType. Every reload path skips while it
    // is null.
    private var mCategoryId:String?=null
    companion object{
        /**
         * Intent extra key; its value is expected to be AVATAR_TYPE or LIVE_PHOTO.
         */
        const val TYPE = "com.telmetia.celebritycam.animoji.TYPE"
        const val AVATAR_TYPE = "com.telmetia.celebritycam.animoji.AVATER_TYPE"
        const val LIVE_PHOTO = "com.telmetia.celebritycam.animoji.LIVE_PHOTO"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Registration happens before any load starts, so events posted while data is loading are
        // received. The isRegistered check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setContentView(R.layout.activity_animoji)
        FullScreenUtils.fullScreen(this)
        findViewById<FrameLayout>(R.id.animoji_main_layout).setBackgroundColor(Color.parseColor("#000000"))
        AnimojiDataManager.stop()
        // Must be set before initData, because loadCategories and the view binders both depend on
        // the mode.
        mType = intent.getStringExtra(TYPE)
        findViewById<RelativeLayout>(R.id.search_layout).visibility=View.VISIBLE
        initData()
        // A search runs only on the keyboard's search action, not while typing. The keyword is
        // trimmed, so "  Tom " searches "Tom". A blank keyword returns false and leaves the action
        // to the default handling.
        findViewById<AppCompatEditText>(R.id.animoji_search_edit_view).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val kw = findViewById<AppCompatEditText>(R.id.animoji_search_edit_view).text.toString().trim()
                if (kw.isNotEmpty()){
                    searchByKeyWords(kw)
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        findViewById<AppCompatEditText>(R.id.animoji_search_edit_view).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Typing only toggles the clear button. When the field becomes empty, the full
            // category is reloaded, which restores the grid after a search. Nothing reloads until
            // mCategoryId is known.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s!=null){
                    if(s.isNotEmpty()){
                        findViewById<AppCompatImageView>(R.id.search_edit_clear_view).visibility =View.VISIBLE
                    }else{
                        findViewById<AppCompatImageView>(R.id.search_edit_clear_view).visibility =View.GONE
                        mCategoryId?.apply {
                            loadData(this)
                        }
                    }
                }
            }
        })
        // Empties the field, hides the button and reloads the full category list.
        findViewById<AppCompatImageView>(R.id.search_edit_clear_view).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.animoji_search_edit_view).setText("")
            findViewById<AppCompatImageView>(R.id.search_edit_clear_view).visibility =View.GONE
            mCategoryId?.apply {
                loadData(this)
            }
        }
        // FastClickUtil ignores rapid repeat taps so finish is not triggered more than once.
        findViewById<AppCompatImageView>(R.id.cc_close_image_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                finish()
            }
        }
    }

    private fun searchByKeyWords(kw:String){
        // Runs only over mAnimojiEntityList. If that list is empty nothing is emitted and the grid
        // is left unchanged. Matching is a case-sensitive substring test on bundleName with the
        // type prefix and suffix removed. For example, "facemoji_Tom_Animoji" is matched as "Tom",
        // and in live photo mode only "livephoto_" is removed. Any mType other than AVATAR_TYPE
        // takes the live photo branch. The io thread reads a copy taken here, on the main thread,
        // which a reload cannot change under it.
        val source = mAnimojiEntityList.toList()
        mCompositeDisposable.add(Observable.create<MutableList<AnimojiEntity>> { emitter ->
            if (source.isNotEmpty()) {
                val entities: MutableList<AnimojiEntity> = mutableListOf()
                source.forEach {
                    when (mType) {
                        AVATAR_TYPE -> {
                            val name =
                                it.bundleName.replace("facemoji_", "").replace("_Animoji", "")
                            Logger.d("name=$name")
                            if (name.contains(kw)) {
                                entities.add(it)
                            }
                        }
                        else -> {
                            val name = it.bundleName.replace("livephoto_", "")
                            Logger.d("name=$name")
                            if (name.contains(kw)) {
                                entities.add(it)
                            }
                        }
                    }
                }
                emitter.onNext(entities)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.isNotEmpty()){
                // multiTypeAdapter is set in the same main-thread call that fills
                // mAnimojiEntityList, so a non-empty search source means the adapter exists. The
                // matches become mAnimojiList, so change events and the span lookup index the list
                // that is shown.
                mAnimojiList = it.toMutableList()
                multiTypeAdapter.items = mAnimojiList
                findViewById<RecyclerView>(R.id.animoji_recyclerview).adapter = multiTypeAdapter
                multiTypeAdapter.notifyDataSetChanged()
            }else{
                // With no matches, the grid shows a single EmptyAvatar row. It spans all 3 columns
                // because it is not an AnimojiEntity, and its binder routes taps to
                // onEmptyAvatarClick. Search results never include the Feedbak header.
                mAnimojiList = mutableListOf(EmptyAvatar())
                multiTypeAdapter.items = mAnimojiList
                findViewById<RecyclerView>(R.id.animoji_recyclerview).adapter = multiTypeAdapter
                multiTypeAdapter.notifyDataSetChanged()
            }
        },{
            Logger.e(it,"搜索失败")
        }))
    }

    // Refreshes the banner, which covers a return from system settings, and restarts downloads for
    // the entities currently shown. filterIsInstance drops the header and empty rows. On the first
    // resume the async load has usually not filled the list yet, so no download starts here.
    override fun onResume() {
        super.onResume()
        showNotificationLayout()
        if (mAnimojiList.isNotEmpty()) {
            val animojis = mAnimojiList.filterIsInstance<AnimojiEntity>()
            superCamUtil.stop()
            superCamUtil.downloadAnimojis(animojis)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    // The banner is visible only while notifications are disabled for the app.
    private fun showNotificationLayout() {
        val manager = NotificationManagerCompat.from(CelelbrityCamApplication.instance)
        val areNotificationsEnabled = manager.areNotificationsEnabled()
        if (areNotificationsEnabled) {
            findViewById<RelativeLayout>(R.id.enable_notification_layout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.enable_notification_layout).visibility = View.VISIBLE
        }
    }

    // Reached only from the EmptyAvatar row that a search with no matches shows.
    override fun onEmptyAvatarClick() {
        RequestCelebrityDialogFragment().show(supportFragmentManager, "RequestCelebrityDialogFragment")
    }

    // Each onCreate increments the stored "open_lens_ui_count". The notification dialog opens on
    // its own only when the new count is exactly 2 and notifications are off. A stored 1 gives
    // count 2 and shows the dialog, while later opens give 3, 4 and so on and never show it again
    // automatically.
    private fun initData() {
        val manager = NotificationManagerCompat.from(CelelbrityCamApplication.instance)
        val areNotificationsEnabled = manager.areNotificationsEnabled()
        if (areNotificationsEnabled) {
            findViewById<RelativeLayout>(R.id.enable_notification_layout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.enable_notification_layout).visibility = View.VISIBLE
        }
        val count = KeyValueUtil.getInt("open_lens_ui_count") + 1
        if (count ==2){
            if (!areNotificationsEnabled){
                EnableNotificationDialogFragment().show(supportFragmentManager, "EnableNotificationDialogFragment")
            }
        }
        KeyValueUtil.put("open_lens_ui_count", count)
        findViewById<RelativeLayout>(R.id.enable_notification_layout).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                EnableNotificationDialogFragment().show(supportFragmentManager, "EnableNotificationDialogFragment")
            }
        }
        // Started last, after the banner and its click handler are in place.
        loadCategories()
    }

    // Categories are read from local storage on the io thread. If the list is non-empty, the first
    // category named "Avatar" (avatar mode) or "LivePhoto" (live photo mode) is stored and loaded;
    // if none matches, the spinner is hidden and the grid stays empty. An empty list means nothing
    // is stored locally yet, so the server path runs if a network is available.
    private  fun loadCategories(){
        findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.VISIBLE
        mCompositeDisposable.add(Observable.fromCallable {
            AnimojiRepository().getAnimojiCategories()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ categories ->
                if (categories.isNotEmpty()) {
                    findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
                    for (category in categories) {
                        if (mType == AVATAR_TYPE && category.categoryName == "Avatar") {
                            mCategoryId = category.categoryId
                            loadData(category.categoryId)
                            break
                        } else if (mType == LIVE_PHOTO && category.categoryName == "LivePhoto") {
                            mCategoryId = category.categoryId
                            loadData(category.categoryId)
                            break
                        }
                    }
                } else {
                    Logger.d("开始从网络请求数据")
                    //请求动态分类下的动态资源
                    if (NetworkUtils.isConnected()) {
                        checkVersion()
                    } else {
                        ToastUtil.showFailToast(this, resources.getString(R.string.s_common_network_disconnected))
                        findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
                    }
                }
            }, {
                it.printStackTrace()
                findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
                Logger.d("加载animoji 分类出错")
                ToastUtil.showFailToast(this, "Something went wrong. Please retry later.")
            }))
    }
    // Reloads the current category after a subscription change so the binders redraw with the new
    // state. Nothing happens if the category has not been found yet.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeStateChangeEvent(subscribeStateChangeEvent: SubscribeStateChangeEvent) {
        mCategoryId?.apply {
            loadData(mCategoryId!!)
        }
    }

    // Does the same reload after a purchase restore.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOnRestoreChangeEvent(onRestoreChangeEvent : OnRestoreChangeEvent){
        mCategoryId?.apply {
            loadData(mCategoryId!!)
        }
    }

    // Every exit path goes through here, including the close button and a successful selection, so
    // all exits use the slide-down animation.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
    }

    // Reads the category's entities on the io thread. An empty result leaves the grid as it is,
    // including any search results still shown. Errors are only printed.
    private fun loadData(categoryId:String){
        mCompositeDisposable.add(
            Observable.fromCallable {
                return@fromCallable  AnimojiRepository()
                    .getAnimojiEntities(categoryId)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ animojis ->
                if (animojis.isNotEmpty()) {
                    showAnimojiEntities(animojis)
                }
            },{
                it.printStackTrace()
            })
        )
    }
    // Rebuilds both lists. mAnimojiList becomes [Feedbak, default avatar (avatar mode only),
    // entities...], and mAnimojiEntityList becomes [default avatar (avatar mode only),
    // entities...].
    fun showAnimojiEntities(animojis: List<AnimojiEntity>) {
        findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
        mAnimojiEntityList.clear()
        // mAnimojiList is non-empty only after an earlier showAnimojiEntities or search, and both
        // of those need the adapter. So this guard also ensures the adapter exists before notify
        // is called.
        if (mAnimojiList.size>0){
            mAnimojiList.clear()
            multiTypeAdapter.notifyDataSetChanged()
        }

        if (mType == AVATAR_TYPE) {
            // The built-in default avatar is assembled from files under Constants.bundlePath plus
            // "default/" rather than read from the store. Its id of -1L is what onAnimojiClick
            // checks to skip the database lookup. With 2 fetched entities in avatar mode,
            // mAnimojiList ends with 4 items and mAnimojiEntityList with 3; in live photo mode the
            // counts are 3 and 2.
            val animojiEntity = AnimojiEntity(
                -1L, "facemoji_default_Animoji",
                "none", Constants.bundlePath + "default/" + "facemoji_default_Animoji.png",
                "none", Constants.bundlePath + "default/" + "facemoji_default_Animoji.bundle",
                Constants.bundlePath + "default/" + "facemoji_default_Animoji.json",
                0, System.currentTimeMillis(), System.currentTimeMillis(), true, 0,true,true,0
            )
            mAnimojiEntityList .add(animojiEntity)
            mAnimojiEntityList.addAll(animojis)
            mAnimojiList.add(animojiEntity)
        }else{
            mAnimojiEntityList.addAll(animojis)
        }

        // The header goes in at index 0 after the default avatar was appended, which yields the
        // order header, default, entities.
        mAnimojiList.add(0, Feedbak(null))
        mAnimojiList.addAll(animojis)

        // Three columns. Each entity takes one cell; the feedback header, and the empty result
        // of a search, span all 3.
        val gridLayoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (mAnimojiList[position] !is AnimojiEntity) 3
                    else 1
                }
            }
        }
        findViewById<RecyclerView>(R.id.animoji_recyclerview).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.animoji_recyclerview).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.animoji_recyclerview).isNestedScrollingEnabled = true

        // A new adapter is built on each call. The entity binder receives mType, and the adapter's
        // items are the same list object as mAnimojiList.
        multiTypeAdapter = MultiTypeAdapter().apply {
            register(AnimojiEntity::class.java, AnimojiViewBinder(this@AnimojiActivity,mType))
            register(Feedbak::class.java, FeedbackItemViewBinder(this@AnimojiActivity))
            register(EmptyAvatar::class.java, AnimojiEmptyViewBinder(this@AnimojiActivity))
            items = mAnimojiList
        }

        findViewById<RecyclerView>(R.id.animoji_recyclerview).adapter = multiTypeAdapter
        // Only the fetched entities are passed to the downloader; the default avatar uses local
        // files.
        superCamUtil.stop()
        superCamUtil.downloadAnimojis(animojis)

    }

    // Reached only when no local categories exist. Data is fetched only if the server version is
    // greater than the stored "new_last_update_version". An equal or lower version, a non-200 code
    // or a request error each hide the spinner and show the failure toast.
    fun checkVersion() {
        mCompositeDisposable.add(AnimojiNetwork.animojiApi.checkVersion().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 200) {
                    val currentVersion = KeyValueUtil.getInt("new_last_update_version")
                    if (currentVersion < response.data.version) {
                        Logger.d("资源有更新")
                        getAnimojis(response.data.version)
                    } else {
                        findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
                        Logger.d("资源无更新")
                        ToastUtil.showFailToast(this, "Something went wrong. Please retry later.")
                    }
                } else {
                    findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
                    ToastUtil.showFailToast(this, "Something went wrong. Please retry later.")
                }
            }, {
                Logger.d("检测版本更新失败")
                it.printStackTrace()
                findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
                ToastUtil.showFailToast(this, "Something went wrong. Please retry later.")
            })
        )
    }

    // The store update runs in map on the io thread, before the main-thread subscriber stores the
    // version. If the update throws, the error branch runs and the version is not saved. For
    // example, stored 3 and server 5 lead to getAnimojis(5), which saves 5 and reruns
    // loadCategories. If categories are still empty, checkVersion finds 5 is not below 5 and shows
    // the toast, so the cycle ends.
    fun getAnimojis(version: Int) {
        mCompositeDisposable.add(AnimojiNetwork.animojiApi.getAll().subscribeOn(Schedulers.io()).map {
            if (it.code == 200) {
                AnimojiRepository().updateLocalAnimojiEntitys(it.data)
            }
            it
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.code == 200) {
                KeyValueUtil.put("new_last_update_version", version)
                loadCategories()
            } else {
                findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
                ToastUtil.showFailToast(this, "Something went wrong. Please retry later.")
            }
        }, {
            it.printStackTrace()
            findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
            Logger.d("获取资源失败")
            ToastUtil.showFailToast(this, "Something went wrong. Please retry later.")
        }))
    }
    // With no subscribeOn, the box query runs on the subscribing thread, which is the main thread
    // here. If no stored entity has the bundleName, nothing is emitted. Otherwise every shown row
    // with that bundleName is replaced by the stored copy and redrawn on its own.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnimojiChangedEvent(animojiChangedEvent: AnimojiChangedEvent) {
        mCompositeDisposable.add(Observable.create<AnimojiEntity> {
            val animojiEntity = mAnimojiEntityBox.query().equal(AnimojiEntity_.bundleName, animojiChangedEvent.bundleName).build().findFirst()
            if (animojiEntity != null) {
                it.onNext(animojiEntity)
                it.onComplete()
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            mAnimojiList.forEachIndexed { index: Int, anything: Any ->
                if (anything is AnimojiEntity) {
                    if (anything.bundleName == animojiChangedEvent.bundleName) {
                        mAnimojiList[index] = it
                        multiTypeAdapter.notifyItemChanged(index)
                    }
                }
            }
        }, {
            it.printStackTrace()
        }))
    }

    // The grid is redrawn first. The default avatar (id -1L) is used as it is, while any other
    // entity is replaced by its stored copy. Selection goes ahead only if that copy's bundle file
    // exists on disk; otherwise the error branch logs it and the picker stays open. A missing
    // stored entity makes !! throw, which also ends in the error branch.
    override fun onAnimojiClick(animojiEntity: AnimojiEntity) {
        Logger.d("animojiEntity json =" + Gson().toJson(animojiEntity))
        multiTypeAdapter.notifyDataSetChanged()
        Observable.create<AnimojiEntity> { emitter ->
            if (animojiEntity.id == -1L) {
                emitter.onNext(animojiEntity)
                emitter.onComplete()
            } else {
                val realAnimojiEntity = mAnimojiEntityBox.query().equal(AnimojiEntity_.bundleName, animojiEntity.bundleName).build().findFirst()!!
                if (realAnimojiEntity.localBundlePath != null && File(realAnimojiEntity.localBundlePath).exists()) {
                    Logger.d("文件存在无需下载")
                    emitter.onNext(realAnimojiEntity)
                    emitter.onComplete()
                } else {
                    emitter.onError(IllegalArgumentException("下载失败"))
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Avatar mode clears the live photo selection and stores the effect and icon on
                // CelelbrityCamApplication. It chooses the mode names from mRecordMode and posts
                // event type 1 with the parsed JSON. Live photo mode posts type 2 with no JSON.
                when (mType) {
                    AVATAR_TYPE -> {
                        CelelbrityCamApplication.selectedLivePhotoName = null
                        CelelbrityCamApplication.selectedBundleName = it.bundleName
                        CelelbrityCamApplication.mRecordContent = "celebrity"
                        if (CelelbrityCamApplication.mRecordMode == "celebmoji"){
                            CelelbrityCamApplication.mCurrentMode = "celebmoji_avatar_res"
                            CelelbrityCamApplication.mSubscribeFrom = "celebmoji_avatar_res"
                        }else{
                            CelelbrityCamApplication.mCurrentMode = "video_avatar_res"
                            CelelbrityCamApplication.mSubscribeFrom = "video_avatar_res"
                        }
                        CelelbrityCamApplication.mCurrentResourceName = it.bundleName
                        val effect = Effect(it.bundleName, 0, it.localBundlePath, if (it.multiFace) 3 else 1, 8, 0)
                        CelelbrityCamApplication.avatarEffect = effect
                        CelelbrityCamApplication.avatarIcon = it.icon
                        EventBus.getDefault().post(EffectChangedEvent(1, effect,it.icon,parseFileToJson(it.jsonPath!!)))
                    }
                    else -> {
                        CelelbrityCamApplication.mRecordContent = "livephoto"
                        CelelbrityCamApplication.mCurrentMode = "video_livephoto_res"
                        CelelbrityCamApplication.mSubscribeFrom = "video_livephoto_res"
                        CelelbrityCamApplication.mCurrentResourceName = it.bundleName
                        CelelbrityCamApplication.selectedLivePhotoName = it.bundleName
                        EventBus.getDefault().post(EffectChangedEvent(2, Effect(it.bundleName, 0, it.localBundlePath, if (it.multiFace) 3 else 1, 8, 0), it.icon, null))
                    }
                }
                // Closes the picker only after the event is posted.
                finish()
            }, {
                Logger.d("下载失败")
                it.printStackTrace()
            })
    }

    // Same repeat-tap guard as the close button.
    override fun onFeedbackClick() {
        if (FastClickUtil.isNotFastClick()) {
            RateUsDialogFragment().show(supportFragmentManager, "RateUsDialogFragment")
        }
    }

    override fun onDestroy() {
        // Pending loads are dropped only here, so a load still running when the picker was left
        // completes when it comes back.
        mCompositeDisposable.clear()
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // Reads the file in one read sized by available(), decodes it with the platform default
    // charset and maps it to AnimojiJson with Gson. It is called from the main-thread subscriber,
    // so this file read happens on the main thread.
    private fun parseFileToJson(path: String): AnimojiJson {
        val inputStream = File(path).inputStream()
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes)
        inputStream.close()
        val jsonString = String(bytes, Charset.defaultCharset())
        return Gson().fromJson(jsonString, AnimojiJson::class.java)
    }

    // The tapped lens's bundleName is saved under "purchase_lens" before SubscriptionActivity
    // opens with the lens source and request code 1001. When this activity comes back, onResume
    // restarts downloads for the rows shown.
    override fun onSubscribe(animojiEntity: AnimojiEntity) {
        KeyValueUtil.put("purchase_lens",animojiEntity.bundleName)
        val intent = Intent(this, SubscriptionActivity::class.java)
        intent.putExtra("com.telmetia.celebritycam.subscription.FROM","com.telmetia.celebritycam.subscription.FROM_LENS")
        startActivityForResult(intent, 1001)
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
    }

}
