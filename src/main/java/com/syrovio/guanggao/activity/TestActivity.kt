/*
 * Shows one text view set to a fixed test string. The layout is set before the base init runs, and
 * every other setup hook is left empty.
 */
package com.syrovio.guanggao.activity

import android.os.Bundle

import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity

import kotlinx.android.synthetic.main.activity_test.*

class TestActivity : BaseActivity() {
    override fun setListeners() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        init()
    }


    override fun initIntent() {

    }


    override fun initViews() {
        textView.text = "测试"
    }

    override fun initData() {

    }

    override fun initSP() {

    }
}
