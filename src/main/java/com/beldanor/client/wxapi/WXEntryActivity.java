/*
 * Receives WeChat SDK callbacks and, for an approved login, runs a three-step chain: it exchanges
 * the auth code for a token, fetches the WeChat profile, then posts that profile to the app server
 * to obtain a Member. onCreate and onNewIntent hand the launching intent to the SDK, which calls
 * back onResp. onResp always finishes the activity, while the Volley callbacks continue afterwards
 * and report only through toasts and MemberUtils.
 */
package com.beldanor.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.model.WXMember;
import com.beldanor.appv2.model.WXToken;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The API object must exist here, before onNewIntent can forward a later intent to it.
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        api.registerApp("WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		LogUtils.d("", "baseResp.errCode:" + baseResp.errCode);
		// Any other code, such as a cancelled or denied request, falls through to finish with no
		// message.
		if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){//用户同意
			// The transaction string identifies the request that produced this response; only the
			// login one is treated as a SendAuth.Resp carrying a code.
			if(baseResp.transaction.equals("WECHAT_STATE_LOGIN")){
				String code = ((SendAuth.Resp)baseResp).code;
				accessToken(code);
			}else if(baseResp.transaction.equals("WECHAT_STATE_SESSION")){
				LogUtils.toast("微信转发成功");
			}else if(baseResp.transaction.equals("WECHAT_STATE_TIMELINE")){
				LogUtils.toast("微信朋友圈转发成功");
			}else if(baseResp.transaction.equals("WECHAT_STATE_FAVORITE")){
				LogUtils.toast("微信收藏成功");
			}
		}
		// This runs for every response, so the screen closes at once and the login network chain
		// goes on without it.
		finish();
	}

	private void accessToken(String code){
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=WECHAT_APP_ID&secret=WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
		VolleyUtils.connect(Request.Method.GET, url, null, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				WXToken wxToken = JsonUtils.jsonToBean(response, WXToken.class);
				// The token is stored before userInfo runs because userInfo reads it back from
				// MemberUtils rather than taking a parameter.
				MemberUtils.getInstance().setCurrentWXToken(wxToken);
				userInfo();
			}
		});
	}

	private void userInfo(){
		WXToken wxToken = MemberUtils.getInstance().getCurrentWXToken();
		// Without a stored token, nothing is requested and no message is shown.
		if(wxToken != null){
			String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wxToken.getAccess_token() + "&openid=" + wxToken.getOpenid();
			VolleyUtils.connect(Request.Method.GET, url, null, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogUtils.d("", response);
					WXMember wxMember = JsonUtils.jsonToBean(response, WXMember.class);
					// Profile fields are forwarded to the server; the head image URL goes under
					// the key headingurl.
					Map<String, String> params = new HashMap<>();
					params.put("openid", wxMember.getOpenid());
					params.put("nickname", wxMember.getNickname());
					params.put("headingurl", wxMember.getHeadimgurl());
					VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?loginwx", params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Member member = JsonUtils.jsonToBean(response, Member.class);
							// A null Member from the parsed reply counts as a failed login; only a
							// non-null one becomes the current member.
							if(member != null){
								MemberUtils.getInstance().setCurrentMember(member);
								LogUtils.toast("微信登陆成功");
							}else{
								LogUtils.toast("微信登陆失败");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure in either the server step or the profile step
							// shows the same retry message.
							LogUtils.toast("服务器异常请重试");
						}
					});
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.toast("服务器异常请重试");
				}
			});
		}
	}

}
