/*
 * Sends a named file from the app's guangaoji folder on external storage to a poster, either
 * directly over the local network or through UpYun cloud storage. setSendFile searches for devices
 * and fills deviceList. When the search ends, rxJavaDown zips the file on an IO thread and then
 * picks a route on the main thread. If a found device's uuid equals posterId, seedFile streams the
 * zip to that device's IP. Otherwise the zip goes to UpYun, and upLoad then records it through
 * ApiClient. mDisposable holds the zip subscription until destorySend disposes it.
 */
package com.syrovio.guanggao.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Environment
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.interfacepage.SendInterface
import com.syrovio.guanggao.modle.CurrencyJson
import com.zalrivio.remote.ClientFileServers
import com.zalrivio.remote.Device
import com.zalrivio.remote.ZipUtil
import com.zalrivio.remote.search.DeviceSearcher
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

/**
 * fragment supplies the activity, the loading dialog and uid, and sendInterface.onSuccess is
 * called once the file has reached the device or the cloud.
 */
class SendFragmentFile(internal val fragment: BaseFragment, internal val fileName: String, internal val posterId: String,
                       internal val sendInterface: SendInterface) {
    private var dialog: MaterialDialog? = null
    /**
     * Filled by the device search and read after zipping to find the device whose uuid matches
     * posterId.
     */
    internal var deviceList = ArrayList<Device>()
    internal var activity: Activity
    /**
     * Subscription to the zip Observable, kept so that destorySend can dispose it from completion,
     * cancel or upload callbacks.
     */
    var mDisposable: Disposable? = null

    init {
        // The !! throws when the fragment is not attached to an activity, so the object can only
        // be built while it is attached.
        activity = fragment.activity!!
    }
    var progressDialog: ProgressDialog? = null
    /**
     * progressDialog tracks the local-network transfer and progressUp tracks the cloud upload;
     * only the dialog for the chosen route is created.
     */
    var progressUp: ProgressDialog? = null

    fun setSendFile() {
        DeviceSearcher.search(object : DeviceSearcher.OnSearchListener {
            override fun onSearchStart() {
                // Clearing at search start keeps devices from an earlier call of setSendFile out
                // of the match.
                deviceList.clear()
                fragment.showDialog("查找设备")
            }
            override fun onSearchedNewOne(device: Device) {
                deviceList.add(device)
            }
            override fun onSearchFinish() {
                // Zipping starts only after the search has finished, so deviceList is complete
                // when the route is chosen.
                rxJavaDown()
            }

        })

    }

    @SuppressLint("CheckResult")
    private fun rxJavaDown() {
        // Emits 0 when zipping starts, then 1 and completion when it ends. An exception thrown
        // inside this block reaches onError below.
        Observable.create(ObservableOnSubscribe<Int> { e ->
            ZipUtil.zip(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip", object : ZipUtil.ZipInterface {
                override fun zipStart() {
                    e.onNext(0)
                }

                override fun zipEnd() {
                    e.onNext(1)
                    e.onComplete()
                }
            })
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }

                    override fun onNext(t: Int) {
                        if (t == 0) {
                            fragment.showDialog("压缩中")
                        } else {
                            fragment.dismissDialog()
                            var isSeed = false
                            // The first device whose uuid equals posterId gets the zip over the
                            // local network, and break stops the search at that device.
                            for (i in deviceList.indices) {
                                if (deviceList[i].uuid == posterId) {
                                    isSeed = true
                                    LogUtils.e("path", AsynUtils.path)
                                    LogUtils.e("fileName" + Environment.getExternalStorageDirectory().toString() + "/广告机/" + fileName + ".zip")
                                    seedFile(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip", deviceList[i].ip)
                                    break
                                }
                            }
                            // No matching device on the network, so the zip is uploaded to cloud
                            // storage instead.
                            if (!isSeed) {
                                progressUp = ProgressDialog(activity)
                                progressUp!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                progressUp!!.setCancelable(false)
                                progressUp!!.setCanceledOnTouchOutside(false)
                                progressUp!!.setTitle("正在发送文件")
                                progressUp!!.max = 100
                                progressUp!!.show()
                                val localFile = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip")
                                val bucketName = "UPYUN_BUCKET"
                                val password = UpYunUtils.md5("UPYUN_PASSWORD")
                                val uploader = ParallelUploader(bucketName, "UPYUN_OPERATOR", password)
                                uploader.setCheckMD5(true)
                                uploader.setOnProgressListener(object : UpProgressListener {
                                    override fun onRequestProgress(bytesWrite: Long, contentLength: Long) {
                                        progressUp!!.setMessage("文件名： " + fileName)
                                        // Multiplying before dividing keeps the Long percentage
                                        // from truncating to 0, e.g. 512 of 2048 bytes gives 51200
                                        // / 2048 = 25.
                                        progressUp!!.progress = (100 * bytesWrite / contentLength).toInt()
                                    }
                                })
                                val year = Calendar.getInstance().get(Calendar.YEAR)
                                // Calendar months start at 0, hence +1, and values below 10 get a
                                // leading zero, e.g. 3 becomes "03", so the remote folder is named
                                // year then two-digit month.
                                val month = Calendar.getInstance().get(Calendar.MONTH) + 1
                                val rMonth: String
                                if (month < 10) {
                                    rMonth = "0$month"
                                } else {
                                    rMonth = month.toString()
                                }
                                val file_path = "/tmp/uploads/mould/" + year.toString() + rMonth + "/" + fileName + ".zip"
                                uploader.upload(localFile, file_path, null, object : UpCompleteListener {
                                    override fun onComplete(isSuccess: Boolean, result: String?) {
                                        progressUp!!.dismiss()
                                        LogUtils.e(result)
                                        LogUtils.e(isSuccess)
                                        // Only a successful upload notifies sendInterface and
                                        // records the file. A failure closes the dialog and says so.
                                        if (isSuccess) {
                                            sendInterface.onSuccess()
                                            // Passes the remote path and the local zip's byte
                                            // length so the server can record the upload.
                                            upLoad(posterId, file_path, localFile.length().toString(), "application/zip")
                                        } else {
                                            ToastUtils.showShort("上传失败")
                                        }
                                    }
                                })
                            }

                        }
                    }

                    // Hides the loading dialog shown for search or zipping and reports a
                    // compression failure.
                    override fun onError(e: Throwable) {
                        fragment.dismissDialog()
                        ToastUtils.showShort("压缩失败")
                    }

                    override fun onComplete() {
                        // Runs after zipEnd's completion, once onNext(1) has started the chosen
                        // transfer.
                        destorySend()
                    }
                })
    }

    /**
     * Disposes the zip subscription and clears the field, so later calls do nothing once it is
     * null.
     */
    internal fun destorySend() {
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed) {
                mDisposable!!.dispose()
                mDisposable = null
            }
        }
    }

    /**
     * Connects to the device at ip on port 60001 and shows a progress dialog that can be
     * cancelled. The zip is sent only if fileString exists on disk.
     */
    internal fun seedFile(fileString: String, ip: String) {
        val clientFileServers = ClientFileServers()

        progressDialog = ProgressDialog(activity)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setTitle("正在发送文件")
        progressDialog!!.max = 100

        // Cancelling closes the dialog, releases the connection and disposes the zip subscription.
        progressDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { _, _ ->
            progressDialog!!.dismiss()
            clientFileServers.release()
            destorySend()
        }
        progressDialog!!.show()
        clientFileServers.connect(ip, 60001, object : ClientFileServers.OnServersListener {
            override fun onConnect(position: Int) {

            }

            override fun onSendFile(position: Int, size: Long, progress: Long) {
                // Dialog updates and success handling are posted to the UI thread through
                // HttpUtils.runOnUiThread.
                HttpUtils.runOnUiThread {
                    LogUtils.e("progress", "" + progress)
                    LogUtils.e("size", size.toString())
                    progressDialog!!.setMessage("文件名： ")
                    // Percentage of bytes sent, e.g. 300 of 1200 gives 30000 / 1200 = 25. Once
                    // progress reaches size, the transfer counts as done.
                    progressDialog!!.progress = (progress * 100 / size).toInt()
                    if (progress >= size) {
                        sendInterface.onSuccess()
                        progressDialog!!.dismiss()
                        clientFileServers.release()
                    }
                }
            }

            override fun onReceive(position: Int) {

            }

            override fun onSendData(position: Int) {

            }

            override fun onDisconnect(position: Int) {
                LogUtils.e(position)
            }

            // A failed transfer closes the dialog and the connection and shows a toast.
            // sendInterface is not notified.
            override fun onError(position: Int, error: Int) {
                progressDialog!!.dismiss()
                clientFileServers.release()
                LogUtils.e(position)
                LogUtils.e(error)
                ToastUtils.showShort("传输失败")
            }
        })

        val file = File(fileString)

        if (file.exists()) {
            // If the zip file does not exist, nothing is sent.
            clientFileServers.sendFile(file)
        }
    }

    /**
     * Records an uploaded file on the server. The caller passes file_size as a string.
     */
    internal fun upLoad(poster_id: String, url: String, file_size: String, mimetype: String) {
        // On a response the zip subscription is disposed and the body is parsed as CurrencyJson,
        // and a parse failure shows a data error toast.
        ApiClient.post(activity, getUpLoadOkObject(poster_id, url, file_size, mimetype), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e("upLoad", s)
                destorySend()
                try {
                    val currencyJson = GsonUtils.parseJSON<CurrencyJson>(s, CurrencyJson::class.java)
                    currencyJson.status
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }

            // A failed request shows a network error toast, and the subscription is not disposed
            // here.
            override fun onError() {
                ToastUtils.showShort("网络异常")
            }
        })
    }

    /**
     * Builds the request that records the uploaded file on the server.
     *
     * @return okObject
     */
    private fun getUpLoadOkObject(poster_id: String, urls: String, file_size: String, mimetype: String): OkObject {
        val url = "http://api.example/api/uploads/saveFile"
        val params = HashMap<String, String>()
        // uid comes from the fragment, and url holds the remote UpYun path built in rxJavaDown,
        // not a full address.
        params.put("uid", fragment!!.uid)
        params.put("poster_id", poster_id)
        params.put("url", urls)
        params.put("file_size", file_size)
        params.put("mimetype", mimetype)
        return OkObject(params, url)
    }

    /**
     * Accessors for the dialog field.
     */
    protected fun getDialog(): MaterialDialog? {
        return dialog
    }

    protected fun setDialog(dialog: MaterialDialog?) {
        this.dialog = dialog
    }
}
