/*
 * Shows one poster device's details and lets the user rename it, restart it, clear its unused
 * templates, unbind it, or switch its template orientation. initData calls getInfo, which loads
 * the device record and fills the name, orientation highlight and storage views. It also stores
 * the orientation in direction and the name in machineName, which later dialogs and requests read.
 * Each button opens a confirmation dialog; on confirm it posts a form to the backend through
 * ApiClient, parses the reply with GsonUtils and treats status 1 as success. Every change that
 * succeeds posts a BaseEvent.changeMachine on the default EventBus so that other subscribers can
 * refresh.
 */
package com.syrovio.guanggao.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.view.TwoButtonEditDialog
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.GetMachineInfo
import org.greenrobot.eventbus.EventBus

class MyPosterMachineActivity : BaseActivity() {

    /**
     * Device id from the launching intent; every request built here sends it as poster_id.
     */
    private var posterId: String = ""

    /**
     * Orientation as a string: "1" is vertical and "0" is horizontal, matching the dialogs below.
     * It holds "1" until getInfo overwrites it with the server value.
     */
    var direction = "1"

    /**
     * Last name loaded by getInfo; the rename dialog shows it as the starting text.
     */
    var machineName = ""

    override fun initSP() {

    }

    override fun initIntent() {
        // The id arrives under the extra key "poster_id", the same key the request maps use.
        posterId = intent.getStringExtra("poster_id")
    }

    override fun initViews() {

        val viewBar = findViewById<LinearLayout>(R.id.viewBar)
        val viewParam = viewBar.layoutParams
        // The bar height is the 45dp dimension plus the status bar height in pixels. For example,
        // 135px plus 72px gives 207px.
        viewParam.height = (resources.getDimension(R.dimen.dp_45) + BarUtils.getStatusBarHeight()).toInt()
        findViewById<LinearLayout>(R.id.viewBar).layoutParams = viewParam
    }

    override fun setListeners() {

        findViewById<ImageView>(R.id.imageEdit).setOnClickListener {

            // The dialog is filled with machineName, so the user edits the current name rather
            // than typing it from scratch.
            val twoDialog = TwoButtonEditDialog(
                mContext!!,
                "请输入设备名称",
                machineName,
                "请输入设备名称",
                "取消",
                "确定",
                1
            )

            twoDialog.setClicklistener(object : TwoButtonEditDialog.ClickListenerInterface {
                override fun doConfirm(intro:String) {
                    twoDialog.dismiss()
                    // The entered text is sent as the new name; direction is sent unchanged with
                    // it.
                    setMachine(intro)
                }

                override fun doCancel() {
                    twoDialog.dismiss()
                }
            })

            twoDialog.show()

        }

        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            finish()
        }

