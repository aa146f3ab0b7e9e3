/*
 * Wraps a single DataBean under the JSON key "data".
 */
package com.telmetia.celebritycam.model

data class SubUpdateInfo (
    val data: DataBean
)
