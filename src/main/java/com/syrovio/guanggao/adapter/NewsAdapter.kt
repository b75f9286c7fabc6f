/*
 * Binds message category rows: title, description, last time, an unread badge, an official mark,
 * and an icon chosen by row position rather than by item data.
 */
package com.syrovio.guanggao.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.modle.MassageIndex

class NewsAdapter(layoutResId: Int, data: List<MassageIndex.Data>) : BaseQuickAdapter<MassageIndex.Data, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MassageIndex.Data?) {
        helper.setText(R.id.textSystemMessage, item!!.title)
        helper.setText(R.id.textDes, item.des)
        helper.setText(R.id.textSystemMessageTime, item.lastTime)
        // Only a count above zero shows the badge. Zero or a negative num hides cardNum, and
        // textNum keeps its old text while hidden.
        if (item.num > 0) {
            helper.setText(R.id.textNum, item.num.toString())
            helper.setVisible(R.id.cardNum, true)
        } else {
            helper.setVisible(R.id.cardNum, false)
        }
        if (item.isv == 1) {
            helper.setVisible(R.id.textOfficial, true)
        } else {
            helper.setVisible(R.id.textOfficial, false)
        }
        when {
            // Icons cycle every four rows: 0 is notice, 1 system message, 2 tide card and 3 group
            // record, so position 5 gets the system message icon. A negative position (-1 % 4 is
            // -1 in Kotlin) matches no branch and leaves the icon unchanged.
            helper.adapterPosition % 4 == 0 -> helper.setImageDrawable(R.id.imageSystemMessage, ContextCompat.getDrawable(mContext, R.mipmap.news_notice))
            helper.adapterPosition % 4 == 1 -> helper.setImageDrawable(R.id.imageSystemMessage, ContextCompat.getDrawable(mContext, R.mipmap.news_system_message))
            helper.adapterPosition % 4 == 2 -> helper.setImageDrawable(R.id.imageSystemMessage, ContextCompat.getDrawable(mContext, R.mipmap.news_tide_card))
            helper.adapterPosition % 4 == 3 -> helper.setImageDrawable(R.id.imageSystemMessage, ContextCompat.getDrawable(mContext, R.mipmap.news_group_record))
        }
    }

}
