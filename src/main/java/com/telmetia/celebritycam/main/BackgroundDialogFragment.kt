/*
 * Shows background effects in a four-column grid inside a dialog and applies the one the user
 * picks to the camera. initData reads the "AnimojiBg" category from the local repository on an IO
 * thread. If that category is missing, it hands off to getAnimojiFromNetwork. That path checks a
 * remote version, fetches and saves all entries when the stored version is older, and then calls
 * initData again. A tap goes through onAnimojiClick, which resolves the stored entity, needs its
 * bundle file on disk, records the choice in application-wide fields and posts an
 * EffectChangedEvent. EventBus registration lasts from onCreateView to onDestroyView, and the
 * shared CompositeDisposable is cleared at that same point.
 */
package com.telmetia.celebritycam.main

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.animoji.AnimojiChangedEvent
import com.telmetia.celebritycam.animoji.BackGroundViewBinder
import com.telmetia.celebritycam.animoji.SubscribeStateChangeEvent
import com.telmetia.celebritycam.animoji.param.AnimojiJson
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.entity.AnimojiEntity_
import com.telmetia.celebritycam.main.repository.AnimojiRepository
import com.telmetia.celebritycam.network.AnimojiNetwork
import com.telmetia.celebritycam.subscription.OnRestoreChangeEvent
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.utils.Constants
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.NetworkUtils
import com.telmetia.celebritycam.utils.SuperCamUtil
import com.telmetia.celebritycam.utils.ToastUtil
import com.faceunity.entity.Effect
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

import me.drakeet.multitype.MultiTypeAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the click listener for every grid cell, because each BackGroundViewBinder it registers
 * is given this fragment.
 */
class BackgroundDialogFragment : DialogFragment(), BackGroundViewBinder.AnimojiClickListener {

    /**
     * Replaced by a new adapter on each successful initData, so the handlers that notify it depend
     * on at least one load having completed.
     */
    private lateinit var multiTypeAdapter: MultiTypeAdapter
    /**
     * Holds the category load, the remote version check, the fetch and the change-event lookups,
     * so clearing it in onDestroyView stops their view updates.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Stopped and then handed each freshly loaded list, so downloads always follow the latest
     * load.
     */
    private val superCamUtil = SuperCamUtil()
    /**
     * Index 0 is the built-in default entry and the repository rows follow it. This same instance
     * is given to the adapter, so replacing an element in place shows up after notifyItemChanged.
     */
    private var mAnimojiList: MutableList<Any> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The guard is there because EventBus throws if a subscriber registers twice, and
        // onCreateView can run again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Window features must be requested before the dialog's content is set, so this call
        // happens here rather than in onStart.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        isCancelable = true
        return inflater.inflate(R.layout.fragment_background, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.animoji_layout).
            setBackgroundColor(Color.parseColor("#000000"))

