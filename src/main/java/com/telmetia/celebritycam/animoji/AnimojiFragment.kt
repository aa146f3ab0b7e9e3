/*
 * Shows one category of animoji effects as a four-column grid whose first row is a full-width
 * feedback item, and turns a tapped entry into an effect event for the camera screen. Loading goes
 * through AnimojiPresenter, which calls back into showAnimojiEntities, showEmpty or showError; the
 * list is then rebuilt and its downloads are restarted through SuperCamUtil. EventBus events for
 * subscription, restore and single-entry changes either reload the whole list or swap rows for the
 * stored AnimojiEntity, looked up by bundleName. Database lookups run as RxJava observables held
 * in one CompositeDisposable, which is cleared when the fragment is destroyed.
 */
package com.telmetia.celebritycam.animoji

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.animoji.param.AnimojiJson
import com.telmetia.celebritycam.animoji.presenter.AnimojiContract
import com.telmetia.celebritycam.animoji.presenter.AnimojiPresenter
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.entity.AnimojiEntity_
import com.telmetia.celebritycam.main.EffectChangedEvent
import com.telmetia.celebritycam.model.Feedbak
import com.telmetia.celebritycam.subscription.OnRestoreChangeEvent
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.SuperCamUtil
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
 * Implements the presenter's view contract plus the click callbacks of both row binders, so every
 * list interaction comes back to this class.
 */
