package com.syrovio.guanggao.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.content.Intent
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.MyPosterMachineAdapter
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.ClickUtils
import com.syrovio.guanggao.base.utils.DeviceUtils
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GetVideoThumb
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.MyFileUtils
import com.syrovio.guanggao.base.utils.SendFile
import com.syrovio.guanggao.base.utils.ShareFile
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.Myposter
import com.syrovio.guanggao.modle.TemplateJson
import com.zalrivio.remote.ZipUtil
import com.google.gson.Gson
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.upyun.library.common.ParallelUploader
import com.upyun.library.utils.UpYunUtils
import kotlinx.android.synthetic.main.activity_poster_editor.*

import org.json.JSONTokener
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Calendar

/**
 * Keeps per-screen state in mutable fields that the WebView callbacks, picker results and network
 * callbacks all read and write, so a change in one flow shows up in the others.
 */
class PosterEditorActivity : BaseActivity() {
    /**
     * Path of the zip archive taken from the intent; decompression() unpacks it into the template
     * folder.
     */
    private var fileString: String? = null
    private var mSettings: WebSettings? = null
    /**
     * Current template model. It is replaced whenever the page sends a json query parameter, and
     * filled lazily from saveData() output only when still null. While null, bridge requests are
     * swallowed without action.
     */
    var templateJson: TemplateJson? = null
    private var titleString: String? = null
    var fileName: String = ""
    private var times: Long? = 0
    /**
     * Orientation code. 0 makes the WebView a landscape 16:9 box. The value must equal a device's
     * direction before sending, and it is posted as the direction parameter.
     */
    var direction: Int? = 1
    /**
     * Becomes true only when the page asks to pick an image or video. The next fully loaded page
     * then uploads a cover from that media before registering; otherwise the intent's cover is
     * used.
     */
    var isModle: Boolean? = false
    /**
     * Cover from the intent, sent unchanged to the server when no media was picked.
     */
    var cover = ""
    /**
     * Value of the intent's "id" extra, posted to the server as "mid".
     */
    private var mid: String = ""
    override fun initSP() {

    }

    /**
     * cover, mid and fileName are non-null Kotlin properties, so the launching intent must carry
     * the "cover", "id" and "fileName" extras; a missing one makes getStringExtra return null and
     * the assignment fails at runtime.
     */
    override fun initIntent() {
        cover = intent.getStringExtra("cover")
        mid = intent.getStringExtra("id")
        fileString = intent.getStringExtra("file")
        fileName = intent.getStringExtra("fileName")
        titleString = intent.getStringExtra("title")
        times = intent.getLongExtra("times", 0)
        direction = intent.getIntExtra("direction", 1)
    }
    /**
     * Enables JavaScript and DOM storage, because the template page runs scripts and calls back
     * through URL navigation.
     */
    override fun initViews() {
        titleText.text = titleString
        mWebView.webViewClient = WebViewClient()
        mSettings = mWebView.settings
        mSettings!!.javaScriptEnabled = true
        mSettings!!.loadWithOverviewMode = true
        mSettings!!.useWideViewPort = true
        mSettings!!.domStorageEnabled = true
        mSettings!!.mediaPlaybackRequiresUserGesture = false//设置支持自动播放

        // From Jelly Bean onward the file-URL access flags are plain setters. Older releases only
        // get the universal flag, set through reflection, and lookup or invoke failures are just
        // printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSettings!!.allowUniversalAccessFromFileURLs = false
            mSettings!!.allowFileAccessFromFileURLs = false
        } else {
            try {
                val clazz = mSettings!!.javaClass
                val method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", Boolean::class.java)
                method.invoke(mSettings, false)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        // For landscape templates the view takes the full screen width and a 16:9 height, e.g.
        // width 1080 gives 1080 * 9 / 16 = 607.5, truncated to 607.
        if (direction == 0) {
            val layoutParams = mWebView.layoutParams
            layoutParams.height = (DeviceUtils.getScreenWidth(mContext) * 9f / 16f).toInt()
            layoutParams.width = DeviceUtils.getScreenWidth(mContext)
            mWebView.layoutParams = layoutParams
        }

    }

    /**
     * Wires buttons, the progress hook and the URL bridge. Several handlers repeat one save
     * sequence: check that conf.json exists, call saveData(), decode the result, keep the text
     * from the first { to the last }, and write it back with a "var data =" prefix.
     */
    override fun setListeners() {
        btnShare.setOnClickListener {
            shareDialog()
        }
        // The fast-click guard drops repeated taps so the device list request is not posted twice.
        btnSendOut.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            // conf.json must already exist in the unpacked folder. Without it nothing is saved or
            // sent, and only a toast is shown.
            val jsonFile = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
            if (!FileUtils.isFileExists(jsonFile)) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            // evaluateJavascript hands back the JS result JSON-encoded, so a returned string
            // arrives quoted and escaped and a missing result arrives as the text "null".
            mWebView.evaluateJavascript("javascript:saveData()") { value ->
                LogUtils.e("value", value)
                if (value != "null") {
                    // JSONTokener.nextValue() turns the quoted JS string back into its raw text,
                    // e.g. "{\"a\":1}" becomes {"a":1}. The substring then drops anything outside
                    // the outermost braces.
                    var myvalue = JSONTokener(value).nextValue().toString()
                    LogUtils.e("unescapeJson", myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1))
                    val myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1)
                    // The file is written as a JavaScript assignment, not plain JSON, so the
                    // prefix must match what the page expects.
                    val json = "var data =$myJson"
                    MyFileUtils.writeStringToFile(json, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
                }
                // The device search runs even when saveData() returned null, so the existing
                // conf.json is what gets sent.
                startSearch(fileName)
            }
        }


