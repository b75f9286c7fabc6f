/*
 * A dialog with a title, an edit field and two buttons, whose texts and input type come from the
 * constructor and are applied when the dialog is created. onCreate calls init, which inflates the
 * layout, fills the views, wires both buttons to listeners and sets the window width to 80% of the
 * screen width. The left button reports cancel, and the right button passes the trimmed text to
 * the listener set through setClicklistener, or shows a toast if the text is blank.
 * setClicklistener must be called before either button is clicked.
 */
package com.syrovio.guanggao.base.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.syrovio.guanggao.R

class TwoButtonEditDialog(
        context: Context?,
        private val titleString: String?,
        private val editString: String?,
        private val hintString: String?,
        private val leftButtonString: String?,
        private val rightButtonString: String?,
        private val inputType: Int?
) : Dialog(context, R.style.dialog) {

    /**
     * Null until setClicklistener runs; a click on either button before then throws
     * NullPointerException at the !! in onClick.
     */
    private var clickListenerInterface: ClickListenerInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }

    fun init() {
        //获得dialog的view:
        val mView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_two_btn, null)
        setContentView(mView)

        val tv_title = mView.findViewById<View>(R.id.textTitle) as TextView
        val et_content = mView.findViewById<View>(R.id.editContent) as EditText
        val bt_cancel = mView.findViewById<View>(R.id.btnLeft) as Button
        val bt_submit = mView.findViewById<View>(R.id.btnRight) as Button

        tv_title.text = titleString
        et_content.setText(editString)
        et_content.hint = hintString
        // inputType must not be null, or the !! throws when the dialog is created.
        et_content.inputType = inputType!!
        bt_cancel.text = leftButtonString
        bt_submit.text = rightButtonString

        // Each button gets its own listener instance, but both branch on the view id, so the id
        // alone decides the action.
        bt_cancel.setOnClickListener(clickListener())
        bt_submit.setOnClickListener(clickListener())

        //获取当前Dialog所在的窗体
        val dialogWindow = window
        //获得窗体的属性
        val lp = dialogWindow!!.attributes

        //获得屏幕宽度
        val width = context.resources.displayMetrics.widthPixels
        //设置窗口宽度为屏幕宽度的80%
        lp.width = (width * (0.8)).toInt()
        //应用窗口属性
        dialogWindow.attributes = lp

    }

    private inner class clickListener : View.OnClickListener {

        override fun onClick(v: View) {

            when (v.id) {
                R.id.btnLeft -> // 取消按钮
                    clickListenerInterface!!.doCancel()
                // trim drops every character up to and including space, control characters too, so
                // "   " becomes empty and only the toast shows. Nothing here dismisses the dialog.
                R.id.btnRight -> // 提交按钮

                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.editContent).text.toString().trim { it <= ' ' })) {
                        Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show()

                    } else {
                        // The text is read from the view again and trimmed, so " abc " reaches
                        // doConfirm as "abc".
                        clickListenerInterface!!.doConfirm(findViewById<EditText>(R.id.editContent).text.toString().trim { it <= ' ' })
                    }

            }
        }

    }

    /**
     * 自定义控件对外的接口  在Activity或Fragment使用时需要new一个实现该接口对象
     */
    interface ClickListenerInterface {

        fun doCancel()

        fun doConfirm(intro: String)
    }

    /**
     * 设置按钮的点击事件
     *
     * @param clickListenerInterface
     */
    fun setClicklistener(clickListenerInterface: ClickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface
    }


}
