package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The stub backend's user-centre actions: following members and the two follow lists, a member's
 * favourite buildings and houses, and the houses owners put up for sale (kept awaiting review).
 */
class UserActions {

    static void register(StubServer s) {
        Data d = s.data;

        // Whether memberId follows followId (success when it does).
        s.on("/appv2.do?followCheck", p -> {
            boolean follows = follow(d, Market.param(p, "memberId"), Market.param(p, "followId")) != null;
            return Market.result(follows, follows ? "已关注" : "未关注");
        });

        // type 0: memberId follows followId; type 1: stops following.
        s.on("/appv2.do?follow", p -> {
            String member = Market.param(p, "memberId");
            String other = Market.param(p, "followId");
            JSONObject f = follow(d, member, other);
            if ("1".equals(p.get("type"))) {
                if (f == null) {
                    return Market.result(false, "尚未关注");
                }
                d.remove("follows", f);
                return Market.result(true, "已取消关注");
            }
            if (d.find("members", "id", member) == null || d.find("members", "id", other) == null) {
                return Market.result(false, "用户不存在");
            }
            if (member.equals(other)) {
                return Market.result(false, "不能关注自己");
            }
            if (f != null) {
                return Market.result(false, "已经关注过了");
            }
            d.insert("follows", new JSONObject().put("memberId", member).put("followId", other));
            return Market.result(true, "关注成功");
        });

        // The members memberId follows, and those following memberId (Member: id, nickName, avator, signature).
        s.on("/appv2.do?myFollowList", p -> follows(d, Market.param(p, "memberId"), "memberId", "followId"));
        s.on("/appv2.do?followMeList", p -> follows(d, Market.param(p, "memberId"), "followId", "memberId"));

        // The buildings and houses a member keeps as favourites, latest kept first; paged.
        s.on("/appv2.do?favoriteBuildingList", p -> {
            JSONArray arr = new JSONArray();
            for (JSONObject f : Market.page(favorites(d, Market.param(p, "memberId"), "building"), p, 20)) {
                JSONObject b = d.find("buildings", "id", f.opt("targetId"));
                if (b != null) {
                    JSONObject o = Records.building(d, b, null, null);
                    String trend = o.optString("dealTrend");
                    arr.put(o.put("housePriceTend", trend.equals("UP") ? "上升" : trend.equals("DOWN") ? "下降" : "持平"));
                }
            }
            return arr;
        });
        s.on("/appv2.do?favoriteHouseList", p -> {
            JSONArray arr = new JSONArray();
            for (JSONObject f : Market.page(favorites(d, Market.param(p, "memberId"), "house"), p, 20)) {
                JSONObject h = d.find("houses", "id", f.opt("targetId"));
                if (h != null) {
                    arr.put(Records.house(d, h));
                }
            }
            return arr;
        });

        // An owner's house for sale (buildingName, rooms, floor, area, price, contactName, tel,
        // memberId), kept awaiting review.
        s.on("/appv2.do?houseOwnerSaleAdd", p -> {
            String member = Market.param(p, "memberId");
            if (d.find("members", "id", member) == null) {
                return Market.result(false, "请先登录");
            }
            for (String k : new String[]{"buildingName", "rooms", "area", "price", "contactName", "tel"}) {
                if (Market.param(p, k) == null) {
                    return Market.result(false, "房源信息不完整");
                }
            }
            JSONObject sale = new JSONObject().put("memberId", member).put("status", "pending")
                    .put("createdTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            for (String k : new String[]{"buildingName", "rooms", "floor", "area", "price", "contactName", "tel"}) {
                sale.put(k, p.getOrDefault(k, "").trim());
            }
            JSONObject b = d.find("buildings", "name", sale.optString("buildingName"));
            if (b != null) {
                sale.put("buildingId", b.opt("id"));
            }
            d.insert("houseOwnerSales", sale);
            return Market.result(true, "提交成功，等待审核");
        });

        // A member's houses awaiting review, newest first.
        s.on("/appv2.do?houseOwnerSaleList", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject sale : d.all("houseOwnerSales")) {
                if (Market.same(sale, "memberId", Market.param(p, "memberId")) && sale.optString("status").equals("pending")) {
                    list.add(0, sale);
                }
            }
            return Market.array(list);
        });
    }

    private static JSONObject follow(Data d, String member, String other) {
        for (JSONObject f : d.all("follows")) {
            if (member != null && f.optString("memberId").equals(member) && f.optString("followId").equals(other)) {
                return f;
            }
        }
        return null;
    }

    /** The members on the "to" side of the follows whose "from" side is the member. */
    private static JSONArray follows(Data d, String member, String from, String to) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject f : d.all("follows")) {
            if (member != null && f.optString(from).equals(member)) {
                JSONObject m = Records.member(d, f.optString(to));
                if (m != null) {
                    arr.put(m);
                }
            }
        }
        return arr;
    }

    /** A member's favourites of one type, the latest kept first. */
    static List<JSONObject> favorites(Data d, String member, String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : d.all("favorites")) {
            if (member != null && f.optString("memberId").equals(member) && f.optString("type").equals(type)) {
                list.add(0, f);
            }
        }
        return list;
    }
}
