/*
 * Lets the user send a problem report made of a description, a contact name, a phone number and an
 * optional picture. Tapping the image opens a picker. The cropped picture comes back through
 * onActivityResult, is shown in the image view and is passed to upFiles. upFiles form-uploads it
 * and, when the response code is 200, stores the returned URL in imgUrl. The submit button calls
 * feedback, which posts the fields that feedbackOkObject gathers and closes the hosting activity
 * when the server answers with status 1. imgUrl is read only at submit time, so a submit made
 * before the upload completes sends whatever imgUrl held before.
 */
package com.syrovio.guanggao.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.view.StateButton
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.YPUpload
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.upyun.library.common.UploadEngine
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.upyun.library.utils.UpYunUtils
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Bundle key that newInstance writes param1 under and that onCreate reads it back from.
 */
private const val ARG_PARAM1 = "param1"

class ProblemFeedbackFragment : BaseFragment() {

    /**
     * Root view kept across view recreations, so onCreateView reuses one layout instead of
     * inflating a new one each time.
     */
    private var mInflate: View? = null
    /**
     * Filled from the fragment arguments in onCreate.
     */
    private var param1: String? = null
    /**
     * URL from the last upload whose response had code 200; feedbackOkObject sends it as the imgs
     * parameter.
     */
    private var imgUrl: String = ""

    override fun initIntent() {

    }

    override fun initSP() {

    }

    override fun findID() {

    }

    override fun initViews() {

    }

    /**
     * Uses view!!, so it must run only after onCreateView has returned a view.
     */
    override fun setListeners() {
        view!!.findViewById<StateButton>(R.id.btnSubmit).setOnClickListener {
            feedback()

        }
        //选择图片
        view!!.findViewById<ImageView>(R.id.imageAdd).setOnClickListener {

            // Single image with a 1:1 crop. The result comes back to onActivityResult under
            // PictureConfig.CHOOSE_REQUEST, which must match the branch there.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)//是否单选
                    .previewImage(true)// 是否可预览图片
                    .imageFormat(".png")
                    .enableCrop(true)//是否裁剪
                    .withAspectRatio(1, 1)
                    .freeStyleCropEnabled(true)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    /**
     * Acts only on RESULT_OK for the picker request; cancelled picks and other request codes
     * change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Wraps each selected item's cutPath, the cropped output, in a File; with
                    // single selection this gives one entry, and only files[0] is used below.
                    val files = ArrayList<File>()
                    selectList.indices.mapTo(files) { File(selectList[it].cutPath) }


                    // Replaces the add icon with the cropped picture, and shows the customer_add
                    // image while it loads.
                    GlideApp.with(mContext!!).asBitmap().load(files[0].absolutePath).placeholder(R.mipmap.customer_add).into(view!!.findViewById<ImageView>(R.id.imageAdd))

                    // Upload starts right after picking, so imgUrl can be filled before the user
                    // submits.
                    upFiles(files)
                }
            }
        }
    }

    /**
     * Uploads only files[0]. It builds a policy map from the first file's size and MD5 and hands
     * it to UploadEngine.formUpload with two listeners: the progress listener rewrites the dialog
     * text, and the completion listener closes the dialog and reads the result.
     */
    private fun upFiles(files: MutableList<File>) {

        try {

            val paramsMap = HashMap<String, Any>()
            paramsMap["bucket"] = "advertising-machine"// Bucket空间名称
            // The placeholders in braces are filled in by the storage service, so each upload gets
            // a dated folder and a random name that keeps the file's suffix.
            paramsMap["save-key"] = "/tmp/uploads/mould/{year}{mon}/{random}{.suffix}"// 上传文件保存路径
            // Size and MD5 let the service check the received bytes against the local file.
            paramsMap["content-length"] = files[0].length()// 文件大小
            paramsMap["content-md5"] = UpYunUtils.md5Hex(files[0])// 文件md5
            paramsMap["return-url"] = "httpbin.org/post"// 回调接收结果的url

            UploadEngine.getInstance().formUpload(files[0], paramsMap, "advertisingmachine", UpYunUtils.md5("UPYUN_OPERATOR_PASSWORD"), object : UpCompleteListener {
                // result is the raw response text; it is parsed as YPUpload only when isSuccess is
                // true.
                override fun onComplete(isSuccess: Boolean, result: String) {
                    LogUtils.e("result", result)
                    LogUtils.e("isSuccess", isSuccess)
                    dismissDialog()
                    // A failed upload only closes the dialog, and imgUrl keeps its previous value.
                    if (isSuccess) {//图片上传成功
                        try {
                            var yPUpload = GsonUtils.parseJSON(result, YPUpload::class.java)
                            // Any code other than 200 shows a generic failure toast and then the
                            // server's message. A parse exception shows only the generic toast. In
                            // both cases imgUrl is left unchanged.
                            if (yPUpload.code == 200) {
                                ToastUtils.showShort("上传成功")
                                imgUrl = yPUpload.url
                            } else {
                                ToastUtils.showShort("上传失败")
                                ToastUtils.showShort(yPUpload.message)
                            }
                        } catch (e: Exception) {
                            ToastUtils.showShort("上传失败")
                        }
                    }
                }

            }, object : UpProgressListener {
                // Multiplying before the Long division keeps the percentage whole: with 512 of
                // 2048 bytes sent, 100*512/2048 = 25, so the dialog reads 上传图片25/100.
                override fun onRequestProgress(bytesWrite: Long, contentLength: Long) {
                    showDialog("上传图片${(100 * bytesWrite / contentLength).toInt()}/100")
                    LogUtils.e((100 * bytesWrite / contentLength).toInt())
                }
            })

        } catch (e: InterruptedException) {
            dismissDialog()
            e.printStackTrace()
        }
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    /**
     * A view can have only one parent, so the cached root is detached from any earlier container
     * before being returned again.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if (mInflate == null) mInflate = inflater.inflate(R.layout.fragment_problem_feedback, container, false)
        (mInflate!!.parent as? ViewGroup)?.removeView(mInflate!!)
        return mInflate!!

    }

    /**
     * init() is called only once the fragment has a view, which the view!! lookups in this class
     * need.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }


    /**
     * Both callbacks dismiss the dialog first. Status 1 shows a success toast and finishes the
     * activity, any other status shows the server's info text, and an unparsable body shows a data
     * error toast.
     */
    private fun feedback() {

        showDialog("")

        ApiClient.post(mContext!!, feedbackOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                dismissDialog()
                try {
                    val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        ToastUtils.showShort("反馈成功！")
                        // Finishing the hosting activity closes the whole screen, not just this
                        // fragment.
                        activity!!.finish()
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
     * Reads every value at call time; the EditText contents are sent exactly as typed, with no
     * trimming or checks.
     */
    private fun feedbackOkObject(): OkObject {
        val url = "https://pop.example/api/service/feedback"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["imgs"] = imgUrl
        params["question"] = view!!.findViewById<EditText>(R.id.editFeedbackDes).text.toString()
        params["contact"] = view!!.findViewById<EditText>(R.id.editName).text.toString()
        params["mobile"] = view!!.findViewById<EditText>(R.id.editPhone).text.toString()
        return OkObject(params, url)

    }

    /**
     * Putting param1 into arguments lets it survive fragment recreation; onCreate reads it back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
                ProblemFeedbackFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                    }
                }
    }
}