        imageback.setOnClickListener {
            finish()
        }
        // Saves without sending. The success toast appears even when saveData() returned null and
        // nothing was written.
        titleRight.setOnClickListener {
            val jsonFile = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
            if (!FileUtils.isFileExists(jsonFile)) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") { value ->
                if (value != "null") {
                    var myvalue = JSONTokener(value).nextValue().toString()
                    LogUtils.e("unescapeJson", myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1))
                    val myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1)
                    LogUtils.e("value", value)

                    val json = "var data =$myJson"
                    MyFileUtils.writeStringToFile(json, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
                }
                ToastUtils.showShort("保存成功")
            }
        }
        // When the page reports 100 percent it shows the page's tips and then registers the
        // template. This runs again after every reload that onActivityResult starts.
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    mWebView.evaluateJavascript("javascript:showTips()") { }
                    LogUtils.e("showTips")
                    // After a pick, the current page data decides which file becomes the cover
                    // before registering.
                    if (isModle!!) {
                        mWebView.evaluateJavascript("javascript:saveData()") { value ->
                            if (value != "null") {
                                var myvalue = JSONTokener(value).nextValue().toString()
                                LogUtils.e("unescapeJson", myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1))
                                val myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1)
                                LogUtils.e("value", value)
                                // Parsing is skipped when the bridge already supplied a model, so
                                // the existing one wins.
                                if (templateJson == null) {
                                    templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                                }
                                if (templateJson != null) {
                                    showDialog("信息更新中..")
                                    LogUtils.e(Gson().toJson(templateJson))
                                    var file: File? = null
                                    // Video is checked before images. If the video list is
                                    // non-empty but its first file is missing, the images are not
                                    // tried and the code falls through to getMould("").
                                    if (!templateJson!!.video.isEmpty()) {
                                        file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + templateJson!!.video[0].url)
                                        if (file!!.exists()) {
                                            // The thumbnail is produced asynchronously; a null
                                            // thumbnail still registers, just without a cover.
                                            GetVideoThumb.getImageForVideo(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + templateJson!!.video[0].url, object : GetVideoThumb.OnLoadVideoImageListener {
                                                override fun onLoadImage(mFile: File?) {
                                                    if (mFile != null) {
                                                        file = mFile
                                                        sendImg(file!!)
                                                    } else {
                                                        getMould("")
                                                    }
                                                }
                                            })
                                            // Returning here skips the fallback below, because the
                                            // thumbnail callback registers on its own.
                                            return@evaluateJavascript
                                        }
                                    } else if (!templateJson!!.images.isEmpty()) {
                                        file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + templateJson!!.images[0].url)
                                        if (file!!.exists()) {
                                            sendImg(file!!)
                                            return@evaluateJavascript
                                        }
                                    }
                                    // Neither usable media file was found, so the template is
                                    // registered with an empty cover.
                                    getMould("")
                                }
                            }

                        }

                    } else {
                        // Nothing was picked in this session, so the intent's cover is reused
                        // without uploading.
                        getMould(cover)
                    }
                }
            }

        }
        mWebView.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                LogUtils.e(request!!.url)
                val uri = request.url
                if (uri.scheme == "js" && uri.authority == "webview") {
                    LogUtils.e("queryParameterNames", uri.queryParameterNames)
                    LogUtils.e("getQueryParameter", uri.getQueryParameter("do"))
                    LogUtils.e("json", uri.getQueryParameter("json"))
                    val s = uri.getQueryParameter("json")
                    // A non-empty json parameter replaces the model; a parse failure clears it. An
                    // empty one keeps the previous model.
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            templateJson = GsonUtils.parseJSON(s, TemplateJson::class.java)
                        } catch (e: Exception) {
                            templateJson = null
                        }

                    }

                    // Without a model there is no image index or video entry to target, so the
                    // request is consumed and ignored.
                    if (templateJson == null) return true
                    // The crop aspect ratio comes from the width and height of the image slot at
                    // imageIndex, so the result fits that slot. The result comes back in
                    // onActivityResult under CHOOSE_REQUEST.
                    if ("chooseImg" == uri.getQueryParameter("do")) {
                        isModle = true
                        PictureSelector.create(this@PosterEditorActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .selectionMode(PictureConfig.SINGLE)
                                .previewImage(true)
                                .imageFormat(".png")
                                .enableCrop(true)
                                .withAspectRatio(templateJson!!.images[templateJson!!.imageIndex].width, templateJson!!.images[templateJson!!.imageIndex].height)
                                .freeStyleCropEnabled(true)
                                .showCropFrame(true)
                                .showCropGrid(true)
                                .rotateEnabled(true)//裁剪是否可旋转图片
                                .scaleEnabled(true)//裁剪是否可放大缩小图片
                                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code


                    } else if ("changeJson" == uri.getQueryParameter("do")) {
                        // Stores the page's data in conf.json in the same "var data =" form the
                        // save buttons use.
                        val json = "var data =" + uri.getQueryParameter("json")
                        if (!TextUtils.isEmpty(json)) {
                            MyFileUtils.writeStringToFile(json, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
                        }
                    } else if ("chooseVideo" == uri.getQueryParameter("do")) {
                        isModle = true
                        // Request code 2 is how onActivityResult tells a video pick apart from an
                        // image pick.
                        PictureSelector.create(this@PosterEditorActivity).openGallery(PictureMimeType.ofVideo()).selectionMode(PictureConfig.SINGLE).isCamera(false).forResult(2)
                    }
                    return true
                } else {
                    return false
                }
            }

        }
    }

    /**
     * Setup ends by unpacking the archive; the page loads only after a successful unzip.
     */
    override fun initData() {
        decompression()
    }

    /**
     * Results other than RESULT_OK are ignored. Both branches overwrite a file inside the template
     * folder in place and reload index.html, which ends in onProgressChanged with isModle set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                val selectList = PictureSelector.obtainMultipleResult(data)
                LogUtils.e("cutPath" + selectList[0].cutPath)
                LogUtils.e("compressPath" + selectList[0].compressPath)
                LogUtils.e("path" + selectList[0].path)
                // The cropped image replaces the file named by images[imageIndex].url, so the page
                // shows it without any change to conf.json.
                MyFileUtils.copyFile(selectList[0].cutPath, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + templateJson!!.images[templateJson!!.imageIndex].url)
                val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName)
                if (FileUtils.isFileExists(file)) {
                    // The cache is cleared first so the WebView does not show the old file stored
                    // under the same name.
                    mWebView.clearCache(true)
                    mWebView.loadUrl("file://" + Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/index.html")
                }
            } else if (requestCode == 2) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                LogUtils.e("path" + selectList[0].path)
                // The new video overwrites video[0].url, and the page reloads only if the copy
                // reported success.
                if (MyFileUtils.copyFile(selectList[0].path, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/" + templateJson!!.video[0].url)) {
                    val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName)
                    if (FileUtils.isFileExists(file)) {
                        mWebView.clearCache(true)
                        mWebView.loadUrl("file://" + Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/index.html")
                    }
                }


            }

        }
    }

    /**
     * The layout must be set before init(), because initViews and setListeners reach mWebView and
     * the buttons through synthetic view properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poster_editor)
        init()
    }

    /**
     * Unpacks the archive from fileString into the template folder. The progress dialog opens on
     * start and closes in the fail or end callbacks. zipEnd also deletes the .zip file that sits
     * beside the folder under the same name.
     */
    private fun decompression() {
        ZipUtil.unzip(fileString, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName, object : ZipUtil.UnZipInterface {
            override fun zipStart() {
                showDialog("解压中..")
            }

            override fun zipSuccess() {
                // The page loads only after extraction succeeds, since index.html and conf.json
                // come from the archive.
                mWebView.loadUrl("file://" + Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/index.html")
            }

            override fun zipFail() {
                dismissDialog()
                ToastUtils.showShort("解压失败")
            }

            override fun zipEnd() {
                dismissDialog()
                FileUtils.delete(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + ".zip")
            }
        })


    }
    /**
     * Posts the template registration. The dialog is closed on both success and error, which ends
     * the progress dialog opened before any upload. A body that cannot be parsed shows a toast.
     */
    fun getMould(cover:String){
        ApiClient.post(mContext!!, getOkObject(cover), object : ApiClient.CallBack {

            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e(s)
                try {
                    val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    currencyJson.status
                } catch (e: Exception) {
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
     * Builds the registration request. A null direction posts "null". type and uploading are
     * always "0", and uid is inherited from the base activity.
     */
    private fun getOkObject(cover: String): OkObject {
        val url = "http://api.example/api/poster/appMould"
        val params = HashMap<String, String>()
        params.put("uid", uid)
        params.put("filename", fileName)
        params.put("cover", cover)
        params.put("direction", direction.toString())
        params.put("type", "0")
        params.put("uploading", "0")
        params.put("mid", mid)
        return OkObject(params, url)

    }
    /**
     * Fetches the user's poster devices. Status 1 opens the device picker for the given folder
     * name; any other status toasts the server's info text.
     */
    fun startSearch(filename: String) {
        ApiClient.post(mContext, getSearchOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                try {
                    val myposter = GsonUtils.parseJSON(s, Myposter::class.java)
                    if (myposter.status == 1) {
                        showMachineDialog(myposter.data, filename)
                    } else {
                        ToastUtils.showShort(myposter.info)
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

    /**
     * The device list request carries only uid.
     */
    private fun getSearchOkObject(): OkObject {
        val url = "http://api.example/api/poster/myposter"
        val params = HashMap<String, String>()
        params.put("uid", uid)
        return OkObject(params, url)

    }

    /**
     * Uploads a cover image and then registers with its remote path. A missing file skips the
     * upload and registers with an empty cover. An upload failure closes the dialog and stops
     * without registering.
     */
    fun sendImg(file: File) {
        if (!FileUtils.isFileExists(file)) {
            getMould("")
            return
        }
        try {
            // MD5 checking is on, so the uploader verifies the content it sends.
            val uploader = ParallelUploader("YOUR_BUCKET", "YOUR_OPERATOR", UpYunUtils.md5("YOUR_PASSWORD"))
            uploader.setCheckMD5(true)
            // Each progress tick calls showDialog with a whole percentage, e.g. 512 of 2048 bytes
            // gives 100 * 512 / 2048 = 25.
            uploader.setOnProgressListener { bytesWrite, contentLength -> showDialog("上传图片" + 100 * bytesWrite / contentLength + "/100") }
            val year = Calendar.getInstance().get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, so March gives 2 + 1 = 3, and the padding below turns
            // it into "03" for a yyyyMM folder.
            val month = Calendar.getInstance().get(Calendar.MONTH) + 1
            var rMonth: String
            if (month < 10) {
                rMonth = "0" + month
            } else {
                rMonth = "" + month
            }
            val times = System.currentTimeMillis()
            // Current milliseconds plus uid make the file name, which separates uploads from
            // different users within the same millisecond.
            val imageName = times.toString() + uid
            val uploadPath = "/tmp/uploads/mould/$year$rMonth/$imageName.png"
            uploader.upload(file, uploadPath, null) { isSuccess, result ->
                LogUtils.e(result)
                LogUtils.e(isSuccess)
                if (isSuccess) {
                    // The storage path, not a URL, is sent to the server as the cover.
                    getMould(uploadPath)
                } else {
                    dismissDialog()
                    ToastUtils.showShort("上传失败")
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the device list in a dialog. Picking a row closes the dialog and then checks, in
     * order, the fast-click guard, online state, orientation match and that conf.json exists. It
     * then saves the page data and hands the folder and the row's posterId to SendFile.
     */
    private fun showMachineDialog(bandDeviceList: List<Myposter.Data>, filename: String) {
        val myDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_machine_list, null)
        val alertDialog = AlertDialog.Builder(mContext!!, R.style.dialog).setView(myDialog).create()
        alertDialog.show()
        val mRecyclerView = myDialog.findViewById<RecyclerView>(R.id.mRecyclerView)
        val manager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = manager
        val space = DpUtils.convertDpToPixel(1f, mContext!!).toInt()
        val spaceDecoration = SpaceDecoration(space)
        // Adds the 1 dp spacing only if no decoration is present, so repeated setup does not stack
        // gaps.
        if (mRecyclerView.itemDecorationCount > 0) {
            //如果给recyclerview设置了Decoration，返回值>0
            val itemDecorations = mRecyclerView.getItemDecorationAt(0)//获取第一个Decoration
            if (itemDecorations == null) {
                mRecyclerView.addItemDecoration(spaceDecoration)//如果为空添加一个
            }
        } else {
            mRecyclerView.addItemDecoration(spaceDecoration)//如果为空添加一个
        }
        val myPosterMachineAdapter = MyPosterMachineAdapter(R.layout.item_my_poster_machine, bandDeviceList)
        mRecyclerView.adapter = myPosterMachineAdapter
        myPosterMachineAdapter.notifyDataSetChanged()
        myPosterMachineAdapter.setOnItemClickListener { _, _, position ->
            alertDialog.dismiss()
            if (ClickUtils.isFastClick()) {
                return@setOnItemClickListener
            }
            // A state of 0 marks the device offline, and nothing is sent to it.
            if (bandDeviceList[position].state == 0) {
                ToastUtils.showShort("广告机不在线！")
                return@setOnItemClickListener
            }
            // Devices with a different orientation are rejected, because the template was laid out
            // for this screen's direction.
            if (direction != bandDeviceList[position].direction) {
                ToastUtils.showShort("横竖屏不匹配")
                return@setOnItemClickListener
            }

            val jsonFile = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + "/conf.json")
            if (!FileUtils.isFileExists(jsonFile)) {
                ToastUtils.showShort("文件不存在")
                return@setOnItemClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") { value ->
                if (value != "null") {
                    var myvalue = JSONTokener(value).nextValue().toString()
                    LogUtils.e("unescapeJson", myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1))
                    val myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1)
                    LogUtils.e("value", value)
                    // Fills the model from the page only if the bridge never set one, so SendFile
                    // receives a model whenever saveData() returned data.
                    if (templateJson == null) {
                        templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                    }
                    val json = "var data =$myJson"
                    MyFileUtils.writeStringToFile(json, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + "/conf.json")
                }
                // Sending proceeds even when saveData() returned null, using the conf.json already
                // on disk and the current model.
                SendFile(this@PosterEditorActivity, filename, bandDeviceList[position].posterId, templateJson, "").setSendFile()
            }
        }


        val dialogWindow = alertDialog.window!!
        dialogWindow.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        val d = resources.displayMetrics // 获取屏幕尺寸
        // The dialog is centered at 80 percent of the screen width, e.g. 1080 px gives 864 px.
        lp.width = (d.widthPixels.toDouble() * 0.8).toInt() // 宽度为屏幕的0.8
        dialogWindow.attributes = lp
    }


    /**
     * Bottom sheet with three share targets. Each one closes the sheet, runs the same conf.json
     * check and save, and then either starts ShareFile with mode 0 or 1 or opens ShareListActivity
     * with the folder and model.
     */
    private fun shareDialog() {
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null)
        val alertDialog = AlertDialog.Builder(mContext, R.style.dialog)
                .setView(dialogView)
                .create()
        alertDialog.show()
        dialogView.findViewById<View>(R.id.viewWeChat).setOnClickListener {
            alertDialog.dismiss()
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            val jsonFile = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
            if (!FileUtils.isFileExists(jsonFile)) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") { value ->
                if (value != "null") {
                    var myvalue = JSONTokener(value).nextValue().toString()
                    LogUtils.e("unescapeJson", myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1))
                    val myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1)
                    LogUtils.e("value", value)
                    if (templateJson == null) {
                        templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                    }
                    val json = "var data =$myJson"
                    MyFileUtils.writeStringToFile(json, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
                }
                // Mode 0 is passed to ShareFile for this option; the next option passes 1.
                ShareFile(this@PosterEditorActivity, fileName, templateJson, 0).thrRun()
            }
        }
        dialogView.findViewById<View>(R.id.viewFriends).setOnClickListener {
            alertDialog.dismiss()
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            val jsonFile = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
            if (!FileUtils.isFileExists(jsonFile)) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") { value ->
                if (value != "null") {
                    var myvalue = JSONTokener(value).nextValue().toString()
                    LogUtils.e("unescapeJson", myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1))
                    val myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1)
                    LogUtils.e("value", value)
                    if (templateJson == null) {
                        templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                    }
                    val json = "var data =$myJson"
                    MyFileUtils.writeStringToFile(json, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
                }
                ShareFile(this@PosterEditorActivity, fileName, templateJson, 1).thrRun()
            }
        }
        dialogView.findViewById<View>(R.id.viewShopOwner).setOnClickListener {
            alertDialog.dismiss()
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            val jsonFile = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
            if (!FileUtils.isFileExists(jsonFile)) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") { value ->
                if (value != "null") {
                    var myvalue = JSONTokener(value).nextValue().toString()
                    LogUtils.e("unescapeJson", myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1))
                    val myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}") + 1)
                    LogUtils.e("value", value)
                    if (templateJson == null) {
                        templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                    }
                    val json = "var data =$myJson"
                    MyFileUtils.writeStringToFile(json, Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/conf.json")
                }
                // This option opens a separate list screen instead of sharing directly, passing
                // the same folder name and model.
                ShareListActivity.toShareList(mContext, fileName, templateJson)

            }
        }
        dialogView.findViewById<ImageView>(R.id.imageViewCancel).setOnClickListener { alertDialog.dismiss() }
        val dialogWindow = alertDialog.window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.dialogFenXiang)
        val lp = dialogWindow.attributes

        val d = resources.displayMetrics
        // The sheet spans the full screen width.
        lp.width = d.widthPixels * 1
        dialogWindow.attributes = lp
    }

}
