/*
 * Binds search results as name, author and cover image; the class is open so other adapters can
 * extend it.
 */
package com.syrovio.guanggao.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.SearchMould

open class SearchAnimationAdapter(layoutResId: Int, data: List<SearchMould.Data>) : BaseQuickAdapter<SearchMould.Data, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: SearchMould.Data?) {
        helper.setText(R.id.textName, item!!.name)
        helper.setText(R.id.textDes, item.author)
        val image: ImageView = helper.getView(R.id.image)
        // The placeholder shows while the cover loads; a null item has already thrown at item!!
        // before this point.
        GlideApp.with(mContext)
                .asBitmap()
                .load(item.cover)
                .placeholder(R.mipmap.image_empty)
                .into(image)
    }

}
