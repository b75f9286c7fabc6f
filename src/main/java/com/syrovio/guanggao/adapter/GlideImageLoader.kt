/*
 * Loads banner images with Glide for the banner widget. Each path passed in must be a Banner,
 * whose cover field is the image source, or the cast throws.
 */
package com.syrovio.guanggao.adapter

import android.content.Context
import android.widget.ImageView
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.modle.Banner
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        val bannerBean = path as Banner

        GlideApp.with(context!!)
            .asBitmap()
            .load(bannerBean.cover)
            .placeholder(R.mipmap.image_empty)
            .into(imageView!!)
    }

}
