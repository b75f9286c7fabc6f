/*
 * Wires the custom picker layout's buttons: the sure button confirms through SubmitClickListener
 * and the add button goes through AddClickListener, both reaching the picker via fragment.
 */
package com.syrovio.guanggao.fragment

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.syrovio.guanggao.R

class CustomPickerLayoutListener(val fragment: BroadcastingConsoleNewFragment) :
        CustomListener {
    override fun customLayout(v: View) {
        val tvSubmit = v.findViewById<TextView>(R.id.tv_sure)
        val tvAdd = v.findViewById<TextView>(R.id.tv_add)
        tvSubmit.setOnClickListener(SubmitClickListener(this))
        tvAdd.setOnClickListener(AddClickListener(this))
    }
}
