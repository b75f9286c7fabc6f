// Stand-in for WeChat OpenSDK's WXAPIFactory. The IWXAPI it makes plays the WeChat app: sendReq
// answers at once by starting the caller's <package>.wxapi.WXEntryActivity with the answer in
// extras (sign-in: the user's choice from system property guanggao.wechat = ok|cancel|deny and a
// code "<guanggao.wechat.user>-<random>"; share: printed with its scene and link, then success);
// handleIntent reads that answer back.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.security.SecureRandom;

public class WXAPIFactory {
    static final String EXTRA_TYPE = "wx_type";
    static final String EXTRA_ERR_CODE = "wx_errCode";
    static final String EXTRA_ERR_STR = "wx_errStr";
    static final String EXTRA_TRANSACTION = "wx_transaction";
    static final String EXTRA_CODE = "wx_code";
    static final String EXTRA_STATE = "wx_state";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String pkg = context.getPackageName();
            Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_TYPE, req.getType())
                    .putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                String choice = System.getProperty("guanggao.wechat", "ok");
                int err = "cancel".equals(choice) ? BaseResp.ErrCode.ERR_USER_CANCEL
                        : "deny".equals(choice) ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
                answer.putExtra(EXTRA_ERR_CODE, err).putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (err == BaseResp.ErrCode.ERR_OK) {
                    String user = System.getProperty("guanggao.wechat.user", "wxuser");
                    answer.putExtra(EXTRA_CODE, user + "-" + Long.toHexString(new SecureRandom().nextLong() >>> 1));
                } else {
                    answer.putExtra(EXTRA_ERR_STR, err == BaseResp.ErrCode.ERR_USER_CANCEL ? "user cancel" : "auth denied");
                }
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                System.out.println("WeChat share " + (share.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline " : "session ")
                        + ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            } else {
                return false;
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) return false;
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == SendMessageToWX.TYPE) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
