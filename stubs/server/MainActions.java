/*
 * Registers handlers on the StubServer that answer from the shared Data tables, each a lambda from
 * the request's parameter map to a JSON array or object. Parameters go through Market.param, so
 * blank, "-1" and "null" values count as absent, and long lists are cut by Market.page. The three
 * favourite handlers find the target kind with favoriteKind, which takes the first entry of
 * FAVORITE_KINDS whose parameter the request carries. They share the favorites table with
 * isFavorite and Market.favoriteCount. favoriteAdd stores an all-digit id as a number, and
 * isFavorite still matches it because Market.same compares values as text.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stub backend's main-screen actions: the AR camera's device check, reports and notices,
 * the search dialog's lists, the shop list and the favourites of every kind.
 */
class MainActions {

    /** Favourite kinds by the request parameter that carries the target's id. */
    private static final String[][] FAVORITE_KINDS = {{"buildingId", "building"}, {"houseId", "house"},
            {"diaryId", "diary"}, {"dynamicReportId", "dynamicReport"}, {"reportId", "districtReport"},
            {"summaryId", "districtSummary"}};

    static void register(StubServer s) {
        Data d = s.data;

        // Whether the device model is on the list of models the AR camera supports.
        s.on("/appv2.do?chkModelForCamera", p -> {
            String model = p.get("model") == null ? "" : p.get("model").trim();
            for (JSONObject m : d.all("cameraModels")) {
                if (m.optString("model").equalsIgnoreCase(model)) {
                    return Market.result(true, "支持实景");
                }
            }
            return Market.result(false, "该机型暂不支持实景");
        });

        // Reports of the listed types (all but notices when none), newest first; title search,
        // a member's favourites only, and paging when a page is asked.
        s.on("/appv2.do?dynamicReportList", p -> {
            Set<String> types = new HashSet<>();
            if (Market.param(p, "types") != null) {
                types.addAll(Arrays.asList(p.get("types").replace(" ", "").split(",")));
            }
            String title = Market.param(p, "searchTitle");
            String fav = Market.param(p, "favMemberId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject r : d.all("dynamicReports")) {
                String type = r.optString("type");
                if ((types.isEmpty() ? type.equals("NOTICE") : !types.contains(type))
                        || title != null && !r.optString("title").contains(title)
                        || fav != null && !isFavorite(d, fav, "dynamicReport", r.opt("id"))) {
                    continue;
                }
                list.add(r);
            }
            list.sort((x, y) -> y.optString("createdDate").compareTo(x.optString("createdDate")));
            if (p.containsKey("page")) {
                list = Market.page(list, p, 20);
            }
            JSONArray arr = new JSONArray();
            for (JSONObject r : list) {
                JSONObject o = new JSONObject();
                for (String k : new String[]{"id", "type", "title", "description", "image", "link", "createdDate", "viewCount"}) {
                    o.put(k, r.opt(k));
                }
                o.put("collectCount", Market.favoriteCount(d, "dynamicReport", r.opt("id")));
                o.put("memberFavStatus", fav != null);
                arr.put(o);
            }
            return arr;
        });

        // Districts of the city named by cityName.
        s.on("/appv2.do?districtList", p -> {
            JSONObject city = d.find("cities", "name", Market.param(p, "cityName"));
            JSONArray arr = new JSONArray();
            for (JSONObject x : d.all("districts")) {
                if (city != null && Market.same(x, "cityId", String.valueOf(city.opt("id")))) {
                    arr.put(new JSONObject().put("id", x.opt("id")).put("name", x.optString("name")));
                }
            }
            return arr;
        });
        s.on("/appv2.do?priceRangeList", p -> idNames(d.all("priceRanges")));
        s.on("/appv2.do?roomTypeList", p -> idNames(d.all("roomTypes")));
        s.on("/appv2.do?propertyTypeList", p -> idNames(d.all("propertyTypes")));

        // The 爱住家 shops of the city, a page at a time.
        s.on("/appv2.do?agentShopList", p -> {
            String cityId = Market.param(p, "cityId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject shop : d.all("shops")) {
                if (cityId == null || Market.same(shop, "cityId", cityId)) {
                    list.add(shop);
                }
            }
            JSONArray arr = new JSONArray();
            for (JSONObject shop : Market.page(list, p, 12)) {
                arr.put(new JSONObject().put("id", shop.opt("id")).put("name", shop.optString("name"))
                        .put("description", shop.opt("description")).put("shopImage", shop.opt("shopImage")));
            }
            return arr;
        });

        // Favourites: memberId plus the id of one target kind; check answers success when kept.
        s.on("/appv2.do?favoriteCheck", p -> {
            String[] kind = favoriteKind(p);
            String member = Market.param(p, "memberId");
            boolean kept = kind != null && member != null && isFavorite(d, member, kind[1], p.get(kind[0]).trim());
            return Market.result(kept, kept ? "已收藏" : "未收藏");
        });
        s.on("/appv2.do?favoriteAdd", p -> {
            String[] kind = favoriteKind(p);
            String member = Market.param(p, "memberId");
            if (kind == null || member == null) {
                return Market.result(false, "请先登录再收藏");
            }
            String target = p.get(kind[0]).trim();
            if (isFavorite(d, member, kind[1], target)) {
                return Market.result(false, "已经收藏过了");
            }
            d.insert("favorites", new JSONObject().put("memberId", member).put("type", kind[1])
                    .put("targetId", target.matches("\\d+") ? (Object) Long.parseLong(target) : target));
            return Market.result(true, "收藏成功");
        });
        s.on("/appv2.do?favoriteRemove", p -> {
            String[] kind = favoriteKind(p);
            String member = Market.param(p, "memberId");
            for (JSONObject f : d.all("favorites")) {
                if (kind != null && member != null && f.optString("memberId").equals(member)
                        && f.optString("type").equals(kind[1]) && Market.same(f, "targetId", p.get(kind[0]).trim())) {
                    d.remove("favorites", f);
                    return Market.result(true, "已取消收藏");
                }
            }
            return Market.result(false, "尚未收藏");
        });
    }

    private static JSONArray idNames(List<JSONObject> records) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject r : records) {
            arr.put(new JSONObject().put("id", r.opt("id")).put("name", r.optString("name")));
        }
        return arr;
    }

    /** The {parameter, kind} of the first target id the request carries; null when none. */
    private static String[] favoriteKind(Map<String, String> p) {
        for (String[] k : FAVORITE_KINDS) {
            if (Market.param(p, k[0]) != null) {
                return k;
            }
        }
        return null;
    }

    static boolean isFavorite(Data d, String memberId, String type, Object targetId) {
        for (JSONObject f : d.all("favorites")) {
            if (f.optString("memberId").equals(memberId) && f.optString("type").equals(type)
                    && Market.same(f, "targetId", String.valueOf(targetId))) {
                return true;
            }
        }
        return false;
    }
}
