package com.syrovio.guanggao.base.utils

object ClickUtils {
    private var lastClick = 0L

    /** True when called again within a second of the last click that went through. */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClick < 1000) return true
        lastClick = now
        return false
    }
}
