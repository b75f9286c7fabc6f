/*
 * Sends a prepared poster folder to a display device and then records the send with the server.
 * After a LAN device search, the folder under external storage "guangaoji" is zipped on an IO
 * thread. If a found device's uuid equals posterId, the zip goes straight to that device over a
 * socket connection. Otherwise it is uploaded to UpYun storage and registered through the saveFile
 * endpoint. Both routes meet in beforeSend, which either finishes the activity or, when mid is
 * set, uploads a cover image (the first video's thumbnail or the first image) and calls setCover.
 * The activity's loading dialog, two progress dialogs and the RxJava disposable are shared across
 * these asynchronous callbacks.
 */
package com.syrovio.guanggao.base.utils

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Environment

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.base.MyApplication
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.TemplateJson
import com.zalrivio.remote.ClientFileServers
import com.zalrivio.remote.Device
import com.zalrivio.remote.ZipUtil
import com.zalrivio.remote.search.DeviceSearcher
import com.google.gson.Gson
import com.lzy.okgo.utils.HttpUtils
import com.upyun.library.common.ParallelUploader
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.upyun.library.utils.UpYunUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Calendar
import java.util.HashMap

import org.greenrobot.eventbus.EventBus

/**
 * fileName names both the folder under guangaoji and its zip (fileName + ".zip") in the same
 * directory. posterId is matched against device uuids and sent in every API request. An empty mid
 * makes beforeSend finish instead of going on to the cover stage.
 */
