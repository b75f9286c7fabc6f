/*
 * Banner image loader that draws each page's image into its ImageView with Glide, showing a
 * placeholder while it loads.
 */
package com.syrovio.guanggao.adapter

import android.content.Context
import android.widget.ImageView
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.youth.banner.loader.ImageLoader

class StoreInfBanner : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // The path must be a String; a null or non-String path throws here.
        val url = path as String
        GlideApp.with(context!!)
                .asBitmap()
                .load(url)
                .placeholder(R.mipmap.image_empty)
                .into(imageView!!)
    }
}
