/*
 * Fills each user row with a circular avatar loaded through Glide and the user's nickname.
 */
package com.syrovio.guanggao.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.Use

class UsePersonnelAdapter(layoutResId: Int, data: List<Use>) : BaseQuickAdapter<Use, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: Use?) {
        // Both helper and item are asserted non-null, so a null from the framework throws.
        val imageHeader = helper!!.getView<ImageView>(R.id.imageHeader)
        // The avatar is cropped to a circle. The placeholder covers the slot while the request
        // runs, so a recycled row does not show the previous user's picture.
        GlideApp.with(mContext)
                .asBitmap()
                .load(item!!.headimg)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.image_empty)
                .into(imageHeader!!)
        helper.setText(R.id.textName, item.nickname)
    }

}
