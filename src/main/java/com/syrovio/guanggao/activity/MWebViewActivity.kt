/*
 * Pairs a WebView with a progress bar and a separate container for full-screen video, and
 * implements IWebPageView's callbacks as plain visibility changes. The Chrome client drives
 * everything. Progress reports toggle the bar, and entering or leaving full screen moves the video
 * view into or out of videoFullView while the WebView is hidden or shown. customViewCallback is
 * the one piece of shared state: it is non-null only while a video is full screen, and
 * onBackPressed reads it to choose between leaving the video and leaving the page.
 */
package com.syrovio.guanggao.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.webview.config.IWebPageView
import kotlinx.android.synthetic.main.activity_mweb_view.*

/**
 * A plain web page with a progress bar and full-screen HTML5 video. Its caller names no page, so
 * it opens about:blank.
 */
class MWebViewActivity : BaseActivity(), IWebPageView {

    // Set in onShowCustomView and cleared in onHideCustomView; through it the WebView learns that
    // full screen has ended.
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    private val chromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // At 100 the bar is hidden; any lower value shows it again with that value, so the
            // next page load brings it back.
            if (newProgress == 100) hindProgressBar() else startProgress(newProgress)
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            customViewCallback = callback
            fullViewAddView(view)
            showVideoFullView()
            hindWebView()
        }

        override fun onHideCustomView() {
            hindVideoFullView()
            showWebView()
            // The WebView is told the custom view is gone before the reference is dropped, so a
            // later Back falls through to the activity.
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
        }
    }

    override fun initSP() {}
    override fun initIntent() {}

    override fun initViews() {
        // JavaScript must be on for the image script run in addImageClickListener.
        mWebView.settings.javaScriptEnabled = true
        mWebView.webChromeClient = chromeClient
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after every finished page, because the click handlers sit on that
                // document's images and vanish with it.
                addImageClickListener()
            }
        }
    }

    override fun setListeners() {}

    override fun initData() {
        mWebView.loadUrl("about:blank")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mweb_view)
        init()
    }

    /** Back first leaves a full-screen video. */
    override fun onBackPressed() {
        if (customViewCallback != null) chromeClient.onHideCustomView() else super.onBackPressed()
    }

    override fun hindProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun startProgress(newProgress: Int) {
        progressBar.visibility = View.VISIBLE
        progressBar.progress = newProgress
    }

    override fun fullViewAddView(view: View) {
        videoFullView.addView(view)
    }

    override fun showVideoFullView() {
        videoFullView.visibility = View.VISIBLE
    }

    override fun hindVideoFullView() {
        videoFullView.removeAllViews()
        videoFullView.visibility = View.GONE
    }

    override fun showWebView() {
        mWebView.visibility = View.VISIBLE
    }

    override fun hindWebView() {
        // INVISIBLE rather than GONE keeps the WebView's place in the layout while the video
        // covers it.
        mWebView.visibility = View.INVISIBLE
    }

    /** A tapped image opens on its own in this WebView. */
    override fun addImageClickListener() {
        mWebView.evaluateJavascript("Array.prototype.forEach.call(document.images," +
                "function(img){img.onclick=function(){window.location.href=this.src;};});", null)
    }
}
