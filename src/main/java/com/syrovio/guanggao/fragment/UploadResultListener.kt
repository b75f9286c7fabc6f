/*
 * Receives the result of a file upload. On success it reports the fragment's fileName and
 * poster_id to the backend, and UploadSuccessListener carries uploadPath on to the next step. On
 * failure it closes the fragment's dialog and shows an upload-failed toast.
 */
package com.syrovio.guanggao.fragment

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.base.utils.SendFragmentFile
import com.upyun.library.listener.UpCompleteListener

class UploadResultListener(
        val fragment: BroadcastingConsoleNewFragment,
        val uploadPath: String) : UpCompleteListener {
    override fun onComplete(isSuccess: Boolean, result: String?) {
        LogUtils.e(result)
        LogUtils.e(isSuccess)
        //上传成功获取路径
        if (isSuccess) {
            //告诉后台上传成功
            SendFragmentFile(
                    fragment,
                    fragment.fileName,
                    fragment.poster_id,
                    UploadSuccessListener(this)
            ).setSendFile()
        } else {
            fragment.dismissDialog()
            ToastUtils.showShort("上传失败")
        }
    }
}
