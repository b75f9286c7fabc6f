/*
 * Confirms the picker by calling returnData to hand back the current selection, then dismiss to
 * close it.
 */
package com.syrovio.guanggao.fragment

import android.view.View

class SubmitClickListener(private val parent: CustomPickerLayoutListener) : View.OnClickListener {
    override fun onClick(v: View) {
        parent.fragment.pvOptions!!.returnData()
        parent.fragment.pvOptions!!.dismiss()
    }

}
