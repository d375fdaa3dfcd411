package server;

import org.json.JSONObject;

/**
 * The stub backend's member actions (table "members"; a member's id is its user name).
 */
class MemberActions {

    static void register(StubServer s) {
        Data d = s.data;
        // A member's id or mobile with its password; anything else answers an empty body.
        s.on("/appv2.do?login", p -> {
            JSONObject m = d.find("members", "id", p.get("userName"));
            if (m == null) {
                m = d.find("members", "mobile", p.get("userName"));
            }
            return m != null && m.optString("password").equals(p.get("password")) ? m : null;
        });
    }
}
