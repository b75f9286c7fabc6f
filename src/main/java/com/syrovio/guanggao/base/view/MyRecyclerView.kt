/*
 * Records the X position of the touch at the start and end of each gesture, then passes every
 * event to the normal RecyclerView handling unchanged.
 */
package com.syrovio.guanggao.base.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

class MyRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var isScroll = false//滑动
    private var downX = 0f//手指按下时X坐标
    private var upX = 0f//手指离开屏幕时X坐标

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each new gesture starts with isScroll false; because it is a public var, the
                // check on ACTION_UP reads whatever value it holds by then.
                isScroll = false
                //获取按下时的X坐标
                downX = ev.x
            }
            MotionEvent.ACTION_UP -> {
                //获取离开屏幕时的X坐标
                upX = ev.x
                if (!isScroll) {
                    //X轴位移是否大于最低位移(结果未使用)
                    downX - upX > 200
                }
            }
        }
        // Down, up and all other events still reach the standard dispatch, so nothing here
        // consumes or alters touches.
        return super.dispatchTouchEvent(ev)
    }
}
