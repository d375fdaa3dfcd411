package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The stub backend's house actions: the house search with its filters, a house's page, price
 * history and staff phone, a member's own houses going off and on sale.
 */
class HouseActions {

    static void register(StubServer s) {
        Data d = s.data;

        // Houses on offer (a member's own with CALLER_PARAMS 3, de-listed with 2), newest first,
        // filtered by every key the house list sends, a page at a time.
        s.on("/appv2.do?houseList", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject h : d.all("houses")) {
                if (matches(d, h, p)) {
                    list.add(h);
                }
            }
            list.sort((x, y) -> {
                int c = y.optString("listDate").compareTo(x.optString("listDate"));
                return c != 0 ? c : Long.compare(y.optLong("id"), x.optLong("id"));
            });
            JSONArray arr = new JSONArray();
            for (JSONObject h : Market.page(list, p, 20)) {
                arr.put(Records.house(d, h));
            }
            return arr;
        });

        // A house's page (null body for an unknown id).
        s.on("/appv2.do?houseDetail", p -> {
            JSONObject h = d.find("houses", "id", Market.param(p, "houseId"));
            return h == null ? null : Records.houseDetail(d, h);
        });

        // The tags of the house's building.
        s.on("/appv2.do?houseDetailBuildingTags", p -> {
            JSONObject h = d.find("houses", "id", Market.param(p, "houseId"));
            JSONObject b = h == null ? null : d.find("buildings", "id", h.opt("buildingId"));
            return b == null || !b.has("appTags") ? new JSONArray() : b.optJSONArray("appTags");
        });

        // Every listing of the same flat (house source number), oldest first.
        s.on("/appv2.do?housePriceHistory", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject h : d.all("houses")) {
                if (Market.same(h, "houseSourceNum", Market.param(p, "houseSourceNum"))) {
                    list.add(h);
                }
            }
            list.sort((x, y) -> x.optString("listDate").compareTo(y.optString("listDate")));
            JSONArray arr = new JSONArray();
            for (JSONObject h : list) {
                arr.put(new JSONObject().put("deployDate", h.optString("listDate"))
                        .put("agentShop", Records.agentShop(d, h)).put("sumPrice", h.optDouble("sumPrice"))
                        .put("unitPrice", Math.round(Market.unitPrice(h))));
            }
            return arr;
        });

        // The filter options of the house list: districts and rail lines (of cityId when sent),
        // and the houseFilters groups.
        s.on("/appv2.do?allHouseFilter", p -> {
            String cityId = Market.param(p, "cityId");
            JSONObject o = new JSONObject();
            o.put("DISTRICT", keyValues(d.all("districts"), cityId)).put("SUBWAY", keyValues(d.all("railLines"), cityId));
            for (String group : Arrays.asList("DISTANCE", "HOUSE_SUM_PRICE", "HOUSE_TYPE", "HOUSE_ORIENT",
                    "HOUSE_AREA", "HOUSE_DECO", "HOUSE_FEATURE_TAG")) {
                JSONArray arr = new JSONArray();
                for (JSONObject f : d.all("houseFilters")) {
                    if (f.optString("group").equals(group)) {
                        arr.put(new JSONObject().put("key", f.optString("key")).put("value", f.optString("value")));
                    }
                }
                o.put(group, arr);
            }
            return o;
        });

        // The areas (板块) of a district.
        s.on("/appv2.do?areaList", p -> {
            JSONArray arr = new JSONArray();
            for (JSONObject a : d.all("areas")) {
                if (Market.same(a, "districtId", Market.param(p, "districtId"))) {
                    arr.put(new JSONObject().put("id", a.opt("id")).put("name", a.optString("name")));
                }
            }
            return arr;
        });

        // The stations of a rail line.
        s.on("/appv2.do?railStationList", p -> {
            JSONArray arr = new JSONArray();
            for (JSONObject st : d.all("railStations")) {
                if (BuildingActions.contains(st.optJSONArray("lineIds"), Market.param(p, "raillineId"))) {
                    arr.put(new JSONObject().put("id", st.opt("id")).put("name", st.optString("name")));
                }
            }
            return arr;
        });

        // A de-listed house back on sale, and a house taken off sale (from the market's today).
        s.on("/appv2.do?houseReactive", p -> {
            JSONObject h = d.find("houses", "id", Market.param(p, "houseId"));
            if (h == null || !h.optString("status").equals("inactive")) {
                return Market.result(false, "该房源不能重新上架");
            }
            h.put("status", "active");
            h.remove("delistDate");
            return Market.result(true, "房源已重新上架");
        });
        s.on("/appv2.do?houseInactive", p -> {
            JSONObject h = d.find("houses", "id", Market.param(p, "houseId"));
            if (h == null || !h.optString("status").equals("active")) {
                return Market.result(false, "该房源不能下架");
            }
            h.put("status", "inactive");
            h.put("delistDate", Market.today(d).toString());
            return Market.result(true, "房源已下架");
        });

        // The phone of the staff of the house's shop, else the general hotline.
        s.on("/appv2.do?generalStaffTel", p -> {
            JSONObject h = d.find("houses", "id", Market.param(p, "houseId"));
            if (h == null) {
                return Market.result(false, "查询不到此房源");
            }
            JSONObject general = null;
            for (JSONObject st : d.all("staff")) {
                if (h.has("shopId") && Market.same(st, "shopId", String.valueOf(h.opt("shopId")))) {
                    return Market.result(true, st.optString("tel"));
                }
                if (!st.has("shopId") && general == null) {
                    general = st;
                }
            }
            return general == null ? Market.result(false, "暂无客服电话") : Market.result(true, general.optString("tel"));
        });
    }

    /** Whether a house passes every filter of a houseList request. */
    private static boolean matches(Data d, JSONObject h, Map<String, String> p) {
        String member = Market.param(p, "memberId");
        if (member != null) {
            // List 2 is where the member manages his houses, on sale or not; the others show those on sale.
            boolean all = "2".equals(Market.param(p, "CALLER_PARAMS"));
            if (!h.optString("memberId").equals(member) || !all && !h.optString("status").equals("active")) {
                return false;
            }
        } else if (!h.optString("status").equals("active")) {
            return false;
        }
        JSONObject b = d.find("buildings", "id", h.opt("buildingId"));
        if (b == null) {
            return false;
        }
        if (!sameIfSent(h, "buildingId", p, "buildingId") || !sameIfSent(h, "shopId", p, "shopId")
                || !sameIfSent(h, "source", p, "selectSourceType") || !sameIfSent(b, "livingAreaId", p, "livingAreaId")
                || !sameIfSent(b, "areaId", p, "areaId") || !sameIfSent(b, "districtId", p, "districtId")
                || !sameIfSent(b, "cityId", p, "cityId")) {
            return false;
        }
        if ("Y".equals(p.get("invest")) && !h.optBoolean("invest")) {
            return false;
        }
        String text = Market.param(p, "searchText");
        if (text != null && !h.optString("name").contains(text) && !b.optString("name").contains(text)) {
            return false;
        }
        // Near the metro: the building within 1 km of the station, or of a station of the line.
        String station = Market.param(p, "stationId");
        String line = Market.param(p, "railLineId");
        if (station != null || line != null) {
            boolean near = false;
            for (JSONObject st : d.all("railStations")) {
                if ((station != null ? Market.same(st, "id", station) : BuildingActions.contains(st.optJSONArray("lineIds"), line))
                        && Market.distance(b, st.optDouble("lat"), st.optDouble("lng")) <= 1000) {
                    near = true;
                }
            }
            if (!near) {
                return false;
            }
        }
        // Distance from the device (lat/lng or latitude/longitude), when both are sent.
        String distance = Market.param(p, "distanceKey");
        double lat = Market.num(p, "lat", Market.num(p, "latitude", Double.NaN));
        double lng = Market.num(p, "lng", Market.num(p, "longitude", Double.NaN));
        if (distance != null && !Double.isNaN(lat) && !Double.isNaN(lng)
                && Market.distance(b, lat, lng) > Double.parseDouble(distance)) {
            return false;
        }
        return inAnyBand(d, "HOUSE_SUM_PRICE", Market.param(p, "selectSumPriceRangeKey"), h.optDouble("sumPrice"))
                && inAnyBand(d, "HOUSE_TYPE", Market.param(p, "roomsKey"), h.optDouble("rooms"))
                && inAnyBand(d, "HOUSE_AREA", Market.param(p, "houseAreaKey"), h.optDouble("area"))
                && oneOf(Market.param(p, "orientKey"), h.optString("orientation"))
                && oneOf(Market.param(p, "houseDecoKey"), h.optString("decoration"))
                && allOf(Market.param(p, "houseFeatureKey"), h.optJSONArray("featureKeys"));
    }

    private static boolean sameIfSent(JSONObject r, String field, Map<String, String> p, String key) {
        return Market.param(p, key) == null || Market.same(r, field, Market.param(p, key));
    }

    /** Whether the value lies in one of the comma-separated bands of the group (true when none sent). */
    private static boolean inAnyBand(Data d, String group, String keys, double value) {
        if (keys == null) {
            return true;
        }
        List<String> wanted = Arrays.asList(keys.replace(" ", "").split(","));
        for (JSONObject band : d.all("houseFilters")) {
            if (band.optString("group").equals(group) && wanted.contains(band.optString("key")) && inBand(band, value)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a value lies in a band's [min, max). */
    static boolean inBand(JSONObject band, double value) {
        return value >= band.optDouble("min", Double.NEGATIVE_INFINITY) && value < band.optDouble("max", Double.POSITIVE_INFINITY);
    }

    private static boolean oneOf(String keys, String value) {
        return keys == null || Arrays.asList(keys.replace(" ", "").split(",")).contains(value);
    }

    private static boolean allOf(String keys, JSONArray values) {
        if (keys == null) {
            return true;
        }
        for (String k : keys.replace(" ", "").split(",")) {
            if (!BuildingActions.contains(values, k)) {
                return false;
            }
        }
        return true;
    }

    private static JSONArray keyValues(List<JSONObject> records, String cityId) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject r : records) {
            if (cityId == null || Market.same(r, "cityId", cityId)) {
                arr.put(new JSONObject().put("key", String.valueOf(r.opt("id"))).put("value", r.optString("name")));
            }
        }
        return arr;
    }
}
