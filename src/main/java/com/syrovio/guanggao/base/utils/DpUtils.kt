/*
 * Converts dp to pixels by screen density; 3 dp at density 2 is 6 px.
 */
package com.syrovio.guanggao.base.utils

import android.content.Context

object DpUtils {
    fun convertDpToPixel(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density
}
