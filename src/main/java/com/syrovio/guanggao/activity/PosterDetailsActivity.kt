/*
 * Shows one poster template fetched from the server by the id passed in the intent, and lets the
 * user preview it, like it, share it or download it for editing. getMould posts mid and uid,
 * parses the reply into mouldDetail, then fills the title, tags, author, like state and two
 * horizontal lists and loads a preview page. Two WebViews hold the two layouts of the template.
 * The direction field picks which one is shown and which archive is downloaded. Every tap that
 * reads mouldDetail first checks that a reply has arrived, since the field is lateinit.
 */
package com.syrovio.guanggao.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.RelatedAdapter
import com.syrovio.guanggao.adapter.TagsAdapter
import com.syrovio.guanggao.adapter.UsePersonnelAdapter
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.ClickUtils
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.MyDialog
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.MouldDetail
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_poster_details.*

import java.util.HashMap

class PosterDetailsActivity : BaseActivity() {
    /**
     * Set only in getMould's success path, so it stays uninitialized until the first parsable
     * reply; listeners test ::mouldDetail.isInitialized before reading it.
     */
    private lateinit var mouldDetail: MouldDetail
    /**
     * Template id read from the "id" extra; sent as "mid" in both the detail and the like
     * requests.
     */
    private lateinit var mid: String
    private lateinit var mSettings: WebSettings
    private lateinit var mSettings1: WebSettings
    private lateinit var tagsAdapter: TagsAdapter
    private lateinit var relatedAdapter: RelatedAdapter
    private lateinit var usePersonnelAdapter: UsePersonnelAdapter
    /**
     * 1 selects mWebView with mould.web and mould.upload; 0 selects mWebView1 with mould.web1 and
     * mould.upload1. It starts at 1 and is passed on to the editor screen.
     */
    private var direction: Int = 1//方向
    /**
     * Created in initViews and handed to MyDialog.wxShare1 by both share buttons.
     */
    private var api: IWXAPI? = null


    override fun initSP() {
    }

