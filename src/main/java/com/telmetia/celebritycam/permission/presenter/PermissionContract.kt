/*
 * Declares the view outcomes and presenter calls for a resource version check followed by an
 * optional animoji download.
 */
package com.telmetia.celebritycam.permission.presenter

abstract class PermissionContract {
    interface View {
        fun showCheckFailure()

        fun showNoUpdate()

        fun showAnimojiFailure()

        fun showAnimojiResult()
    }

    abstract class Presenter {
        abstract fun checkVersion()

        abstract fun getAnimojis(version: Int)
    }
}
