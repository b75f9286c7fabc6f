/*
 * Binds message rows in one of three layouts, picked once by the type string given at
 * construction, not per item. Types "0" and "10" show title text, a description and a round
 * avatar. Type "20" adds one picture with its caption, and "30" adds a picture, caption, second
 * description and a tappable send button. Every branch loads the avatar circle-cropped through
 * GlideApp and toggles the official badge from isv. The layout passed to the constructor must
 * contain the view ids that the chosen branch reads.
 */
package com.syrovio.guanggao.adapter

import android.widget.ImageView

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.Massage

class MessageAdapter(layoutResId: Int, data: List<Massage.Data>, type: String) : BaseQuickAdapter<Massage.Data, BaseViewHolder>(layoutResId, data) {

    /**
     * The "0" default is replaced in init by the constructor argument, so convert never sees it.
     */
    private var type: String? = "0"

    init {
        this.type = type
    }

    override fun convert(helper: BaseViewHolder, item: Massage.Data?) {
        // A type other than "0", "10", "20" or "30" matches no branch, so rows keep what the
        // inflated layout shows. A null item throws at the first item!! in each branch.
        when (type) {
            "0", "10" -> {
                helper.setText(R.id.textTitleTime, item!!.createTime)
                helper.setText(R.id.textTitleName, item.titleName)
                helper.setText(R.id.textTitleDes, item.titleContent)
                helper.setText(R.id.textName, item.desName)
                helper.setText(R.id.textDes, item.desContent)

                val imageHeader: ImageView = helper.getView(R.id.imageHeader)
                GlideApp.with(mContext)
                        .asBitmap()
                        .load(item.headimg)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .placeholder(R.mipmap.image_empty)
                        .into(imageHeader)
                // Both branches set visibility because row views are recycled; setting only the
                // true case would leave a badge from an earlier official item on a non-official
                // one.
                if (item.isv == 1) {
                    helper.setVisible(R.id.textOfficial, true)
                } else {
                    helper.setVisible(R.id.textOfficial, false)
                }
            }
            "20" -> {
                // Logs the whole item as JSON before binding it.
                LogUtils.json(item)
                helper.setText(R.id.textTitleTime, item!!.createTime)
                helper.setText(R.id.textTitleName, item.titleName)
                helper.setText(R.id.textTitleDes, item.titleContent)
                helper.setText(R.id.textTitleImage3, item.imgName)

                val imageHeader: ImageView = helper.getView(R.id.imageHeader)
                val image: ImageView = helper.getView(R.id.image3)
                GlideApp.with(mContext)
                        .asBitmap()
                        .load(item.headimg)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .placeholder(R.mipmap.image_empty)
                        .into(imageHeader)

                // The content image is loaded without the circle crop, keeping its own shape, and
                // uses the same placeholder while loading.
                GlideApp.with(mContext)
                        .asBitmap()
                        .load(item.img)
                        .placeholder(R.mipmap.image_empty)
                        .into(image)
                if (item.isv == 1) {
                    helper.setVisible(R.id.textOfficial, true)
                } else {
                    helper.setVisible(R.id.textOfficial, false)
                }
            }
            "30" -> {
                helper.setText(R.id.textTitleTime, item!!.createTime)
                helper.setText(R.id.textTitleName, item.titleName)
                helper.setText(R.id.textTitleDes, item.titleContent)
                helper.setText(R.id.textTitleImage, item.imgName)
                helper.setText(R.id.textDesImage, item.imgDes)

                // Taps on textSend go to the adapter's item-child click listener with this row's
                // position, not to the item click listener.
                helper.addOnClickListener(R.id.textSend)

                val imageHeader: ImageView = helper.getView(R.id.imageHeader)
                val image: ImageView = helper.getView(R.id.image)
                GlideApp.with(mContext)
                        .asBitmap()
                        .load(item.headimg)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .placeholder(R.mipmap.image_empty)
                        .into(imageHeader)

                GlideApp.with(mContext)
                        .asBitmap()
                        .load(item.img)
                        .placeholder(R.mipmap.image_empty)
                        .into(image)
                if (item.isv == 1) {
                    helper.setVisible(R.id.textOfficial, true)
                } else {
                    helper.setVisible(R.id.textOfficial, false)
                }
            }
        }
    }
}
