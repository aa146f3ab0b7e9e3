/*
 * Checks the remote resource version and, if it is newer than the stored one, downloads all
 * animoji entries, saves them locally and then stores the new version. Each request runs on the io
 * scheduler and its reply is handled on the main thread. Each path that completes ends in one view
 * callback. Both requests share one CompositeDisposable, which onStop clears so that pending
 * replies no longer reach the view.
 */
package com.telmetia.celebritycam.permission.presenter

import com.telmetia.celebritycam.main.repository.AnimojiRepository
import com.telmetia.celebritycam.network.AnimojiNetwork
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PermissionPresenter : PermissionContract.Presenter {

    private val mCompositeDisposable = CompositeDisposable()
    private val view: PermissionContract.View

    constructor(view: PermissionContract.View) : super() {
        this.view = view
    }

    override fun checkVersion() {
        mCompositeDisposable.add(AnimojiNetwork.getAnimojiApi().checkVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 200) {
                    // This key is written only after a successful download in getAnimojis, so a
                    // failed download keeps the old value and the next check tries again.
                    var lastVersion: Int = KeyValueUtil.getInt("new_last_update_version")
                    // This expects at least one entry in versions. The first entry's type is
                    // stored on every 200 reply, whether or not an update follows.
                    KeyValueUtil.put("pass_type", it.data.versions[0].type)
                    //判断是否要更新
                    if (lastVersion < it.data.version) {
                        //有数据更新
                        Logger.d("资源有更新")
                        // For example, with 3 stored and a remote version of 5, this passes 5,
                        // which is saved only after the entries are stored.
                        getAnimojis(it.data.version)
                    } else {
                        Logger.d("资源无更新")
                        //不用更新
                        view.showNoUpdate()
                    }
                } else {
                    view.showCheckFailure()
                }
            }, {
                Logger.d("检测版本更新失败")
                it.printStackTrace()
                view.showCheckFailure()
            }))
    }

    override fun getAnimojis(version: Int) {
        mCompositeDisposable.add(AnimojiNetwork.getAnimojiApi().getAll()
            .subscribeOn(Schedulers.io())
            .map {
                if (it.code == 200) {
                    // This runs inside map, still on the io scheduler, so the local write finishes
                    // off the main thread before the subscriber sees the reply.
                    AnimojiRepository().updateLocalAnimojiEntitys(it.data)
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 200) {
                    KeyValueUtil.put("new_last_update_version", version)
                    view.showAnimojiResult()
                } else {
                    view.showAnimojiFailure()
                }
            }, {
                it.printStackTrace()
                Logger.d("获取资源失败")
                view.showAnimojiFailure()
            }))
    }

    fun onStop() {
        // Unlike dispose, clear leaves the container usable, so the presenter can start new
        // requests after onStop.
        mCompositeDisposable.clear()
    }
}
