/*
 * A button whose background becomes a rounded per-state drawable built once in init, from the
 * colour the layout gave it.
 */
package com.syrovio.guanggao.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * A button with a rounded background per state: the colour the layout gives (else blue) when normal,
 * a darker one when pressed, grey when disabled.
 */
class StateButton : AppCompatButton {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Only a plain colour background is read; any other drawable falls back to the default
        // colour. init runs after the super constructor, so attributes from the layout are already
        // applied.
        val normal = (background as? ColorDrawable)?.color ?: 0xFF2F80ED.toInt()
        // Each channel is scaled to four fifths and alpha is kept; red 200 becomes 160.
        val pressed = Color.argb(Color.alpha(normal), Color.red(normal) * 4 / 5, Color.green(normal) * 4 / 5, Color.blue(normal) * 4 / 5)
        // A 5 dp corner radius, converted to pixels.
        val radius = 5 * resources.displayMetrics.density
        fun shape(color: Int) = GradientDrawable().apply {
            cornerRadius = radius
            setColor(color)
        }
        background = StateListDrawable().apply {
            // The first matching state wins, so disabled must come before pressed, and the empty
            // state set last catches everything else.
            addState(intArrayOf(-android.R.attr.state_enabled), shape(0xFFCCCCCC.toInt()))
            addState(intArrayOf(android.R.attr.state_pressed), shape(pressed))
            addState(intArrayOf(), shape(normal))
        }
    }
}
