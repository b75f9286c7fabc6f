/*
 * Zips a folder under guangaoji on external storage, uploads the zip to UpYun, optionally uploads
 * a cover image, then posts a share request and closes the activity on success. thrRun zips on a
 * new thread. When ZipUtil reports the end, it messages handle, which shows a progress dialog and
 * runs a ParallelUploader on the shared pool. A finished upload calls sendImage, which picks a
 * cover and goes through sendImg to shareWx. thrRun writes myFileName, and both the upload and the
 * share request read it, so thrRun must run first.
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
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.TemplateJson
import com.syrovio.guanggao.modle.YPUpload
import com.google.gson.Gson
import com.zalrivio.remote.ZipUtil
import com.upyun.library.common.ParallelUploader
import com.upyun.library.common.UploadEngine
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.upyun.library.utils.UpYunUtils
import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * templateJson supplies the cover candidates, fileName names both the source folder and the remote
 * zip, and ids is passed unchanged into the share request.
 */
class ShareModle(val activity: BaseActivity, private var templateJson: TemplateJson?, val fileName: String, private val ids: String) {
    /**
     * A new dialog is created for each finished zip. It is dismissed when the upload completes or
     * when the zip file is missing.
     */
    var progressUp: ProgressDialog? = null

    @SuppressLint("HandlerLeak")
    val handle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            // Every message other than "start" means the zip is finished and can be uploaded
            if (msg?.obj != "start") {
                // Closes the dialog left by the zip step before the upload dialog takes its place.
                activity.dismissDialog()
                progressUp = ProgressDialog(activity)
                progressUp!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)//进度条
                progressUp!!.setCancelable(false)                                  //设置是否可以通过点击Back键取消
                progressUp!!.setCanceledOnTouchOutside(false)
                progressUp!!.setTitle("正在发送文件")
                progressUp!!.max = 100                                                 //设置该进度的最大值
                progressUp!!.show()

