/*
 * Receives WeChat SDK results and turns a login authorization into a signed-in user. onCreate
 * hands the launching intent to the SDK, which calls back onReq or onResp. For a successful login,
 * onResp takes the authorization code and getOpenId exchanges it for an openid and access token.
 * Then ckBind asks the app server whether that WeChat account is bound to a phone, or, when
 * LOGIN_YYPE is not 0, the openid is posted on EventBus instead. Results leave through EventBus
 * events, a saved preference or the phone-binding screen, and each outcome of onResp ends in
 * finish().
 */
package com.syrovio.guanggao.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syrovio.guanggao.activity.BindPhoneActivity;
import com.syrovio.guanggao.base.MyApplication;
import com.syrovio.guanggao.base.event.BaseEvent;
import com.syrovio.guanggao.base.request.ApiClient;
import com.syrovio.guanggao.base.request.OkObject;
import com.syrovio.guanggao.base.utils.GsonUtils;
import com.syrovio.guanggao.modle.AccessToken;
import com.syrovio.guanggao.modle.LoginWxbind;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and only used there to dispatch the intent.
     */
    private IWXAPI api = null;
    /**
     * Matched against baseResp.getType(); type 1 is handled as a SendAuth login response and cast
     * to one.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
        api.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        LogUtils.e("baseReq",baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e("baseResp",baseResp);
        // The error code picks the branch first. Only ERR_OK looks at the response type; other
        // codes show a message, if any, and close.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()){
                    case RETURN_MSG_TYPE_LOGIN:
                        //拿到了微信返回的code,立马再去请求access_token
                        String code = ((SendAuth.Resp)baseResp).code;
                        LogUtils.e("code",code);
                        // The activity stays open here; the network callbacks finish it once the
                        // code exchange ends.
                        getOpenId(code);
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        ToastUtils.showShort("分享成功");
                        finish();
                        break;
                    default:
                        ToastUtils.showShort("失败");
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.showShort("用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.showShort("用户拒绝授权");
                finish();
                break;
            // Any other error code, e.g. a send failure, closes without a toast.
            default:
                finish();
                break;


        }
    }


    /**
     * 获取openid accessToken值用于后期操作
     *
     * @param code 请求码
     */
    private void getOpenId(String code) {

        // GET request; every query value, including the code, is already in the URL built by
        // okObject.
        ApiClient.INSTANCE.get(this, okObject(code), new ApiClient.CallBack() {
            @Override
            public void onSuccess(@NotNull String s) {
                try {
                    AccessToken accessToken = GsonUtils.INSTANCE.parseJSON(s, AccessToken.class);
                    if (accessToken!=null){
                        // LOGIN_YYPE 0 continues to the server-side binding check; any other value
                        // only posts the openid in a BindWX event and closes.
                        if (MyApplication.Companion.getInstance().getLOGIN_YYPE()==0){
                            ckBind(accessToken.getOpenid(),accessToken.getAccess_token());
                        }else {
                            EventBus.getDefault().post(new BaseEvent(BaseEvent.Companion.getBindWX(),accessToken.getOpenid()));
                            finish();
                        }

                    }else {
                        finish();
                        ToastUtils.showShort("登录失败");
                    }
                }catch (Exception e){
                    ToastUtils.showShort("登录失败");
                    finish();
                }


            }

            @Override
            public void onError() {
                ToastUtils.showShort("登录失败");
                finish();
            }
        });

    }

    private OkObject okObject(String code) {
        // The code is appended as-is to the query string; the parameter map stays empty because
        // every value travels in the URL.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
        HashMap<String, String> parms = new HashMap<>();
        return new OkObject(parms, url);
    }
    /**
     * 判断微信是否绑定手机
     *
     *
     */
    private void ckBind(String openid, String access_token) {
        ApiClient.INSTANCE.post(this, ckwxbindOkObject(openid,access_token), new ApiClient.CallBack() {
            @Override
            public void onSuccess(@NotNull String s) {
                LogUtils.e("LoginWxbind",s);
                try {
                    LoginWxbind loginWxbind = GsonUtils.INSTANCE.parseJSON(s, LoginWxbind.class);
                    // Status 1 means the account is already bound. The server's message is shown
                    // and the returned Uid is saved under the "Uid" key before the LoginWeChat
                    // event is posted, so listeners can already read it.
                    if (loginWxbind.getStatus()==1){
                        ToastUtils.showShort(loginWxbind.getInfo());
                        SPUtils.getInstance().put("Uid", loginWxbind.getUid());
                        EventBus.getDefault().post(new BaseEvent(BaseEvent.Companion.getLoginWeChat(),null));
                        finish();
                    }else {//未绑定
                        // Any other status hands the openid to BindPhoneActivity.
                        BindPhoneActivity.Companion.toBindPhone(WXEntryActivity.this,openid);
                        finish();
                    }

                }catch (Exception e){

                    // Reached on unparsable JSON, and also on a null parse result, because calling
                    // getStatus() on it throws.
                    finish();
                    ToastUtils.showShort("数据异常");
                }

            }

            @Override
            public void onError() {
                finish();
                ToastUtils.showShort("网络异常");
            }
        });

    }

    private OkObject ckwxbindOkObject(String openid, String access_token) {

        String url = "https://api.example/api/Login/ckwxbind";
        HashMap<String, String> parms = new HashMap<>();
        // The openid and the token from the WeChat exchange are sent as POST parameters.
        parms.put("openid",openid);
        parms.put("access_token",access_token);

        return new OkObject(parms, url);
    }
}
