/*
 * Window helpers: one lets content draw under the status bar, the other reads the screen width in
 * pixels.
 */
package com.syrovio.guanggao.base.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object DeviceUtils {
    /** Lays the content out under a transparent (before API 21: translucent) status bar. */
    fun setFullScreenTran(activity: Activity) {
        val window = activity.window
        // From API 21 the bar can be painted transparent; older versions only offer a translucent
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The existing flags are kept, and the layout flags let content start at the top of
            // the screen with stable insets.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Current width in pixels, which changes with rotation.
     */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
