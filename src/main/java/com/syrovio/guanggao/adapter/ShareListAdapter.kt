/*
 * Fills each shared-contact row with the nickname, the mobile number, a circular avatar loaded
 * through Glide and a check mark. The check mark is chosen from the item's isCheck flag.
 */
package com.syrovio.guanggao.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.ShareBefore

class ShareListAdapter(layoutResId: Int, data: MutableList<ShareBefore.Data>)
    : BaseQuickAdapter<ShareBefore.Data, BaseViewHolder>(layoutResId, data) {
    /**
     * The list framework calls this each time a row is bound. A null item throws at the first
     * dereference.
     */
    override fun convert(helper: BaseViewHolder, item: ShareBefore.Data?) {
        //昵称
        helper.setText(R.id.textName, item!!.nickname)
        //电话
        helper.setText(R.id.textMobile, item.mobile)
        //头像
        val imageHeader: ImageView = helper.getView(R.id.imageHeader)
        // The bitmap is cropped to a circle, and the placeholder fills the slot until the load
        // finishes.
        GlideApp.with(mContext!!)
                .asBitmap()
                .load(item.headimg)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.image_empty)
                .into(imageHeader)
        // Both branches set an image, so a recycled row never keeps the previous item's check
        // state.
        if (item.isCheck) {
            helper.setImageDrawable(R.id.imageCheck, ContextCompat.getDrawable(mContext, R.mipmap.image_checked))
        } else {
            helper.setImageDrawable(R.id.imageCheck, ContextCompat.getDrawable(mContext, R.mipmap.image_uncheck))
        }
    }
}
