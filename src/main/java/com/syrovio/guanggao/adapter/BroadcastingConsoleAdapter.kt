/*
 * Binds playlist entries in a draggable list, where each row shows the file name, a play-state
 * icon, a cover image and the play time in seconds. Clicks on the card view go to the item-child
 * click listener.
 */
package com.syrovio.guanggao.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.GetSort

class BroadcastingConsoleAdapter(layoutResId: Int, data: List<GetSort.Data>) : BaseItemDraggableAdapter<GetSort.Data, BaseViewHolder>
(layoutResId, data), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun convert(helper: BaseViewHolder?, item: GetSort.Data?) {

        helper!!.addOnClickListener(R.id.cardView1)
        helper.setText(R.id.textTitle, item!!.filename)

        // Only isplay == 1 shows the playing icon, and any other value, including 0, shows the
        // not-playing icon. Both branches set the image because rows are recycled.
        if (item.isplay ==1){
            helper.setImageResource(R.id.imagePlayState, R.mipmap.broadcasting_playing_now)
        }else{
            helper.setImageResource(R.id.imagePlayState, R.mipmap.broadcasting_no_playing_now)
        }

        val image = helper.getView<ImageView>(R.id.imageAdvert)

        GlideApp.with(mContext!!)
            .asBitmap()
            .load(item.cover)
            .placeholder(R.mipmap.image_empty)
            .into(image)

        // playtime gets an "s" suffix, so 15 shows as "15s".
        helper.setText(R.id.textTime, item.playtime.toString() + "s")
    }

}
