/*
 * Shows related items as cover images only, each loaded through GlideApp with a placeholder.
 */
package com.syrovio.guanggao.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.Commend

class RelatedAdapter(layoutResId: Int, data: List<Commend>) : BaseQuickAdapter<Commend, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: Commend?) {
        // helper and item are nullable in this signature but forced with !!, so a null in either
        // throws before any loading.
        val imageRelated = helper!!.getView<ImageView>(R.id.imageRelated)
        GlideApp.with(mContext)
                .asBitmap()
                .load(item!!.cover)
                .placeholder(R.mipmap.image_empty)
                .into(imageRelated)
    }
}
