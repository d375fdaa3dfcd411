/*
 * Keeps the signed-in member, agent user and WXToken in one lazily created singleton, and fills
 * them from login requests. login and agentLogin post the user name and password to the server,
 * parse the JSON reply into a Member or AgencyUser, store it on success and report through
 * LoginResult; logout clears all three. chkWXTokenExpire reads the stored token to report whether
 * it is absent, valid or expired.
 */
package com.beldanor.appv2.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.AgencyUser;
import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.model.WXToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MemberUtils {
    /**
     * Held in a static field, so the signed-in state lasts only as long as the process, in memory.
     */
    private static MemberUtils instance = null;
    private Member currentMember = null;
    private WXToken currentWXToken = null;
    private AgencyUser currentAgent = null;

    private MemberUtils() {

    }

    /**
     * Creates the holder on the first call; later calls return the same object.
     */
    public static MemberUtils getInstance() {
        if (instance == null) {
            instance = new MemberUtils();
        }
        return instance;
    }

    /**
     * Counts as success only when the response parses into a non-null Member, which then replaces
     * the current member. A Volley error reports failure.
     */
    public static void login(String userName, String password, final LoginResult loginResult) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?login", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Member member = JsonUtils.jsonToBean(response, Member.class);
                if (member != null) {
                    getInstance().setCurrentMember(member);
                    if (loginResult != null) {
                        loginResult.onLoginSuccess();
                    }
                } else {
                    if (loginResult != null) {
                        loginResult.onLoginFailed();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loginResult != null) {
                    loginResult.onLoginFailed();
                }
            }
        });
    }

    /**
     * Same flow as login against the agentLogin endpoint, but a parsed AgencyUser replaces only
     * the current agent and leaves the current member as it was.
     */
    public static void agentLogin(String userName, String password, final LoginResult loginResult) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?agentLogin", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AgencyUser agencyUser = JsonUtils.jsonToBean(response, AgencyUser.class);
                if (agencyUser != null) {
                    getInstance().setCurrentAgent(agencyUser);
                    if (loginResult != null) {
                        loginResult.onLoginSuccess();
                    }
                } else {
                    if (loginResult != null) {
                        loginResult.onLoginFailed();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loginResult != null) {
                    loginResult.onLoginFailed();
                }
            }
        });
    }

    /**
     * Clears member, token and agent together, then shows a short toast.
     */
    public static void logout() {
        getInstance().setCurrentMember(null);
        getInstance().setCurrentWXToken(null);
        getInstance().setCurrentAgent(null);
        LogUtils.toast("已经登出");
    }

    /**
     * 微信Token是否过期
     * @return -1: 未曾登录; 0: 在有效期内; 1: 已过期
     */
    public static int chkWXTokenExpire() {
        // Age is counted in whole seconds since the token's start time, and the token counts as
        // expired only once the age exceeds expires_in by more than 30 seconds. With expires_in
        // 7200, an age of 7230 s still returns 0 and 7231 s returns 1.
        int expire = 0;
        if (getInstance().getCurrentWXToken() == null) {
            expire = -1;
        } else {
            Date now = new Date();
            Date t = getInstance().getCurrentWXToken().getStartTime();
            long diff = ((now.getTime() - t.getTime()) / 1000);
            if (diff - 30 > getInstance().getCurrentWXToken().getExpires_in()) {
                expire = 1;
            }
        }
        return expire;
    }

    public Member getCurrentMember() {
        return currentMember;
    }

    public void setCurrentMember(Member currentMember) {
        this.currentMember = currentMember;
    }

    public WXToken getCurrentWXToken() {
        return currentWXToken;
    }

    public void setCurrentWXToken(WXToken currentWXToken) {
        this.currentWXToken = currentWXToken;
    }

    public AgencyUser getCurrentAgent() {
        return currentAgent;
    }

    public void setCurrentAgent(AgencyUser currentAgent) {
        this.currentAgent = currentAgent;
    }

    /**
     * When a listener is given, exactly one of these fires per request: success for a parsed
     * reply, failure for an unparsable reply or a Volley error.
     */
    public interface LoginResult {
        public void onLoginSuccess();
        public void onLoginFailed();
    }

}
