/*
 * Shows the SMS code entry screen for the account passed in the "Account" extra, with a 60-second
 * countdown that blocks resending until it ends. `phone` must be set by `initIntent` before
 * `initViews` masks it and before either request is built. Resending posts the account to the SMS
 * endpoint and restarts the countdown when the reply has status 1. Completing checks that the code
 * has four characters, then posts account and code to the login endpoint. On success it saves the
 * user fields with `SPUtils`, posts a login event on `EventBus`, opens `MainActivity` and closes
 * this screen.
 */
package com.syrovio.guanggao.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.StatusBarColor
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.ExtraMap
import com.syrovio.guanggao.modle.LoginSms
import kotlinx.android.synthetic.main.activity_verification_code.*
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class VerificationCodeActivity : BaseActivity() {
    /**
     * Holds the account from the intent; it is used both for the masked notice and as `userName`
     * in both requests.
     */
    private var phone = ""

    override fun initIntent() {
        phone = intent.getStringExtra("Account")
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Shows only the last four characters, e.g. "13800001234" gives "1234"; `substring` throws
        // if the account is shorter than four characters.
        textPhone.text = "已向你的尾号${phone.substring(phone.length - 4)}的手机发送验证码"

        timer.start()
    }

    override fun setListeners() {
        imageBack.setOnClickListener {
            finish()
        }

        // `onTick` disables `textTime` for the length of the countdown, so a resend can only be
        // triggered after `onFinish` enables it again.
        textTime.setOnClickListener {
            getSMS()
        }

        btnComplete.setOnClickListener {
            // Only the length is checked, so any four characters, such as "12a4", pass and are
            // sent to the server.
            if (textCode.text.length == 4) {


                getLogin()
            } else {
                ToastUtils.showShort("请输入正确的验证码！")
            }

        }
    }


    override fun initData() {

    }

    /**
     * Counts down 60000 ms in 1000 ms steps; each tick shows whole seconds left, e.g. 59999 ms
     * shows "重新发送(59)"; calling `start()` again resets it to the full 60 seconds.
     */
    var timer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            textTime.isEnabled = false
            textTime.text = "重新发送(" + millisUntilFinished / 1000 + ")"
        }

        override fun onFinish() {
            textTime.isEnabled = true
            textTime.text = "重新发送"
        }
    }.start()

    override fun initSP() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_code)//更改状态栏文字颜色
        StatusBarColor.setStatusTextColor(true, this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so its callbacks stop writing to the views after the activity is
        // gone.
        timer.cancel()
    }

    private fun getSMS() {
        showDialog("发送验证码")
        ApiClient.post(mContext, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(data: String) {
                dismissDialog()
                try {
                    val currencyJson =
                        GsonUtils.parseJSON(data, CurrencyJson::class.java)
                    // Status 1 means the code was sent, and only then does the countdown restart;
                    // a null parse result fails the `!!` and lands in the catch, which shows
                    // "数据异常".
                    if (currencyJson!!.status == 1) {
                        ToastUtils.showShort(currencyJson.info)
                        timer.start()
                    } else {
                        ToastUtils.showShort(currencyJson.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络异常")
            }
        })
    }

    private fun getOkObject(): OkObject {
        val url = "http://server.example/api/login/regsms"
        val params = HashMap<String, String>()
        params["userName"] = phone
        return OkObject(params, url)
    }

    /**
     * 登录
     */
    private fun getLogin() {
        showDialog("登录中")
        ApiClient.post(mContext!!, getLoginOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(data: String) {
                dismissDialog()
                LogUtils.e("LOGINSMS", data)
                try {
                    val loginSms = GsonUtils.parseJSON(data, LoginSms::class.java)


                    if (loginSms!!.status == 1) {

                        ToastUtils.showShort(loginSms.info)

                        // `WelcomeActivity` reads "Uid" on the next launch to decide whether to
                        // skip the login screen.
                        SPUtils.getInstance().put("Uid", loginSms.uid)
                        SPUtils.getInstance().put("UserName", loginSms.userName)
                        SPUtils.getInstance().put("Nickname", loginSms.nickname)
                        SPUtils.getInstance().put("HeadImg", loginSms.headImg)
                        EventBus.getDefault().post(BaseEvent(BaseEvent.loginSud, null))


                        // Passes the same `ExtraMap` of five empty strings that `WelcomeActivity`
                        // sends on its logged-in path.
                        val extramap = ExtraMap("", "", "", "", "")
                        val intent = Intent()
                        intent.setClass(this@VerificationCodeActivity, MainActivity::class.java)
                        intent.putExtra("ExtraMap", extramap)
                        startActivity(intent)

                        // Closes the code screen so that Back from the main screen does not return
                        // here.
                        finish()
                    } else {
                        ToastUtils.showShort(loginSms.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络异常")
            }
        })
    }

    private fun getLoginOkObject(): OkObject {
        val url = "https://server.example/api/login/sms"
        val params = HashMap<String, String>()
        params["userName"] = phone
        // Reads the code from the field when the request is built, i.e. at the moment the button
        // is pressed.
        params["code"] = "${textCode.text}"
        return OkObject(params, url)
    }
}
