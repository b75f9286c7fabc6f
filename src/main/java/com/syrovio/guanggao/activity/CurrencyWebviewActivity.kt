/*
 * Shows a web page full screen with a title bar and a loading bar. Callers go through loadUrl,
 * which checks connectivity and then either starts the activity with the "mUrl" and "title" extras
 * or shows a toast. The activity reads those extras, configures the WebView, tracks progress
 * through a WebChromeClient and finally loads the URL.
 */
package com.syrovio.guanggao.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.utils.CheckNetwork

import kotlinx.android.synthetic.main.activity_currency_webview.*

/**
 * 公共WebView例子
 */
class CurrencyWebviewActivity : BaseActivity() {

    private var mSettings:WebSettings?= null

    private var mTitle:String?= null
    private var mUrl:String?= null

    override fun initSP() {
    }

    override fun initIntent() {
        mTitle = intent.getStringExtra("title")
        mUrl = intent.getStringExtra("mUrl")
    }

    override fun initViews() {
        titleText.text = mTitle

        mSettings = mWebView.settings

        // 支持Javascript
        mSettings!!.javaScriptEnabled = true
        // 页面自适应屏幕
        mSettings!!.loadWithOverviewMode = true
        mSettings!!.useWideViewPort = true

        // Caching is off, so each load fetches from the network; media may also start playing
        // without a tap.
        mSettings!!.cacheMode = WebSettings.LOAD_NO_CACHE
        mSettings!!.mediaPlaybackRequiresUserGesture = false
    }

    override fun setListeners() {
        mWebView.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is hidden once loading reaches 100 and is shown with the current value
                // otherwise, so a new load brings it back.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                }
            }
        }
        imageback.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        mWebView.loadUrl(mUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency_webview)
        //初始化
        init()
    }

    companion object {
        fun loadUrl(mContext:Context,mUrl:String,mTitle:String?){
            if (CheckNetwork.isNetworkConnected(mContext)) {
                val intent = Intent(mContext, CurrencyWebviewActivity::class.java)
                intent.putExtra("mUrl", mUrl)
                // A null title becomes an empty string, so the title bar shows blank text.
                intent.putExtra("title", mTitle?:"")
                mContext.startActivity(intent)
            }else{
                ToastUtils.showShort("当前网络不可用，请检查你的网络设置")
            }
        }
    }
}
