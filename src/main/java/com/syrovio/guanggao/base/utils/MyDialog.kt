package com.syrovio.guanggao.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.syrovio.guanggao.base.request.ApiClient
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.net.URL

object MyDialog {
    /**
     * Shares the web page [url] to WeChat: [shareType] 0 to a chat, 1 to Moments. The thumb is the
     * picture at [imageUrl], fetched on a worker thread and left out when that fails.
     */
    fun wxShare1(context: Context, api: IWXAPI?, shareType: Int, url: String, title: String, description: String, imageUrl: String) {
        Thread {
            val message = WXMediaMessage(WXWebpageObject(url))
            message.title = title
            message.description = description
            thumb(imageUrl)?.let { message.setThumbImage(it) }
            val req = SendMessageToWX.Req()
            req.transaction = "webpage" + System.currentTimeMillis()
            req.message = message
            req.scene = if (shareType == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            Handler(Looper.getMainLooper()).post { api?.sendReq(req) }
        }.start()
    }

    /** The picture scaled to 120x120 (WeChat takes thumbs under 32 KB), or null. */
    private fun thumb(imageUrl: String): Bitmap? = try {
        val c = URL(ApiClient.serverUrl(imageUrl)).openConnection()
        c.connectTimeout = 5000
        c.readTimeout = 10000
        c.getInputStream().use { BitmapFactory.decodeStream(it) }?.let { Bitmap.createScaledBitmap(it, 120, 120, true) }
    } catch (e: Exception) {
        null
    }
}
