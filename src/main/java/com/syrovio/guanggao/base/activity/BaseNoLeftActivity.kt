/*
 * Lifecycle base on a plain AppCompatActivity, without swipe-back or a soft-input mode. It sets a
 * fullscreen portrait window, loads the uid, and runs subclass setup through init, using the same
 * counter-driven initData on resume as BaseActivity. EventBus registration happens in onStart and
 * is removed only in onDestroy, so the activity still receives events while stopped. Only a
 * MaterialDialog is cached.
 */
package com.syrovio.guanggao.base.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.SPUtils
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.utils.AppConstants
import com.syrovio.guanggao.base.utils.DeviceUtils
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseNoLeftActivity : AppCompatActivity() {
    /**
     * Nullable and set in onCreate, so the dialog builders assert it with !!.
     */
    open var mContext: Context? = null
    open lateinit var uid: String
    protected var dialog: MaterialDialog? = null
    /**
     * Same reload counter as in BaseActivity: init puts it one below AppConstants.changeControl,
     * so the next onResume calls initData.
     */
    private var changeControl = 2016

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        uid = SPUtils.getInstance().getString("Uid", "")
        DeviceUtils.setFullScreenTran(this)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return from the stopped state, and the check keeps repeated starts
        // from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering only here matches registration that lasts across stop and restart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    fun init() {
        changeControl = AppConstants.changeControl - 1
        initSP()
        initIntent()
        initViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        if (changeControl != AppConstants.changeControl) {
            initData()
            changeControl++
        }
    }

    protected abstract fun initSP()

    protected abstract fun initIntent()

    protected abstract fun initData()

    protected abstract fun initViews()

    protected abstract fun setListeners()

    @Subscribe
    open fun onEventMainThread(event: BaseEvent) {

    }

    fun showDialog(content: String) {
        val mContent = if (TextUtils.isEmpty(content)) {
            "加载中..."
        } else {
            content
        }
        try {
            // On reuse only show() is called, so text passed on later calls is not applied to an
            // existing dialog.
            if (dialog == null) {
                dialog = MaterialDialog.Builder(mContext!!)
                        .content(mContent)
                        .canceledOnTouchOutside(false)
                        .progress(true, 0)
                        .build()
                dialog!!.show()
                // A back press on its first key event closes the dialog and finishes the activity,
                // leaving the event unconsumed.
                dialog!!.setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) { //监听返回键
                        if (event.repeatCount == 0) {
                            dialog.dismiss()
                            finish()
                        }
                    }
                    false
                }
            } else
                dialog!!.show()
        } catch (e: Exception) {

        }
    }

    /**
     * Unlike BaseActivity's version, cancelable is left at the builder default; the positive
     * button dismisses the dialog and finishes the activity. If building the dialog throws, the
     * activity finishes directly.
     */
    fun showFinishDialog(content: String) {
        val mContent = if (TextUtils.isEmpty(content)) {
            "未知错误"
        } else {
            content
        }
        try {
            dialog = MaterialDialog.Builder(mContext!!).title("提示")
                    .content(mContent)
                    .positiveText("确定")
                    .onPositive { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }
                    .canceledOnTouchOutside(false)
                    .show()

        } catch (e: Exception) {
            finish()
        }
    }

    /**
     * The cached dialog is dropped only if it was showing, so a hidden one is reused by the next
     * showDialog.
     */
    fun dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                    dialog = null
                }
            }
        } catch (e: Exception) {

        }
    }

}
