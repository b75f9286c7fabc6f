/*
 * Login screen with two routes: WeChat authorization, or a phone number that is sent a
 * verification code by SMS. The click handlers set up in setListeners start either route. initSP
 * registers with WeChat and stores the handle in api, which the WeChat button then uses. The
 * WeChat result comes back as a BaseEvent to onEventMainThread, which opens MainActivity. The
 * phone route checks the number, posts it through getSms and, on success, passes it to
 * VerificationCodeActivity.
 */
package com.syrovio.guanggao.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.MyApplication
import com.syrovio.guanggao.base.activity.BaseNoLeftActivity
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.StatusBarColor
import com.syrovio.guanggao.modle.ExtraMap
import com.syrovio.guanggao.modle.IndexStart
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_deng_lu.*

import java.util.HashMap

class DengLuActivity : BaseNoLeftActivity() {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the keyboard closed when the screen opens, and pans the window instead of resizing
        // it when the keyboard appears. This is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        setContentView(R.layout.activity_deng_lu)
        StatusBarColor.setStatusTextColor(true, this)
        init()
    }

    override fun initIntent() {

    }

    override fun initViews() {

    }

    override fun initData() {

    }

    /**
     * api stays null until this runs. The WeChat click handler dereferences it with !!, so this
     * registration must happen before that button can be tapped.
     */
    override fun initSP() {
        regToWx()
    }

    /**
     * The two checks are independent. loginSud only closes this screen, while loginWeChat also
     * launches MainActivity first.
     */
    override fun onEventMainThread(event: BaseEvent) {
        if (event.action == BaseEvent.loginSud) {
            finish()
        }
        // 微信登录回调
        if (BaseEvent.loginWeChat == event.action) {
            // The ExtraMap passed under the key "ExtraMap" holds five empty strings.
            var extraMap = ExtraMap("", "", "", "", "")
            var intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            intent.putExtra("ExtraMap", extraMap)
            startActivity(intent)
            finish()
        }
    }

    override fun setListeners() {
        viewWeChatLogin.setOnClickListener {
            // Writes 0 to the shared application instance before the auth request leaves, so the
            // value is already set when WeChat answers.
            MyApplication.instance.LOGIN_YYPE = 0
            // Asks WeChat for the snsapi_userinfo scope. Under WeChat OAuth, the state string is
            // echoed back with the authorization result.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api!!.sendReq(req)
        }
        btnNext.setOnClickListener {
            // Only a number that fully matches the mobile pattern reaches getSms. Anything else,
            // including empty text, shows a toast and sends nothing.
            if (RegexUtils.isMobileExact(editAccount.text)) {
                getSms()
            } else {
                ToastUtils.showShort("请输入正确的手机号！")
            }
        }
        editAccount.addTextChangedListener(object : TextWatcher {
            // Shows the clear icon whenever the field has at least one character and hides it when
            // the field is empty.
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    imageDelete.visibility = View.VISIBLE
                } else {
                    imageDelete.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        imageDelete.setOnClickListener {
            // Clearing the text fires afterTextChanged with length 0, which hides this same icon.
            editAccount.setText("")
        }
    }

    // 获取验证码
    private fun getSms() {
        // Both callbacks dismiss this dialog, so it closes on success, on a server error and on a
        // network error.
        showDialog("发送验证码")
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(response: String) {
                dismissDialog()
                try {
                    val bean = GsonUtils.parseJSON(response, IndexStart::class.java)
                    // Status 1 means the code was sent. The server's info text is shown in either
                    // case, and only on success is the typed number forwarded under "Account".
                    if (bean.status == 1) {
                        ToastUtils.showShort(bean.info)
                        var intent = Intent()
                        // The number is read again when the response arrives, not taken from the
                        // moment the request was sent.
                        intent.putExtra("Account", editAccount.text.toString())
                        intent.setClass(mContext!!, VerificationCodeActivity::class.java)
                        startActivity(intent)
                    } else {
                        ToastUtils.showShort(bean.info)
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

    private fun getOkObject(): OkObject {
        // The request carries a single parameter, userName, which is the current text of the
        // account field.
        val url = "https://api.example/api/login/regsms"
        val params = HashMap<String, String>()
        params["userName"] = editAccount.text.toString()
        return OkObject(params, url)
    }

    private fun regToWx() {
        val APP_ID = "YOUR_WECHAT_APP_ID"
        // createWXAPI is called with signature checking on. registerApp must follow it, so that
        // WeChat can send its responses back to this app under the same APP_ID.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true)
// 将应用的appId注册到微信
        api!!.registerApp(APP_ID)
    }
}
