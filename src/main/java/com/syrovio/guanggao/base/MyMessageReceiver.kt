/*
 * Turns a tapped push notification into a MainActivity launch, with the notification's extra JSON
 * parsed into an ExtraMap extra.
 */
package com.syrovio.guanggao.base

import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.MessageReceiver
import com.syrovio.guanggao.activity.MainActivity
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.ExtraMap

/** Alibaba Cloud Push's receiver: an opened notification's extra parameters open MainActivity as its ExtraMap. */
class MyMessageReceiver : MessageReceiver() {
    override fun onNotificationOpened(context: Context, title: String?, summary: String?, extraMap: String?) {
        val intent = Intent()
        intent.setClass(context, MainActivity::class.java)
        // A receiver's context is not an activity, so starting one from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("ExtraMap", GsonUtils.parseJSON(extraMap, ExtraMap::class.java))
        context.startActivity(intent)
    }
}
