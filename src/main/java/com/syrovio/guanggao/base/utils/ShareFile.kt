/*
 * Shares a template folder through WeChat: it zips the folder under the external-storage
 * "guangaoji" directory, uploads the zip to UpYun, uploads a preview image, then asks the server
 * for share data and opens a share dialog. Control starts in thrRun, which zips on a new thread
 * and posts an "end" message to handle. The handler shows a progress dialog and uploads the zip on
 * a pool thread. On success, sendImage picks a preview file and hands it to sendImg, or goes
 * straight to shareWx. myFileName is set in thrRun and read later by the handler and
 * getImgOkObject, so thrRun must run first.
 */
package com.syrovio.guanggao.base.utils

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Environment
import android.os.Handler
import android.os.Message

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.modle.ShareWx
import com.syrovio.guanggao.modle.TemplateJson
import com.google.gson.Gson
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.upyun.library.common.ParallelUploader
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.upyun.library.utils.UpYunUtils

import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * @Desc 文件分享
 */
class ShareFile(
    private val activity: BaseActivity,
    private val fileName: String,
    private val templateJson: TemplateJson?,
    private val shareType: Int
) {
    /**
     * Millisecond timestamp followed by the uid, for example 1000 and "42" give "100042". It names
     * the local zip and is sent as "name" in the share request, and stays null until thrRun sets
     * it.
     */
    var myFileName: String? = null
    /**
     * Created again on each shareWx call and passed to the share dialog.
     */
    private var api: IWXAPI? = null
    /**
     * Created on each "end" message; the upload listeners update and dismiss it.
     */
    internal var progressUp: ProgressDialog? = null

    @SuppressLint("HandlerLeak")
    val handle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            // Only a message other than "start" (here the "end" sent by zipEnd) starts the upload;
            // "start" passes through with no effect.
            if ("start" != msg?.obj) {
                // Closes the activity's dialog so the progress dialog replaces it.
                activity.dismissDialog()
                progressUp = ProgressDialog(activity)
                progressUp!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                progressUp!!.setCancelable(false)
                progressUp!!.setCanceledOnTouchOutside(false)
                progressUp!!.setTitle("正在发送文件")
                // Progress is shown as a percentage, so the maximum is 100.
                progressUp!!.max = 100
                progressUp!!.show()
                // Same path thrRun zipped into, built from myFileName.
                val file = File(
                    Environment.getExternalStorageDirectory().toString()
                            + "/guangaoji/" + myFileName + ".zip"
                )
                // Without the zip there is nothing to upload, so the dialog closes and the chain
                // ends here.
                if (!file.exists()) {
                    progressUp!!.dismiss()
                    ToastUtils.showShort("文件不存在！")
                    return
                }
                // The upload runs on a pool thread rather than on the handler's thread.
                ThreadPoolManager.instance.execute(object : Runnable {
                    override fun run() {
                        val uploader = ParallelUploader(
                            "UPYUN_BUCKET", "UPYUN_OPERATOR",
                            UpYunUtils.md5("UPYUN_PASSWORD")
                        )
                        uploader.setCheckMD5(true)
                        uploader.setOnProgressListener(object : UpProgressListener {
                            override fun onRequestProgress(
                                bytesWrite: Long,
                                contentLength: Long
                            ) {
                                progressUp!!.setMessage("文件名： $fileName")
                                // For example, 250 of 1000 bytes written gives 100 * 250 / 1000 =
                                // 25.
                                progressUp!!.progress = (100 * bytesWrite / contentLength).toInt()
                            }
                        })
                        val year = Calendar.getInstance().get(Calendar.YEAR)
                        // Calendar months start at 0, so 1 is added; March gives 2 + 1 = 3, padded
                        // to "03" below.
                        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
                        val rMonth = if (month < 10) "0$month" else month.toString()
                        // The remote name uses the template folder name fileName, not myFileName,
                        // so the same folder uploaded in the same month gets the same path.
                        val uploadPath =
                            "/tmp/uploads/mould/$year$rMonth/$fileName.zip"
                        uploader.upload(file, uploadPath, null, object : UpCompleteListener {
                            override fun onComplete(isSuccess: Boolean, result: String?) {
                                progressUp!!.dismiss()
                                LogUtils.e(result)
                                LogUtils.e(isSuccess)
                                if (isSuccess) {
                                    // The remote zip path becomes the link that is shared.
                                    sendImage(uploadPath)
                                } else {
                                    ToastUtils.showShort("上传失败!")
                                }
                            }
                        })
                    }
                })
            }
        }
    }

    /**
     * Starts the whole share chain; call it before anything that reads myFileName.
     */
    fun thrRun() {
        Thread(object : Runnable {
            override fun run() {
                val msg = Message.obtain()
                msg.obj = "start"
                handle.sendMessage(msg)
                // Set before zipping so the handler finds the zip under this name once "end"
                // arrives.
                myFileName = System.currentTimeMillis().toString() + activity.uid
                try {
                    // Zips the template folder into guangaoji/<myFileName>.zip.
                    com.zalrivio.remote.ZipUtil.zip(
                        Environment.getExternalStorageDirectory()
                            .toString() + "/guangaoji/" + fileName,
                        Environment.getExternalStorageDirectory()
                            .toString() + "/guangaoji/" + myFileName + ".zip",
                        object : com.zalrivio.remote.ZipUtil.ZipInterface {
                            override fun zipStart() {

                            }

                            // Finishing the zip sends "end", which the handler turns into the
                            // upload.
                            override fun zipEnd() {
                                activity.dismissDialog()
                                val msg1 = Message.obtain()
                                msg1.obj = "end"
                                handle.sendMessage(msg1)
                            }
                        })
                } catch (e: IOException) {
                    // A failed zip closes the dialog and says so instead of leaving it up.
                    handle.post {
                        activity.dismissDialog()
                        ToastUtils.showShort("压缩失败")
                    }
                }
            }
        }).start()
    }

    /**
     * Chooses a preview by checking, in order, the first video's thumbnail, then the first image,
     * then cover.png. The branch depends on which list is non-empty. With no template or no usable
     * file, it shares the link with an empty image.
     */
    fun sendImage(url: String) {
        activity.showDialog("上传图片中..")
        var file: File? = null
        if (templateJson != null) {
            LogUtils.e(Gson().toJson(templateJson))
            // A non-empty video list wins, and images are never checked in that case.
            if (templateJson.video.isNotEmpty()) {
                file = File(
                    Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + fileName
                            + "/" + templateJson.video[0].url
                )
                // Existence is checked on the first video's own path, but the thumbnail is taken
                // from video.mp4 in the folder.
                if (file.exists()) {
                    GetVideoThumb.getImageForVideo(
                        Environment.getExternalStorageDirectory()
                            .toString() + "/guangaoji/" + fileName + "/video.mp4",
                        object : GetVideoThumb.OnLoadVideoImageListener {
                            override fun onLoadImage(mFile: File?) {
                                // No thumbnail shares the link without an image, as a missing file does.
                                file = mFile ?: File("")
                                sendImg(file!!, url)
                            }
                        }
                    )
                    // The link is shared from the thumbnail's callback alone.
                    return
                }
            } else if (templateJson.images.isNotEmpty()) {
                // Used only when there are no videos.
                file = File(
                    Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + fileName
                            + "/" + templateJson.images[0].url
                )
                if (file!!.exists()) {
                    sendImg(file!!, url)
                    return
                }
            } else {
                // With neither videos nor images, the folder's cover.png is the preview.
                file = File(
                    Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + fileName + "/cover.png"
                )
                if (file!!.exists()) {
                    sendImg(file!!, url)
                    return
                }
            }
        }
        //分享分享连接
        shareWx(url, "")
    }

    private fun sendImg(file: File, url: String) {
        // A missing file still shares, only without an image.
        if (!FileUtils.isFileExists(file)) {
            shareWx(url, "")
            return
        }
        try {
            val uploader = ParallelUploader(
                "UPYUN_BUCKET", "UPYUN_OPERATOR",
                UpYunUtils.md5("UPYUN_PASSWORD")
            )
            uploader.setCheckMD5(true)
            uploader.setOnProgressListener(object : UpProgressListener {
                override fun onRequestProgress(bytesWrite: Long, contentLength: Long) {
                    // Progress is shown as dialog text, for example "上传图片50/100".
                    activity.showDialog("上传图片" + 100 * bytesWrite / contentLength + "/100")
                }
            })
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val month = Calendar.getInstance().get(Calendar.MONTH) + 1
            val rMonth = if (month < 10) "0$month" else month.toString()
            val times = System.currentTimeMillis()
            // Shadows the class's fileName; the remote image is named by timestamp plus uid, so
            // repeated calls get distinct names.
            val fileName = times.toString() + activity.uid
            //文件上传
            val uploadPath =
                "/tmp/uploads/mould/$year$rMonth/$fileName" + ".png"
            uploader.upload(file, uploadPath, null, object : UpCompleteListener {
                override fun onComplete(isSuccess: Boolean, result: String?) {
                    LogUtils.e(result)
                    LogUtils.e(isSuccess)
                    // On success, the remote image path, not a full URL, is passed as the share
                    // image.
                    if (isSuccess) {
                        //分享分享连接
                        shareWx(url, uploadPath)
                    } else {
                        activity.dismissDialog()
                        ToastUtils.showShort("上传失败")
                    }
                }
            })
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    private fun shareWx(url: String, img: String) {
        // A new WeChat API instance for this share, handed to the dialog on success.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true)
        activity.showDialog("分享设置")
        // Posts uid, link, image path and myFileName, then builds the share dialog from the reply.
        ApiClient.post(
            activity, getImgOkObject(url, img),
            object : ApiClient.CallBack {
                override fun onSuccess(s: String) {
                    activity.dismissDialog()
                    LogUtils.e(s)
                    try {
                        val shareWx = GsonUtils.parseJSON(s, ShareWx::class.java)
                        // Status 1 opens the share dialog with the server's url, title,
                        // description and image; any other status shows the server's info text.
                        if (shareWx.status == 1) {
                            MyDialog.wxShare1(
                                activity, api, shareType,
                                shareWx.share.shareUrl, shareWx.share.shareTitle,
                                shareWx.share.shareDes, shareWx.share.shareImg
                            )
                        } else {
                            ToastUtils.showShort(shareWx.info)
                        }
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }

                // A network failure closes the dialog and shows an error, so it does not stay on
                // screen.
                override fun onError() {
                    activity.dismissDialog()
                    ToastUtils.showShort("网络错误")
                }
            })
    }

    /**
     * Packs the share request parameters with the endpoint into an OkObject for ApiClient.post.
     */
    private fun getImgOkObject(mUrl: String, img: String): OkObject {
        val url = "http://pop.example/api/Massage/share_wx"
        val params = HashMap<String, String>()
        params["uid"] = activity.uid
        params["url"] = mUrl
        params["img"] = img
        // Throws if thrRun has not set myFileName.
        params["name"] = myFileName!!
        return OkObject(params, url)
    }
}
