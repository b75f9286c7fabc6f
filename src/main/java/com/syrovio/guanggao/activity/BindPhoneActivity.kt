/*
 * Binds a phone number to a WeChat openid and logs the user in. toBindPhone checks the network and
 * opens the screen with the openid as an extra. The user first requests an SMS code through
 * getSms, which starts a 60-second countdown on the send button only when the server returns
 * status 1. bindLogin then posts the phone, the code and the openid together. On success it saves
 * the returned user fields in SPUtils and opens MainActivity. The timer is shared by getSms, its
 * own callbacks and onDestroy.
 */
package com.syrovio.guanggao.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.CheckNetwork
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.BindLogin
import com.syrovio.guanggao.modle.ExtraMap
import com.syrovio.guanggao.modle.IndexStart
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity:BaseActivity() {
    // Filled from the "openId" extra that toBindPhone puts in. If the extra is missing, the null
    // platform value fails the assignment to this non-null property.
    private lateinit var openId: String
    override fun initSP() {
    }

    override fun initIntent() {
       openId= intent.getStringExtra("openId")
    }

    override fun initViews() {
       titleText.text="绑定手机号"
    }

    override fun setListeners() {
        imageback.setOnClickListener { finish() }
        btnSendOut.setOnClickListener { getSms() }
        btnBind.setOnClickListener { bindLogin() }
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops pending ticks from touching the button after the activity is
        // destroyed.
        timer.cancel()
    }

    companion object {
        /**
         * When there is no connection, the only result is a toast and no screen opens.
         */
        fun toBindPhone(mContext: Context, openId:String) {
            if (CheckNetwork.isNetworkConnected(mContext)) {
                val intent = Intent(mContext, BindPhoneActivity::class.java)
                intent.putExtra("openId", openId)
                mContext.startActivity(intent)
            } else {
                ToastUtils.showShort("当前网络不可用，请检查你的网络设置")
            }
        }
    }


    /**
     * 验证码计时器
     */
    var timer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        // The timer runs 60000 ms in 1000 ms steps. Integer division turns the remaining time into
        // whole seconds: 59500 ms shows "重新发送(59)".
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Keeping the button disabled for the whole countdown stops another SMS request from
            // being sent before it ends.
            btnSendOut.isEnabled = false
            btnSendOut.setTextColor(ContextCompat.getColor(mContext,
                    R.color.text_grey))
            btnSendOut.text = "重新发送(" + millisUntilFinished / 1000 + ")"
        }

        override fun onFinish() {
            // Re-enables the button and restores its normal color once the countdown ends.
            btnSendOut.isEnabled = true
            btnSendOut.text = "重新发送"
            btnSendOut.setTextColor(ContextCompat.getColor(mContext,
                    R.color.text_black))
        }
    }
    // The countdown starts only on status 1. A rejected request toasts the server's info and
    // leaves the button enabled for an immediate retry.
    private fun getSms() {
        showDialog("发送验证码")
        ApiClient.post(mContext!!, okObject, object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                try {
                    val indexStart = GsonUtils.parseJSON(s, IndexStart::class.java)
                    if (indexStart.status == 1) {
                        timer.start()
                    } else {
                        ToastUtils.showShort(indexStart.info)
                    }

                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("接口异常")
            }
        })
    }

    // Read at request time, so the number sent is whatever editPhone holds when the button is
    // tapped.
    private val okObject: OkObject
        get() {
            val url = "https://api.example/api/login/regsms"
            val params = HashMap<String,String>()
            params.put("userName", editPhone.text.toString())
            return OkObject(params, url)
        }

    // On status 1, the returned uid, userName, nickname and headImg are saved under "Uid",
    // "UserName", "Nickname" and "HeadImg" before MainActivity starts. This screen then finishes,
    // so back navigation does not return here.
    private fun bindLogin(){
        showDialog("登录中..")
        ApiClient.post(mContext, bindLoginOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e(s)
                try {
                    val bindLogin = GsonUtils.parseJSON(s, BindLogin::class.java)
                    if (bindLogin.status == 1) {
                        ToastUtils.showShort(bindLogin.info)
                        SPUtils.getInstance().put("Uid", bindLogin.uid)
                        SPUtils.getInstance().put("UserName", bindLogin.userName)
                        SPUtils.getInstance().put("Nickname", bindLogin.nickname)
                        SPUtils.getInstance().put("HeadImg", bindLogin.headImg)
                        val extra = ExtraMap("", "", "", "", "")
                        val intent = Intent()
                        // MainActivity receives an ExtraMap built from five empty strings under
                        // the "ExtraMap" key.
                        intent.setClass(this@BindPhoneActivity, MainActivity::class.java)
                        intent.putExtra("ExtraMap", extra)
                        startActivity(intent)
                        finish()
                    } else {
                        ToastUtils.showShort(bindLogin.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("接口异常")
            }
        })
    }

    // No local checks are made: empty phone or code fields are sent as they are, and the server's
    // status and info decide the outcome.
    private fun bindLoginOkObject():OkObject{
        val url = "https://api.example/api/Login/bindlogin"
        val params = HashMap<String, String>()
        params["userName"] = editPhone.text.toString()
        params["code"] = editVerificationCode.text.toString()
        params["openid"] = openId
        return OkObject(params, url)
    }

}
