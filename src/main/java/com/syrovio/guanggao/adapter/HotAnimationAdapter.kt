/*
 * Binds each mould template to a row showing its name, its author and a Glide-loaded cover with a
 * placeholder. The class is open so other adapters can extend it.
 */
package com.syrovio.guanggao.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.MouldGetlist

open class HotAnimationAdapter(layoutResId: Int, data: List<MouldGetlist.Data>) : BaseQuickAdapter<MouldGetlist.Data
, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MouldGetlist.Data?) {
        // item!! makes binding throw on a null item.
        helper.setText(R.id.textTitle,item!!.name)
        helper.setText(R.id.textDes,item.author)
        val image = helper.getView<ImageView>(R.id.image)

        GlideApp.with(mContext!!)
            .asBitmap()
            .load(item.cover)
            .placeholder(R.mipmap.image_empty)
            .into(image)


    }
}
