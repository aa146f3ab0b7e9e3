/*
 * Keeps the locally stored animoji resources in step with the server. loadData checks the remote
 * version and stores a pass type, then calls getAnimojis only when the server version is higher
 * than the last saved one. getAnimojis fetches all entities, writes them to the repository on an
 * IO thread and saves the new version. Both requests share one composite disposable, which stop
 * clears.
 */
package com.telmetia.celebritycam.app

import com.telmetia.celebritycam.main.repository.AnimojiRepository
import com.telmetia.celebritycam.network.AnimojiNetwork
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

object AnimojiDataManager {


    private val mCompositeDisposable = CompositeDisposable()

    fun loadData() {
        // Clearing first cancels any check or download still running, so repeated calls don't run
        // syncs that overlap.
        stop()
        mCompositeDisposable.add(AnimojiNetwork.getAnimojiApi().checkVersion()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result ->
                    if (result.code == 200) {
                        val animojiVersion = KeyValueUtil.getInt("new_last_update_version")
                        // store the pass type configured for app version 1.1.0
                        for (version in result.data.versions) {
                            if (version.version == "1.1.0") {
                                KeyValueUtil.put("pass_type", version.type)
                            }
                        }
                        // For example, a stored version of 3 and a server version of 5 start a
                        // download, while a server version of 3 does not. The stored version only
                        // moves forward after a successful fetch, so a failed download is retried
                        // on the next check.
                        if (result.data.version > animojiVersion) {
                            Logger.d("资源有更新")
                            getAnimojis(result.data.version)
                        } else {
                            Logger.d( "资源无更新")
                        }
                    }
                },
                { e ->
                    Logger.d("检测版本更新失败")
                    e.printStackTrace()
                }
            )
        )
    }

    fun getAnimojis(version: Int) {

        mCompositeDisposable.add(
            AnimojiNetwork.getAnimojiApi().all
                .subscribeOn(Schedulers.io())
                .map {
                    if(it.code == 200){
                        val repository = AnimojiRepository()
                        repository.updateLocalAnimojiEntitys(it.data)
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // If the local update in map throws, the error handler runs instead of
                        // this line, and the old version stays stored.
                        if (it.code == 200) KeyValueUtil.put("new_last_update_version", version)
                    },
                    {
                        it.printStackTrace()
                        Logger.d("获取资源失败")
                    }
                )
        )

    }

    fun stop() {
        mCompositeDisposable.clear()
    }
}
