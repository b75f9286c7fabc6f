/*
 * Callbacks a web page screen implements so its progress bar, full-screen video container, web
 * view and image clicks can be driven.
 */
package com.syrovio.guanggao.base.webview.config;

import android.view.View;

public interface IWebPageView {

    void hindProgressBar();

    void startProgress(int newProgress);

    void fullViewAddView(View view);

    void showVideoFullView();

    void hindVideoFullView();

    void showWebView();

    void hindWebView();

    void addImageClickListener();
}