        // Restart, speedup and delete share one pattern: confirm, dismiss, then call cmdPoster
        // with an action string that the server reads as "active".
        findViewById<Button>(R.id.btnRebootDevice).setOnClickListener {
            val builder = android.support.v7.app.AlertDialog.Builder(this)
            builder.setTitle("提示")
                .setMessage("确定重启该设备？")
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        cmdPoster("restart")
                    }
                })
                .setNegativeButton("取消") {dialog, _ ->
                    dialog.dismiss()
                }.create().show()
        }

        // After a successful "speedup" the screen stays open and only shows a toast, unlike
        // restart and delete.
        findViewById<Button>(R.id.btnEquipmentAcceleration).setOnClickListener {
            val builder = android.support.v7.app.AlertDialog.Builder(this)
            builder.setTitle("提示")
                .setMessage("确定清除设备所有未使用模板？")
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        cmdPoster("speedup")
                    }
                })
                .setNegativeButton("取消") {dialog, _ ->
                    dialog.dismiss()
                }.create().show()
        }

        // Confirming sends "delete", which unbinds the device; on success cmdPoster closes this
        // screen.
        findViewById<Button>(R.id.btnDeleteDevice).setOnClickListener {
            val builder = android.support.v7.app.AlertDialog.Builder(this)
            builder.setTitle("提示")
                .setMessage("确定解除该设备的绑定？")
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        cmdPoster("delete")
                    }
                })
                .setNegativeButton("取消") {dialog, _ ->
                    dialog.dismiss()
                }.create().show()
        }

        findViewById<LinearLayout>(R.id.viewVertical).setOnClickListener {

            // A tap acts only when the device is currently horizontal ("0"). Tapping the
            // orientation already in use does nothing.
            if ("0" == direction) {
                val builder = android.support.v7.app.AlertDialog.Builder(this)
                builder.setTitle("提示")
                    .setMessage("确定修改模板为竖版并删除现有模板？")
                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            // The server is asked to switch the device to vertical; the dialog
                            // warns that existing templates are removed.
                            editPoster("1")
                        }
                    })
                    .setNegativeButton("取消") {dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            }

        }

        findViewById<LinearLayout>(R.id.viewHorizontal).setOnClickListener {
            // This mirrors the vertical case: it acts only when the current direction is "1" and
            // then requests "0".
            if ("1" == direction) {
                val builder = android.support.v7.app.AlertDialog.Builder(this)
                builder.setTitle("提示")
                    .setMessage("确定修改模板为横版并删除现有模板？")
                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            editPoster("0")
                        }
                    })
                    .setNegativeButton("取消") {dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            }
        }
    }

    override fun initData() {


        getInfo()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before init() so that the view lookups in the init hooks have a layout
        // to search.
        setContentView(R.layout.activity_my_poster_machine)
        this.init()
    }

    private fun getInfo() {
        // The progress dialog is dismissed first thing in both callbacks, whatever the outcome.
        showDialog("")
        ApiClient.post(mContext!!, getInfoOkObject(), object : ApiClient.CallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(json: String) {
                dismissDialog()
                try {
                    val getMachineInfo = GsonUtils.parseJSON(json, GetMachineInfo::class.java)
                    // Any status other than 1 shows the server's info message, and no views are
                    // filled.
                    if (getMachineInfo.status != 1) {
                        showFinishDialog(getMachineInfo.info)
                        return
                    }
                    findViewById<TextView>(R.id.textPosterId).text = posterId
                    findViewById<TextView>(R.id.textPosterName).text = getMachineInfo.poster.name
                    findViewById<TextView>(R.id.textTitle).text = getMachineInfo.poster.name
                    // The numeric direction is kept as a string, so it can be compared with "0"
                    // and "1" and sent back as a request parameter.
                    direction = getMachineInfo.poster.direction.toString()
                    machineName = getMachineInfo.poster.name

                    // Direction 1 colours the vertical icon and label with baseColor and leaves
                    // the horizontal ones in their plain colours. Any other value uses the grey
                    // vertical icon and highlights the horizontal one.
                    if (getMachineInfo.poster.direction == 1) {
                        findViewById<ImageView>(R.id.imageVertical).setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.poster_machine_vertical))
                        findViewById<TextView>(R.id.textVertical).setTextColor(ContextCompat.getColor(mContext, R.color.baseColor))
                        findViewById<ImageView>(R.id.imageHorizontal).setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.poster_machine_horizontal))
                        findViewById<TextView>(R.id.textHorizontal).setTextColor(ContextCompat.getColor(mContext, R.color.text_black))
                    } else {
                        findViewById<ImageView>(R.id.imageVertical).setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.poster_machine_vertical_grey))
                        findViewById<TextView>(R.id.textVertical).setTextColor(ContextCompat.getColor(mContext, R.color.text_black))
                        findViewById<ImageView>(R.id.imageHorizontal).setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.poster_machine_horizontal_base))
                        findViewById<TextView>(R.id.textHorizontal).setTextColor(ContextCompat.getColor(mContext, R.color.baseColor))
                    }
                    // Percentage of free storage
                    val percentage = (100.0 * (1.0 - (getMachineInfo.poster.used.toDouble() / getMachineInfo.poster.storage.toDouble()))).toInt()
                    // The percentage above is free space: used 30 and storage 100 give 1 − 0.3 =
                    // 0.7, which becomes 70. That value is shown as "70%" and also sets the
                    // progress bar.
                    try {
                        findViewById<TextView>(R.id.textPercentage).text = percentage.toString() + "%"
                        // storage is shown as received, with "G" appended.
                        findViewById<TextView>(R.id.textCapacity).text = getMachineInfo.poster.storage + "G"
                        findViewById<ProgressBar>(R.id.progressBar).progress = percentage
                    } catch (e: Exception) {
                        showFinishDialog("数据异常")
                    }
                } catch (e: Exception) {
                    // Any parse or view error that reaches this outer catch ends in a "data error"
                    // dialog.
                    showFinishDialog("数据异常")
                    return
                }
            }

            override fun onError() {
                dismissDialog()
                showFinishDialog("接口异常")
            }
        })
    }

    /**
     * This builds the form for the info request: the device id and the user's uid.
     */
    private fun getInfoOkObject(): OkObject {
        val url = "http://poster-service.example/api/poster/getInfo"
        val params = HashMap<String, String>()
        params["poster_id"] = posterId
        params["uid"] = uid
        return OkObject(params, url)
    }


    /**
     * The progress dialog is shown first and closed first in each callback.
     */
    fun cmdPoster(active:String) {
        showDialog("")
        ApiClient.post(mContext!!, cmdPosterOkObject(active), object : ApiClient.CallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(json: String) {
                dismissDialog()
                try {
                    val currencyJson = GsonUtils.parseJSON(json, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        ToastUtils.showShort("操作成功！")
                        // Only delete and restart notify listeners and close the screen, because
                        // after them the device's state changes. Speedup leaves the screen as it
                        // is.
                        if ("delete" == active || "restart" == active) {
                            EventBus.getDefault().post(BaseEvent(BaseEvent.changeMachine,null))
                            finish()
                        }
                    } else {
                        showFinishDialog(currencyJson.info)
                    }
                } catch (e: Exception) {
                    showFinishDialog("数据异常")
                }
            }

            override fun onError() {
                dismissDialog()
                showFinishDialog("接口异常")
            }
        })
    }

    /**
     * This is the same form as the info request with the action added as "active".
     */
    private fun cmdPosterOkObject(active:String): OkObject {
        val url = "http://poster-service.example/api/poster/cmdPoster"
        val params = HashMap<String, String>()
        params["poster_id"] = posterId
        params["uid"] = uid
        params["active"] = active
        return OkObject(params, url)
    }

    /**
     * Unlike getInfo and cmdPoster, this shows no progress dialog while the request runs. Both a
     * parse failure and a network error show the same failure message.
     */
    fun setMachine(name:String) {

        ApiClient.post(mContext, getOkObject(name), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                try {
                    val currencyJson = GsonUtils.parseJSON(json, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        EventBus.getDefault().post(BaseEvent(BaseEvent.changeMachine,null))
                        showFinishDialog("修改成功！")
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

    /**
     * This reuses the add-one endpoint to rename the device: is_add "0" marks an update of the
     * existing poster_id rather than a new binding.
     */
    private fun getOkObject(name: String): OkObject {
        val url = "http://poster-service.example/api/poster/addone"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["poster_id"] = posterId
        params["name"] = name
        params["is_add"] = "0"
        // The orientation loaded by getInfo is sent back, so a rename keeps the current
        // orientation.
        params["direction"] = direction
        return OkObject(params, url)
    }

    /**
     * The parameter shadows the field: the requested orientation is sent, while the direction
     * field keeps its old value. Replies are handled as in setMachine.
     */
    fun editPoster(direction: String) {

        ApiClient.post(mContext, getEditPosterOkObject(direction), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                try {
                    val currencyJson = GsonUtils.parseJSON(json, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        EventBus.getDefault().post(BaseEvent(BaseEvent.changeMachine,null))
                        showFinishDialog("修改成功！")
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

    /**
     * This form carries only uid, poster_id and the requested direction.
     */
    private fun getEditPosterOkObject(direction: String): OkObject {
        val url = "http://poster-service.example/api/poster/editPoster"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["poster_id"] = posterId
        params["direction"] = direction
        return OkObject(params, url)
    }

}
