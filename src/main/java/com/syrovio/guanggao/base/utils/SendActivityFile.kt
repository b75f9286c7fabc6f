/*
 * Packs a named folder under external storage into a zip and delivers it either straight to a
 * device on the local network or, when that device is not found, through cloud storage.
 * setSendFile must be called first: it fills deviceList during a device search, and only when the
 * search finishes does rxJavaDown zip the folder on an I/O thread. Once the zip is done, the main
 * thread looks for the device whose uuid equals posterId and, if one is present, streams the zip
 * to its IP through seedFile. Otherwise it uploads the zip with a parallel uploader, then posts
 * the stored path, size and type to the server through upLoad. mDisposable is shared by these
 * paths, and destorySend releases it.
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
import com.syrovio.guanggao.base.activity.BaseActivity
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
import com.upyun.library.utils.UpYunUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Calendar

class SendActivityFile(internal val baseActivity: BaseActivity,internal val fileName:String,internal val posterId:String,internal val sendInterface: SendInterface){
    /**
     * Set in onSubscribe so that destorySend can later dispose the zip stream, whether after
     * completion, on cancel, or after a successful server post.
     */
    internal var mDisposable: Disposable?=null
    protected var dialog: MaterialDialog? = null
    internal var progressDialog: ProgressDialog? = null
    internal var progressUp: ProgressDialog? = null
    /**
     * Cleared at search start so that devices found by an earlier search cannot be matched against
     * posterId again.
     */
    internal var deviceList=ArrayList<Device>()
    internal var activity:Activity=baseActivity
    fun setSendFile(){
        DeviceSearcher.search(object : DeviceSearcher.OnSearchListener{
            override fun onSearchStart() {
                deviceList.clear()
                baseActivity.showDialog("查找设备")
            }

            override fun onSearchedNewOne(device: Device) {
                deviceList.add(device)
            }

            override fun onSearchFinish() {
              // Zipping waits until the search has finished, so the uuid lookup in onNext sees the
              // full device list.
              rxJavaDown()
            }
        })
    }
    @SuppressLint("CheckResult")
    private fun rxJavaDown(){
        // Emits 0 when zipping starts and 1 when it ends, so the observer can tell the two phases
        // apart without a separate type.
        Observable.create(ObservableOnSubscribe<Int>
        { e ->
            ZipUtil.zip(Environment.getExternalStorageDirectory().toString()+"/guangaoji/"+fileName,
                    Environment.getExternalStorageDirectory().toString()+"/guangaoji/"+fileName+".zip",object :ZipUtil.ZipInterface{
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

                    override fun onNext(value: Int) {

                        // A value of 0 only shows the waiting dialog; any other value means the
                        // zip file now exists and sending can begin.
                        if (value==0){
                            baseActivity.showDialog("压缩中")
                        }else{
                            baseActivity.dismissDialog()
                            for (i in 0 until deviceList.size){
                                // A direct transfer to the first device whose uuid matches
                                // posterId takes priority, and the return skips the cloud upload
                                // entirely.
                                if (deviceList[i].uuid==posterId){
                                    LogUtils.e("path",AsynUtils.path)
                                    LogUtils.e("fileName"+Environment.getExternalStorageDirectory().toString()+"/广告机/"+fileName+".zip")
                                    seedFile(Environment.getExternalStorageDirectory().toString()+"/guangaoji/"+fileName+".zip",deviceList[i].ip)
                                    return
                                }
                            }
                            progressUp = ProgressDialog(activity)
                            progressUp!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                            progressUp!!.setCancelable(false)
                            progressUp!!.setCanceledOnTouchOutside(false)
                            progressUp!!.setTitle("正在发送文件")
                            progressUp!!.max = 100
                            progressUp!!.show()
                            val file:File = File(Environment.getExternalStorageDirectory().toString()+"/guangaoji/"+fileName+".zip")
                            val uploader = ParallelUploader("YOUR_UPYUN_BUCKET", "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"))
                            uploader.setCheckMD5(true)
                            // Progress is computed as 100 times bytes written divided by total
                            // length, multiplying first so that integer division does not truncate
                            // to 0; for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                            uploader.setOnProgressListener { bytesWrite, contentLength ->
                                progressUp!!.setMessage("文件名： " + fileName)
                                progressUp!!.progress = (100 * bytesWrite / contentLength).toInt()
                            }
                            val year = Calendar.getInstance().get(Calendar.YEAR)
                            // Calendar.MONTH counts from 0, so 1 is added, and single digits are
                            // zero-padded, so March becomes 03 and the path reads
                            // /tmp/uploads/mould/<year>03/<fileName>.zip.
                            val month = Calendar.getInstance().get(Calendar.MONTH) + 1
                            val rMonth = if(month<10){"0$month"}else{month.toString()}
                            val uploadPath:String="/tmp/uploads/mould/"+year.toString()+rMonth+"/"+fileName+".zip"
                            uploader.upload(file, uploadPath, null, UpCompleteListener { isSuccess, result ->
                                progressUp!!.dismiss()
                                LogUtils.e(result)
                                LogUtils.e(isSuccess)
                                // Success is reported to the caller before the server post is
                                // made, so onSuccess does not wait for the server post to succeed.
                                if (isSuccess){
                                    sendInterface.onSuccess()
                                    // The same uploadPath and the local zip's byte length are sent
                                    // to the server, which records where the file was stored.
                                    upLoad(posterId,uploadPath,file.length().toString(),"application/zip")
                                }else{
                                    ToastUtils.showShort("上传失败")
                                }
                            })
                            //传送到云

                        }

                    }


                    override fun onError(e: Throwable) {
                        baseActivity.dismissDialog()
                        ToastUtils.showShort("压缩失败")
                    }

                    // Reached after onNext(1) has started a transfer, so the stream is disposed
                    // once zipping is over and the transfers carry on with their own callbacks.
                    override fun onComplete() {
                        destorySend()
                    }
                });
    }
    /**
     * Only disposes and clears the reference when it is still live; calling it again, or before
     * any subscription, does nothing.
     */
    internal fun destorySend(){
        if (mDisposable!=null){
            if(!mDisposable!!.isDisposed){
                mDisposable!!.dispose()
                mDisposable=null
            }
        }

    }
    /**
     * Opens a connection to the given IP on port 60001 and streams the file through it, showing a
     * cancellable progress dialog.
     */
    internal fun seedFile(fileString:String,ip:String) {


        val clientFileServers = ClientFileServers()
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setTitle("正在发送文件")
        progressDialog!!.max = 100
        // Cancelling closes the dialog, releases the socket client and disposes the zip stream,
        // all in that order.
        progressDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE,"取消",DialogInterface.OnClickListener { dialogInterface, i ->
            progressDialog!!.dismiss()
            clientFileServers.release()
            destorySend()
        })
        progressDialog!!.show()
          clientFileServers.connect(
                ip,
                60001,
                object : ClientFileServers.OnServersListener {
                    override fun onConnect(port: Int) {


                    }

                    override fun onSendData(port: Int) {
                    }

                    override fun onSendFile(port: Int, all: Long, progress: Long) {
                        // These callbacks may arrive off the main thread, so dialog updates are
                        // posted to the UI thread.
                        HttpUtils.runOnUiThread {
                            LogUtils.e("progress",(progress.toString()+""))
                            LogUtils.e("size",all.toString())
                            progressDialog!!.setMessage("文件名： ")
                            // As with the upload, progress is multiplied by 100 before dividing;
                            // for example, 300 of 1200 bytes gives 25.
                            progressDialog!!.progress = (progress * 100 / all).toInt()
                            // The transfer counts as finished once reported progress reaches the
                            // total, which is when success is reported and the connection is
                            // released.
                            if (progress>=all){
                                sendInterface.onSuccess()
                                progressDialog!!.dismiss()
                                clientFileServers.release()
                            }

                        }
                        }

                    override fun onReceive(port: Int) {
                    }

                    override fun onDisconnect(port: Int) {
                        LogUtils.e(port)
                    }

                    // On any transfer error, the dialog is closed and the client released, so no
                    // further progress updates can reach a dismissed dialog.
                    override fun onError(port: Int, error: Int) {
                        progressDialog!!.dismiss()
                        clientFileServers.release()
                        LogUtils.e(port)
                        LogUtils.e(error)
                        ToastUtils.showShort("传输失败")
                    }

                }
        )
