/*
 * Base class for portrait-only fragments that read a stored Uid, listen on EventBus, report resume
 * and pause to analytics, and offer two reusable progress dialogs. Subclasses implement six setup
 * hooks; init runs five of them in a fixed order, and onResume runs initData. The fragment is
 * registered on EventBus in onCreate and unregistered in onDestroy, so subclass overrides of
 * onEventMainThread receive events between those points. Each dialog pair keeps one instance,
 * reuses it while it exists, and clears it on dismissal so that the next show builds a new one.
 */
package com.syrovio.guanggao.base.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.KeyEvent
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.utils.BackHandlerHelper
import com.syrovio.guanggao.interfacepage.FragmentBackHandler
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseFragment: Fragment(), FragmentBackHandler {

    var isLogin: Boolean = false;
    open var mContext: Context? = null;
    protected var dialog: MaterialDialog? = null;
    private var mAlertDialog: AlertDialog? = null;
    /**
     * Gate for initData: it starts at 2016, so the first onResume runs initData and raises it to
     * 2017, and later resumes skip initData.
     */
    var changeControl: Int = 2016
    open lateinit var uid: String;
    var tokenTime: String? = null;


    protected abstract fun initSP();
    protected abstract fun initIntent();
    protected abstract fun findID();
    protected abstract fun setListeners();
    protected abstract fun initViews();
    protected abstract fun initData();


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        mContext = activity;

        // Falls back to an empty string when no Uid is stored, so the lateinit uid is always set
        // after onCreate.
        uid = SPUtils.getInstance().getString("Uid","");

        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  //强制竖屏

        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * Views are found before they are configured and given listeners; initData is not run here but
     * from onResume.
     */
    fun init() {
        initSP()
        initIntent()
        findID()
        initViews()
        setListeners()
    }


    @Subscribe
    open fun onEventMainThread(event: BaseEvent) {
    }

    private fun initLogin() {

    }

    override fun onResume() {
        super.onResume()

        // Paired with MobclickAgent.onPause in onPause, so the analytics calls follow the
        // fragment's visibility.
        MobclickAgent.onResume(mContext)

        initLogin()

        if (changeControl != 2017) {

            initData()
            changeControl++
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(mContext)
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed(): Boolean {
        return BackHandlerHelper.handleBackPress(this)
    }

    /****************************************** 进度条 *******************************************************/


    fun showDialog(contents: String) {

        // Hides the soft keyboard before the progress dialog appears.
        if (KeyboardUtils.isSoftInputVisible(activity!!)) {
            KeyboardUtils.hideSoftInput(activity!!)
        }

        var content = contents
        if (TextUtils.isEmpty(content)) {
            content = "加载中..."
        }

        try {
            if (dialog == null) {
                dialog = MaterialDialog.Builder(activity!!)
                        .content(content)
                        .widgetColorRes(R.color.colorAccent)
                        .canceledOnTouchOutside(false)
                        .progress(true, 0)
                        .build()
                dialog!!.show()


                dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 仅在首次按下返回键时关闭对话框并结束页面
                        if (event.repeatCount == 0) {
                            dialog.dismiss()
                            // The back key closes the dialog and also finishes the host activity.
                            activity!!.finish()
                        }
                    }
                    // Returning false leaves the key unconsumed, so the dialog's default back
                    // handling still runs.
                    false
                })
            } else {

                // On reuse only the text changes; the key listener set when the dialog was built
                // stays in place.
                dialog!!.setContent(content)

                dialog!!.show()
            }
        } catch (e: Exception) {
        }

    }

    fun dismissDialog() {

        try {
            // If no dialog exists, the !! throws and the catch ignores it, so the call does
            // nothing. The field is cleared only when the dialog was showing.
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null
            }
        } catch (e: Exception) {
        }
    }


    /*
    *
    * 进度条
    */
    fun showLoadingDialog() {
        try {
            if (mAlertDialog == null) {
                val dialog_progress = layoutInflater.inflate(R.layout.view_progress, null)
                // setCancelable(false) blocks the default back and outside-touch cancel, leaving
                // the key listener below to close it.
                mAlertDialog = AlertDialog.Builder(mContext!!, R.style.dialog)
                        .setView(dialog_progress)
                        .setCancelable(false)
                        .create()
                mAlertDialog!!.show()

                mAlertDialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 仅在首次按下返回键时关闭加载框
                        // A held back key repeats with higher counts; only the first press closes
                        // the dialog.
                        if (event.repeatCount == 0) {

                            cancelLoadingDialog()
                        }
                    }
                    false
                })


            } else {
                mAlertDialog!!.show()
            }
        } catch (e: Exception) {

        }

    }

    fun cancelLoadingDialog() {
        try {
            // Clearing the field makes the next showLoadingDialog build a new dialog and listener;
            // if none exists, the catch turns the call into a no-op.
            if (mAlertDialog!!.isShowing) {
                mAlertDialog!!.dismiss()
                mAlertDialog = null
            }
        } catch (e: Exception) {
        }

    }
}
