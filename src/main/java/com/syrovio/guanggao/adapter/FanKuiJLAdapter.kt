/*
 * Binds a user's feedback records, showing the creation and update times, the question and the
 * answer each after a fixed label, and an optional attached image. Taps on the image go to the
 * item-child click listener.
 */
package com.syrovio.guanggao.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.UserAnswer

class FanKuiJLAdapter(layoutResId: Int, data: List<UserAnswer.DataBean>) : BaseQuickAdapter
<UserAnswer.DataBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: UserAnswer.DataBean?) {

        helper.setText(R.id.textCTime, item!!.create_time)
        helper.setText(R.id.textUTime, item.update_time)
        val textQ = helper.getView<TextView>(R.id.textQ)
        val textA = helper.getView<TextView>(R.id.textA)
        val image = helper.getView<ImageView>(R.id.imageImg)

        // SpanUtils joins the label and the text into one string and sets it on the TextView when
        // create is called.
        SpanUtils
                .with(textQ)
                .append("我的问题：")
                .append(item.question)
                .create()

        SpanUtils
                .with(textA)
                .append("回答：")
                .append(item.answer)
                .create()

        // The image is hidden when imgs is null or empty and made visible otherwise, because a
        // recycled row may have been hidden for an earlier item.
        if (!TextUtils.isEmpty(item.imgs)) {
            image.visibility = View.VISIBLE
            GlideApp.with(mContext!!)
                    .asBitmap()
                    .load(item.imgs)
                    .placeholder(R.mipmap.image_empty).into(image)
        } else {
            image.visibility = View.GONE
        }

        helper.addOnClickListener(R.id.imageImg)
    }
}
