/*
 * Shows local templates with a file name, a cover and a check icon whose visibility follows one
 * editing flag shared by all rows. setCheck sets that flag, each item's isCheck picks the checked
 * or unchecked icon, and taps on the icon go to the item-child click listener.
 */
package com.syrovio.guanggao.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.GetAppMould

open class LocalAdapter(layoutResId: Int, data: List<GetAppMould.Data>) : BaseQuickAdapter<GetAppMould.Data, BaseViewHolder>(layoutResId, data) {


    /**
     * Editing mode, whether items can be selected
     */
    private var isCheckShow: Boolean = false

    override fun convert(helper: BaseViewHolder, item: GetAppMould.Data?) {

        helper.addOnClickListener(R.id.imageCheck)

        if (item!!.isCheck) {
            helper.setImageDrawable(R.id.imageCheck,
                    ContextCompat.getDrawable(mContext, R.mipmap.image_checked))
        } else {
            helper.setImageDrawable(R.id.imageCheck,
                    ContextCompat.getDrawable(mContext, R.mipmap.image_uncheck))
        }

        helper.setVisible(R.id.imageCheck, isCheckShow)

        helper.setText(R.id.textTitle, item.filename)

        val image = helper.getView<ImageView>(R.id.image)

        // GIF covers are loaded as animated images
        if (item.cover.contains(".gif")) {
            // The match is case-sensitive and can occur anywhere in the string, so "a.gif?v=1"
            // takes this branch but "a.GIF" loads as a still bitmap. This branch sets no
            // placeholder.
            LogUtils.e("item.cover", item.cover)
            GlideApp.with(mContext!!)
                    .asGif()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(item.cover)
                    .into(image!!)
        } else {
            GlideApp.with(mContext!!)
                    .asBitmap()
                    .load(item.cover)
                    .placeholder(R.mipmap.image_empty)
                    .into(image!!)
        }
    }

    /**
     * This changes only the flag, so rows already bound keep their old check-icon visibility until
     * they are bound again.
     */
    fun setCheck(isCheckShow: Boolean) {
        this.isCheckShow = isCheckShow
    }

}
