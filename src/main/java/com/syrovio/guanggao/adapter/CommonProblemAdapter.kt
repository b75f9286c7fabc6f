/*
 * Lists FAQ titles, each prefixed with its one-based row number.
 */
package com.syrovio.guanggao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.modle.Faq

class CommonProblemAdapter(layoutResId: Int, data: List<Faq.New>) : BaseQuickAdapter<Faq.New, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Faq.New?) {

        // adapterPosition is zero-based, so the row at position 0 reads "1." followed by its
        // title.
        helper.setText(R.id.textName, (helper.adapterPosition + 1).toString() + "." + item!!.title)

    }
}
