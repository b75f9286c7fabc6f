package com.syrovio.guanggao.base.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import me.imid.swipebacklayout.lib.SwipeBackLayout

/**
 * Wraps the window content in a SwipeBackLayout, so a swipe from the tracked edge closes the page.
 */
open class SwipeBackActivity : AppCompatActivity() {
    lateinit var swipeBackLayout: SwipeBackLayout
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        swipeBackLayout = SwipeBackLayout(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeBackLayout.attachToActivity(this)
    }
}
