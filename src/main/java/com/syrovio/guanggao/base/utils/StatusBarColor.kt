/*
 * Switches the status bar icons between dark and light, leaving the other system UI flags
 * untouched.
 */
package com.syrovio.guanggao.base.utils

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarColor {
    /** [dark] true gives dark status-bar text (for light pages); needs API 23. */
    fun setStatusTextColor(dark: Boolean, activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        // Only the light-status-bar bit is set or cleared.
        decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
