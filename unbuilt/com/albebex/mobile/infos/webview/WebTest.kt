/*
 * Times a WebView page load. onInit builds the WebView with a client that records the clock when
 * the page starts and when it finishes. testWebSpeed then stores the URL and starts loading it,
 * and getInfo reports the URL together with the time difference. The calls are meant to run in
 * that order, and getInfo reads whatever times are set when it is called. onDestroy releases the
 * WebView and resets the times and references.
 */
package com.albebex.mobile.infos.webview

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.albebex.logger.DLog
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info

class WebTest : BaseModel() {
    private var webView : WebView? = null
    private var url = Info()

    private var startTime : Long = 0
    private var endTime : Long = 0

    private var context: Context? = null

    private companion object {
        const val TAG: String = "WebTest"
    }

    /**
     * Milliseconds from onPageStarted to onPageFinished: a start of 1000 and an end of 1450 give
     * 450. Before onPageFinished runs, endTime is still 0, so a start of 1000 gives -1000.
     */
    private fun getWebViewLoadTime() : Info = Info(name = "timeLoadPageEnd - timeLoadPageStart", value = endTime.minus(startTime))

    override fun onInit(context: Context) {
        this.context = context
        try {
            webView = WebView(context)
            val webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    startTime = System.currentTimeMillis()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    endTime = System.currentTimeMillis()
                }

            }
            webView?.apply {
                setWebViewClient(webViewClient)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            DLog.e(TAG, "initWebView error: ${ex.message}")
        }
    }

    fun testWebSpeed(url: String) {
       this.url.value = url
        webView?.apply {
            loadUrl(url)
        }
    }

    override fun getInfo(): kotlin.collections.HashMap<kotlin.String, com.albebex.mobile.infos.Info> {
        // modelInfo comes from BaseModel. When it is null, both puts are skipped and an empty map
        // is returned.
        modelInfo?.put("url", url)
        modelInfo?.put("webViewLoadTime", getWebViewLoadTime())
        DLog.v(TAG, "${toString()}")
        return modelInfo ?: hashMapOf()
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
        startTime = 0
        endTime = 0
        webView = null
        context = null

    }
}
