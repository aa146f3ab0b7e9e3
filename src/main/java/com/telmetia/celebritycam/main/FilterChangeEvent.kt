package com.telmetia.celebritycam.main

/**
 * filterName
 */
data class FilterChangeEvent(val name: String)
