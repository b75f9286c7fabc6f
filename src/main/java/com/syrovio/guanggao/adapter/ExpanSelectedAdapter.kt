/*
 * Renders a two-level list in which level-0 headers show a group name and level-1 rows show a
 * mould cover, name and author. Each entity's item type selects the layout registered in init and
 * the matching branch in convert.
 */
package com.syrovio.guanggao.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.MyMouldDepotExpan

class ExpanSelectedAdapter(data: List<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>
(data) {
    companion object {

        /**
         * 级别 0
         */
        const val TYPE_LEVEL_0 = 0
        /**
         * 级别 1
         */

        const val TYPE_LEVEL_1 = 1
        /**
         * TAG
         */
        private val TAG = ExpanSelectedAdapter::class.java.simpleName
    }

    init {
        addItemType(TYPE_LEVEL_0, R.layout.item_selected_lv0)
        addItemType(TYPE_LEVEL_1, R.layout.item_selected_lv1)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {

        when (helper!!.itemViewType) {

            TYPE_LEVEL_0 -> {
                // Level-0 rows must hold MyMouldDepotExpan.Data and level-1 rows must hold
                // MyMouldDepotExpan.Mould, because any other class makes the cast throw.
                val lv0 = item as MyMouldDepotExpan.Data
                helper.setText(R.id.textName, lv0.name)
                // The divider is hidden only on the first row, so no line appears above the top
                // header, and every later header shows it. Both cases are set because views are
                // recycled.
                if (helper.adapterPosition != 0) {
                    helper.setVisible(R.id.viewLine, true)
                } else {
                    helper.setVisible(R.id.viewLine, false)
                }
            }
            TYPE_LEVEL_1 -> {
                val lv1 = item as MyMouldDepotExpan.Mould
                val imageView = helper.getView<ImageView>(R.id.image)

                GlideApp.with(mContext)
                        .asBitmap()
                        .load(lv1.cover)
                        .placeholder(R.mipmap.image_empty)
                        .into(imageView)

                helper.setText(R.id.textTitle, lv1.name)
                helper.setText(R.id.textDes, lv1.author)
            }
        }
    }
}
