/*
 * Binds each authorized-user entry to a list row with name, mobile number, a count with a unit
 * suffix and a circle-cropped avatar loaded by Glide. Taps on the remove view are routed to the
 * adapter's item-child click listener and are not handled here.
 */
package com.syrovio.guanggao.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.AuthorList

class AuthorizationAdapter(layoutResId: Int, data: List<AuthorList.X>) : BaseQuickAdapter<AuthorList.X, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: AuthorList.X?) {

        helper!!.setText(R.id.textName, item!!.nickname)
        helper.setText(R.id.textPhone, item.mobile)
        // num gets a fixed suffix appended, so 3 renders as "3台".
        helper.setText(R.id.textNum, item.num.toString() + "台")
        val imageHeader = helper.getView<ImageView>(R.id.imageHeader)
        helper.addOnClickListener(R.id.textRemove)

        GlideApp
                .with(mContext!!).asBitmap()
                .fitCenter()
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.image_empty)
                .load(item.headimg)
                .into(imageHeader)
    }
}
