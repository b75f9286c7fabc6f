/*
 * Binds one mould tile in a horizontal inner list, sizing it from the screen width, then showing
 * the cover, name and author.
 */
package com.syrovio.guanggao.adapter

import android.support.constraint.ConstraintLayout
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.MyMouldDepot

class SelectedImageAdapter(layoutResId: Int, data: List<MyMouldDepot.Mould>) : BaseQuickAdapter<MyMouldDepot.Mould, BaseViewHolder>(layoutResId, data) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Three items fit across the screen width
        val clAll: ConstraintLayout = holder.getView(R.id.clAll)
        val layoutParams = clAll.layoutParams
        var screenWidth = ScreenUtils.getScreenWidth().toFloat()
        // The difference is converted to Int before dividing, so the result is truncated. For
        // example, a 1080 px screen with dp_22 resolving to 66 px gives 1080 − 66 = 1014, and 1014
        // / 3 = 338 px per tile.
        layoutParams.width = (screenWidth - mContext.resources.getDimension(R.dimen.dp_22)).toInt() / 3

        // Assigning layoutParams back applies the new width. This runs on every bind, so recycled
        // tiles are resized too.
        clAll.layoutParams = layoutParams

    }

    override fun convert(helper: BaseViewHolder?, item: MyMouldDepot.Mould?) {
        val imageView: ImageView = helper!!.getView(R.id.image)
        GlideApp.with(mContext)
                .asBitmap()
                .load(item!!.cover)
                .placeholder(R.mipmap.image_empty)
                .into(imageView)
        helper.setText(R.id.textName, item.name)
        helper.setText(R.id.textDes, item.author)
    }

}
