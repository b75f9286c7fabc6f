/*
 * Shows and edits the user's profile: avatar, nickname, birth date and sex. On start, initData
 * fetches the profile by uid, fills the views and keeps the sex code in render. The edit icon
 * switches type between view mode (0) and edit mode (1). Taps on the birthday, sex and avatar rows
 * do nothing unless type is 1. A picked and cropped avatar is shown at once and form-uploaded, and
 * the returned url is kept in imgId; submit then posts the nickname, birth text, render and imgId,
 * and closes the screen when the reply's status is 1.
 */
package com.syrovio.guanggao.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.UserGetUser
import com.syrovio.guanggao.modle.YPUpload
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.upyun.library.common.UploadEngine
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.upyun.library.utils.UpYunUtils

import java.io.File

/**
 * mContext, uid, showDialog, dismissDialog and init are used here but not declared in this class.
 */
class PersonalDataActivity : BaseActivity() {

    override fun initSP() {

    }

    override fun initIntent() {

    }

    /**
     * 0:显示
     * 1:编辑
     */
    var type=0
    /**
     * Only sets the title; the profile fields are filled later, when getUserInfo succeeds.
     */
    override fun initViews() {
        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = "个人资料"
    }



    /**
     * The annotation marks this method as needing API 24 or later. Every listener below reads or
     * writes type, so edit mode controls which rows react.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun setListeners() {
        findViewById<ImageView>(R.id.imageback).setOnClickListener {
            finish()
        }

        // Submit is only made visible by the edit toggle. It sends whatever the fields hold, even
        // if nothing changed, so headimg goes out as an empty string unless an avatar upload
        // succeeded first.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            editUser()
        }

        // Entering edit mode enables the nickname and puts the cursor at its end. Leaving it
        // disables the nickname and hides submit but keeps any typed or picked values, so a later
        // submit still sends them.
        findViewById<ImageView>(R.id.imageEdit).setOnClickListener {
            if (type==0){
                type=1
                findViewById<EditText>(R.id.editNickname).isEnabled=true
                findViewById<EditText>(R.id.editNickname).setSelection(findViewById<EditText>(R.id.editNickname).text.length)
                findViewById<Button>(R.id.btnSubmit).visibility=View.VISIBLE
            }else{
                type=0
                findViewById<EditText>(R.id.editNickname).isEnabled=false
                findViewById<Button>(R.id.btnSubmit).visibility=View.GONE
            }
        }

        findViewById<RelativeLayout>(R.id.viewBirthday).setOnClickListener {
            if (type==1){
                // The picker's month is zero-based, hence the +1. For example, choosing 5 March
                // 2020 gives year 2020, month 2 and day 5, which becomes "2020-3-5" with no zero
                // padding.
                val mDateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    findViewById<TextView>(R.id.textBirth).text=""+year+"-"+(month+1)+"-"+dayOfMonth
                }
                // The dialog opens at fixed initial values rather than at the date currently shown
                // in textBirth.
                val mDatePickerDialog = DatePickerDialog(this, mDateSetListener, 2019, 0, 0)
                val dp = mDatePickerDialog.datePicker
                // Setting maxDate to now plus one second blocks future dates but keeps today
                // selectable.
                dp.maxDate = System.currentTimeMillis() + 1000//系统当前时间
                mDatePickerDialog.show()
            }
        }
        findViewById<RelativeLayout>(R.id.viewSex).setOnClickListener {
            if (type==1){
                showSexDialog()
            }
        }

        // In view mode a tap on the avatar is ignored. Otherwise a single image is picked and
        // cropped, and the result comes back to onActivityResult under CHOOSE_REQUEST.
        findViewById<ImageView>(R.id.imageHeader).setOnClickListener {
            if (type==0){
                return@setOnClickListener
            }
            PictureSelector.create(this@PersonalDataActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)//是否可预览图片 true or false
                .imageFormat(".png")
                .enableCrop(true)// 是否裁剪 true or false
                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }

    }
    /**
     * Only a CHOOSE_REQUEST with RESULT_OK is handled; a cancelled pick changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST-> if (resultCode == android.app.Activity.RESULT_OK) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                val files = ArrayList<File>()
                for ( i in selectList.indices){
                    // cutPath is the path of the cropped file, so the cropped image is what gets
                    // displayed and uploaded.
                    files.add(File(selectList[i].cutPath))
                }
                GlideApp.with(mContext)
                    .asBitmap()
                    .load(files[0].absolutePath)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .placeholder(R.mipmap.image_empty)
                    .into(findViewById<ImageView>(R.id.imageHeader))
                // Only files[0] is uploaded; single selection mode gives a one-item list.
                upFiles(files)
            }
        }
    }
    /**
     * Builds the form-upload parameters from the chosen file, registers progress and completion
     * listeners, then starts the upload on files[0].
     */
    private fun upFiles(files: List<File>) {
        try {
            val paramsMap = HashMap<String, Any>()
            paramsMap["bucket"] = "advertising-machine"
            paramsMap["save-key"] = "/tmp/uploads/mould/{year}{mon}/{random}{.suffix}"
            // The length and the MD5 are computed from the same file that is uploaded below.
            paramsMap["content-length"] = files[0].length()
            paramsMap["content-md5"] = UpYunUtils.md5Hex(files[0])
            paramsMap["return-url"] = "httpbin.org/post"
            //图片上传 上传进度回调
           val progressListener = UpProgressListener { current, total ->
                showDialog("上传图片" + (current * 100 / total).toInt() + "/100")
                // The percentage is current*100/total truncated to an int. For example, 512 of
                // 2048 bytes gives 25, shown as "上传图片25/100".
                LogUtils.e((current * 100 / total).toInt())
            }
            //图片上传 上传完成回调
           val completeListener = UpCompleteListener { isSuccess, result ->
                LogUtils.e("result", result)
                LogUtils.e("isSuccess", isSuccess)
                // The progress dialog is dismissed before the result is checked, so it closes on
                // both success and failure.
                dismissDialog()
                if (isSuccess) {
                    try {
                        val yPUpload = GsonUtils.parseJSON(result, YPUpload::class.java)
                        if (yPUpload.code == 200) {
                            ToastUtils.showShort("上传成功")
                            // The url is kept only in imgId. It reaches the server only when the
                            // user presses submit afterwards; a submit made before this point
                            // sends the previous value.
                            imgId = yPUpload.url
                        } else {
                            ToastUtils.showShort("上传失败")
                            ToastUtils.showShort(yPUpload.message)
                        }
                    } catch (e: Exception) {
                        ToastUtils.showShort("上传失败")
                    }
                } else {
                    ToastUtils.showShort("上传失败")
                }
            }
            UploadEngine.getInstance().formUpload(files[0],
                paramsMap, "UPYUN_OPERATOR", UpYunUtils.md5("UPYUN_PASSWORD")
                , completeListener, progressListener)
        } catch (e: InterruptedException) {
            dismissDialog()
            e.printStackTrace()
        }
    }

