package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's entry point.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /**
     * Reads the response WeChat put in the intent's extras and hands it to the handler.
     *
     * @return false when the intent carries no response
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
