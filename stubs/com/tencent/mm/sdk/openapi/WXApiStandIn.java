package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat app behind the SDK's entry point: WeChat counts as installed and
 * recent enough, a sent request is kept in lastReq (no WeChat answers it), and responses come
 * back as intent extras written by BaseResp.toBundle.
 */
public class WXApiStandIn implements IWXAPI {
    public final String appId;
    public String registeredAppId;
    /** The last request sent to WeChat, or null. */
    public BaseReq lastReq;

    WXApiStandIn(String appId) {
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true here, unlike the SDK, which asks the package manager whether WeChat is
        // installed.
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Only kept here; the SDK instead starts WeChat with the request.
        lastReq = req;
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt(ConstantsAPI.EXTRA_COMMAND_TYPE)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
