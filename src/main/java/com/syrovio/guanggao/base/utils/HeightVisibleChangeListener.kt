package com.syrovio.guanggao.base.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps [view] above the soft keyboard: while the visible frame is shorter than a quarter below the
 * screen, the view ends at its bottom; otherwise it gets back its own height.
 */
class HeightVisibleChangeListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
    private var lastBottom = 0
    private var normalHeight: Int? = null

    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        if (frame.bottom == lastBottom) return
        lastBottom = frame.bottom
        val params = view.layoutParams ?: return
        val normal = normalHeight ?: params.height.also { normalHeight = it }
        val rootHeight = view.rootView.height
        if (rootHeight - frame.bottom > rootHeight / 4) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            params.height = frame.bottom - location[1]
        } else {
            params.height = normal
        }
        view.requestLayout()
    }
}
