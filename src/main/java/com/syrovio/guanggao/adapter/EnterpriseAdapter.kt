/*
 * Shows each enterprise material item as a single image loaded by Glide from its imgs field, with
 * a placeholder until the load finishes. The class is open for subclasses.
 */
package com.syrovio.guanggao.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.EnterpriseMaterial

open class EnterpriseAdapter(layoutResId: Int, data: List<EnterpriseMaterial.Data>) : BaseQuickAdapter
<EnterpriseMaterial.Data, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: EnterpriseMaterial.Data?) {


        val image = helper.getView<ImageView>(R.id.image)

        // item!! throws if a null item reaches binding.
        GlideApp.with(mContext!!)
            .asBitmap()
            .load(item!!.imgs)
            .placeholder(R.mipmap.image_empty)
            .into(image)


    }
}
