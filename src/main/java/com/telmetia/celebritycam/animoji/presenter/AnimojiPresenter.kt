/*
 * Reads a category's animoji entities from the repository on an IO thread, then reports the result
 * to the view on the main thread by calling the list, empty or error callback.
 */
package com.telmetia.celebritycam.animoji.presenter

import com.telmetia.celebritycam.main.repository.AnimojiRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AnimojiPresenter(private val mView: AnimojiContract.View) : AnimojiContract.Presenter() {

    private val mCompositeDisposable = CompositeDisposable()

    override fun loadAnimojiEntities(categoryId: String) {

        // The subscription is held in the composite disposable. An empty result goes to showEmpty
        // instead of showAnimojiEntities, so the view never gets an empty list.
        mCompositeDisposable.add(
            Observable.fromCallable { AnimojiRepository().getAnimojiEntities(categoryId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { animojis -> if (animojis.isEmpty()) mView.showEmpty() else mView.showAnimojiEntities(animojis) },
                    { it.printStackTrace()
                        mView.showError()
                    }
                )
        )
    }
}
