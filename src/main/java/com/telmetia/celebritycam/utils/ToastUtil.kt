package com.telmetia.celebritycam.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
    /**
     * A detached fragment passes a null context, and then nothing is shown.
     */
    fun showFailToast(context: Context?, message: String?) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    fun showSuccessToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
