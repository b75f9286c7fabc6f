/*
 * Base for portrait screens that close on a left-edge swipe. onCreate reads the stored uid, sets
 * up the window and registers for EventBus events, and onDestroy undoes the registration and
 * closes any open dialog. Subclasses call init, which runs their setup hooks in order and arms a
 * counter, so onResume calls initData on the next resume and afterwards only when
 * AppConstants.changeControl moves. Two dialogs are cached separately: a MaterialDialog in dialog
 * and a custom loading dialog in mAlertDialog.
 */
package com.syrovio.guanggao.base.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.KeyEvent
import android.view.WindowManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.utils.AppConstants
import com.syrovio.guanggao.base.utils.DeviceUtils
import com.umeng.analytics.MobclickAgent
import me.imid.swipebacklayout.lib.SwipeBackLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity : SwipeBackActivity() {
    /**
     * Set to this activity in onCreate; reading it before then throws because it is lateinit.
     */
    lateinit var mContext: Context
        protected set
    /**
     * Holds either the progress dialog from showDialog or the message dialog from
     * showFinishDialog, so dismissDialog closes whichever one is present.
     */
    protected var dialog: MaterialDialog? = null
    private var mAlertDialog: AlertDialog? = null
    private var mSwipeBackLayout: SwipeBackLayout? = null
    /**
     * Read from shared preferences in onCreate, with an empty string when no Uid is stored.
     */
    open lateinit var uid: String
    /**
     * Compared with AppConstants.changeControl in onResume to decide whether to reload data; init
     * resets it.
     */
    private var changeControl = 2016

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        uid = SPUtils.getInstance().getString("Uid", "")

        DeviceUtils.setFullScreenTran(this)
        // The keyboard starts hidden, and the window pans instead of resizing when the keyboard
        // opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        mSwipeBackLayout = swipeBackLayout
        mSwipeBackLayout!!.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT)
        // The check avoids a second register call, which EventBus rejects. onEventMainThread gives
        // this class the @Subscribe method that register requires.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Closes the progress and loading dialogs so they do not outlive the activity window.
        dismissDialog()
        cancelLoadingDialog()
    }

    /**
     * onCreate does not call this, so each subclass must. Views are built before listeners attach,
     * and initData is left to onResume.
     */
    fun init() {
        // Setting the counter one below the constant forces a reload on the next resume. For
        // example, with a constant of 5 the field becomes 4; onResume sees 4 != 5, calls initData
        // and moves the field to 5, and later resumes skip until the constant changes.
        changeControl = AppConstants.changeControl - 1
        initSP()
        initIntent()
        initViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // The field rises by one per resume. If the constant jumped by two, it takes two resumes,
        // each calling initData, to catch up.
        if (changeControl != AppConstants.changeControl) {
            initData()
            changeControl++
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    protected abstract fun initSP()

    protected abstract fun initIntent()

    protected abstract fun initData()

    protected abstract fun initViews()

    protected abstract fun setListeners()

    /**
     * Empty by default; subclasses override it to handle events posted while this activity is
     * registered.
     */
    @Subscribe
    open fun onEventMainThread(event: BaseEvent) {

    }

    fun showDialog(contents: String) {
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
        }
        // An empty message falls back to the default loading text.
        val content = if (TextUtils.isEmpty(contents)) {
            "加载中..."
        } else {
            contents
        }
        try {
            // The first call builds and shows an indeterminate progress dialog. Later calls reuse
            // that dialog and only replace its text.
            if (dialog == null) {
                dialog = MaterialDialog.Builder(mContext)
                        .content(content)
                        .widgetColorRes(R.color.colorAccent)
                        .canceledOnTouchOutside(false)
                        .progress(true, 0)
                        .build()
                dialog!!.show()
                // On the first key event of a back press (repeatCount 0), the handler closes the
                // dialog and finishes the activity. Returning false leaves the event unconsumed.
                dialog!!.setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) { //监听返回键
                        if (event.repeatCount == 0) {
                            dialog.dismiss()
                            finish()
                        }
                    }
                    false
                }
            } else {
                dialog!!.setContent(content)
                dialog!!.show()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The reference is cleared only if the dialog was showing, so a hidden dialog stays cached for
     * the next showDialog.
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

    /**
     * This dialog is not cancelable, so its button, which finishes the activity, is the only way
     * out. If building the dialog throws, the activity finishes at once.
     */
    fun showFinishDialog(content: String) {
        val content = if (TextUtils.isEmpty(content)) {
            "未知错误"
        } else {
            content
        }
        try {
            dialog = MaterialDialog.Builder(mContext).title("提示")
                    .content(content)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .negativeText("确定")
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }
                    .show()
        } catch (e: Exception) {
            finish()
        }
    }

    fun showLoadingDialog() {
        try {
            // The first call inflates the progress layout into a non-cancelable dialog; later
            // calls reshow the cached instance.
            if (mAlertDialog == null) {
                val dialog_progress = layoutInflater.inflate(R.layout.view_progress, null)
                mAlertDialog = AlertDialog.Builder(this, R.style.dialog).setView(dialog_progress).setCancelable(false).create()
                mAlertDialog!!.show()
                // A back press on its first key event closes this dialog and finishes the
                // activity, without consuming the event.
                mAlertDialog!!.setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) { //监听返回键
                        if (event.repeatCount == 0) {
                            cancelLoadingDialog()
                            finish()
                        }
                    }
                    false
                }
            } else {
                mAlertDialog!!.show()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * As with dismissDialog, the cached dialog is dropped only if it was showing.
     */
    fun cancelLoadingDialog() {
        try {
            if (mAlertDialog != null) {
                if (mAlertDialog!!.isShowing) {
                    mAlertDialog!!.dismiss()
                    mAlertDialog = null
                }
            }
        } catch (e: Exception) {

        }
    }

}
