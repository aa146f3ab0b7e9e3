/*
 * Full-screen editor for a video's text, returned to the screen that started it. It opens
 * prefilled from the VIDEO_TEXT extra when one is present and hands the edited text back under
 * that same key with RESULT_OK. Close only finishes without setting a result, so the caller sees a
 * cancelled result. Both buttons ignore rapid repeat taps, and Done will not return while the
 * network check reports no connection.
 */
package com.telmetia.celebritycam.words

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.NetworkUtils
import com.telmetia.celebritycam.utils.ToastUtil

class WordsActivity : AppCompatActivity() {

    /**
     * Text passed in by the caller, or null when the launching intent carried no such extra.
     */
    private var mVideoText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_words)

        mVideoText = intent.getStringExtra("com.telmetia.celebritycam.record.VIDEO_TEXT")

        if (null != mVideoText) {
            findViewById<AppCompatEditText>(R.id.words_edit_view).setText(mVideoText)
            findViewById<AppCompatEditText>(R.id.words_edit_view).requestFocus()
            // Puts the cursor after the last character, so for "hello" the selection index is 5
            // and new typing appends to the text.
            findViewById<AppCompatEditText>(R.id.words_edit_view).setSelection(mVideoText!!.length)
        } else {
            findViewById<AppCompatEditText>(R.id.words_edit_view).requestFocus()
        }

        findViewById<AppCompatImageView>(R.id.words_close_image_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                this@WordsActivity.finish()
            }
        }

        findViewById<AppCompatImageView>(R.id.words_done_image_view).setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                // Without a connection the screen stays open with the edit kept, and only a
                // failure toast is shown.
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.showFailToast(this, this.resources.getString(R.string.s_common_network_disconnected))
                    return@setOnClickListener
                }

                val videoText = findViewById<AppCompatEditText>(R.id.words_edit_view).text.toString()

                // A fresh intent that carries only the result, under the same key that onCreate
                // read, so the caller can read it back the same way.
                val intent = Intent()
                intent.putExtra("com.telmetia.celebritycam.record.VIDEO_TEXT", videoText)
                this@WordsActivity.setResult(Activity.RESULT_OK, intent)
                this@WordsActivity.finish()
            }
        }
    }
}
