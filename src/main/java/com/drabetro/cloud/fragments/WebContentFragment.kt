/*
 * Shows the page from the url argument in a plain WebView and can share it. onCreateView builds
 * the view, loads the page and wraps it, so getCmsWebView returns null and share sends no URL
 * until the view exists.
 */
package com.drabetro.cloud.fragments

import android.content.Intent
import android.os.Bundle
import android.view.*
import android.webkit.*

import com.drabetro.cloud.base.BaseFragment

class WebContentFragment : BaseFragment() {
    private var cmsWebView: CmsWebView? = null

    fun getCmsWebView() = cmsWebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.webViewClient = WebViewClient()
        // A missing or null url argument loads the empty string.
        webView.loadUrl(requireArguments().getString("url", ""))
        cmsWebView = CmsWebView(webView)
        return webView
    }

    fun share() {
        // Shares the page's current URL, which can differ from the first one after navigation.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, requireArguments().getString("title"))
            .putExtra(Intent.EXTRA_TEXT, cmsWebView?.webView?.url)
        startActivity(Intent.createChooser(intent, null))
    }

    class CmsWebView(val webView: WebView) {
        fun canGoBack() = webView.canGoBack()
    }
}
