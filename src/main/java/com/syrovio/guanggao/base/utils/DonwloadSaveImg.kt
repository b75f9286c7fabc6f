/*
 * Saves a remote picture into the public Pictures folder through ApiClient and reports start,
 * failure and success to a listener on the main thread.
 */
package com.syrovio.guanggao.base.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import com.syrovio.guanggao.base.request.ApiClient

class DonwloadSaveImg {
    interface OnSaveImageChange {
        fun onStart()
        fun onFail()
        fun onSuccess()
    }

    /** Downloads the picture into the shared Pictures folder and tells the media scanner (the gallery). */
    fun donwloadImg(context: Context, url: String, listener: OnSaveImageChange) {
        listener.onStart()
        // For example, ".../b/pic.jpg?x=1" is saved as "<millis>_pic.jpg"; the timestamp keeps
        // repeated saves from overwriting each other.
        val name = System.currentTimeMillis().toString() + "_" + url.substringBefore('?').substringAfterLast('/')
        ApiClient.downLoadFile(context, url, Environment.DIRECTORY_PICTURES, name, object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                // s is the absolute path that downLoadFile returned.
                MediaScannerConnection.scanFile(context, arrayOf(s), null, null)
                listener.onSuccess()
            }

            override fun onError() {
                listener.onFail()
            }
        })
    }
}
