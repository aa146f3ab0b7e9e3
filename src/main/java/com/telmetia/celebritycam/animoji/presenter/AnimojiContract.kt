/*
 * Declares the view callbacks for a loaded, empty or failed animoji list, and the presenter's
 * load-by-category entry point.
 */
package com.telmetia.celebritycam.animoji.presenter

import com.telmetia.celebritycam.entity.AnimojiEntity

abstract class AnimojiContract {

    interface View {

        fun showAnimojiEntities(animojis: List<AnimojiEntity>)

        fun showEmpty()

        fun showError()
    }

    abstract class Presenter {

        abstract fun loadAnimojiEntities(categoryId: String)
    }
}
