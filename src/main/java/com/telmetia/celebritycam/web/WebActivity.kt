/*
 * Shows a web page inside the app, taking the header title and page address from the launching
 * intent's extras, with a back button that closes the screen. onCreate sets up the web view,
 * starts loading the page, and then installs a client that hides the loading spinner once the page
 * finishes or an error is reported. Taps on one fixed mailto link are caught and passed to
 * sendEmail. That method builds a feedback message prefilled with device, OS, locale and
 * subscription details and opens an app chooser for it.
 */
package com.telmetia.celebritycam.web

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.githang.statusbar.StatusBarCompat
import com.orhanobut.logger.Logger

import java.util.Locale

class WebActivity : AppCompatActivity() {

    /**
     * Intent extra keys that callers set when launching this screen: WEB_TITLE fills the header
     * text and WEB_URL is the address the web view loads.
     */
    companion object {
        const val WEB_TITLE = "com.telmetia.celebritycam.web.WEB_TITLE"
        const val WEB_URL = "com.telmetia.celebritycam.web.WEB_URL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FFFFFF"))

        findViewById<AppCompatImageView>(R.id.back_image_view).setOnClickListener {
            this.finish()
        }

        // 名称
        findViewById<AppCompatTextView>(R.id.web_title).text = intent.getStringExtra(WEB_TITLE)

        // 设置Web视图
        findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.web_view).settings.setSupportZoom(true)
        // Together with wide viewport and overview mode below, these settings make a wide page
        // open zoomed out to fit the screen width.
        findViewById<WebView>(R.id.web_view).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.web_view).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.web_view).settings.useWideViewPort = true
        findViewById<WebView>(R.id.web_view).settings.supportZoom()

        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra(WEB_URL))

        findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()

        // Both the finish and error callbacks hide the progress bar, so the spinner also goes away
        // when loading fails.
        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 隐藏进度界面
                findViewById<ProgressBar>(R.id.progress_circular).visibility = View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // 隐藏进度界面
                findViewById<ProgressBar>(R.id.progress_circular).visibility = View.GONE
            }

            // Returning true consumes the navigation, so the web view never tries to load the
            // mailto link itself. Any other URL, or a null one, falls through to the default
            // handling.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (null != url) {
                    Logger.d("url = $url")
                    if (url == "mailto:support@app.example") {
                        sendEmail()
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    private fun sendEmail() {
        // ACTION_SENDTO is delivered to an app that handles the data URI set below from a string
        // resource.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Super Cam [V1.1.0] Feedback")
        // The format placeholders are filled in order: device model, platform name, app version
        // text, OS release, locale country code, and Yes or No from the stored has_subscribed
        // flag.
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(resources.getString(R.string.email_content),
                Build.MODEL,
                "Android",
                "1.1.0",
                Build.VERSION.RELEASE,
                Locale.getDefault().country,
                if (KeyValueUtil.getBoolean("has_subscribed")) "Yes" else "No"))
        emailIntent.data = Uri.parse(resources.getString(R.string.email_address))
        // resolveActivity is null when no installed app can take the intent, so the tap then does
        // nothing instead of startActivity throwing ActivityNotFoundException.
        if (emailIntent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(emailIntent, "Feedback"))
        }
    }
}
