/*
 * Lists the poster machines bound to the current user and sends a template archive to the one the
 * user taps. startSearch posts the uid to the server and refills bandDeviceList, which backs the
 * adapter; swipe-to-refresh and tapping the empty view both rerun it. A tap first compares the
 * template's direction with the machine's. It then runs a LAN device search and zips the template
 * at path. If the bound machine's uuid is among the found devices, seedFile pushes the zip over a
 * socket; otherwise the zip goes to UpYun storage and upLoad registers the returned URL with the
 * server.
 */
package com.syrovio.guanggao.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Environment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.MyPosterMachineAdapter
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.ThreadPoolManager
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.Myposter
import com.syrovio.guanggao.modle.YPUpload
import com.zalrivio.remote.ClientFileServers
import com.zalrivio.remote.Device
import com.zalrivio.remote.ZipUtil
import com.zalrivio.remote.communication.host.Command
import com.zalrivio.remote.communication.host.CommandSender
import com.zalrivio.remote.search.DeviceSearcher
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.upyun.library.common.UploadEngine
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.upyun.library.utils.UpYunUtils
import java.io.File
import java.io.IOException

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh, which reloads the
 * bound-machine list from the server.
 */
class MyPosterMachineListActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var myPosterMachineAdapter: MyPosterMachineAdapter
    private var progressDialog: ProgressDialog? = null
    private var progressUp: ProgressDialog? = null
    /**
     * Source handed over in the "filepath" extra; it is zipped again on each tap, so it must exist
     * when the user taps.
     */
    private lateinit var path: String
    /**
     * Base name for the archive and for its key in cloud storage, taken from the "fileName" extra.
     */
    private lateinit var fileName: String
    /**
     * Template orientation code, compared for equality with each machine's direction before
     * anything is sent.
     */
    private var direction: Int? = 1
    /**
     * Devices found by the most recent LAN search, cleared when each search starts so IPs from
     * earlier searches are never matched.
     */
    private lateinit var deviceList: ArrayList<Device>
    /**
     * Machines bound to the user, as returned by the server. The adapter holds this same list
     * instance, so it is changed in place with clear and addAll rather than reassigned.
     */
    private lateinit var bandDeviceList: ArrayList<Myposter.Data>
    /**
     * Empty state shown only after a successful response with zero machines; tapping it runs the
     * server query again.
     */
    private lateinit var notDataView: View


    /**
     * Pull-to-refresh and the empty-view click both land here, and both reload the server list
     * rather than searching the LAN.
     */
    override fun onRefresh() {
        startSearch()
    }

    override fun initSP() {}

    override fun initIntent() {
        // Both string extras are read once here and used later inside the tap handler's callbacks.
        path = intent.getStringExtra("filepath")
        fileName = intent.getStringExtra("fileName")
        // A missing "direction" extra falls back to 1, so such a template matches only machines
        // whose direction is also 1.
        direction = intent.getIntExtra("direction", 1)
    }

    override fun initViews() {
        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = "我的设备"

        deviceList = ArrayList<Device>()
        bandDeviceList = ArrayList<Myposter.Data>()
        val mLayoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = mLayoutManager

        // One dp of spacing between rows, converted to pixels for the current screen density.
        val decoration = SpaceDecoration(DpUtils.convertDpToPixel(1f, mContext!!).toInt())
        // The spacing is added only when the RecyclerView has no decoration or has null at index
        // 0, so running this setup again does not stack extra gaps.
        if (findViewById<RecyclerView>(R.id.mRecyclerView).itemDecorationCount > 0) {
            val itemDecorationAt = findViewById<RecyclerView>(R.id.mRecyclerView).getItemDecorationAt(0)
            if (itemDecorationAt == null) {
                findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(decoration)
            }
        } else {
            findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(decoration)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)

        // Inflated with attachToRoot false, because the adapter attaches it later through
        // setEmptyView.
        notDataView = layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.mRecyclerView).parent as ViewGroup, false)
        notDataView.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                onRefresh()
            }
        })

    }

    override fun setListeners() {
        findViewById<ImageView>(R.id.imageback).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                finish()
            }
        })

    }

    /**
     * Wires the adapter to bandDeviceList and installs the tap-to-send flow, then starts the first
     * server load.
     */
    override fun initData() {
        myPosterMachineAdapter = MyPosterMachineAdapter(R.layout.item_my_poster_machine, bandDeviceList)
        myPosterMachineAdapter.openLoadAnimation()
        myPosterMachineAdapter.notifyDataSetChanged()
        // The loading layout is the empty view until startSearch returns; after an empty result it
        // is replaced by notDataView.
        myPosterMachineAdapter.setEmptyView(R.layout.loading_view, findViewById<RecyclerView>(R.id.mRecyclerView).parent as ViewGroup)

        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = myPosterMachineAdapter
        if (myPosterMachineAdapter != null) {
            myPosterMachineAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // Example: template direction 1 on a machine reporting 2 only shows the
                    // mismatch toast, and no search, zip or send happens.
                    val templateDirection = direction
                    val machineDirection = bandDeviceList[position].direction
                    if (templateDirection == null || templateDirection != machineDirection) {
                        ToastUtils.showShort("横竖屏不匹配")
                    } else {
                        // Each tap starts a fresh LAN search; found devices accumulate in
                        // deviceList and the zip starts only when the search finishes.
                        DeviceSearcher.search(object : DeviceSearcher.OnSearchListener {
                            override fun onSearchStart() {
                                // The search dialog opened here stays up through the zip and is
                                // closed in zipEnd or when zipping fails.
                                deviceList.clear()
                                showDialog("查找设备中..")
                            }

                            override fun onSearchedNewOne(device: Device) {
                                deviceList.add(device)
                            }

                            override fun onSearchFinish() {
                                try {
                                    // The archive is always written to <external
                                    // storage>/guangaoji/<fileName>.zip, replacing the one from
                                    // any earlier tap with the same name.
                                    ZipUtil.zip(path, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip", object : ZipUtil.ZipInterface {
                                        override fun zipStart() {}

                                        override fun zipEnd() {
                                            dismissDialog()
                                            // Send straight to the bound machine if it was found on the local network
                                            for (device in deviceList) {
                                                // A LAN device counts as the bound machine when its
                                                // uuid equals the row's posterId.
                                                if (device.uuid == bandDeviceList[position].posterId) {
                                                    LogUtils.e("path", path)
                                                    LogUtils.e("fileName" + Environment.getExternalStorageDirectory().toString() + "/广告机/" + fileName + ".zip")
                                                    seedFile(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip", device.ip)
                                                    // Returning here skips the cloud upload, so a
                                                    // machine on the local network receives the file
                                                    // only once.
                                                    return
                                                }
                                            }

                                            // Otherwise upload the archive to cloud storage
                                            progressUp = ProgressDialog(mContext)
                                            progressUp!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                            progressUp!!.setCancelable(false)
                                            // Back cannot dismiss the dialog, but a touch outside
                                            // it can.
                                            progressUp!!.setCanceledOnTouchOutside(true)
                                            progressUp!!.setTitle("正在发送文件")
                                            progressUp!!.setMax(100)
                                            progressUp!!.show()

                                            // This is the same archive path that zipEnd just
                                            // produced.
                                            val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip")
                                            // Hashing the file and starting the upload run on a
                                            // pool thread, away from the UI thread.
                                            ThreadPoolManager.instance.execute(object : java.lang.Runnable {
                                                override fun run() {
                                                    try {
                                                        // A one-second pause comes before the upload
                                                        // parameters are built.
                                                        Thread.sleep(1000)
                                                        val paramsMap = java.util.HashMap<String, Any>()
                                                        paramsMap["bucket"] = "advertising-machine"
                                                        // The braces are sent as written inside the key; the
                                                        // archive lands under /tmp/uploads/mould/ with the
                                                        // name fileName.zip.
                                                        paramsMap["save-key"] = "/tmp/uploads/mould/{year}{mon}/" + fileName + ".zip"
                                                        // Length and MD5 are both computed from the local
                                                        // file and describe exactly the bytes being
                                                        // uploaded.
                                                        paramsMap["content-length"] = file.length()
                                                        val md5Hex = UpYunUtils.md5Hex(file)
                                                        paramsMap["content-md5"] = md5Hex
                                                        paramsMap["return-url"] = "httpbin.org/post"

                                                        val progressListener = object : UpProgressListener {
                                                            override fun onRequestProgress(bytesWrite: Long, contentLength: Long) {
                                                                progressUp!!.setMessage("文件名： $fileName")
                                                                // Bytes sent become a percentage: 512 of 2048 bytes
                                                                // gives 100*512/2048 = 25.
                                                                progressUp!!.setProgress((100 * bytesWrite / contentLength).toInt())
                                                            }
                                                        }
                                                        val completeListener = object : UpCompleteListener {
                                                            // The response is parsed only when isSuccess is
                                                            // true. A code of 200 passes the stored URL, size
                                                            // and mimetype to upLoad together with the tapped
                                                            // row's posterId. Any parse error shows the failure
                                                            // toast.
                                                            override fun onComplete(isSuccess: Boolean, result: String?) {
                                                                progressUp!!.dismiss()
                                                                LogUtils.e("result", result)
                                                                LogUtils.e("isSuccess", isSuccess)
                                                                if (isSuccess) {
                                                                    try {
                                                                        val yPUpload = GsonUtils.parseJSON<YPUpload>(result!!, YPUpload::class.java)
                                                                        if (yPUpload.code == 200) {
                                                                            ToastUtils.showShort("上传成功")
                                                                            upLoad(bandDeviceList[position].posterId, yPUpload.url, yPUpload.fileSize.toString(), yPUpload.mimetype)
                                                                        } else {
                                                                            ToastUtils.showShort(yPUpload.message)
                                                                        }
                                                                    } catch (ex: Exception) {
                                                                        ToastUtils.showShort("上传失败")
                                                                    }

                                                                } else {
                                                                    ToastUtils.showShort("上传失败")
                                                                }
                                                            }
                                                        }
                                                        // The password is MD5-hashed before being passed
                                                        // with the operator name. The two listeners above
                                                        // report progress and the final result.
                                                        UploadEngine.getInstance().formUpload(file, paramsMap, "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"), completeListener, progressListener)

                                                    } catch (e: InterruptedException) {
                                                        e.printStackTrace()
                                                    }

                                                }
                                            }
                                            )
                                        }
                                    })
                                } catch (e: IOException) {
                                    // A failed zip closes the dialog and says so instead of leaving it up.
                                    dismissDialog()
                                    ToastUtils.showShort("压缩失败")
                                }
                            }
                        })
                    }
                }
            })
        }
        onRefresh()
    }

    /**
     * Records an uploaded file with the server against a poster. A status of 1 shows the success
     * toast; any other status closes the dialog silently.
     */
    internal fun upLoad(poster_id: String, url: String, file_size: String, mimetype: String) {
        showDialog("")
        ApiClient.post(mContext, getUpLoadOkObject(poster_id, url, file_size, mimetype), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e("upLoad", s)
                try {
                    val currencyJson = GsonUtils.parseJSON<CurrencyJson>(s, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        ToastUtils.showShort("成功")
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络异常")
            }
        })
    }

    /**
     * Builds the save-file request from the current uid plus the upload result fields, all sent as
     * strings.
     */
    private fun getUpLoadOkObject(poster_id: String, urls: String, file_size: String, mimetype: String): OkObject {
        val base_url = "http://api.example/api/uploads/saveFile"
        val param = HashMap<String, String>()
        param["uid"] = uid
        param["poster_id"] = poster_id
        param["url"] = urls
        param["file_size"] = file_size
        param["mimetype"] = mimetype
        return OkObject(param, base_url)
    }

    /**
     * Streams the archive straight to a machine on the LAN and shows progress in a horizontal
     * dialog. The connection is released on completion, on error, or at once when the file is
     * missing.
     */
    fun seedFile(fileString: String, ip: String) {
        progressDialog = ProgressDialog(this)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(true)
        progressDialog!!.setTitle("正在发送文件")
        progressDialog!!.setMax(100)
        progressDialog!!.show()

        val clientFileServers = ClientFileServers()
        // The machine's file server listens on port 60001
        clientFileServers.connect(ip, 60001, object : ClientFileServers.OnServersListener {
            override fun onConnect(port: Int) {}

            override fun onSendData(port: Int) {}

            // Progress arrives through the listener, so the dialog update is posted to the UI
            // thread. Example: 3 MB sent of 12 MB gives 3*100/12 = 25 percent.
            override fun onSendFile(port: Int, size: Long, progress: Long) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        LogUtils.e("progress", "" + progress.toString())
                        LogUtils.e("size", size.toString())
                        progressDialog!!.setMessage("文件名： ")
                        progressDialog!!.setProgress((progress * 100 / size).toInt())
                        // When progress reaches size, the transfer is treated as done: the dialog
                        // closes, the socket client is released and the bound list reloads.
                        if (progress >= size) {
                            progressDialog!!.dismiss()
                            clientFileServers.release()
                            startSearch()
                        }
                    }
                })
            }

            override fun onReceive(port: Int) {}

            override fun onDisconnect(port: Int) {}

            // Errors only close the dialog and release the client, with no message to the user.
            override fun onError(port: Int, error: Int) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        progressDialog!!.dismiss()
                        clientFileServers.release()
                    }
                })
            }
        })

        val file = File(fileString)
        // A missing archive closes the dialog and releases the client without sending anything.
        if (file.exists()) {
            clientFileServers.sendFile(file)
        } else {
            progressDialog!!.dismiss()
            clientFileServers.release()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_poster_machine_list)
        init()
    }

    /**
     * Queries the server, not the LAN, for the machines bound to uid. The refresh spinner is
     * stopped on success, on parse errors and on network errors alike.
     */
    internal fun startSearch() {
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                try {
                    val myPoster = GsonUtils.parseJSON<Myposter>(s, Myposter::class.java)
                    // Status 1 replaces the whole list; any other status keeps the old rows and
                    // shows the server's info text.
                    if (myPoster.status == 1) {
                        bandDeviceList.clear()
                        bandDeviceList.addAll(myPoster.data)
                        if (bandDeviceList.size == 0) {
                            // Swaps the loading view for the tappable "no data" view, so tapping
                            // it runs the query again.
                            myPosterMachineAdapter.setEmptyView(notDataView)
                        }
                        myPosterMachineAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(myPoster.info)
                    }
                } catch (e: Exception) {
                    // A response that fails to parse leaves the current rows unchanged.
                    findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                }

            }

            override fun onError() {
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
            }
        })
    }


    /**
     * The bound-machine query sends only the uid.
     */
    private fun getOkObject(): OkObject {
        val base_url = "http://api.example/api/poster/myposter"
        val param = HashMap<String, String>()
        param["uid"] = uid
        return OkObject(param, base_url)
    }

    private fun sendCommand(device: Device) {
        val command = Command("Are you OK!", object : Command.Callback {
            override fun onRequest(msg: String) {
                runOnUiThread(object : java.lang.Runnable {
                    override fun run() {
                        Toast.makeText(this@MyPosterMachineListActivity, "Request: Are you OK!", Toast.LENGTH_SHORT).show()
                    }
                })
            }

            override fun onSuccess(msg: String) {
                runOnUiThread(object : java.lang.Runnable {
                    override fun run() {
                        Toast.makeText(this@MyPosterMachineListActivity, "Success:" + msg, Toast.LENGTH_SHORT).show()
                    }
                })
            }

            override fun onError(msg: String) {
                runOnUiThread(object : java.lang.Runnable {
                    override fun run() {
                        Toast.makeText(this@MyPosterMachineListActivity, "Error:" + msg, Toast.LENGTH_SHORT).show()
                    }
                })
            }

            override fun onEcho(msg: String) {
                runOnUiThread(object : java.lang.Runnable {
                    override fun run() {
                        Toast.makeText(this@MyPosterMachineListActivity, "Echo：" + msg, Toast.LENGTH_SHORT).show()

                    }
                })
            }
        })
        command.destIp = device.ip
        CommandSender.addCommand(command)
    }
}
