/*
 * A Fresco SimpleDraweeView that shows one of two icons, a selected one and an unselected one,
 * depending on the flag passed to setChecked. Each state has a remote URL and an optional local
 * file path, and the four setters supply them. setChecked must be called only after the matching
 * URL setter. It reads the lateinit URL whenever the local path is null or its file is missing,
 * and reading it before it is set throws UninitializedPropertyAccessException.
 */
package com.telmetia.celebritycam.animoji

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView

import java.io.File

class TabItemDraweeView: SimpleDraweeView {
    /**
     * Lateinit: setChecked(true) reads this whenever no usable local file exists, so it must be
     * set before that call.
     */
    private lateinit var selectedIconUrl:String
    /**
     * Null means there is no local copy, and a non-null path whose file is missing is handled the
     * same way.
     */
    private var localSelectedPath:String? = null
    private lateinit var unSelectedIconUrl:String
    private var localUnSelectedPath:String? = null

    constructor(context: Context?, hierarchy: GenericDraweeHierarchy?) : super(context, hierarchy) {

    }

    constructor(context: Context?) : super(context) {

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {

    }

    fun setSelectedImage(iconUrl:String){
        selectedIconUrl = iconUrl
    }

    fun setUnSelectedImage(iconUrl:String){
        unSelectedIconUrl = iconUrl
    }

    fun setLocalSelectedImage(localPath:String?){
        localSelectedPath = localPath
    }

    fun setLocalUnSelectedImage(localPath:String?){
        localUnSelectedPath = localPath
    }

    // Prefers the local file when it exists, otherwise falls back to the remote icon URL
    fun setChecked(isChecked:Boolean){
        when(isChecked){
            true->{
                localSelectedPath?.let {
                    // The file's existence is checked on every call, so if the file is deleted
                    // after the path is set, the next toggle loads the remote URL instead.
                    if(File(it).exists()){
                        setImageURI(Uri.fromFile(File(localSelectedPath)),context)
                    }else{
                        setImageURI(Uri.parse(selectedIconUrl),context)
                    }
                }?: setImageURI(Uri.parse(selectedIconUrl),context)

            }
            false->{
                localUnSelectedPath?.let {
                    if(File(it).exists()){
                        setImageURI(Uri.fromFile(File(localUnSelectedPath)),context)
                    }else{
                        setImageURI(Uri.parse(unSelectedIconUrl),context)
                    }
                }?: setImageURI(Uri.parse(unSelectedIconUrl),context)
            }
        }
    }
}
