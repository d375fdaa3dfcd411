/*
 * Drives the WeChat entry activity as WeChat would. Each test builds a response, and answer()
 * packs it into the starting intent and creates the activity. A successful share must show a
 * confirmation toast and finish the activity. A successful login must leave one queued request to
 * WeChat's token endpoint that carries the returned code.
 */
package com.beldanor.client.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.BackendTest;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WXEntryActivityTest extends BackendTest {

    /** Hands WeChat's answer to the entry activity as WeChat does: as the starting intent's extras. */
    private WXEntryActivity answer(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras: the error code, the transaction
        // and, for a login, the code. The activity reads them back from its intent in this form.
        resp.toBundle(extras);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
        // Only create() runs, so the activity must act on the answer in onCreate for the
        // assertions to see it.
        return Robolectric.buildActivity(WXEntryActivity.class, it).create().get();
    }

    @Test
    public void aShareAnswerIsConfirmed() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The transaction tells which kind of request this answers; the login test sends another
        // value with the same success code.
        resp.transaction = "WECHAT_STATE_SESSION";
        WXEntryActivity act = answer(resp);
        assertEquals("微信转发成功", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    /** WeChat's web service is outside: the request to it is caught in the queue, not sent. */
    @Test
    public void aLoginAnswerAsksWeChatForTheToken() {
        RequestQueue queue = AppContext.getInstance().getVolleyReqQueue();
        // With the queue stopped, no dispatcher takes the token request, so it is still queued for
        // cancelAll below.
        queue.stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "WECHAT_STATE_LOGIN";
        resp.code = "CODE42";
        answer(resp);
        final List<String> urls = new ArrayList<>();
        // A filter that always returns true visits every pending request once, records its URL and
        // cancels it.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                urls.add(request.getUrl());
                return true;
            }
        });
        assertEquals(1, urls.size());
        assertTrue(urls.get(0).startsWith("https://api.weixin.qq.com/sns/oauth2/access_token?"));
        // The ampersand on each side means the code must be a middle parameter; a URL that ends
        // with "code=CODE42" would fail.
        assertTrue(urls.get(0).contains("&code=CODE42&"));
    }
}
