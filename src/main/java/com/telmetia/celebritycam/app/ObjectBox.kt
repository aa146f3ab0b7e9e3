/*
 * Holds the one app-wide ObjectBox store; initBoxStore must run once before boxStore is read
 * anywhere.
 */
package com.telmetia.celebritycam.app

import android.content.Context

import com.telmetia.celebritycam.entity.MyObjectBox

import io.objectbox.BoxStore

object ObjectBox {
    lateinit var  boxStore: BoxStore
        private set

    fun initBoxStore(context:Context){
        boxStore = MyObjectBox.builder().androidContext(context.applicationContext).build()
    }
}
