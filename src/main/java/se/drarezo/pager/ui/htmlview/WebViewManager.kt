package se.drarezo.pager.ui.htmlview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import se.drarezo.pager.R
import se.drarezo.pager.client.NoticeSendingService
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.debug.DebugActions
import se.drarezo.utils.android.VersionGetter

/**
 * Handles a web view as a drop in alternative.
 */
class WebViewManager(private val context: Context, view: View) {

    private var isLoading: Boolean = false
    private var backKeyEnabled: Boolean = false
    private var clearHistoryAfterLoad: Boolean = false
    private var retryOnBadUrl: Boolean = false
    private val webView: WebView = view.findViewById<View>(R.id.webView) as WebView
    private val progressBar: ProgressBar = view.findViewById<View>(R.id.webProgressBar) as ProgressBar
    internal var viewStateCallback: IViewStateCallback? = null

    /**
     * Used to signal that this view has been started and shown and that it
     * wants a it's state to be changed.
     */
    interface IViewStateCallback {
        /**
         * Called when the view wants to close/hide this view.
         */
        fun close()

        /**
         * Called when the view wants to set an updateViewPrecedence on this view.
         * @param priority - the priority (higher is greater priority)
         * @param timeout - the timeout before reverting the priority
         */
        fun setPrecedence(priority: Int, timeout: Int)
    }

    /**
     * Sets the callback that receives state changes requested by the view.
     */
    fun setViewStateCallback(viewStateCallback: IViewStateCallback?) {
        this.viewStateCallback = viewStateCallback
    }

    /**
     * The interface is used to control the surrounding WebView instance from
     * JavaScript.
     */
    inner class WebViewControl(val webView: WebView?) {

        /**
         * Sets or clears the "Keep screen on" flag of the web view.
         */
        @JavascriptInterface
        fun setKeepScreenOn(keepScreenOn: Boolean) {
            if (this.webView != null) {
                this.webView.post(Runnable { this.webView.keepScreenOn = keepScreenOn })
            }
        }

        /**
         * Enable or disable the back key. Disabling the back key make the
         * web view and application less prone to users doing a "Whoops, make
         * that an external browser" and otherwise disturbing application usage.
         */
        @JavascriptInterface
        fun setBackKeyEnabled(isEnabled: Boolean) {
            backKeyEnabled = isEnabled
        }

        /**
         * Closes this view.
         */
        @JavascriptInterface
        fun close() {
            webView!!.post(Runnable {
                if (viewStateCallback != null) {
                    viewStateCallback!!.close()
                }
            })
        }

        /**
         * Enables/disables zoom features.
         */
        @JavascriptInterface
        fun setEnableZoom(enableZoom: Boolean, zoomControlsVisible: Boolean) {
            webView!!.post(Runnable {
                webView.settings.builtInZoomControls = enableZoom
                webView.settings.setSupportZoom(enableZoom)
                webView.settings.displayZoomControls = zoomControlsVisible
            })
        }
    }

