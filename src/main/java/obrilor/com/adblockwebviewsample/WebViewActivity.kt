/*
 * Displays a page in a WebView for a URL passed in the intent extra, loading a rewritten address
 * built by createHatebuURL rather than the URL itself. initAdblock loads that address, turns on
 * JavaScript, and installs a client whose page-start and page-finish callbacks drive the progress
 * bar and the pull-to-refresh spinner. Pulling to refresh reloads the current page, and the back
 * key steps back through the WebView's history before it leaves the activity.
 */
package obrilor.com.adblockwebviewsample

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class WebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    private var load_url: String = ""

    companion object {
        val URL_TAG = "load_url"

        fun createIntent(context: Context, url: String) : Intent =
                Intent(context, WebViewActivity::class.java).putExtra(URL_TAG, url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        load_url = intent.getStringExtra(URL_TAG)

        initAdblock()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initAdblock() {
        webView = findViewById<WebView>(R.id.main_web_view)
        webView.loadUrl(createHatebuURL())

        val webSettings = webView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webView.webViewClient = WebViewClient()
        // A page start shows the progress bar, and a page finish hides it and stops the refresh
        // spinner, so both indicators are cleared once a load or a swipe reload completes.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progress_bar)
                progressBar.visibility = View.GONE
                val swipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
                swipeRefreshLayout.isRefreshing = false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progress_bar)
                progressBar.visibility = View.VISIBLE
            }
        }

        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                webView.reload()
            }
        })
    }

    private fun createHatebuURL(): String {
        val http = Regex("^http://")
        val https = Regex("^https://")

        val findHttp = http.containsMatchIn(load_url)
        val findHttps = https.containsMatchIn(load_url)

        return if (findHttp) {
            http.replace(load_url, "http://b.hatena.ne.jp/entry/")
        } else if (findHttps) {
            https.replace(load_url, "http://b.hatena.ne.jp/entry/s/")
        } else {
            ""
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When the page has history, the back key is consumed here. Otherwise it falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack() // WebViewで戻る
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }
}
