/*
 * Shows one material from an intent URL, either an image (type 0) or a looping video (any other
 * type), and lets the user save it locally or send it to an ad machine. Sending is a chain of
 * callbacks. setDown gets a template zip and unzips it into a new folder named by fileName.
 * startSearch loads the user's machines, and a click in showMachineDialog runs saveFile,
 * copyTheFile, appMould, sendImg and getMould in turn. The fileName field is set once in setDown
 * and read by every later step, so these steps only work after setDown has run for the current
 * send.
 */
package com.syrovio.guanggao.activity

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.MediaController

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.MyPosterMachineAdapter
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.ClickUtils
import com.syrovio.guanggao.base.utils.DonwloadSaveImg
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GetVideoThumb
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.MyFileUtils
import com.syrovio.guanggao.base.utils.SendActivityFile
import com.syrovio.guanggao.interfacepage.SendInterface
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.Myposter
import com.zalrivio.remote.ZipUtil
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.upyun.library.common.ParallelUploader
import com.upyun.library.utils.UpYunUtils
import kotlinx.android.synthetic.main.activity_material_details.*

import java.io.File
import java.util.Calendar
import java.util.HashMap

class MaterialDetailsActivity : BaseActivity() {
    override fun initSP() {
    }

    /**
     * A missing "type" or "direction" extra reads as 0, which means image and the direction-0
     * templates.
     */
    override fun initIntent() {
        mUrl = intent.getStringExtra("mUrl")
        modleName = intent.getStringExtra("fileName")
        type = intent.getIntExtra("type", 0)
        direction = intent.getIntExtra("direction", 0)
    }

    /**
     * The save button text depends on the material kind: "save to album" for an image, "download
     * to local" for a video.
     */
    override fun initViews() {
        if (type == 0) {
            textSave.text = "保存到相册"
        } else {
            textSave.text = "下载到本地"
        }
    }

    override fun setListeners() {
        // Only the video mode reacts here. The progress bar shows when buffering starts and hides
        // on any other info code, so the first rendering or buffering-end event clears the bar
        // that initData showed. Returning true marks every info event as handled.
        videoView.setOnInfoListener { mp, what, extra ->
            if (type == 1) {
                LogUtils.e("p1", what)
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                }
            }
            true
        }

        // An image is saved through DonwloadSaveImg with a progress dialog. A video first checks
        // for a cached file and downloads only when none exists.
        textSave.setOnClickListener {
            if (type == 0) {
                DonwloadSaveImg().donwloadImg(mContext, mUrl, object : DonwloadSaveImg.OnSaveImageChange {
                    override fun onStart() {
                        showDialog("")
                    }

                    override fun onFail() {
                        dismissDialog()
                    }

                    override fun onSuccess() {
                        dismissDialog()
                        ToastUtils.showShort("保存成功！")
                    }
                })
            } else {
                // If the cached video is already present at guangaoji/<modleName>.mp4, success is
                // reported without downloading. For example, modleName "promo" checks
                // guangaoji/promo.mp4.
                if (FileUtils.isFileExists(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + modleName + ".mp4")) {
                    ToastUtils.showShort("保存成功")
                } else {
                    val myFlie = modleName + ".mp4"
                    showDialog("下载中..")
                    // The video is downloaded to the same guangaoji/<modleName>.mp4 path that
                    // saveFile looks for, so a video saved here is reused later when sending.
                    ApiClient.downLoadFile(mContext, mUrl, "guangaoji", myFlie, object : ApiClient.CallBack {
                        override fun onSuccess(s: String) {
                            dismissDialog()
                            ToastUtils.showShort("保存成功！")
                        }

                        override fun onError() {
                            dismissDialog()
                            ToastUtils.showShort("下载失败")
                        }
                    })
                }
            }
        }

