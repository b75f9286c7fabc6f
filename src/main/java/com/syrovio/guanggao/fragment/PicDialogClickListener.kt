/*
 * Closes the given dialog, then posts a BaseEvent tagged aFragment with no payload on the default
 * EventBus, so its subscribers can switch screens.
 */
package com.syrovio.guanggao.fragment

import android.support.v7.app.AlertDialog
import android.view.View
import com.syrovio.guanggao.base.event.BaseEvent
import org.greenrobot.eventbus.EventBus

class PicDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
        //点击是跳转界面
        EventBus.getDefault().post(BaseEvent(BaseEvent.aFragment, null))
    }
}