        // initData calls requireView, so it can only start once the view exists.
        initData()
    }

    /**
     * No subscribeOn is set, so the database lookup runs on the main thread that delivers the
     * event. Every position whose bundleName matches is replaced with the fresh row and redrawn on
     * its own.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnimojiChangedEvent(animojiChangedEvent: AnimojiChangedEvent) {
        mCompositeDisposable.add(Observable.create<AnimojiEntity> { emitter ->
            val animojiEntity = ObjectBox.boxStore.boxFor(AnimojiEntity::class.java).query().equal(AnimojiEntity_.bundleName, animojiChangedEvent.bundleName).build().findFirst()
            // When no row matches, the emitter never fires, so the list is left as it is.
            if (animojiEntity != null) {
                emitter.onNext(animojiEntity)
                emitter.onComplete()
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            for ((i, item) in mAnimojiList.withIndex()){
                if (item is AnimojiEntity && item.bundleName == animojiChangedEvent.bundleName){
                    mAnimojiList[i] = it
                    multiTypeAdapter.notifyItemChanged(i)
                }
            }
        }, { it.printStackTrace() }))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeStateChangeEvent(subscribeStateChangeEvent: SubscribeStateChangeEvent) {
        // Rebuilds the whole list and adapter from the repository.
        initData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOnRestoreChangeEvent(onRestoreChangeEvent: OnRestoreChangeEvent) {
        // Triggers the same full reload as a subscription state change.
        initData()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as MainActivity).showBottomView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // This unregister pairs with the registration in onCreateView, so events stop once the
        // view is gone. Pending loads, whose results need the view, are dropped with it.
        mCompositeDisposable.clear()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initData(){
        // The spinner stays visible until one of the success, error or network-failure paths hides
        // it.
        requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.VISIBLE

        mCompositeDisposable.add(Observable.create<List<AnimojiEntity>> { emitter ->
            val category = AnimojiRepository().getAnimojiCategory("AnimojiBg")
            // No category yet means nothing is emitted here. Control moves to the network path,
            // which reruns initData once the data has been saved.
            if (category == null) {
                getAnimojiFromNetwork()
            } else {
                emitter.onNext(AnimojiRepository().getAnimojiEntities(category.categoryId))
                emitter.onComplete()
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Cleared first because every reload refills the same list.
                    mAnimojiList.clear()
                    // The built-in default colour background always comes first
                    val bean = AnimojiEntity(-1L, "bg_animoji_color_default", "none", Constants.bundlePath+"default/bg_animoji_color_default.png","none", Constants.bundlePath+"default/bg_animoji_color_default.bundle", null, 0, System.currentTimeMillis(), System.currentTimeMillis(), true, 0, true, true, 0)
                    mAnimojiList.add(bean)
                    // For example, a category with 7 entries gives 8 cells, which is two full rows
                    // of four.
                    mAnimojiList.addAll(it)
                    requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.GONE
                    val layoutManage = GridLayoutManager(activity, 4)
                    requireView().findViewById<RecyclerView>(R.id.background_recyclerview).layoutManager = layoutManage
                    requireView().findViewById<RecyclerView>(R.id.background_recyclerview).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.background_recyclerview).isNestedScrollingEnabled = true

                    // A new adapter is built for each load, and the default entry is bound through
                    // the same binder as the stored ones.
                    multiTypeAdapter = MultiTypeAdapter()
                    multiTypeAdapter.register(AnimojiEntity::class.java, BackGroundViewBinder(this))
                    multiTypeAdapter.setItems(mAnimojiList)
                    requireView().findViewById<RecyclerView>(R.id.background_recyclerview).adapter = multiTypeAdapter

                    superCamUtil.stop()
                    // Only the repository entries are passed on; the default entry at index 0 is
                    // not included.
                    superCamUtil.downloadAnimojis(it)
                }, {
                    // A failed load only hides the spinner and leaves the current grid unchanged.
                    requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.GONE
                }))
    }

    override fun onSubscribe(animojiEntity: AnimojiEntity) {
        // The source tag and the bundle name are stored before SubscriptionActivity is opened with
        // request code 1001.
        CelelbrityCamApplication.mSubscribeFrom = "celebmoji_bg_res"
        KeyValueUtil.put("purchase_lens", animojiEntity.bundleName)
        val intent = Intent(activity, SubscriptionActivity::class.java)
        intent.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_LENS")
        startActivityForResult(intent, 1001)
        activity?.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
    }

    override fun onAnimojiClick(animojiEntity: AnimojiEntity) {
        Logger.d("animojiEntity json =" + Gson().toJson(animojiEntity))
        CelelbrityCamApplication.selectedBackgroundName = animojiEntity.bundleName
        // The selection and a full redraw happen at once, before the file check below has
        // finished.
        multiTypeAdapter.notifyDataSetChanged()
        Observable.create<AnimojiEntity> { emitter ->

            if (animojiEntity.id == null || animojiEntity.id != -1L) {

                // If no row exists, the null assertion throws inside create, and RxJava sends that
                // throwable to the error callback.
                val bean = ObjectBox.boxStore.boxFor(AnimojiEntity::class.java).query().equal(AnimojiEntity_.bundleName, animojiEntity.bundleName).build().findFirst()!!

                // This step only checks for a bundle that is already on disk and downloads
                // nothing. A missing file ends in the error callback and the effect stays
                // unchanged.
                if (bean.localBundlePath != null && File(bean.localBundlePath!!).exists()) {
                    Logger.d("文件存在无需下载")
                    emitter.onNext(bean)
                    emitter.onComplete()
                } else {
                    emitter.onError(IllegalArgumentException("下载失败"))
                }
            } else {
                emitter.onNext(animojiEntity)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ it ->
            CelelbrityCamApplication.mCurrentMode = "celebmoji_bg_res"
            // The mode, resource name and effect are all set before the event is posted, so any
            // subscriber that reads these fields sees the new choice.
            CelelbrityCamApplication.mCurrentResourceName = it.bundleName
            CelelbrityCamApplication.selectedBackgroundName = it.bundleName
            val backgroundEffect = Effect(it.bundleName, 0, it.localBundlePath, 1, 8, 0)
            CelelbrityCamApplication.backgroundEffect = backgroundEffect
            EventBus.getDefault().post(EffectChangedEvent(3, backgroundEffect, null, null))
        }, {
            Logger.d("下载失败")
            it.printStackTrace()
        })
    }

    /**
     * Reads the whole file in one go, using available() as its size, and decodes it with the
     * platform default charset before Gson maps it to AnimojiJson.
     */
    private fun parseFileToJson(filePath :String): AnimojiJson {
        val inputStream = FileInputStream(File(filePath))
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes)
        inputStream.close()
        return Gson().fromJson(String(bytes, Charset.defaultCharset()), AnimojiJson::class.java)
    }


    private fun getAnimojiFromNetwork() {
        // Offline, the spinner is hidden right away and a toast is shown; nothing is retried.
        if (NetworkUtils.isConnected()) {
            checkVersion()
        } else {
            ToastUtil.showFailToast(activity, resources.getString(R.string.s_common_network_disconnected))
            requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.GONE
        }
    }

    /**
     * A fetch only happens when the response code is 200 and the stored version is lower than the
     * remote one. For example, stored 3 and remote 5 starts getAnimojis(5), while equal versions
     * end with an error toast because the category is still missing.
     */
    fun checkVersion() {
        mCompositeDisposable.add(AnimojiNetwork.getAnimojiApi().checkVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 200) {
                        val lastUpdateVersion = KeyValueUtil.getInt("new_last_update_version")
                        if (lastUpdateVersion < it.data!!.version!!) {
                            Logger.d("资源有更新")
                            getAnimojis(it.data!!.version!!)
                        } else {
                            requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.GONE
                            Logger.d("资源无更新")
                            ToastUtil.showFailToast(activity, "Something went wrong. Please retry later.")
                        }
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.GONE
                        ToastUtil.showFailToast(activity, "Something went wrong. Please retry later.")
                    }
                }, {
                    Logger.d("检测版本更新失败")
                    it.printStackTrace()
                    requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.GONE
                    ToastUtil.showFailToast(activity, "Something went wrong. Please retry later.")
                }))
    }

    /**
     * The save runs in map, on the IO thread, before the result moves to the main thread. That way
     * initData, called after it, finds the category.
     */
    fun getAnimojis(version : Int) {
        mCompositeDisposable.add(AnimojiNetwork.getAnimojiApi().getAll()
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.code == 200)
                        AnimojiRepository().updateLocalAnimojiEntitys(it.data)
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 200) {
                        // The version is stored only after a successful save, so a failed fetch
                        // keeps the old value and allows another try later.
                        KeyValueUtil.put("new_last_update_version", version)
                        initData()
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.GONE
                        ToastUtil.showFailToast(activity, "Something went wrong. Please retry later.")
                    }
                }, {
                    it.printStackTrace()
                    requireView().findViewById<ProgressBar>(R.id.background_loading_progress_bar_view).visibility = View.GONE
                    Logger.d("获取资源失败")
                    ToastUtil.showFailToast(activity, "Something went wrong. Please retry later.")
                }))
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Full-width dialog covering the bottom half of the screen
        val window = dialog?.window
        val layoutParams = window?.attributes
        // The dialog is as wide as the display and half as tall. For example, 1080×2340 gives a
        // 1080×1170 window anchored to the bottom.
        layoutParams?.width = activity?.resources?.displayMetrics?.widthPixels!!
        layoutParams?.height = activity?.resources?.displayMetrics?.heightPixels!! /2
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.windowAnimations = R.style.bottomDialog
        // A zero dim amount leaves the screen behind the dialog undimmed.
        layoutParams?.dimAmount = 0.0f
        dialog?.window?.attributes = layoutParams

        // The theme-aware getDrawable overload exists from Lollipop onward; older versions use the
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_drawable, null))
        else dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_drawable))
    }
}
