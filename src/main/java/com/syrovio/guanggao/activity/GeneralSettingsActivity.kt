/*
 * Settings screen that shows cache size, app version and the size of the local template folder,
 * and lets the user check for updates, open the about page, clear cache or templates, and switch
 * push delivery on or off. The layout is set in onCreate before init() runs. mPushService is
 * assigned in initViews and used by the switch listener, so initViews must run before any switch
 * change.
 */
package com.syrovio.guanggao.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AlertDialog

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.utils.DataCleanManager
import com.syrovio.guanggao.base.utils.UpgradeUtils
import kotlinx.android.synthetic.main.activity_general_settings.*

class GeneralSettingsActivity : BaseActivity() {

    // Stays null until initViews assigns it; the switch listener dereferences it with !!.
    private var mPushService: CloudPushService? = null

    override fun initSP() {

    }

    override fun initIntent() {

    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        mPushService = PushServiceFactory.getCloudPushService()
        titleText.text = "通用设置"
        textCache.text = DataCleanManager.getTotalCacheSize(mContext)
        textVersion.text = "V${AppUtils.getAppVersionName()}"
        // Measures the guangaoji folder under the external storage root; the clear-template dialog
        // deletes and re-measures the same path, so all three path strings must match.
        textTemplate.text = FileUtils.getSize(Environment.getExternalStorageDirectory().toString()+"/guangaoji")
    }

    override fun setListeners() {
        viewCheckUpdate.setOnClickListener {
            UpgradeUtils.checkUpgrade(mContext, "http://pop.app.example/api/index/version")
        }
        viewAbout.setOnClickListener {
            CurrencyWebviewActivity.loadUrl(mContext, "http://pop.app.example/api/article/info/type/about.html", "关于我们")
        }
        imageback.setOnClickListener { finish() }
        // Nothing is deleted unless the user presses the positive button; cancelling only closes
        // the dialog.
        viewClearTemplate.setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定删除所有本地模板？")
                    .setPositiveButton("确定") { dialog, _ ->
                        dialog.dismiss()
                        FileUtils.deleteAllInDir(Environment.getExternalStorageDirectory().toString()+"/guangaoji")
                        // Re-measured after deletion so the label shows the emptied folder's size.
                        textTemplate.text = FileUtils.getSize(Environment.getExternalStorageDirectory().toString()+"/guangaoji")
                    }
                    .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.create().show()
        }
        viewCache.setOnClickListener {
            DataCleanManager.clearAllCache(mContext)
            // Recomputed after clearing so the label reflects what remains; the toast is shown
            // without checking the outcome.
            textCache.text = DataCleanManager.getTotalCacheSize(mContext)
            ToastUtils.showShort("清理成功")
        }
        // newState picks turning the channel on or off; the result is only reported by a toast,
        // and the switch keeps its new position either way.
        switchMsg.setOnCheckedChangeListener { _, newState ->
            if (newState) {
                mPushService!!.turnOnPushChannel(object : CommonCallback {
                    override fun onSuccess(p0: String?) {
                        ToastUtils.showShort("操作成功")
                    }

                    override fun onFailed(p0: String?, p1: String?) {
                        ToastUtils.showShort("操作失败")
                    }
                })
            } else {
                mPushService!!.turnOffPushChannel(object : CommonCallback {
                    override fun onSuccess(p0: String?) {
                        ToastUtils.showShort("操作成功")
                    }

                    override fun onFailed(p0: String?, p1: String?) {
                        ToastUtils.showShort("操作失败")
                    }
                })
            }
        }
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init() so the synthetic view references used in setup
        // resolve to inflated views.
        setContentView(R.layout.activity_general_settings)
        init()
    }
}
