/*
 * Wires the member routes onto the server: each `s.on` handler reads the request parameters `p`,
 * finds or changes rows of `s.data` in place, and mostly answers through `result`, while login and
 * loginwx answer the member or null. The `avatars` map lives inside `register` and is shared by
 * the `/avatar/` page and the three handlers that take an image; new names are numbered from the
 * map's size. An SMS code must be issued by sendSMSCode before reg or updateMemberPassword accepts
 * it, and `useCode` spends it by zeroing its expiry, so each code works once.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stub backend's member actions (table "members"; a member's id is its user name), the SMS
 * codes they check (table "smsCodes": mobile, type, code, expires; the SMS gateway is outside, so
 * each code is printed to the server log) and the province/city lists (table "provinces", each
 * with the names of its cities). Uploaded base64 avatars are kept in memory and served back under
 * /avatar/.
 */
class MemberActions {

    /** How long an SMS code stays valid, as the app's resend countdown. */
    static final long SMS_CODE_MILLIS = 300 * 1000L;

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Data d = s.data;
        Map<String, byte[]> avatars = new HashMap<>();
        s.page("/avatar/", path -> avatars.get(path.substring("/avatar/".length())));
        // A member's id or mobile with its password; anything else answers an empty body.
        s.on("/appv2.do?login", p -> {
            JSONObject m = d.find("members", "id", p.get("userName"));
            if (m == null) {
                m = d.find("members", "mobile", p.get("userName"));
            }
            return m != null && m.optString("password").equals(p.get("password")) ? m : null;
        });

        // Registration by user name: the member is stored and returned as the result's obj.
        s.on("/appv2.do?memberReg", p -> {
            String id = p.get("username");
            if (id == null || id.trim().isEmpty() || empty(p.get("password"))) {
                return result(false, "请输入用户名和密码", null);
            }
            if (d.find("members", "id", id) != null) {
                return result(false, "用户名已存在", null);
            }
            JSONObject m = new JSONObject().put("id", id).put("password", p.get("password"))
                    .put("nickName", empty(p.get("nickname")) ? id : p.get("nickname"))
                    .putOpt("mobile", orNull(p.get("mobile"))).putOpt("signature", orNull(p.get("signature")));
            if (!empty(p.get("image"))) {
                m.put("avator", avatar(s, avatars, p.get("image")));
            }
            d.insert("members", m);
            return result(true, "注册成功", m);
        });

