package com.telmetia.celebritycam.animoji

/**
 * Posted when the stored entity of a bundle has changed, for example after its download.
 */
data class AnimojiChangedEvent(val bundleName: String)
