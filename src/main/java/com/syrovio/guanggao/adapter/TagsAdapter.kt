/*
 * Shows each tag string as the text of one list row.
 */
package com.syrovio.guanggao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R

class TagsAdapter(layoutResId: Int, data: List<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null item throws here instead of showing empty text.
        helper.setText(R.id.textTag, item!!)

    }
}