        // Issues a code for (mobile, type): SMS_MEMBER_REG for a new mobile, SMS_MEMBER_UPDATE_PWD
        // for a member's.
        s.on("/appv2.do?sendSMSCode", p -> {
            String mobile = p.get("mobile");
            String type = p.get("type");
            if (empty(mobile)) {
                return result(false, "请输入手机号码", null);
            }
            JSONObject member = byIdOrMobile(d, mobile);
            if ("SMS_MEMBER_REG".equals(type) && member != null) {
                return result(false, "该手机号已注册", null);
            }
            if ("SMS_MEMBER_UPDATE_PWD".equals(type) && member == null) {
                return result(false, "该手机号未注册", null);
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JSONObject rec = smsCode(d, mobile, type);
            if (rec == null) {
                rec = d.insert("smsCodes", new JSONObject().put("mobile", mobile).put("type", type));
            }
            rec.put("code", code).put("expires", System.currentTimeMillis() + SMS_CODE_MILLIS);
            StubServer.log("SMS to " + mobile + " (" + type + "): code " + code);
            return result(true, "验证码已发送", null);
        });

        // Registration by mobile and SMS code: the member's id is the mobile.
        s.on("/appv2member.do?reg", p -> {
            String mobile = p.get("mobile");
            if (!useCode(d, mobile, "SMS_MEMBER_REG", p.get("SMSCode"))) {
                return result(false, "验证码错误或已过期", null);
            }
            if (byIdOrMobile(d, mobile) != null) {
                return result(false, "该手机号已注册", null);
            }
            d.insert("members", new JSONObject().put("id", mobile).put("mobile", mobile)
                    .put("password", p.get("password")));
            return result(true, "注册成功", null);
        });

        // The profile after registration, by user name (or mobile).
        s.on("/appv2member.do?updateMemberProfile", p -> {
            JSONObject m = byIdOrMobile(d, p.get("userName"));
            if (m == null) {
                return result(false, "用户不存在", null);
            }
            copy(p, m, "email", "email", "nickName", "nickName", "signature", "signature", "sex", "sex",
                    "province", "province", "city", "city");
            if (!empty(p.get("headImage"))) {
                m.put("avator", avatar(s, avatars, p.get("headImage")));
            }
            return result(true, "资料已保存", m);
        });

        // A new password by mobile and SMS code; the old password must match when sent.
        s.on("/appv2member.do?updateMemberPassword", p -> {
            String mobile = p.get("mobile");
            JSONObject m = byIdOrMobile(d, mobile);
            if (m == null) {
                return result(false, "用户不存在", null);
            }
            if (p.get("oldPassword") != null && !p.get("oldPassword").equals(m.optString("password"))) {
                return result(false, "原密码不正确", null);
            }
            if (empty(p.get("password"))) {
                return result(false, "请输入新密码", null);
            }
            if (!useCode(d, mobile, "SMS_MEMBER_UPDATE_PWD", p.get("SMSCode"))) {
                return result(false, "验证码错误或已过期", null);
            }
            m.put("password", p.get("password"));
            return result(true, "修改密码成功", null);
        });

        // A member's own profile edit, by id.
        s.on("/appv2.do?memberUpdate", p -> {
            JSONObject m = d.find("members", "id", p.get("username"));
            if (m == null) {
                return result(false, "用户不存在", null);
            }
            copy(p, m, "email", "email", "mobile", "mobile", "nickname", "nickName", "signature", "signature",
                    "sex", "sex", "province", "province", "city", "city");
            if (!empty(p.get("image"))) {
                m.put("avator", avatar(s, avatars, p.get("image")));
            }
            return result(true, "修改成功", m);
        });

        s.on("/appv2.do?provinceList", p -> {
            JSONArray arr = new JSONArray();
            for (JSONObject prov : d.all("provinces")) {
                arr.put(new JSONObject().put("id", prov.getLong("id")).put("name", prov.getString("name")));
            }
            return arr;
        });

        // The cities of a province, each with id provinceId * 100 + its place in the list; none for
        // an unknown province (the hint row's -1).
        s.on("/appv2.do?cityList", p -> {
            JSONArray arr = new JSONArray();
            JSONObject prov = d.find("provinces", "id", p.get("provinceId"));
            JSONArray cities = prov == null ? new JSONArray() : prov.getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                arr.put(new JSONObject().put("id", prov.getLong("id") * 100 + i + 1).put("name", cities.getString(i)));
            }
            return arr;
        });

        // WeChat sign-in: the member with this openid, made on its first visit (id = openid).
        s.on("/appv2.do?loginwx", p -> {
            String openid = p.get("openid");
            if (empty(openid)) {
                return null;
            }
            JSONObject m = d.find("members", "openid", openid);
            if (m == null) {
                m = d.insert("members", new JSONObject().put("id", openid).put("openid", openid)
                        .putOpt("nickName", orNull(p.get("nickname"))).putOpt("avator", orNull(p.get("headingurl"))));
            }
            return m;
        });
    }

    /** Keeps an uploaded base64 JPEG and answers its address. */
    private static String avatar(StubServer s, Map<String, byte[]> avatars, String base64) {
        String name = (avatars.size() + 1) + ".jpg";
        avatars.put(name, Base64.getMimeDecoder().decode(base64));
        return s.url() + "/avatar/" + name;
    }

    private static JSONObject byIdOrMobile(Data d, String name) {
        JSONObject m = d.find("members", "id", name);
        return m != null ? m : d.find("members", "mobile", name);
    }

    private static JSONObject smsCode(Data d, String mobile, String type) {
        for (JSONObject rec : d.all("smsCodes")) {
            if (rec.optString("mobile").equals(mobile) && rec.optString("type").equals(type)) {
                return rec;
            }
        }
        return null;
    }

    /** True when the code is the one issued for (mobile, type) and still valid; it is then spent. */
    private static boolean useCode(Data d, String mobile, String type, String code) throws JSONException {
        JSONObject rec = smsCode(d, mobile, type);
        if (rec == null || code == null || !code.equals(rec.optString("code"))
                || rec.optLong("expires") < System.currentTimeMillis()) {
            return false;
        }
        rec.put("expires", 0);
        return true;
    }

    /** Copies each non-blank parameter (name, then field) into the member. */
    private static void copy(Map<String, String> p, JSONObject m, String... names) throws JSONException {
        for (int i = 0; i < names.length; i += 2) {
            if (!empty(p.get(names[i]))) {
                m.put(names[i + 1], p.get(names[i]));
            }
        }
    }

    static JSONObject result(boolean success, String msg, Object obj) throws JSONException {
        JSONObject r = new JSONObject().put("success", success).put("msg", msg);
        return obj == null ? r : r.put("obj", obj);
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String orNull(String v) {
        return empty(v) ? null : v;
    }
}
