/*
 * Opened through startWebActivity, which puts the url and title extras. onCreate reads both back,
 * with empty text when one is missing, sets the title and enables JavaScript and DOM storage on
 * the page's WebView. It then loads the URL.
 */
package com.ld.sport.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ld.sport.R
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * Titled web page for the "url" extra (the promotion pages); links open inside it.
 */
class WebActivity : BaseCustomerServiceActivity() {

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads.
         */
        fun startWebActivity(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_promo_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(intent.getStringExtra("title") ?: "")
        val webView = findViewById<WebView>(R.id.promo_web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setWebViewClient(WebViewClient())
        // A missing url extra loads an empty URL.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
