/*
 * Runs a code scanner by placing the zxing CaptureFragment in this screen and listening through
 * analyzeCallback. A successful, non-empty decode is stored as poster_id, passed under the
 * "poster_id" extra to BindPosterActivity, and the scanner closes. A failed decode shows a toast
 * and keeps scanning. bandMachine posts uid and poster_id and reports the server's reply in a
 * finish dialog.
 */
package com.syrovio.guanggao.activity

import android.graphics.Bitmap
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.CurrencyJson
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils

class ScanActivity : BaseActivity() {
    /**
     * Assigned only in onAnalyzeSuccess; being lateinit, any read before a decode throws.
     */
    private lateinit var poster_id: String

    private val analyzeCallback = object : CodeUtils.AnalyzeCallback {

        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            LogUtils.e("result", result)
            poster_id = result

            // An empty decode is ignored, leaving the scanner open with no message.
            if (!TextUtils.isEmpty(poster_id)) {
                val intent = Intent()
                intent.setClass(mContext, BindPosterActivity::class.java)
                intent.putExtra("poster_id", poster_id)
                startActivity(intent)
                // Finishing here means Back from the binding screen skips the scanner.
                finish()
            }
        }

        override fun onAnalyzeFailed() {
            ToastUtils.showShort("扫描失败！")
        }
    }

    override fun initSP() {
    }

    override fun initIntent() {
    }

    override fun initViews() {
        val viewBar = findViewById<LinearLayout>(R.id.viewBar)
        val layoutParams = viewBar.layoutParams
        // Extend the title bar below the status bar
        layoutParams.height = (resources.getDimension(R.dimen.dp_45) + BarUtils.getStatusBarHeight()).toInt()
        // With dp_45 at 135 px and a 63 px status bar the bar becomes 198 px; toInt drops any
        // fractional pixel.
        viewBar.layoutParams = layoutParams
        val captureFragment = CaptureFragment()
        // Decoded results from the fragment arrive in analyzeCallback above.
        captureFragment.setAnalyzeCallback(analyzeCallback)
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment).commit()
    }

    override fun setListeners() {
        findViewById<TextView>(R.id.textCancel).setOnClickListener { finish() }
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        init()
    }

    private fun bandMachine() {
        ApiClient.post(mContext, okObject, object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                try {
                    val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    // Status 1 counts as success; any other status shows the server's info text,
                    // while parse exceptions and onError show the same generic failure message.
                    if (currencyJson.status == 1) {
                        showFinishDialog("绑定成功！")
                    } else {
                        showFinishDialog(currencyJson.info)
                    }
                } catch (e: Exception) {
                    showFinishDialog("绑定失败！")
                }

            }

            override fun onError() {
                showFinishDialog("绑定失败！")
            }
        })
    }

    private val okObject: OkObject
        get() {
            val url = "http://api.example/api/poster/addone"
            val params = HashMap<String, String>()
            params["uid"] = uid
            params["poster_id"] = poster_id
            return OkObject(params, url)
        }
}
