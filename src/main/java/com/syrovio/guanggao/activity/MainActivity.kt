/*
 * Runs the app's three-tab main screen, built on a fragment tab host whose tabs pair a label, a
 * selector icon and a fragment class by shared index. Navigation requests arrive in two ways. An
 * ExtraMap in the launching or a new intent goes through action(), which switches tab or opens
 * another activity. Event-bus events go through onEventMainThread. During data setup the screen
 * checks for an upgrade and starts downloading four zip archives to external storage, skipping any
 * whose file already exists.
 */
package com.syrovio.guanggao.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.MyApplication
import com.syrovio.guanggao.base.activity.BaseNoLeftActivity
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.utils.StatusBarColor
import com.syrovio.guanggao.base.utils.UpgradeUtils
import com.syrovio.guanggao.base.view.TabFragmentHost
import com.syrovio.guanggao.fragment.AnimationLibraryFragment
import com.syrovio.guanggao.fragment.BroadcastingConsoleNewFragment
import com.syrovio.guanggao.fragment.MyFragment
import com.syrovio.guanggao.modle.ExtraMap

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File

class MainActivity : BaseNoLeftActivity() {
    /**
     * The three arrays are parallel, so index 0, 1 and 2 give each tab its label, fragment class
     * and icon; they must keep the same length and order.
     */
    private val tabsItem = arrayOfNulls<String>(3)
    private val fragment = arrayOf<Class<*>>(BroadcastingConsoleNewFragment::class.java, AnimationLibraryFragment::class.java, MyFragment::class.java)
    private val imgRes = intArrayOf(R.drawable.selector_broadcasting, R.drawable.selector_animation, R.drawable.selector_my)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On KitKat and later the soft keyboard starts hidden, and the window pans instead of
        // resizing when it opens.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        setContentView(R.layout.activity_main)
        init()
    }

    override fun initSP() {

    }

    override fun initIntent() {
        // The cast is non-null, so the launching intent must carry an ExtraMap under this key.
        val extramap = intent.getSerializableExtra("ExtraMap") as ExtraMap
        action(extramap)

    }

    override fun initViews() {
        tabsItem[0] = "播控台"
        tabsItem[1] = "动画库"
        tabsItem[2] = "我的"
        // Each tab's spec tag is its label, which the change listener compares against.
        tabHost!!.setup(this, supportFragmentManager, R.id.realtab)
        val length = tabsItem.size
        for (i in 0 until length) {
            val view = layoutInflater.inflate(R.layout.tabs_item, null)
            val textView = view.findViewById<View>(R.id.tabs_text) as TextView
            val imageView = view.findViewById<View>(R.id.tabs_img) as ImageView
            textView.text = tabsItem[i]
            imageView.setImageResource(imgRes[i])
            if (tabHost != null) {
                tabHost!!.addTab(tabHost!!.newTabSpec(tabsItem[i]).setIndicator(view),
                        fragment[i], null)
            }
        }
        // Only the second tab's label passes true to setStatusTextColor; every other tab passes
        // false.
        tabHost!!.setOnTabChangedListener(TabHost.OnTabChangeListener { s ->
            if (s == "动画库") {
                StatusBarColor.setStatusTextColor(true, this@MainActivity)
            } else {
                StatusBarColor.setStatusTextColor(false, this@MainActivity)
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps later getIntent() calls in step with the newest request.
        setIntent(intent)
        val extramap = intent!!.getSerializableExtra("ExtraMap") as ExtraMap
        action(extramap)
    }


    override fun setListeners() {}

    override fun onEventMainThread(event: BaseEvent) {
        // Each event action selects one tab: chongXinDL selects 2, aFragment selects 1 and
        // bFragment selects 0; other actions leave the tab unchanged.
        if (event.action == BaseEvent.chongXinDL) {
            tabHost!!.currentTab = 2
        }
        if (event.action == BaseEvent.aFragment) {
            tabHost!!.currentTab = 1
        }
        if (event.action == BaseEvent.bFragment) {
            tabHost!!.currentTab = 0
        }
    }


    override fun initData() {
        UpgradeUtils.checkUpgrade(mContext, "http://pop.vendor.example/api/index/version")
        showDialog("初始化信息..")
        setDown("http://popstore.vendor.example/upload/default/image1.zip", "currencyimage")
        setDown("http://popstore.vendor.example/upload/default/image0.zip", "currencyimageh")
        setDown("http://popstore.vendor.example/upload/default/video1.zip", "currencyvideo")
        setDown("http://popstore.vendor.example/upload/default/video0.zip", "currencyvideoh")
        dismissDialog()
    }

    private fun setDown(mUrl: String, fileName: String) {
        // The only check is whether the target zip exists, so a present file means no request; for
        // example, currencyvideo maps to currencyvideo.zip in that folder.
        val file = File(Environment.getExternalStorageDirectory().canonicalPath + "/广告机/" + fileName + ".zip")
        if (file.exists()) {
            return
        }
        // ApiClient writes to the same folder and file name that was checked above, so a saved
        // file makes later calls return early; success only logs, and failure shows a short toast.
        ApiClient.downLoadFile(mContext!!, mUrl, "广告机", "$fileName.zip", object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e("file", s)
            }

            override fun onError() {
                ToastUtils.showShort("下载失败")
            }
        })
    }


    /**
     * A null map does nothing. Codes app_i, app_find and app_my select tabs 0, 1 and 2. app_msg
     * opens NewsActivity, web opens CurrencyWebviewActivity with the map's url and title as
     * extras, and unknown codes are ignored.
     */
    private fun action(extramap: ExtraMap?) {
        if (extramap != null) {
            val i = Intent()
            when (extramap.code) {
                "app_my" -> tabHost!!.setCurrentTab(2)
                "app_msg" -> {
                    i.setClass(this@MainActivity, NewsActivity::class.java)
                    startActivity(i)
                }
                "web" -> {
                    i.setClass(this@MainActivity, CurrencyWebviewActivity::class.java)
                    i.putExtra("mUrl", extramap.url)
                    i.putExtra("title", extramap.title)
                    startActivity(i)
                }
                "app_i" -> tabHost!!.setCurrentTab(0)
                "app_find" -> tabHost!!.setCurrentTab(1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sets the application-wide activity reference to null when this screen is destroyed.
        MyApplication.instance.activity = null
    }
}