        // Sending starts only from the dialog's positive button, which passes the current type to
        // setDown.
        textUse.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("提示")
            builder.setMessage("确认发送到广告机？")
            builder.setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                setDown(type)
            }
            builder.setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            builder.create().show()

        }

        imageBack.setOnClickListener {
            finish()
        }
    }

    /**
     * The image loads through Glide with a placeholder. The video gets a URI and a media
     * controller. Once prepared, the player starts again and loops, so playback repeats until the
     * activity is destroyed.
     */
    override fun initData() {
        if (type == 0) {
            imageImg.visibility = View.VISIBLE
            GlideApp.with(mContext)
                    .asBitmap()
                    .load(mUrl)
                    .placeholder(R.mipmap.image_empty)
                    .into(imageImg!!)
        } else {
            videoView.visibility = View.VISIBLE
            // The bar stays visible until the info listener in setListeners gets a non-buffering
            // event.
            progressBar.visibility = View.VISIBLE
            videoView.setVideoURI(Uri.parse(mUrl))
            val mediaController = MediaController(this)
            videoView.setMediaController(mediaController)
            videoView.start()
            videoView.setOnPreparedListener { mp ->
                mp!!.start()
                mp.isLooping = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.pause()
    }

    /**
     * 0 means image and any other value means video. Nearly every step reads this field, although
     * appMould and setDown receive it as a parameter instead.
     */
    private var type: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_details)
        init()
    }

    /**
     * mUrl is the material's source. fileName names the unzipped template folder and is
     * regenerated on each send. modleName is the base name of the locally cached material.
     */
    private var mUrl = ""
    private var fileName = ""
    private var modleName = ""
    /**
     * Reuses a cached guangaoji/<modleName>.png or .mp4 when present. Otherwise it downloads to
     * that same name and copies the file after success. The poster_id comes from the chosen
     * machine and is passed through to the final request.
     */
    private fun saveFile(poster_id: String) {
        if (type == 0) {
            if (FileUtils.isFileExists(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + modleName + ".png")) {
                copyTheFile(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + modleName + ".png", poster_id)
                return
            }
        } else {
            if (FileUtils.isFileExists(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + modleName + ".mp4")) {
                copyTheFile(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + modleName + ".mp4", poster_id)
                return
            }
        }
        // The extension follows the type, so for modleName "promo" an image becomes promo.png and
        // a video becomes promo.mp4.
        val myFlie = if (type == 0) {
            modleName + ".png"
        } else {
            modleName + ".mp4"
        }
        showDialog("下载中..")
        ApiClient.downLoadFile(mContext, mUrl, "guangaoji", myFlie, object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                ToastUtils.showShort("下载成功！")
                copyTheFile(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + myFlie, poster_id)
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("下载失败")
            }
        })
    }

    /**
     * Copies the material into the unzipped template folder as rainbow.png for an image or
     * video.mp4 for a video. It continues only if the copy returned true and the
     * guangaoji/<fileName> folder exists.
     */
    private fun copyTheFile(mPath: String, poster_id: String) {
        if (type == 0) {
            val upResult = MyFileUtils.copyFile(mPath, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/rainbow.png")
            if (!upResult) {
                ToastUtils.showShort("使用失败")
            } else if (FileUtils.isFileExists(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName)) {
                appMould(0, poster_id)
            }
        } else {
            val upResult = MyFileUtils.copyFile(mPath, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/video.mp4")
            if (upResult) {
                if (FileUtils.isFileExists(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName)) {
                    LogUtils.e("fileName", fileName)
                    appMould(1, poster_id)
                }
            }
        }
    }

    /**
     * This parameter type shadows the field. An image uses the copied rainbow.png as the cover. A
     * video first gets a thumbnail from GetVideoThumb, and only a non-null thumbnail moves on to
     * sendImg.
     */
    private fun appMould(type: Int, poster_id: String) {
        if (type == 0) {
            val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/rainbow.png")
            sendImg(file, poster_id)
        } else {
            GetVideoThumb.getImageForVideo(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/video.mp4", object : GetVideoThumb.OnLoadVideoImageListener {
                override fun onLoadImage(mFile: File?) {
                    if (mFile != null) {
                        sendImg(mFile, poster_id)
                    }
                }
            })
        }
    }

    /**
     * Each send gets a new folder name made of the current milliseconds followed by uid. For
     * example, times 1234 and uid "7" give "12347".
     */
    private fun setDown(type: Int) {
        val times = System.currentTimeMillis()
        fileName = times.toString() + uid
        // Four combinations pick the template: type 0 or 1 with direction 1 or 0. Every other
        // combination, such as type 0 with direction 2, falls to the last branch. The file names
        // below follow the same branching, so each URL pairs with its own cached name.
        val zipUrl = if (type == 0 && direction == 1) "http://files.example/upload/default/image1.zip" else if (type == 1 && direction == 1) "http://files.example/upload/default/video1.zip" else if (type == 0 && direction == 0) "http://files.example/upload/default/image0.zip" else "http://files.example/upload/default/video0.zip"
        val fileZipName = if (type == 0 && direction == 1) "currencyimage" else if (type == 1 && direction == 1) "currencyvideo" else if (type == 0 && direction == 0) "currencyimageh" else "currencyvideoh"

        // The zip is cached under the same directory that the download below writes into. If it
        // already exists, the download is skipped and the file goes straight to unzipping.
        val file = File(Environment.getExternalStorageDirectory().canonicalPath + "/广告机/" + fileZipName + ".zip")
        if (file.exists()) {
            setUpZip(file.canonicalPath)
            return
        }
        showDialog("下载中..")

        // s is the downloaded file's path. The progress dialog stays open here because setUpZip
        // replaces it with its own message.
        ApiClient.downLoadFile(mContext, zipUrl, "广告机", "$fileZipName.zip", object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e("file", s)
                setUpZip(s)
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("下载失败")
            }
        })
    }

    /**
     * Each send extracts into guangaoji/<fileName>, which is the folder that the machine click
     * checks for conf.json and that copyTheFile writes into. Only a successful unzip moves on to
     * the machine search.
     */
    private fun setUpZip(fileUrl: String) {
        ZipUtil.unzip(fileUrl, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName, object : ZipUtil.UnZipInterface {
            override fun zipStart() {
                showDialog("解压中..")
            }

            override fun zipSuccess() {
                dismissDialog()
                ToastUtils.showShort("解压成功")
                startSearch(fileName)
            }

            override fun zipFail() {
                dismissDialog()
                ToastUtils.showShort("解压失败")
            }

            override fun zipEnd() {

            }
        })
    }

    /**
     * This default of 1 is replaced in initIntent, where a missing extra becomes 0. It must equal
     * the chosen machine's direction before sending.
     */
    private var direction: Int = 1
    /**
     * Posts uid to the poster list endpoint. A status of 1 opens the machine picker. Any other
     * status shows the server's info text, and a parse failure shows a data error.
     */
    private fun startSearch(filename: String) {
        ApiClient.post(mContext, getSearchOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                try {
                    val myPoster = GsonUtils.parseJSON(s, Myposter::class.java)
                    if (myPoster.status == 1) {
                        showMachineDialog(myPoster.data, filename)
                    } else {
                        ToastUtils.showShort(myPoster.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                ToastUtils.showShort("网络异常")
            }
        })
    }

    private fun getSearchOkObject(): OkObject {
        val url = "http://api.example/api/poster/myposter"
        val params = HashMap<String, String>()
        params["uid"] = uid
        return OkObject(params, url)
    }

    /**
     * Builds a list dialog of the user's machines at 80% of the screen width, for example 864 px
     * on a 1080 px wide screen.
     */
    private fun showMachineDialog(bandDeviceList: List<Myposter.Data>, filename: String) {
        val inflater = LayoutInflater.from(mContext)
        val myDialog = inflater.inflate(R.layout.dialog_machine_list, null)
        val alertDialog = AlertDialog.Builder(mContext!!, R.style.dialog).setView(myDialog).create()
        alertDialog.show()
        val mRecyclerView = myDialog.findViewById<RecyclerView>(R.id.mRecyclerView)
        val manager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = manager
        val mSpace = DpUtils.convertDpToPixel(1f, mContext!!).toInt()
        val spaceDecoration = SpaceDecoration(mSpace)
        // The 1 dp spacing is added only when the freshly inflated list has no decoration at index
        // 0. This keeps the spacing from being added twice.
        if (mRecyclerView.itemDecorationCount > 0) {
            //装饰数量大于0
            val itemDecorations = mRecyclerView.getItemDecorationAt(0)
            if (itemDecorations == null) {
                //说明没有装饰，就添加
                mRecyclerView.addItemDecoration(spaceDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(spaceDecoration)
        }
        val myPosterMachineAdapter = MyPosterMachineAdapter(R.layout.item_my_poster_machine, bandDeviceList)
        mRecyclerView.adapter = myPosterMachineAdapter
        myPosterMachineAdapter.notifyDataSetChanged()
        // The dialog closes before the checks run. The checks then apply in this order: a fast
        // repeated click, an offline machine (state 0), a direction mismatch, and a missing
        // conf.json in the unzipped folder. Only a click that passes all of them sends the
        // machine's posterId to saveFile.
        myPosterMachineAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            alertDialog.dismiss()
            if (ClickUtils.isFastClick()) {
                return@OnItemClickListener
            }
            if (bandDeviceList[position].state == 0) {
                ToastUtils.showShort("广告机不在线！")
                return@OnItemClickListener
            }
            if (direction != bandDeviceList[position].direction) {
                ToastUtils.showShort("横竖屏不匹配")
                return@OnItemClickListener
            }
            val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + "/conf.json")
            if (!FileUtils.isFileExists(file)) {
                ToastUtils.showShort("文件不存在")
                return@OnItemClickListener
            }
            saveFile(bandDeviceList[position].posterId)
        }
        val dialogWindow = alertDialog.window
        dialogWindow!!.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        val d = resources.displayMetrics
        lp.width = (d.widthPixels.toDouble() * 0.80).toInt()
        dialogWindow.attributes = lp
    }

    /**
     * If the cover file is missing, the upload is skipped and getMould runs with an empty cover
     * after SendActivityFile reports success. Otherwise the cover goes to UpYun with an MD5 check,
     * and after SendActivityFile succeeds, the uploaded path becomes the cover.
     */
    private fun sendImg(file: File, poster_id: String) {
        if (!FileUtils.isFileExists(file)) {
            SendActivityFile(this, fileName, poster_id, object : SendInterface {
                override fun onSuccess() {
                    getMould("", poster_id)
                }
            }).setSendFile()
            return
        }
        try {
            showDialog("上传图片")
            val uploader = ParallelUploader("YOUR_UPYUN_BUCKET", "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"))
            uploader.setCheckMD5(true)
            // Progress is shown as a whole-number percentage, so 512 of 2048 bytes shows "25/100".
            uploader.setOnProgressListener { bytesWrite, contentLength ->
                showDialog("上传图片" + bytesWrite * 100 / contentLength + "/100")
            }
            val year = Calendar.getInstance().get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, so 1 is added and single digits are zero-padded. For
            // example, MONTH 2 becomes 3 and then "03", which keeps the year-month folder six
            // characters long.
            var month = Calendar.getInstance().get(Calendar.MONTH)
            month += 1
            val rMonth = if (month < 10) {
                "0$month"
            } else {
                month.toString()
            }
            val times = System.currentTimeMillis()
            val imageName = times.toString() + uid
            // The uploaded name uses a new milliseconds value plus uid, separate from fileName.
            // The path therefore looks like /tmp/uploads/mould/<yyyyMM>/<millis><uid>.png.
            val uploadPath = "/tmp/uploads/mould/" + year.toString() + rMonth + "/" + imageName + ".png"
            uploader.upload(file, uploadPath, null) { isSuccess, result ->
                LogUtils.e(result)
                LogUtils.e(isSuccess)
                if (isSuccess) {
                    SendActivityFile(this, fileName, poster_id, object : SendInterface {
                        override fun onSuccess() {
                            getMould(uploadPath, poster_id)
                        }
                    }).setSendFile()
                } else {
                    dismissDialog()
                    ToastUtils.showShort("上传失败")
                }
            }
        } catch (e: InterruptedException) {
            dismissDialog()
            ToastUtils.showShort("上传失败")
            e.printStackTrace()
        }

    }

    /**
     * Final step. The dialog is dismissed before parsing, and only status 1 reports success. Any
     * other status shows the server's info text.
     */
    private fun getMould(cover: String, poster_id: String) {
        showDialog("更新模板")
        ApiClient.post(mContext!!, getOkObject(cover, poster_id), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                dismissDialog()
                try {
                    val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        ToastUtils.showShort("使用成功！")
                    } else {
                        ToastUtils.showShort(currencyJson.info)
                    }
                } catch (e: Exception) {
                    dismissDialog()
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络错误")
            }
        })
    }

    /**
     * type is always sent as "0" regardless of the material kind. uploading is always "1" and mid
     * is always "0". cover is empty when no image was uploaded, and direction is sent as its
     * decimal string.
     */
    private fun getOkObject(cover: String, poster_id: String): OkObject {
        val url = "http://api.example/api/poster/appMould"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["filename"] = fileName
        params["poster_id"] = poster_id
        params["cover"] = cover
        params["direction"] = direction.toString()
        params["type"] = "0"
        params["uploading"] = "1"
        params["mid"] = "0"
        return OkObject(params, url)
    }
}