    /**
     * The interface is used to expose Pager functions from JavaScript.
     */
    inner class PagerControl(private val webViewManager: WebViewManager) {

        /**
         * Sets the preference priority for calls originating from this view. This can
         * be used to give an application which wants to receive updates from
         * Pager previous over currently displaying information.
         * @param priority the priority to set,
         * @param timeout the timeout before reverting back to initial level.
         */
        @JavascriptInterface
        fun setPrecedence(priority: Int, timeout: Int) {

            if (webViewManager.viewStateCallback != null) {
                webViewManager.viewStateCallback!!.setPrecedence(priority, timeout)
            }
            Log.d(TAG, "WebApp precedence set. Priority = $priority")
        }

        /**
         * Sends an alarm to the local pager service.
         *
         * @param alarmId   the alarmId that the pager service is using to discern different sources of
         * errors
         * @param alarmType the alarmType.
         */
        @JavascriptInterface
        fun sendAlarm(alarmId: String?, alarmType: String?) {

            val serviceIntent = Intent()
            serviceIntent.putExtra("menuCommand", "ALARM")
            serviceIntent.putExtra("alarmType", alarmType)
            serviceIntent.putExtra("alarmId", alarmId)
            serviceIntent.setClass(context, PagerService::class.java)
            serviceIntent.putExtra("command", PagerService.MENU_COMMAND)
            context.startService(serviceIntent)
        }

        /**
         * Sends a notice to the pager notice service.
         * @param summary short description
         * @param detail longer description
         */
        @JavascriptInterface
        fun sendNotice(summary: String?, detail: String?) {
            NoticeSendingService.sendDebug(
                context,
                summary, detail
            )
        }

        /**
         * Returns the version name of this application.
         *
         * @return the version name
         */
        @JavascriptInterface
        fun getVersionName(): String {
            val vg = VersionGetter(context)
            return vg.versionName
        }

    }

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onCloseWindow(v: WebView) {
                super.onCloseWindow(v)
                if (viewStateCallback != null) {
                    viewStateCallback!!.close()
                }
            }
        })

        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d(TAG, "Override URL loading: $url")
                // Every link is handled here; the default handling is never used
                if (url.startsWith("tel:")) {
                    val intent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse(url)
                    )
                    context.startActivity(intent)
                    return true

                } else if (url.contains("partner.example")) {
                    // Special handling for the partner site
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    context.startActivity(intent)
                    return true

                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Contextual web pages
                    view.loadUrl(url)
                    return true
                }

                // Ignore all other protocols
                return true
            }

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                Log.d(TAG, "Page finished: $url")
                if (clearHistoryAfterLoad) {
                    view.clearHistory()
                    clearHistoryAfterLoad = false
                }
                isLoading = false
                setVisibilityAccordingToCurrentState()
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                Log.d(TAG, "Page started: $url")
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                Log.w(TAG, "SSL error $error")
                super.onReceivedSslError(view, handler, error)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (errorCode == -12 && retryOnBadUrl) {

                    // Retry a bad URL error once per load
                    Log.w(TAG, "$description: $failingUrl")
                    Log.w(TAG, "Retrying : $failingUrl")
                    retryOnBadUrl = false
                    view.loadUrl(failingUrl)

                } else {

                    Log.e(TAG, "$description: $failingUrl")
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }
        })
        webView.addJavascriptInterface(WebViewControl(webView), "webView")
        webView.addJavascriptInterface(PagerControl(this), "pager")
        webView.addJavascriptInterface(DebugActions(context).debugApi, "pagerDebug")
    }

    /**
     * Process back key.
     *
     * @return false if the key wasn't handled
     */
    fun goBack(): Boolean {
        if (backKeyEnabled) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return false
    }

    fun hide() {
        setVisibilityAccordingToCurrentState()
        webView.loadUrl("file:///android_asset/paused.html")
    }

    fun show() {
        setVisibilityAccordingToCurrentState()
    }

    private fun setVisibilityAccordingToCurrentState() {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        webView.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Load the contents of a given url.
     */
    fun loadUrl(url: String) {
        Log.d(TAG, "Load url: $url")
        webView.keepScreenOn = false
        webView.clearView()
        clearHistoryAfterLoad = true
        retryOnBadUrl = true
        isLoading = true
        backKeyEnabled = true
        setVisibilityAccordingToCurrentState()
        webView.loadUrl(url)
    }

    /**
     * Load the given HTML data into the view.
     */
    fun loadData(data: String?) {
        Log.d(TAG, "Displaying text")
        webView.keepScreenOn = false
        webView.clearView()
        clearHistoryAfterLoad = true
        retryOnBadUrl = true
        isLoading = true
        backKeyEnabled = true
        setVisibilityAccordingToCurrentState()
        webView.loadDataWithBaseURL(null, data ?: "", "text/html", "UTF-8", null)
    }

    fun onResume() {
        webView.onResume()
    }

    fun onPause() {
        webView.onPause()
    }

    fun onDestroy() {
        webView?.destroy()
    }

    companion object {
        private const val TAG = "WebView"
    }
}