    override fun initData() {
        getUserInfo()
    }

    /**
     * Shows a progress dialog, posts uid, and dismisses the dialog in both callbacks. On status 1
     * it loads the avatar and fills the nickname, birth and sex; otherwise it toasts the reply's
     * info. A reply that cannot be parsed toasts "数据异常".
     */
    private fun getUserInfo() {
        showDialog("")
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                dismissDialog()
                try {
                    val userGetUser = GsonUtils.parseJSON(s, UserGetUser::class.java)
                    if (userGetUser.status == 1) {
                        GlideApp.with(mContext!!)
                            .asBitmap()
                            .load(userGetUser.data.headimg)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .placeholder(R.mipmap.image_empty)
                            .into(findViewById<ImageView>(R.id.imageHeader))
                        findViewById<EditText>(R.id.editNickname).setText(userGetUser.data.nickname)
                        findViewById<TextView>(R.id.textBirth).text=userGetUser.data.birth
                        // render keeps the loaded code, so a submit made without touching sex
                        // sends it back unchanged.
                        render = userGetUser.data.render
                        // 1 shows as 男; any other value shows as 女.
                        if (userGetUser.data.render==1){
                            findViewById<TextView>(R.id.textSex).text="男"
                        }else{
                            findViewById<TextView>(R.id.textSex).text="女"
                        }

                    } else
                        ToastUtils.showShort(userGetUser.info)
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
     * The profile lookup sends only uid.
     */
    private fun getOkObject(): OkObject {
        val url = "http://app-server.example/api/user/getUser"
        val params = HashMap<String, String>()
        params["uid"] = uid
        return OkObject(params, url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view lookups in this class need the layout set first, so setContentView comes before
        // init().
        setContentView(R.layout.activity_personal_data)
        init()
    }


    /**
     * On status 1 it shows a success toast and closes the screen. Otherwise it toasts the reply's
     * info and stays open, with its edits kept.
     */
    private fun editUser() {
        showDialog("")
        ApiClient.post(mContext!!, getEditUserOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                dismissDialog()
                try{
                    val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    if (currencyJson.status==1){
                        ToastUtils.showShort("修改成功！")
                        finish()
                    }else{
                        ToastUtils.showShort(currencyJson.info)
                    }
                }catch (e:Exception){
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
     * Sex code sent as render: 1 for 男 and 0 for 女. It is set by getUserInfo and by the sex
     * dialog.
     */
    private var render = 0
    /**
     * Starts empty and is only set by an upload whose reply code is 200.
     */
    private var imgId = ""
    /**
     * All values are read from the views at submit time. birth is the displayed text: either the
     * server value or the picker's "y-m-d" form.
     */
    private fun getEditUserOkObject(): OkObject {
        val url = "http://app-server.example/api/user/editUser"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["nickname"] =findViewById<EditText>(R.id.editNickname).text.toString()
        params["birth"] =findViewById<TextView>(R.id.textBirth).text.toString()
        params["render"] = render.toString()
        params["headimg"] = imgId
        return OkObject(params, url)
    }

    /**
     * A full-width dialog slides up from the bottom. Picking 男 or 女 sets render and the label at
     * once; cancel leaves both unchanged.
     */
    private fun showSexDialog() {
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null)
        val builder = AlertDialog.Builder(mContext, R.style.dialog).setView(dialogView)
        val alertDialog = builder.create()
        alertDialog.show()
        dialogView.findViewById<TextView>(R.id.textMan).setOnClickListener {
            alertDialog.dismiss()
            render=1
            findViewById<TextView>(R.id.textSex).text="男"
        }
        dialogView.findViewById<TextView>(R.id.textWoman).setOnClickListener {
            alertDialog.dismiss()
            render=0
            findViewById<TextView>(R.id.textSex).text="女"
        }
        dialogView.findViewById<TextView>(R.id.textCancel).setOnClickListener {
            alertDialog.dismiss()
        }
        val dialogWindow = alertDialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.dialogFenXiang) //添加动画
        val lp = dialogWindow.attributes
        val d = resources.displayMetrics // 获取屏幕解析度
        // Multiplying by 1 makes the dialog exactly the screen width in pixels.
        lp.width = d.widthPixels * 1 // 宽度为屏幕宽度
        dialogWindow.attributes = lp
    }

}
