/*
 * Loads the page named by the "url" argument into the layout's WebView with JavaScript on. A plain
 * WebViewClient keeps followed links inside that WebView. A missing url argument makes the
 * non-null assertion throw.
 */
package com.p.keepfit.app

import android.webkit.WebView
import android.webkit.WebViewClient
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment

/**
 * Shows the page at the "url" argument.
 */
class FragWeb : BaseFragment() {
    override fun getLayout(): Int = R.layout.frag_web

    override fun getTitle(): String = ""

    override fun initData() {
        val webView = requireView().findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(arguments?.getString("url")!!)
    }
}