                // The local zip is named by myFileName, which thrRun sets before zipping starts.
                val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + myFileName + ".zip")
                if (!file.exists()) {
                    progressUp!!.dismiss()
                    ToastUtils.showShort("文件不存在！")
                    return
                }
                // The upload runs on the shared pool, so handleMessage returns at once instead of
                // waiting for the transfer.
                val runnable = Runnable {
                    val uploader = ParallelUploader("YOUR_UPYUN_BUCKET", "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"))

                    uploader.setCheckMD5(true)
                    uploader.setOnProgressListener { bytesWrite, contentLength ->
                        progressUp!!.setMessage("文件名： " + fileName)
                        // Percent of bytes sent: 512 of 2048 bytes gives 100 * 512 / 2048 = 25.
                        progressUp!!.progress = (100 * bytesWrite / contentLength).toInt()
                    }
                    val year = Calendar.getInstance().get(Calendar.YEAR)
                    // Calendar.MONTH counts from 0, so March gives 2 + 1 = 3, which the next line
                    // pads to "03"; the folder is then the four-digit year followed by 03.
                    val month = Calendar.getInstance().get(Calendar.MONTH) + 1
                    val rMonth = if (month < 10) "0$month" else "$month"
                    // The remote name uses fileName, not the timestamped local name in myFileName.
                    val uploadPath = "/tmp/uploads/mould/$year$rMonth/$fileName.zip"
                    // Only a complete upload goes on to the cover and share steps, and its remote
                    // path becomes the url field of the share request.
                    uploader.upload(file, uploadPath, null, UpCompleteListener { isComplete, result ->
                        progressUp!!.dismiss()
                        LogUtils.e(result)
                        LogUtils.e(isComplete)
                        if (isComplete) {
                            sendImage(uploadPath)
                        } else {
                            ToastUtils.showShort("上传失败!")
                        }
                    })
                }
                ThreadPoolManager.instance.execute(runnable)
            }
        }
    }


    var myFileName:String? = null
    /**
     * Sends "start" first, which handle ignores. It then sets myFileName to the current
     * milliseconds followed by the uid (for example, 1000 and uid 7 give "10007") and zips the
     * fileName folder under that name.
     */
    fun thrRun() {
        Thread(Runnable {
            val msg = Message.obtain()
            msg.obj = "start"
            handle.sendMessage(msg)
            val times = System.currentTimeMillis()
            myFileName = times.toString() + activity.uid
            try {
                ZipUtil.zip(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName,
                        Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + myFileName + ".zip",
                        object : ZipUtil.ZipInterface {
                            override fun zipStart() {

                            }

                            // Reaching the end of zipping is the only path that starts the upload,
                            // because handle treats this "end" message as done.
                            override fun zipEnd() {
                                activity.dismissDialog()
                                val msg = Message.obtain()
                                msg.obj = "end"
                                handle.sendMessage(msg)
                            }
                        })
            } catch (e: IOException) {
                // A failed zip closes the dialog and says so instead of leaving it up.
                handle.post {
                    activity.dismissDialog()
                    ToastUtils.showShort("压缩失败")
                }
            }
        }).start()
    }

    /**
     * Picks a cover: the first video's thumbnail when the video list is non-empty and that video's
     * file exists, otherwise the first image when the video list is empty and its file exists.
     */
    fun sendImage(url: String) {
        activity.showDialog("上传图片中..")
        if (templateJson != null) {
            LogUtils.e(Gson().toJson(templateJson))
            // A non-empty video list skips the images entirely, so a missing video file leads
            // straight to sharing with no image.
            if (templateJson!!.video.isNotEmpty()) {
                val path = Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + templateJson!!.video[0].url
                val file = File(path)
                if (file.exists()) {
                    GetVideoThumb.getImageForVideo(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/video.mp4", object : GetVideoThumb.OnLoadVideoImageListener {
                        override fun onLoadImage(file: File?) {
                            // No thumbnail shares with an empty img, as a missing file does.
                            sendImg(file ?: File(""), url)
                        }
                    })
                    // The thumbnail callback carries the flow on, so falling through to the plain
                    // share below would send the share request twice.
                    return
                }
            } else if (templateJson!!.images.isNotEmpty()) {
                val path = Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + templateJson!!.images[0].url
                val file = File(path)
                if (file.exists()) {
                    sendImg(file, url)
                    return
                }
            }
        }
        // Reached when templateJson is null, both lists are empty, or the chosen file is missing.
        shareWx(url, "")

    }

    /**
     * Form-uploads the cover image. Code 200 shares the returned url. Any other code, a parse
     * error or a failed upload shares with an empty img.
     */
    private fun sendImg(file: File, url: String) {
        if (!FileUtils.isFileExists(file)) {
            shareWx(url, "")
            return
        }
        try {
            val paramsMap = HashMap<String, Any>()
            paramsMap.put("bucket", "YOUR_UPYUN_BUCKET")
            // The save-key keeps brace placeholders for the upload service to fill, unlike the zip
            // path, which is built locally.
            paramsMap.put("save-key", "/tmp/uploads/mould/{year}{mon}/{random}{.suffix}")
            paramsMap.put("content-length", file.length())
            // The file's length and the MD5 of its content are sent with the form so the upload
            // can be checked against them.
            val md5 = UpYunUtils.md5Hex(file)
            paramsMap.put("content-md5", md5)
            paramsMap.put("return-url", "httpbin.org/post")
            // Progress of the cover upload is not shown to the user.
            val progressListener = UpProgressListener { _, _ -> }
            val completeListener = UpCompleteListener { isSuccess, result ->
                LogUtils.e("result", result)
                LogUtils.e("isSuccess", isSuccess)
                if (isSuccess) {
                    try {
                        // On code 200 the returned url becomes the img field of the share request.
                        val yPUpload = GsonUtils.parseJSON<YPUpload>(result, YPUpload::class.java)
                        if (yPUpload.code == 200) {
                            LogUtils.e(yPUpload.url)
                            shareWx(url, yPUpload.url)
                        } else {
                            shareWx(url, "")
                            ToastUtils.showShort(yPUpload.message)
                        }
                    } catch (e: Exception) {
                        shareWx(url, "")
                        ToastUtils.showShort("上传失败")
                    }

                } else {
                    shareWx(url, "")
                    ToastUtils.showShort("上传失败")
                }
            }
            UploadEngine.getInstance().formUpload(file, paramsMap, "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"), completeListener, progressListener)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a dialog, posts the share request and closes the dialog on any answer. Only status 1
     * counts as success and finishes the activity; any other status shows the server's info text.
     */
    private fun shareWx(url: String, img: String) {
        activity.showDialog("分享设置")
        ApiClient.post(activity, getImgOkObject(url, img), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                activity.dismissDialog()
                LogUtils.e(s)
                try {
                    val currencyJson = GsonUtils.parseJSON<CurrencyJson>(s, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        ToastUtils.showShort("分享成功！")
                        activity.finish()
                    }else{
                        ToastUtils.showShort(currencyJson.info)
                    }
                }catch (e:Exception){
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                activity.dismissDialog()
                ToastUtils.showShort("网络错误")
            }
        })
    }


    /**
     * Builds the share form: mUrl is the zip's remote path, img is the cover url or empty, and
     * name is the local zip name, which needs thrRun to have set myFileName.
     */
    private fun getImgOkObject(mUrl: String, img: String): OkObject {
        val url = "http://api.example/api/Massage/share_submit"
        val params = HashMap<String, String>()
        params.put("uid", activity.uid)
        params.put("url", mUrl)
        params.put("ids", ids)
        params.put("img", img)
        params.put("name", myFileName!!)
        return OkObject(params, url)
    }
}
