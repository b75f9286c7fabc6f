package com.syrovio.guanggao.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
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
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.HeightVisibleChangeListener
import com.syrovio.guanggao.base.utils.MyFileUtils
import com.syrovio.guanggao.base.utils.SendFile
import com.syrovio.guanggao.base.utils.ShareFile
import com.syrovio.guanggao.modle.Myposter
import com.syrovio.guanggao.modle.TemplateJson
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import kotlinx.android.synthetic.main.activity_local_details.*

import org.json.JSONTokener
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class LocalDetailsActivity : BaseActivity() {
    /**
     * Defaults to 1 and is overwritten from the Intent. The value 0 gives the WebView a 16:9 frame
     * in initData, and the value must equal a machine's direction before sending to it.
     */
    private var direction = 1
    /**
     * Name of the folder under guangaoji that holds index.html and conf.json; it is also shown as
     * the page title.
     */
    var filename = ""
    /**
     * When empty, Send first fetches the user's machines to pick from; otherwise the template goes
     * straight to this id.
     */
    var posterId = ""
    var mid = ""
    private var mSettings: WebSettings? = null
    /**
     * Current template description: images[imageIndex] supplies the crop ratio and the target file
     * of a picked image, and video[0].url is the target of a picked video.
     */
    var templateJson: TemplateJson? = null
    override fun initSP() {
    }

    /**
     * The starting Intent is expected to carry the poster_id, fileName and id extras. These are
     * assigned to non-null String properties, so a missing extra makes the Kotlin null check throw
     * here.
     */
    override fun initIntent() {
        posterId = intent.getStringExtra("poster_id")
        direction = intent.getIntExtra("direction", 1)
        filename = intent.getStringExtra("fileName")
        mid = intent.getStringExtra("id")
    }

    override fun initViews() {
        // This client is replaced by the URL-intercepting one in setListeners.
        mWebView.webViewClient = WebViewClient()
        mSettings = mWebView.settings;
//用于设置webview的一些属性
        mSettings!!.setJavaScriptEnabled(true);//设置js可用
        mSettings!!.setLoadWithOverviewMode(true);
        mSettings!!.setUseWideViewPort(true);
        // Caching is bypassed, so each load reads the template files from disk after they have
        // been rewritten.
        mSettings!!.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets template media start without a tap.
        mSettings!!.setMediaPlaybackRequiresUserGesture(false);
        mSettings!!.setBlockNetworkImage(false);
//有的时候需要加载一些http图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode only exists from API 21.
            mSettings!!.setMixedContentMode(
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            );
        }
        mSettings!!.setDomStorageEnabled(true);

//打开本地缓存提供JS调用,至关重要

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 the setter is called directly; older versions reach it through
            // reflection, and any failure is only printed.
            mSettings!!.setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                val setAllowUniversalAccessFromFileURLs: Method = mSettings!!.javaClass.getMethod(
                    "setAllowUniversalAccessFromFileURLs",
                    Boolean::class.java
                )
                setAllowUniversalAccessFromFileURLs.invoke(mSettings, false)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }

        //添加视口变化监听
        HeightVisibleChangeListener(this.mWebView)
        // The right-hand title text acts as the Save button.
        titleRight.visibility=View.VISIBLE
        titleRight.text = "保存"
        titleRight.setTextColor(ContextCompat.getColor(mContext, R.color.white))


    }
    override fun setListeners() {
        btnShare.setOnClickListener {
            shareDialog()
        }
        titleRight.setOnClickListener {
            // Saving needs conf.json to exist already, so nothing is asked of the page for a
            // folder without it.
            if (!FileUtils.isFileExists(
                    File(
                        Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + "/conf.json"
                    )
                )
            ) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            // The callback receives the JavaScript result encoded as JSON, or the text "null" when
            // there is nothing to return. JSONTokener unwraps the quoted string, and the substring
            // keeps the text from the first "{" to the last "}" inclusive. For example, a returned
            // "\"{\\\"a\\\":1}\"" becomes {"a":1}, and conf.json then holds var data ={"a":1}.
            mWebView.evaluateJavascript("javascript:saveData()") {
                if (it != "null") {
                    LogUtils.e("value", it)
                    var myvalue = JSONTokener(it).nextValue().toString()
                    LogUtils.e("unescapeJson",myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1))

                    var myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1)
                    val str = "var data =$myJson"
                    MyFileUtils.writeStringToFile(str, Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + filename + "/conf.json")
                }
                // The success toast also shows when the result was "null" and nothing was written.
                ToastUtils.showShort("保存成功")
            }
        }
        //获取webview加载进度
        mWebView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // showTips() is called each time a load reports full progress, which can happen
                // more than once per page.
                if (newProgress == 100) {
                    mWebView.loadUrl("javascript:showTips()")
                    LogUtils.e("showTips")
                }
            }
        })
        imageback.setOnClickListener {
            finish()
        }
        btnSendOut.setOnClickListener {
            // Repeated fast taps are dropped before any work starts.
            if(ClickUtils.isFastClick()){
                return@setOnClickListener
            }
            if (!FileUtils.isFileExists(
                    File(
                        Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + "/conf.json"
                    )
                )
            ) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") {
                if (it != "null") {
                    var myvalue = JSONTokener(it).nextValue().toString()
                    LogUtils.e("unescapeJson",myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1))
                    var myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1)
                    LogUtils.e("value", it)
                    // Only fills templateJson when it is still unset, so a value from a js URL or
                    // from restored state takes precedence.
                    if (templateJson == null) {
                        templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                    }
                    val str = "var data =$myJson"
                    MyFileUtils.writeStringToFile(str, Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + filename + "/conf.json")
                }
                // This runs inside the callback after the write, so it also runs when the page
                // returned "null".
                if (TextUtils.isEmpty(posterId)) {
                    startSearch()
                } else {
                    SendFile(this@LocalDetailsActivity , filename, posterId, templateJson, mid).setSendFile()
                }
            }
        }
        //覆写WebView,否则WebView会打开浏览器来处理url
        mWebView.setWebViewClient(object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                LogUtils.e(request!!.url)
                // Clears PictureSelector's cache directory on every navigation, before the URL is
                // checked.
                PictureFileUtils.deleteCacheDirFile(mContext)
                val uri = request!!.url
                if (uri.scheme == "js") {

                    if (uri.authority == "webview") {
                        LogUtils.e("queryParameterNames",uri.queryParameterNames)
                        LogUtils.e("getQueryParameter",uri.getQueryParameter("do"))
                        LogUtils.e("json",uri.getQueryParameter("json"))
                        // A non-empty json parameter replaces templateJson. If templateJson is
                        // still null, the request is consumed without action, because the branches
                        // below need it.
                        if(!TextUtils.isEmpty(uri.getQueryParameter("json"))){
                            templateJson = GsonUtils.parseJSON(
                                uri.getQueryParameter("json"),
                                TemplateJson::class.java
                            )
                        }
                        if(templateJson==null){
                            return true
                        }
                        when {
                            "chooseImg" == uri.getQueryParameter("do") -> {
                                // Single PNG pick with cropping at the current image's aspect
                                // ratio; for example, width 1080 and height 1920 start the crop at
                                // 1080:1920, and free-style cropping still lets the frame be
                                // dragged. The result returns under CHOOSE_REQUEST.
                                PictureSelector.create(this@LocalDetailsActivity)
                                    .openGallery(PictureMimeType.ofImage())
                                    .selectionMode(PictureConfig.SINGLE)
                                    .previewImage(true)
                                    .imageFormat(PictureMimeType.PNG)
                                    .enableCrop(true)
                                    .withAspectRatio(templateJson!!.images[templateJson!!.imageIndex].width,templateJson!!.images[templateJson!!.imageIndex].height)
                                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                    .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                    .rotateEnabled(true) // 裁剪是否可旋转图片
                                    .scaleEnabled(true)// 裁剪是否可放大缩小图片
                                    .forResult(PictureConfig.CHOOSE_REQUEST)
                            }
                            "changeJson" == uri.getQueryParameter("do") -> {
                                // Writes the page-supplied JSON to conf.json with the same prefix
                                // that the saveData paths use, and only when the parameter is
                                // non-empty.
                                var myJson = "var data =${uri.getQueryParameter("json")}"
                                if(!TextUtils.isEmpty(uri.getQueryParameter("json"))) {
                                    MyFileUtils.writeStringToFile(myJson, Environment.getExternalStorageDirectory()
                                        .toString() +"/guangaoji/" + filename + "/conf.json")
                                }
                            }
                            "chooseVideo" == uri.getQueryParameter("do") -> {
                                // Single video pick without the camera; request code 2 is matched
                                // in onActivityResult.
                                PictureSelector.create(this@LocalDetailsActivity)
                                    .openGallery(PictureMimeType.ofVideo())
                                    .selectionMode(PictureConfig.SINGLE)
                                    .isCamera(false)
                                    .forResult(2)
                            }
                        }
                        // Unrecognised do values are consumed too.
                        return true
                    }
                }

                return false
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled, so a cancelled pick leaves the template files untouched.
        super.onActivityResult(requestCode, resultCode, data)
        // 图片、视频、音频选择结果回调
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Single selection mode means index 0 is the only item. The cropped file
                // overwrites the image named by images[imageIndex].url, and the page reloads with
                // its cache cleared.
                val selectList = PictureSelector.obtainMultipleResult(data)
                LogUtils.e( "cutPath" + selectList.get(0).getCutPath())
                LogUtils.e( "compressPath" + selectList.get(0).getCompressPath())
                LogUtils.e( "path" + selectList.get(0).getPath())
                MyFileUtils.copyFile(
                    selectList.get(0).getCutPath(),
                    Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + filename + "/" + templateJson!!.images[templateJson!!.imageIndex].url
                )
                if (FileUtils.isFileExists(
                        Environment.getExternalStorageDirectory()
                            .toString() + "/guangaoji/" + filename
                    )
                ) {
                    mWebView.clearCache(true)
                    mWebView.loadUrl(
                        "file://" + Environment.getExternalStorageDirectory()
                            .toString() + "/guangaoji/" + filename + "/index.html"
                    )
                }
            }
            else if (requestCode == 2) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                LogUtils.e( "path" + selectList.get(0).getPath())

                // The original video file is copied to video[0].url, and the reload happens only
                // when copyFile reports success.
                if(MyFileUtils.copyFile(
                             selectList.get(0).getPath(),
                             Environment.getExternalStorageDirectory()
                                .toString() + "/guangaoji/" + filename + "/" + templateJson!!.video[0].url
                    )){
                if (FileUtils.isFileExists(
                        Environment.getExternalStorageDirectory()
                            .toString() + "/guangaoji/" + filename
                    )
                ) {
                    // Waits 2 s on a background thread, then posts the reload to the UI thread,
                    // since the WebView may only be touched there; history and form data are
                    // cleared as well.
                    Thread {
                        //等待2秒再加载新的页面
                        Thread.sleep(2000)
                        runOnUiThread(Runnable {
                            mWebView.clearCache(true)
                            mWebView.clearHistory()
                            mWebView.clearFormData()
                            mWebView.loadUrl(
                                "file://" + Environment.getExternalStorageDirectory()
                                    .toString() + "/guangaoji/" + filename + "/index.html"
                            )
                        })
                    }.start()

                }
            }
            }
        }
    }

    override fun initData() {
        // Landscape frame: height = screen width × 9 / 16, so a width of 1080 gives 607.5, which
        // is truncated to 607 px.
        if (direction == 0) {
            val layoutParams = mWebView.layoutParams
            val h9 = DeviceUtils.getScreenWidth(mContext) * 9 / 16f
            layoutParams.height = h9.toInt()
            layoutParams.width = DeviceUtils.getScreenWidth(mContext)
            mWebView.layoutParams = layoutParams
        }
        titleText.text = filename
        // Clears the cache and history before the first load of the template's index.html.
        mWebView.clearCache(true)
        mWebView.clearHistory()
        mWebView.loadUrl(
            "file://" + Environment.getExternalStorageDirectory()
                .toString() + "/guangaoji/" + filename + "/index.html"
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init so that the synthetic view references resolve.
        setContentView(R.layout.activity_local_details)
        init()
        // Restored after init; this stays null on a first launch, when there is no saved state.
        templateJson = savedInstanceState?.getSerializable("templateJson") as TemplateJson?
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("templateJson", templateJson)
    }


    fun startSearch() {
        // Posts uid and shows the machine list when status is 1; otherwise it shows the server's
        // info text. Parse failures show a data-error toast, and onError shows a network-error
        // toast.
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {

            override fun onSuccess(str: String) {
                LogUtils.e(str)
                try {

                    val myposter = GsonUtils.parseJSON(str, Myposter::class.java)
                    if (myposter.status == 1) {
                        showMachineDialog(myposter.data)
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

    private fun getOkObject(): OkObject {

        val url = "https://api.poster-service.example/api/poster/myposter"
        val requestParams = HashMap<String, String>()
        // uid is the only parameter sent.
        requestParams["uid"] = uid

        return OkObject(requestParams, url)
    }

    /**
     * The dialog's width is set to 80% of the screen (1080 px gives 864) after show(). Any tap on
     * a row dismisses the dialog first, even when the checks then reject the machine.
     */
    private fun showMachineDialog(bandDeviceList: List<Myposter.Data>) {
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_machine_list, null)
        val alertDialog = AlertDialog.Builder(mContext!!, R.style.dialog).setView(dialogView).create()
        alertDialog.show()

        val mRecyclerView = dialogView.findViewById<RecyclerView>(R.id.mRecyclerView)

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        val spacing = DpUtils.convertDpToPixel(1f, mContext!!).toInt()
        val mSpaceDecoration = SpaceDecoration(
            spacing  // 上下左右的间距
        )

        // The dialog view is inflated anew on each call, so the list starts with no decorations
        // and the else branch adds the 1 dp spacing.
        if (mRecyclerView.itemDecorationCount > 0) {
            val itemDecoration = mRecyclerView.getItemDecorationAt(0)
            if (itemDecoration == null) {
                // 避免重复添加
                mRecyclerView.addItemDecoration(mSpaceDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(mSpaceDecoration)
        }

        val myPosterMachineAdapter = MyPosterMachineAdapter(
            R.layout.item_my_poster_machine,
            bandDeviceList
        )

        mRecyclerView.adapter = myPosterMachineAdapter
        myPosterMachineAdapter.notifyDataSetChanged()
        myPosterMachineAdapter.setOnItemClickListener { adapter, view, position ->
            alertDialog.dismiss()
            // State 0 machines and machines whose direction differs from this template's are
            // refused with a toast.
            if (bandDeviceList[position].state == 0) {
                ToastUtils.showShort("广告机不在线！")
                return@setOnItemClickListener
            }
            if (direction != bandDeviceList[position].direction) {
                ToastUtils.showShort("横竖屏不匹配")
                return@setOnItemClickListener
            }
            // Sends to the chosen machine's posterId, not to the activity's posterId field.
            SendFile(
                this@LocalDetailsActivity,
                filename,
                bandDeviceList[position].posterId,
                templateJson, mid
            ).setSendFile()
        }
        val dialogWindow = alertDialog.window
        dialogWindow!!.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        val d = resources.displayMetrics
        // 宽度为屏幕宽度的80%
        lp.width = (d.widthPixels * 0.8).toInt()
        dialogWindow.attributes = lp

    }

    /**
     * Bottom sheet at full screen width with an animation. Its three options each save through
     * saveData like Send does, then run ShareFile with mode 0, run it with mode 1, or open
     * ShareListActivity.
     */
    private fun shareDialog() {
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null)
        val alertDialog =
            AlertDialog.Builder(mContext, R.style.dialog).setView(dialogView).create()
        alertDialog.show()


        dialogView.findViewById<View>(R.id.viewWeChat).setOnClickListener {

            // Dismissing comes before the fast-click check, so the dialog closes even when the tap
            // is ignored.
            alertDialog.dismiss()
            if(ClickUtils.isFastClick()){
                return@setOnClickListener
            }
            if (!FileUtils.isFileExists(
                    File(
                        Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + "/conf.json"
                    )
                )
            ) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") {
                if (it != "null") {
                    var myvalue = JSONTokener(it).nextValue().toString()
                    LogUtils.e("unescapeJson",myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1))
                    var myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1)
                    LogUtils.e("value", it)
                    if (templateJson == null) {
                        templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                    }
                    val str = "var data =$myJson"
                    MyFileUtils.writeStringToFile(str, Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + filename + "/conf.json")
                }
                // Runs after the save step, so a "null" result still shares whatever templateJson
                // already holds, possibly null.
                ShareFile(this@LocalDetailsActivity, filename, templateJson, 0).thrRun()
            }
        }

        dialogView.findViewById<View>(R.id.viewFriends).setOnClickListener {
            alertDialog.dismiss()
            if(ClickUtils.isFastClick()){
                return@setOnClickListener
            }
            if (!FileUtils.isFileExists(
                    File(
                        Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + "/conf.json"
                    )
                )
            ) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") {
                if (it != "null") {
                    var myvalue = JSONTokener(it).nextValue().toString()
                    LogUtils.e("unescapeJson",myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1))
                    var myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1)
                    LogUtils.e("value", it)
                    if (templateJson == null) {
                        templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                    }
                    val str = "var data =$myJson"
                    MyFileUtils.writeStringToFile(str, Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + filename + "/conf.json")
                }
                ShareFile(this@LocalDetailsActivity, filename, templateJson, 1).thrRun()
            }
        }
        dialogView.findViewById<View>(R.id.viewShopOwner).setOnClickListener {
            alertDialog.dismiss()
            if(ClickUtils.isFastClick()){
                return@setOnClickListener
            }
            if (!FileUtils.isFileExists(
                    File(
                        Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + "/conf.json"
                    )
                )
            ) {
                ToastUtils.showShort("文件不存在")
                return@setOnClickListener
            }
            mWebView.evaluateJavascript("javascript:saveData()") {
                if (it != "null") {
                    var myvalue = JSONTokener(it).nextValue().toString()
                    LogUtils.e("unescapeJson",myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1))
                    var myJson = myvalue.substring(myvalue.indexOf("{"), myvalue.lastIndexOf("}")+1)
                    LogUtils.e("value", it)
                    if (templateJson == null) {
                        templateJson = GsonUtils.parseJSON(myJson, TemplateJson::class.java)
                    }
                    val str = "var data =$myJson"
                    MyFileUtils.writeStringToFile(str, Environment.getExternalStorageDirectory()
                        .toString() + "/guangaoji/" + filename + "/conf.json")
                }
                // Opens the share list with the folder name and the current templateJson.
                ShareListActivity.toShareList(mContext, filename, templateJson)
            }
        }

        dialogView.findViewById<ImageView>(R.id.imageClose).setOnClickListener {
            alertDialog.dismiss()
        }
        val dialogWindow = alertDialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.dialogFenXiang)         //添加动画
        val lp = dialogWindow.attributes
        val d = resources.displayMetrics
        // A factor of 1 keeps the window exactly as wide as the screen in pixels.
        lp.width = (d.widthPixels * 1)     //调整窗口宽度
        dialogWindow.attributes = lp
    }
}
