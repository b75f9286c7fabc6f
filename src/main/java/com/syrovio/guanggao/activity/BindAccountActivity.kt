/*
 * Shows whether the signed-in user has a WeChat account bound and lets them start binding one.
 * initData calls bindSet, which posts the user's uid and fills in the phone number and bind label.
 * It also stores the server's bind flag in bindState. Tapping cardView2 while unbound sends a
 * WeChat SendAuth request through the IWXAPI that regToWx set up. The reply is not handled here:
 * binding resumes when a BaseEvent.bindWX reaches onEventMainThread, whose data is posted with the
 * uid to bindWx.
 */
package com.syrovio.guanggao.activity

import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.MyApplication
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.BindSet
import com.syrovio.guanggao.modle.CurrencyJson
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_bind_account.*

class BindAccountActivity : BaseActivity() {
    // Created in regToWx, called from initViews; the click listener dereferences it with !!, so
    // regToWx must run before any tap.
    private var api: IWXAPI? = null
    // Copy of the server's user.bind; 0 is the only value that lets a tap start authorization.
    private var bindState = 0
    override fun initSP() {

    }

    override fun initIntent() {

    }

    override fun initViews() {
        titleText.text = "账号绑定设置"
        regToWx()
    }

    override fun setListeners() {
        imageback.setOnClickListener { finish() }
        cardView2.setOnClickListener {
            if (bindState == 0) {
                // Set to 1 just before the auth request is sent.
                MyApplication.instance.LOGIN_YYPE = 1

                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                // The auth result does not come back through this call; binding continues only
                // when a BaseEvent.bindWX event arrives.
                api!!.sendReq(req)
            }
        }
    }

    override fun initData() {
        bindSet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_account)
        init()
    }

    // Posts okObject and handles the reply in one step: status 1 fills the views, any other status
    // toasts the server's info, and a parse failure shows a generic data-error toast. The dialog
    // is dismissed on both success and error.
    private fun bindSet() {
        showDialog("发送验证码")
        ApiClient.post(mContext!!, okObject, object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e(s)
                try {
                    val bindSet = GsonUtils.parseJSON(s, BindSet::class.java)
                    if (bindSet.status == 1) {
                        textPhone.text = bindSet.user.mobile
                        // For example, bind = 0 sets the label to "未绑定" and leaves taps active;
                        // bind = 1 shows "已绑定", and later taps do nothing.
                        bindState = bindSet.user.bind
                        if (bindSet.user.bind == 0) {
                            textState.text = "未绑定"
                        } else {
                            textState.text = "已绑定"
                        }

                    } else {
                        ToastUtils.showShort(bindSet.info)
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


    // A getter, so each access builds a fresh OkObject with the uid current at that moment.
    private val okObject: OkObject
        get() {
            val url = "https://api.example/api/user/BindSet"
            val params = HashMap<String, String>()
            params["uid"] = uid
            return OkObject(params, url)
        }
    //微信ID
    private fun regToWx() {
        // Registering the app id with the SDK must precede sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api!!.registerApp("YOUR_WECHAT_APP_ID")
    }

    // Posts uid and openid; status 1 closes the activity after a success toast. No progress dialog
    // is shown here, so neither callback dismisses one.
    private fun bindWx(openid: String) {
        ApiClient.post(this, bindWxOkObject(openid), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e("LoginWxbind", s)
                try {
                    val currencyJson = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {
                        ToastUtils.showShort("绑定成功！")
                        finish()
                    } else {
                        ToastUtils.showShort(currencyJson.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("登录失败,数据异常")
                }

            }

            override fun onError() {
                ToastUtils.showShort("登录失败，网络异常")
            }
        })
    }

    private fun bindWxOkObject(openid: String): OkObject {
        val url = "https://api.example/api/user/bindwx"
        val parms = HashMap<String, String>()
        parms.put("uid", uid)
        parms.put("openid", openid)
        return OkObject(parms, url)
    }

    // Reacts only to bindWX actions. An empty data string toasts a failure instead of calling the
    // server.
    override fun onEventMainThread(event: BaseEvent) {
        if (BaseEvent.bindWX == event.action) {
            if (!TextUtils.isEmpty(event.data.toString())) {
                bindWx(event.data.toString())
            } else {
                ToastUtils.showShort("绑定失败！")
            }
        }
    }

}
