/*
 * Shows each poster machine's name, coloured by its state.
 */
package com.syrovio.guanggao.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.modle.Myposter

class MyPosterMachineAdapter(layoutResId: Int, data: List<Myposter.Data>) : BaseQuickAdapter<Myposter.Data, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: Myposter.Data?) {
        helper.setText(R.id.textName, item!!.name)
        // State 1 uses baseColor, and any other value, including 0, uses text_grey. Both branches
        // set a colour so a recycled row never keeps the previous item's colour.
        if (item.state == 1) {
            helper.setTextColor(R.id.textName, ContextCompat.getColor(mContext, R.color.baseColor))
        } else {
            helper.setTextColor(R.id.textName, ContextCompat.getColor(mContext, R.color.text_grey))
        }
    }
}
