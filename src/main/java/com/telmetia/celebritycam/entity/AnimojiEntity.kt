/*
 * Describes one animoji bundle with its category id, remote and local resource paths, timestamps
 * and display flags.
 */
package com.telmetia.celebritycam.entity

/**
 * Only id, the two local paths and both timestamps are var, so only they can change after
 * construction.
 */
data class AnimojiEntity(
    var id: Long?,
    val bundleName:String,
    val categoryId:String,
    val icon:String,
    val bundleURL:String?,
    var localBundlePath:String?,
    var jsonPath:String?,
    val lockType:Int,
    var createdAt:Long,
    var updatedAt:Long,
    val isVisible:Boolean,
    val sort:Int,
    val multiFace:Boolean,
    val hasBeauty:Boolean,
    val type:Int
)