class SendFile(val activity: BaseActivity,
               val fileName: String,
               val posterId: String,
               private var templateJson: TemplateJson?,//传递的模板数据，用于上传封面
               private val mid: String) {//模板ID，为空时发送完成后直接结束
    protected var dialog: MaterialDialog? = null
    /**
     * Set in onSubscribe so destorySend can dispose the zip subscription, both when the stream
     * completes and again from beforeSend.
     */
    var mDisposable: Disposable? = null
    var progressDialog: ProgressDialog? = null//局域网发送
    var progressUp: ProgressDialog? = null//上传
    /**
     * Filled by the DeviceSearcher callbacks and read only after onSearchFinish, when rxJavaDown
     * looks for a uuid equal to posterId.
     */
    var deviceList = ArrayList<Device>()

    /**
     * Entry point of the whole flow: zipping and sending begin only in onSearchFinish, using
     * whatever deviceList holds at that moment.
     */
    fun setSendFile() {


        DeviceSearcher.search(object : DeviceSearcher.OnSearchListener {
            override fun onSearchStart() {
                // Cleared at each search start so a repeated call cannot match devices from an
                // earlier search.
                deviceList.clear()//清空数据
                // This loading dialog is dismissed in onNext once zipping ends, or in onError if
                // zipping fails.
                activity.showDialog("")
            }

            override fun onSearchedNewOne(device: Device) {
                deviceList.add(device)
            }

            override fun onSearchFinish() {
                rxJavaDown()
            }
        })
    }

    /**
     * Zips the folder on the IO scheduler and observes on the main thread. ZipUtil's zipStart
     * emits 0, and zipEnd emits 1 and then completes, so onNext sees 0 then 1 before onComplete
     * runs destorySend. All dialog and uploader setup below therefore happens on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun rxJavaDown() {
        //RxJava2 创建订阅对象

        Observable.create(ObservableOnSubscribe<Int> { e ->
            ZipUtil.zip(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName,
                    Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip", object : ZipUtil.ZipInterface {
                override fun zipStart() {
                    e.onNext(0)
                }

                override fun zipEnd() {
                    e.onNext(1)
                    e.onComplete()
                }
            })
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Int> {
            override fun onSubscribe(d: Disposable) {
                mDisposable = d
            }

            // 0 marks zip start and 1 marks zip finished; only after 1 does the zip exist to be
            // sent.
            override fun onNext(value: Int) {
                if (value == 0) {
                    activity.showDialog("压缩中")
                } else {
                    activity.dismissDialog()
                    deviceList.forEachIndexed { index, device ->
                        if (device.uuid == posterId) {
                            LogUtils.e("path", AsynUtils.path)
                            LogUtils.e("fileName" + Environment.getExternalStorageDirectory().toString() + "/广告机/" + fileName + ".zip")

                            //找到局域网内的设备时直接发送
                            seedFile(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip", deviceList[index].ip)
                            // forEachIndexed is inline, so this return leaves onNext itself and
                            // skips the cloud upload below; only the first matching device is
                            // used.
                            return
                        }
                    }

                    // No found device has a uuid equal to posterId, so the zip goes to cloud
                    // storage instead, with a non-cancelable dialog showing percent out of 100.
                    progressUp = ProgressDialog(activity)
                    progressUp!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    progressUp!!.setCancelable(false)
                    progressUp!!.setCanceledOnTouchOutside(false)
                    progressUp!!.setTitle("正在发送文件")
                    progressUp!!.setMax(100)
                    progressUp!!.show()

                    var file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip")

                    val uploader = ParallelUploader("YOUR_UPYUN_BUCKET", "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"))
                    uploader.setCheckMD5(true)

                    uploader.setOnProgressListener(UpProgressListener { bytesWrite, contentLength ->
                        progressUp!!.setMessage("文件名： " + fileName)
                        // Multiplying before dividing keeps precision in Long arithmetic: 512 of
                        // 2048 bytes gives 100*512/2048 = 25, whereas dividing first would give 0.
                        progressUp!!.setProgress((100 * bytesWrite / contentLength).toInt())

                    })


                    val year = Calendar.getInstance().get(Calendar.YEAR)
                    // Calendar.MONTH counts from 0, hence the +1. Months below 10 get a leading
                    // zero, so month 3 becomes "03" and the folder name is the four-digit year
                    // followed by 03.
                    val month = Calendar.getInstance().get(Calendar.MONTH) + 1
                    val rMonth = if (month < 10) "0$month" else month.toString()

                    // The zip keeps its fileName inside a year-month folder; this same relative
                    // path is what upLoad sends to the server as the url.
                    val uploadPath = "/tmp/uploads/mould/$year$rMonth/$fileName.zip"

                    uploader.upload(file, uploadPath, null, UpCompleteListener { isSuccess, result ->
                        progressUp!!.dismiss()
                        LogUtils.e(result)
                        LogUtils.e(isSuccess)
                        if (isSuccess) {
                            // The reported size is the local zip's length in bytes, sent as a
                            // string, with a fixed zip mimetype.
                            upLoad(posterId, uploadPath, file.length().toString(), "application/zip")
                        } else {
                            ToastUtils.showShort("上传失败")
                        }
                    })


                }
            }

            override fun onError(e: Throwable) {
                activity.dismissDialog()
                ToastUtils.showShort("压缩失败")
            }

            // Runs after onNext(1) has already handled the finished zip; it only releases the
            // subscription held in mDisposable.
            override fun onComplete() {
                destorySend()
            }

        })

    }

    /**
     * Disposes and clears mDisposable only while it is still active; a later call, as from
     * beforeSend, then does nothing because mDisposable is null or already disposed.
     */
    private fun destorySend() {
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed) {
                mDisposable!!.dispose()
                mDisposable = null
            }
        }
    }

    /**
     * Sends the zip to the device at ip on port 60001 with its own progress dialog, whose Cancel
     * button dismisses the dialog and releases the connection. Completion is detected from the
     * progress callback, not from a separate event.
     */
    private fun seedFile(fileString: String, ip: String) {
        val clientFileServers = ClientFileServers()
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setTitle("正在发送文件")
        progressDialog!!.setMax(100)
        progressDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { _, _ ->
            progressDialog!!.dismiss()
            clientFileServers.release()
        }
        progressDialog!!.show()

        clientFileServers.connect(ip, 60001, object : ClientFileServers.OnServersListener {
            override fun onConnect(port: Int) {}
            override fun onSendData(port: Int) {}
            override fun onSendFile(port: Int, size: Long, progress: Long) {
                // Dialog updates are posted to the UI thread through HttpUtils.runOnUiThread.
                HttpUtils.runOnUiThread {
                    progressDialog!!.setMessage("文件名： ")
                    // For example, 3000 of 12000 bytes shows 3000*100/12000 = 25. Once progress
                    // reaches size, the connection is released and beforeSend reports the send.
                    progressDialog!!.setProgress((progress * 100 / size).toInt())
                    if (progress >= size) {
                        progressDialog!!.dismiss()
                        clientFileServers.release()

                        beforeSend()
                    }
                }
            }

            override fun onReceive(port: Int) {}
            override fun onDisconnect(port: Int) {
                progressDialog!!.dismiss()
                ToastUtils.showShort("连接断开")
            }

            override fun onError(port: Int, error: Int) {
                progressDialog!!.dismiss()
                ToastUtils.showShort("连接断开")
            }
        })

        val sendFile = File(fileString)
        if (sendFile.exists())
            clientFileServers.sendFile(sendFile)
    }

    /**
     * 文件上传接口
     */

    private fun upLoad(poster_id: String, url: String, file_size: String, mimetype: String) {
        // Registers the uploaded zip's storage path and size with the server. On success the
        // loading dialog opened here stays up into beforeSend, which dismisses it.
        activity.showDialog("")
        ApiClient.post(activity, getUpLoadOkObject(poster_id, url, file_size, mimetype), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                LogUtils.e("upLoad", json)
                try {
                    val currencyJson = GsonUtils.parseJSON(json, CurrencyJson::class.java)
                    // Only status 1 continues to beforeSend; any other status shows the server's info.
                    if (currencyJson.status == 1) {
                        beforeSend()
                    } else {
                        activity.dismissDialog()
                        ToastUtils.showShort(currencyJson.info)
                    }
                } catch (e: Exception) {
                    activity.dismissDialog()
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                activity.dismissDialog()
                ToastUtils.showShort("网络异常")
            }

        })
    }

    /**
     * urls is the relative storage path chosen in rxJavaDown, not a full address.
     */
    private fun getUpLoadOkObject(poster_id: String, urls: String, file_size: String, mimetype: String): OkObject {
        val url = "http://advert.example/api/uploads/saveFile"
        val params = HashMap<String, String>()
        params["uid"] = activity.uid
        params["poster_id"] = poster_id
        params["url"] = urls
        params["file_size"] = file_size
        params["mimetype"] = mimetype


        return OkObject(params, url)

    }


    /**
     * Reached from both routes: the LAN transfer reached full size, or the cloud zip was
     * registered. It dismisses the loading dialog and disposes the zip subscription before
     * parsing, so these happen even when the response is bad. On status 1 it either ends the flow
     * when mid is empty or moves on to the cover stage.
     */
    internal fun beforeSend() {
        ApiClient.post(activity, getOkObject(), object : ApiClient.CallBack {

            override fun onSuccess(json: String) {
                LogUtils.e(json)
                activity.dismissDialog()
                destorySend()
                try {
                    val currencyJson = GsonUtils.parseJSON(json, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        if (mid.isEmpty()) {
                            ToastUtils.showShort("成功")
                            // Posted just before finish on this successful end, carrying posterId.
                            EventBus.getDefault().post(BaseEvent(BaseEvent.bFragment, posterId))
                            activity.finish()
                        } else {
                            // Cover stage: from here the activity stays open until sendImage,
                            // sendImg or getMould finishes it.
                            sendImage()
                        }
                    } else ToastUtils.showShort(currencyJson.info)
                } catch (e: Exception) {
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
     * Builds the beforeSend request from uid, the folder name and posterId.
     */
    private fun getOkObject(): OkObject {
        val url = "http://advert.example/api/poster/beforeSend"
        val params = HashMap<String, String>()
        params["uid"] = activity.uid
        params["filename"] = fileName
        params["poster_id"] = posterId


        return OkObject(params, url)
    }


    /**
     * Picks a cover source from templateJson: the first video's thumbnail if the video list is
     * non-empty, otherwise the first image. If templateJson is null or the chosen file is missing,
     * control falls through to finishing without a cover. A non-empty video list whose first file
     * is missing does not fall back to images.
     */
    private fun sendImage() {
        activity.showDialog("信息更新中..")
        templateJson?.let {
            LogUtils.e(Gson().toJson(it))
            if (it.video.isNotEmpty()) {
                val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + it.video[0].url)
                if (file.exists()) {
                    GetVideoThumb.getImageForVideo(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + it.video[0].url, object : GetVideoThumb.OnLoadVideoImageListener {
                        override fun onLoadImage(mFile: File?) {
                            // No thumbnail ends the flow as a missing cover file does.
                            sendImg(mFile ?: File(""))
                        }
                    })
                    // Returns here because the thumbnail callback carries the flow on through
                    // sendImg.
                    return
                }

            } else if (it.images.isNotEmpty()) {
                val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + it.images[0].url)
                if (file.exists()) {
                    sendImg(file)
                    return
                }
            }
        }


        activity.dismissDialog()
        EventBus.getDefault().post(BaseEvent(BaseEvent.bFragment, posterId))
        activity.finish()
    }

    /**
     * Uploads the cover under a name built from the current time in milliseconds plus uid, then
     * hands that path to getMould. A missing file, a failed upload or an InterruptedException each
     * ends the flow with the event and finish.
     */
    private fun sendImg(file: File) {

        if (!FileUtils.isFileExists(file)) {
            activity.dismissDialog()
            EventBus.getDefault().post(BaseEvent(BaseEvent.bFragment, posterId))
            activity.finish()
            return

        }


        try {
            val uploader = ParallelUploader("YOUR_UPYUN_BUCKET", "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"))
            uploader.setCheckMD5(true)

            uploader.setOnProgressListener { bytesWrite, contentLength ->
                activity.showDialog("上传图片" + 100 * bytesWrite / contentLength + "/100")
            }
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val month = Calendar.getInstance().get(Calendar.MONTH) + 1
            val rMonth = if (month < 10) "0$month" else month.toString()
            val times = System.currentTimeMillis()
            // The name is the millisecond count followed directly by uid; for example, 1700 and
            // uid 42 give "170042".
            val imageName = times.toString() + activity.uid
            val uploadPath = "/tmp/uploads/mould/$year$rMonth/$imageName.png"


            uploader.upload(file, uploadPath, null, UpCompleteListener { isSuccess, result ->
                LogUtils.e(result)
                LogUtils.e(isSuccess)
                if (isSuccess) {//成功
                    getMould(uploadPath)
                } else {
                    activity.dismissDialog()
                    EventBus.getDefault().post(BaseEvent(BaseEvent.bFragment, posterId))
                    activity.finish()
                    ToastUtils.showShort("上传失败")
                }
            })


        } catch (e: InterruptedException) {
            activity.dismissDialog()
            EventBus.getDefault().post(BaseEvent(BaseEvent.bFragment, posterId))
            activity.finish()
            e.printStackTrace()
        }

    }

    /**
     * 设置封面
     */
    private fun getMould(cover: String) {
        // Sets the uploaded path as the poster's cover, passing is_local and mid. Whatever the
        // status, the event is posted and the activity finishes; the server's info is toasted only
        // when the status is not 1.
        ApiClient.post(activity, getImgOkObject(cover), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                activity.dismissDialog()
                LogUtils.e(json)
                try {
                    val currencyJson = GsonUtils.parseJSON(json, CurrencyJson::class.java)
                    if (currencyJson.status != 1) {
                        ToastUtils.showShort(currencyJson.info)
                    }
                    EventBus.getDefault().post(BaseEvent(BaseEvent.bFragment, posterId))
                    activity.finish()
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                    EventBus.getDefault().post(BaseEvent(BaseEvent.bFragment, posterId))
                    activity.finish()
                }
            }

            override fun onError() {
                activity.dismissDialog()
                ToastUtils.showShort("网络错误")
                EventBus.getDefault().post(BaseEvent(BaseEvent.bFragment, posterId))
                activity.finish()
            }

        })
    }

    private fun getImgOkObject(cover: String): OkObject {
        val url = "http://advert.example/api/poster/setCover"
        val params = HashMap<String, String>()
        params["uid"] = activity.uid
        params["poster_id"] = posterId
        params["cover"] = cover
        // is_local is read from the application instance and sent in its string form.
        params["is_local"] = MyApplication.instance.is_local.toString()
        params["mid"] = mid
        return OkObject(params, url)
    }

}