//传送文件
        val file = File(fileString)
        // The file is sent only if the zip exists; if it does not, the connection stays open with
        // the progress dialog showing until the user cancels.
        if (file.exists()) {
            clientFileServers.sendFile(file)
        }
    }
    /**
     * Posts the upload record to the server; a reply that cannot be parsed as CurrencyJson shows a
     * data error, and a failed request shows a network error.
     */
    internal fun upLoad(poster_id:String,url:String,file_size:String,mimetype:String) {
        ApiClient.post(activity, getUpLoadOkObject(poster_id, url,file_size, mimetype),
                object : ApiClient.CallBack {
                    override fun onSuccess(s: String) {
                        LogUtils.e("upLoad",s)
                        // The zip stream is disposed as soon as the server replies, before the
                        // reply is parsed.
                        destorySend()
                        try{
                                val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                                currencyJson.status
                        }catch (e:Exception){
                            ToastUtils.showShort("数据异常")
                        }
                        }
                    override fun onError() {
                        ToastUtils.showShort("网络异常")
                    }
                }

        )
    }

    /**
     * Bundles the current user's uid with the upload details into form parameters for the saveFile
     * endpoint.
     */
    private fun getUpLoadOkObject(poster_id:String,urls:String,file_size:String,mimetype:String): OkObject {
        val url = "https://api.example/api/uploads/saveFile"
        val params = HashMap<String, String>()
        params["uid"] = baseActivity.uid
        params["poster_id"] = poster_id
        params["url"] = urls
        params["file_size"] = file_size
        params["mimetype"] = mimetype



        return OkObject(params, url)
    }

}
