package com.telmetia.celebritycam.utils

import com.telmetia.celebritycam.R

/**
 * The cartoon filters in strip order: the name is shown and stored, the image is the strip's
 * thumbnail and the style is what the renderer applies. Position 0 is the camera without a filter.
 */
enum class CartoonFilterEnum(val imageResId: Int, val style: Int) {
    Original(R.drawable.filter_original, 0),
    Cartoon(R.drawable.filter_cartoon, 1),
    Oil(R.drawable.filter_oil, 2),
    Sketch(R.drawable.filter_sketch, 3),
    Comic(R.drawable.filter_comic, 4),
    Sand(R.drawable.filter_stand, 5),
    Cyberpunk(R.drawable.filter_cyberpunk, 6);

    companion object {
        fun getAllCartoonFilters() = values().toList()
    }
}