class AnimojiFragment() : Fragment(),
    AnimojiContract.View, AnimojiViewBinder.AnimojiClickListener, FeedbackItemViewBinder.FeedbackListener {

    // The system recreates the fragment through the empty constructor, so both values are kept in
    // its arguments.
    constructor(categoryId: String, type: Int) : this() {
        arguments = Bundle().apply { putString("categoryId", categoryId); putInt("type", type) }
    }

    /**
     * Throws if the fragment has no arguments or no category id, because requireArguments and !!
     * both fail on a missing value.
     */
    private val categoryId get() = requireArguments().getString("categoryId")!!
    /**
     * Set by the page adapter to the page position; 0 makes a tap set the avatar effect, and any
     * other value posts a plain effect change.
     */
    private val type get() = requireArguments().getInt("type")

    /**
     * Assigned only in showAnimojiEntities, so it must not be touched before the first load result
     * arrives.
     */
    private lateinit var multiTypeAdapter: MultiTypeAdapter
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Backing list shared with the adapter: index 0 holds the Feedbak row and later indexes hold
     * AnimojiEntity items in presenter order, so adapter positions index this list directly.
     */
    private var mAnimojiList: MutableList<Any> = mutableListOf()
    private val superCamUtil = SuperCamUtil()
    private val mAnimojiEntityBox = ObjectBox.boxStore.boxFor(AnimojiEntity::class.java)
    /**
     * Set only through setUserVisibleHint; while it is false, onResume skips the refresh and the
     * download restart.
     */
    private var mIsVisibleToUser = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The check keeps a second onCreateView from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(R.layout.fragment_animoji_layout, container, false)
    }

    override fun onDestroyView() {
        // Pairs with the registration in onCreateView, so no event reaches initAnimojis after the
        // view is gone, where requireView would throw.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposing pending lookups stops their callbacks from running against the adapter of a
        // destroyed fragment.
        mCompositeDisposable.clear()
        superCamUtil.stop()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load starts only once the view exists, because initAnimojis and the presenter
        // callbacks find views through requireView.
        initAnimojis()
    }

    /**
     * Subscription and restore events both reload the whole category, so every row is rebuilt from
     * what the presenter now returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeStateChangeEvent(subscribeStateChangeEvent: SubscribeStateChangeEvent) {
        initAnimojis()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOnRestoreChangeEvent(onRestoreChangeEvent: OnRestoreChangeEvent) {
        initAnimojis()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnimojiChangedEvent(animojiChangedEvent: AnimojiChangedEvent) {
        // Looks up the stored entity by bundleName and replaces each matching row in place; when
        // none is stored the observable emits nothing and the list is left as it is.
        mCompositeDisposable.add(
            Observable.create<AnimojiEntity> { emitter ->
                val animojiEntity =
                    ObjectBox.boxStore.boxFor(AnimojiEntity::class.java).query().equal(
                        AnimojiEntity_.bundleName,
                        animojiChangedEvent.bundleName
                    ).build().findFirst()
                if (null != animojiEntity) {
                    emitter.onNext(animojiEntity)
                    emitter.onComplete()
                }
            }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                { animojiEntity ->
                    run {
                        // Every match is replaced, not just the first, so duplicate bundleNames in
                        // the list stay in step.
                        mAnimojiList.forEachIndexed { index, any ->
                            if (any is AnimojiEntity && any.bundleName == animojiChangedEvent.bundleName) {
                                mAnimojiList[index] = animojiEntity
                                multiTypeAdapter.notifyItemChanged(index)
                            }
                        }
                    }
                },
                { throwable -> throwable.printStackTrace() })
        )
    }


    /**
     * Each call builds a new presenter; the loading bar stays visible until showAnimojiEntities,
     * showEmpty or showError hides it.
     */
    private fun initAnimojis() {
        requireView().findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.VISIBLE
        AnimojiPresenter(this).loadAnimojiEntities(categoryId)
    }



    override fun showAnimojiEntities(animojis: List<AnimojiEntity>) {
        requireView().findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
        // Clearing first makes a reload replace the rows instead of appending to them, and the old
        // adapter is told before a new one is installed below.
        if (mAnimojiList.size > 0) {
            mAnimojiList.clear()
            multiTypeAdapter.notifyDataSetChanged()
        }
        // For example, 10 entities give 11 rows: the feedback item at 0 and the entities at 1
        // through 10.
        mAnimojiList.add(0, Feedbak(null))
        mAnimojiList.addAll(animojis)
        val layoutManager = GridLayoutManager(activity, 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Position 0 takes all 4 spans, so the feedback item fills the first row and each
                // entity gets a quarter of a row after it.
                return if (position == 0) 4 else 1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.animoji_recyclerview).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.animoji_recyclerview).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.animoji_recyclerview).isNestedScrollingEnabled =
            true
        // A new adapter and layout manager are built on every load, replacing the ones attached
        // before; both binders call back into this fragment.
        multiTypeAdapter = MultiTypeAdapter()
        multiTypeAdapter.register(
            Feedbak::class.java, FeedbackItemViewBinder(
                this
            )
        )
        multiTypeAdapter.register(AnimojiEntity::class.java, AnimojiViewBinder(this,""))
        multiTypeAdapter.setItems(mAnimojiList)
        requireView().findViewById<RecyclerView>(R.id.animoji_recyclerview).adapter =
            multiTypeAdapter
        // Downloads for the previous list are stopped before the ones for this list begin.
        superCamUtil.stop()
        superCamUtil.downloadAnimojis(animojis)
    }

    /**
     * The flag is only read later by onResume; nothing reloads at the moment it changes.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Logger.d("isVisibleToUser = $isVisibleToUser")
        mIsVisibleToUser = isVisibleToUser
    }


    override fun onResume() {
        super.onResume()
        if (mIsVisibleToUser) {
            // Rebuilds an entity-only list from the rows, dropping the Feedbak item at index 0, so
            // downloads restart for exactly the entities on screen.
            if (mAnimojiList.isNotEmpty()) {
                multiTypeAdapter.notifyDataSetChanged()
                val animojiEntities = mutableListOf<AnimojiEntity>()
                mAnimojiList.forEach {
                    if (it is AnimojiEntity) animojiEntities.add(it)
                }
                // 暂停 之前的
                superCamUtil.stop()
                // 下载 当前
                superCamUtil.downloadAnimojis(animojiEntities)
            }
        }
    }

    /**
     * Like showError, this only hides the loading bar; rows from an earlier load, if any, stay on
     * screen.
     */
    override fun showEmpty() {
        requireView().findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
    }

    override fun showError() {
        requireView().findViewById<ProgressBar>(R.id.animoji_loading_view).visibility = View.GONE
    }

    override fun onAnimojiClick(animojiEntity: AnimojiEntity) {
        Logger.d("animojiEntity json =" + Gson().toJson(animojiEntity))
        multiTypeAdapter.notifyDataSetChanged()
        // Stored before the file check, so it changes even when the tap ends in the error branch.
        CelelbrityCamApplication.selectedBundleName = animojiEntity.bundleName

        // The !! requires the entity to be stored already; a missing row throws inside create and
        // reaches the error callback instead of posting anything.
        mCompositeDisposable.add(Observable.create<AnimojiEntity> { emitter ->
            val localAnimojiEntity =
                ObjectBox.boxStore.boxFor(AnimojiEntity::class.java).query().equal(
                    AnimojiEntity_.bundleName,
                    animojiEntity.bundleName
                ).build().findFirst()!!

            // A null path and a path whose file is gone both count as not downloaded, so nothing
            // is posted and the screen stays open.
            if (localAnimojiEntity.localBundlePath == null || !File(localAnimojiEntity.localBundlePath).exists()) {
                emitter.onError(java.lang.IllegalArgumentException("下载失败"))
            } else {
                Logger.d("文件存在无需下载")
                emitter.onNext(localAnimojiEntity)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // For example, a multiFace entity on page 0 gives Effect(bundleName, 0, path,
                    // 4, 8, 0), is kept as the global avatar effect and goes out with code 1 plus
                    // its icon and parsed JSON; on other pages the same Effect goes out with code
                    // 2 and no icon or JSON.
                    if (type == 0) {
                        val avatarEffect = Effect(
                            it.bundleName,
                            0,
                            it.localBundlePath,
                            if (it.multiFace) 4 else 1,
                            8,
                            0
                        )
                        CelelbrityCamApplication.avatarEffect = avatarEffect
                        // jsonPath must be set and point to readable JSON: a null path fails the
                        // !! and a bad file throws in parseFileToJson, either way before the event
                        // is posted.
                        EventBus.getDefault().post(
                            EffectChangedEvent(
                                1,
                                avatarEffect,
                                it.icon,
                                parseFileToJson(it.jsonPath!!)
                            )
                        )
                    } else {
                        EventBus.getDefault().post(
                            EffectChangedEvent(
                                2,
                                Effect(
                                    it.bundleName,
                                    0,
                                    it.localBundlePath,
                                    if (it.multiFace) 4 else 1,
                                    8,
                                    0
                                ),
                                null,
                                null
                            )
                        )
                    }
                    // The host activity is closed only after an effect event has been posted.
                    activity?.finish()
                },
                {
                    Logger.d("下载失败")
                    it.printStackTrace()
                }))
    }



    override fun onFeedbackClick() {
        // The store page opens in an external viewer only when FastClickUtil.isNotFastClick
        // returns true.
        if (FastClickUtil.isNotFastClick())
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telmetia.celebritycam")))
    }

    /**
     * Sizes the buffer from available(), fills it with one read, decodes it with the platform
     * default charset and maps the text onto AnimojiJson.
     */
    private fun parseFileToJson(fileName: String): AnimojiJson {
        val file = File(fileName)
        val inputStream = FileInputStream(file)
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes) // 读取文件内容
        inputStream.close()
        val reader = String(bytes, Charset.defaultCharset())
        return Gson().fromJson(reader, AnimojiJson::class.java)
    }

   /**
    * Replaces the row at an adapter position with the stored entity for bundleName; the position
    * counts the Feedbak row, so the first entity is at 1, and when no entity is stored nothing is
    * emitted and the row keeps its old value.
    */
   fun changeAnimojiEntity(bundleName: String, position: Int) {
        mCompositeDisposable.add(Observable.create<AnimojiEntity> { emitter ->
            val animojiEntity = mAnimojiEntityBox.query()
                .equal(AnimojiEntity_.bundleName, bundleName).build()
                .findFirst()
            if (null != animojiEntity) {
                emitter.onNext(animojiEntity)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { animojiEntity ->
                run {
                    mAnimojiList[position] = animojiEntity
                    multiTypeAdapter.notifyItemChanged(position)
                    Logger.d("更新 广告item 成功")
                }
            }, { throwable ->
                Logger.e( throwable, "更新 广告item 失败")
            })
        )

    }

    /**
     * Saves the bundle being bought under the purchase_lens key, then opens SubscriptionActivity
     * with request code 1001, marked as coming from a lens, with a bottom-in transition.
     */
    override fun onSubscribe(animojiEntity: AnimojiEntity) {
        KeyValueUtil.put("purchase_lens", animojiEntity.bundleName)
        val intent = Intent(activity, SubscriptionActivity::class.java)
        intent.putExtra("com.telmetia.celebritycam.subscription.FROM", "com.telmetia.celebritycam.subscription.FROM_LENS")
        startActivityForResult(intent, 1001)
        activity?.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
    }
}