    override fun initIntent() {
        // Must run before getMould, because getOkObject and getLikethisOkObject read mid.
        mid = intent.getStringExtra("id")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        // Kept in the api field so shareDialog can pass the same instance to every share call.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        imageRight.visibility = View.VISIBLE
        imageRight.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.poster_details_share))
        // This client is replaced in setListeners by one that overrides URL loading; the settings
        // below stay in effect.
        mWebView.webViewClient = WebViewClient()
        mSettings = mWebView.settings
        mSettings.javaScriptEnabled = true
        mSettings.javaScriptCanOpenWindowsAutomatically = true
        mSettings.loadWithOverviewMode = false
        mSettings.useWideViewPort = true
        // The first view uses the default cache policy, while mWebView1 below is set to
        // LOAD_NO_CACHE. The alternate layout is therefore fetched again on each toggle.
        mSettings.cacheMode = WebSettings.LOAD_DEFAULT
        mSettings.mediaPlaybackRequiresUserGesture = false
        mSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // mixedContentMode needs Lollipop or newer, so the call is skipped on older devices.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        mSettings.domStorageEnabled = true
        mWebView1.webViewClient = WebViewClient()
        mSettings1 = mWebView1.settings
        mSettings1.javaScriptEnabled = true
        //支持DOM
        mSettings1.domStorageEnabled = true
        mSettings1.javaScriptCanOpenWindowsAutomatically = true
        mSettings1.loadWithOverviewMode = false
        mSettings1.useWideViewPort = true
        mSettings1.cacheMode = WebSettings.LOAD_NO_CACHE
        mSettings1.mediaPlaybackRequiresUserGesture = false
        initRecycler()
    }

    /**
     * All three lists scroll horizontally with a transparent gap between items: 5dp for tags, 10dp
     * for the recommended and user lists. Adapters are attached later, in getMould.
     */
    private fun initRecycler() {
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerTags.layoutManager = layoutManager
        // Converts 5dp to pixels for the current screen density and truncates to Int. For example,
        // at density 3.0 this gives 15 px.
        val dpValue = DpUtils.convertDpToPixel(5f, mContext!!).toInt()
        val decoration = DividerDecoration(Color.TRANSPARENT, dpValue, 0, 0)//令分割线与设定值一致
        // No gap is drawn after the last item, so the spacing only separates neighbours.
        decoration.setDrawLastItem(false)
        // The decoration is added when the list has none. If a decoration is already at index 0,
        // nothing is added, so repeat calls do not stack extra gaps.
        if (recyclerTags.itemDecorationCount > 0) {
            if (recyclerTags.getItemDecorationAt(0) == null) {
                recyclerTags.addItemDecoration(decoration)
            }
        } else {
            recyclerTags.addItemDecoration(decoration)
        }
        val layoutManagerR = LinearLayoutManager(mContext)
        layoutManagerR.orientation = LinearLayoutManager.HORIZONTAL
        recyclerRecommend.layoutManager = layoutManagerR
        val dpValueR = DpUtils.convertDpToPixel(10f, mContext!!).toInt()
        val decorationR = DividerDecoration(Color.TRANSPARENT, dpValueR, 0, 0)//令分割线与设定值一致
        decorationR.setDrawLastItem(false)
        if (recyclerRecommend.itemDecorationCount > 0) {
            if (recyclerRecommend.getItemDecorationAt(0) == null) {
                recyclerRecommend.addItemDecoration(decorationR)
            }
        } else {
            recyclerRecommend.addItemDecoration(decorationR)
        }
        val layoutManagerU = LinearLayoutManager(mContext)
        layoutManagerU.orientation = LinearLayoutManager.HORIZONTAL
        recyclerUse.layoutManager = layoutManagerU
        val dpValueU = DpUtils.convertDpToPixel(10f, mContext!!).toInt()
        val decorationU = DividerDecoration(Color.TRANSPARENT, dpValueU, 0, 0)//令分割线与设定值一致
        decorationU.setDrawLastItem(false)
        if (recyclerUse.itemDecorationCount > 0) {
            if (recyclerUse.getItemDecorationAt(0) == null) {
                recyclerUse.addItemDecoration(decorationU)
            }
        } else {
            recyclerUse.addItemDecoration(decorationU)
        }

    }

    /**
     * 弹出分享dialog
     */
    private fun shareDialog() {
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_url, null)
        val alertDialog = AlertDialog.Builder(mContext, R.style.dialog).setView(dialogView).create()
        alertDialog.show()
        dialogView.findViewById<View>(R.id.viewWeChat).setOnClickListener {
            // The dialog is dismissed before the fast-click check, so a rapid second tap still
            // closes the sheet but does not share twice.
            alertDialog.dismiss()
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // The two targets differ only in the int passed here (0 versus 1). Both share the
            // vertical page URL, mould.web, whatever the current direction.
            MyDialog.wxShare1(mContext, api, 0, mouldDetail.mould.web, mouldDetail.mould.name, mouldDetail.mould.intro, mouldDetail.mould.cover)
        }

        dialogView.findViewById<View>(R.id.viewFriends).setOnClickListener {
            alertDialog.dismiss()
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            MyDialog.wxShare1(mContext, api, 1, mouldDetail.mould.web, mouldDetail.mould.name, mouldDetail.mould.intro, mouldDetail.mould.cover)
        }
        dialogView.findViewById<ImageView>(R.id.imageCancel).setOnClickListener {
            alertDialog.dismiss()
        }
        val dialogWindow = alertDialog.window
        // alertDialog.window is read after show(), and the !! assumes the dialog has a window at
        // that point.
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        //设置弹出动画
        dialogWindow.setWindowAnimations(R.style.dialogFenXiang)
        //设置对话框大小
        val lp = dialogWindow.attributes
        val d = resources.displayMetrics
        // The width multiplier of 1 makes the sheet exactly as wide as the screen in pixels.
        lp.width = d.widthPixels * 1
        dialogWindow.attributes = lp
    }

    /**
     * 设置监听
     */
    override fun setListeners() {
        imageRight.setOnClickListener {
            // The share icon does nothing until the detail reply has been parsed.
            if (!::mouldDetail.isInitialized) return@setOnClickListener
            shareDialog()
        }
        imageLike.setOnClickListener {
            // The heart icon and the count text run the same request; the new state shows only
            // after the reload that getLikethis triggers.
            getLikethis()
        }
        textFabulous.setOnClickListener {
            getLikethis()
        }
        viewChange.setOnClickListener {
            // The toggle is only visible when mould.direction is 0, but it still checks for data
            // because it reads the URLs.
            if (!::mouldDetail.isInitialized) return@setOnClickListener
            // Flips between the two layouts. It hides one WebView, shows the other, reloads the
            // URL for the new side and updates the icon and label. It also flips direction, which
            // later changes the archive downloaded by viewUseNow.
            if (direction == 1) {
                mWebView1.visibility = View.VISIBLE
                mWebView.visibility = View.GONE
                mWebView1.loadUrl(mouldDetail.mould.web1)
                direction = 0
                imageChange.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.image_vertical_plate))
                textChange.text = "切换竖版"
            } else {
                mWebView1.visibility = View.GONE
                mWebView.visibility = View.VISIBLE
                mWebView.loadUrl(mouldDetail.mould.web)
                direction = 1
                imageChange.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.image_horizontal_plate))
                textChange.text = "切换横版"

            }
        }
        // Returning true tells WebView the request is handled, so links or redirects started
        // inside the preview do not navigate. Only the URLs loaded by this class are shown.
        mWebView.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return true
            }
        }
        mWebView1.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return true
            }
        }
        // Both WebViews drive the same progressBar. It is shown with the current percentage while
        // loading and hidden at 100.
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                    //网页加载完成
                } else {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                    //加载中
                }
            }
        }
        mWebView1.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                    //网页加载完成
                } else {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                    //加载中
                }
            }
        }
        imageback.setOnClickListener {
            finish()
        }
        viewUseNow.setOnClickListener {
            if (!::mouldDetail.isInitialized) return@setOnClickListener
            // If storage write permission is missing, it is requested with code 1 and this tap
            // ends. The download starts only on a later tap once permission is granted.
            if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                return@setOnClickListener
            }
            // The timestamp is used both in the file name and as the "times" extra, so the editor
            // receives the exact value the file was named with.
            val times = System.currentTimeMillis()
            // The millisecond time is joined to the user id as text. For example, 1700000000000
            // and uid "42" give "170000000000042", saved as "170000000000042.zip".
            val fileName = times.toString() + uid
            showDialog("下载中..")
            // direction 1 downloads mould.upload and 0 downloads mould.upload1, matching the
            // preview currently shown.
            val mUrl = if (direction == 1) mouldDetail.mould.upload else mouldDetail.mould.upload1
            // The archive is stored under the "guangaoji" folder name. On success, s is passed to
            // the editor as the "file" extra.
            ApiClient.downLoadFile(mContext, mUrl, "guangaoji", fileName + ".zip",
                    object : ApiClient.CallBack {
                        override fun onSuccess(s: String) {
                            dismissDialog()
                            LogUtils.e("file",s)
                            val intent = Intent()
                            intent.putExtra("file", s)
                            intent.putExtra("fileName", fileName)
                            intent.putExtra("title", mouldDetail.mould.name)
                            intent.putExtra("cover", mouldDetail.mould.cover)
                            intent.putExtra("id", mouldDetail.mould.id.toString())
                            intent.putExtra("times", times)
                            // direction is read when the download finishes, not when it starts, so
                            // it carries whatever layout is selected at that moment.
                            intent.putExtra("direction", direction)
                            // The editor gets the downloaded path, the base file name without
                            // ".zip", title, cover, id, timestamp and direction.
                            intent.setClass(mContext, PosterEditorActivity::class.java)
                            startActivity(intent)
                        }

                        override fun onError() {
                            dismissDialog()
                            ToastUtils.showShort("下载失败")
                        }

                    })

        }
        viewMore.setOnClickListener {
            finish()
        }
        viewShare.setOnClickListener {

        }
    }

    override fun initData() {
        getMould()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poster_details)
        // The hook methods in this class read views from activity_poster_details, so the content
        // view is set before the inherited init() call.
        init()
    }


    override fun onEventMainThread(event: BaseEvent) {
        // Closes this screen when a bFragment event arrives; all other event actions are ignored.
        if (event.action == BaseEvent.bFragment) {
            finish()
        }
    }


    /**
     * Fetches the detail and rebuilds the whole screen from it. It is called on start and again
     * after every successful like, so the web page and adapters are recreated each time.
     */
    private fun getMould() {
        showDialog("")
        // Any exception thrown while parsing or binding the reply is caught below and shown as a
        // generic data error toast.
        ApiClient.post(mContext, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e(s)
                try {
                    mouldDetail = GsonUtils.parseJSON(s, MouldDetail::class.java)
                    if (mouldDetail.status == 1) {
                        // Only the WebView for the current direction is loaded. After a like, this
                        // reloads the page the user is already viewing.
                        if (direction == 1) mWebView.loadUrl(mouldDetail.mould.web) else mWebView1.loadUrl(mouldDetail.mould.web1)
                        // A template with direction 0 offers the layout toggle; any other value
                        // hides it.
                        if (mouldDetail.mould.direction == 0) {
                            viewChange.visibility = View.VISIBLE

                        } else {
                            viewChange.visibility = View.GONE
                        }
                        titleText.text = mouldDetail.mould.name
                        textTitle.text = mouldDetail.mould.intro
                        tagsAdapter = TagsAdapter(R.layout.item_tags, mouldDetail.mould.tags)
                        recyclerTags.adapter = tagsAdapter
                        // The cover image is cropped to a circle for the header. The placeholder
                        // shows until it loads or if it fails.
                        GlideApp.with(mContext).asBitmap().load(mouldDetail.mould.cover).apply(RequestOptions.bitmapTransform(CircleCrop())).placeholder(R.mipmap.image_empty).into(imageHeader!!)
                        textAuthor.text = mouldDetail.mould.author
                        textFabulous.text = mouldDetail.mould.zan.toString()
                        // islike 1 shows the filled heart; any other value shows the outline icon.
                        if (mouldDetail.islike == 1) {
                            imageLike.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.heart_fill))
                        } else {
                            imageLike.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.like))
                        }

                        relatedAdapter = RelatedAdapter(R.layout.item_related_img, mouldDetail.commend)
                        recyclerRecommend.adapter = relatedAdapter
                        usePersonnelAdapter = UsePersonnelAdapter(R.layout.item_use_personnel, mouldDetail.use)
                        recyclerUse.adapter = usePersonnelAdapter
                    } else {
                        // When status is not 1, only the server's info text is shown and the views
                        // keep their previous content.
                        ToastUtils.showShort(mouldDetail.info)
                    }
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
     * Builds the detail request from mid and the inherited uid. Both keys are always present in
     * the map.
     */
    private fun getOkObject(): OkObject {
        val url = "http://api.example/api/mould/detail"
        val params = HashMap<String, String>()
        params["mid"] = mid
        params["uid"] = uid
        return OkObject(params, url)
    }


    /**
     * Sends the like request for this template and user. On status 1 the displayed count and heart
     * come from the fresh getMould reply rather than local changes.
     */
    private fun getLikethis() {
        showDialog("")
        ApiClient.post(mContext!!, getLikethisOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e(s)
                try {
                    val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        getMould()
                    } else {
                        ToastUtils.showShort(currencyJson.info)
                    }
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
     * Uses the same parameters as the detail request but posts to the like endpoint.
     */
    private fun getLikethisOkObject(): OkObject {
        val url = "http://api.example/api/mould/likethis"
        val params = HashMap<String, String>()
        params["mid"] = mid
        params["uid"] = uid
        return OkObject(params, url)
    }
}
