package com.telmetia.celebritycam.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {
    /**
     * A detached fragment passes a null context, and then nothing is shown.
     */
    fun showFailToast(context: Context?, message: String?) {
        context?.let { onMainThread { Toast.makeText(it, message, Toast.LENGTH_LONG).show() } }
    }

    fun showSuccessToast(context: Context, message: String) {
        onMainThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    /** Some callers are on io threads, where a toast cannot be shown. */
    private fun onMainThread(show: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
    }
}
