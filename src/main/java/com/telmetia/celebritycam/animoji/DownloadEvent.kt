/*
 * Immutable event value carrying the list position of a download.
 */
package com.telmetia.celebritycam.animoji

data class DownloadEvent(val position: Int)
