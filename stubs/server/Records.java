/*
 * Static helpers that turn stored rows into the JSON the app reads, looking up related rows
 * (building, area, member, shop, filter names) by id and leaving null or empty values when a
 * lookup fails. `building` gets its prices and counts from `Market`, and `buildingDetail` extends
 * its result, as `houseDetail` extends `house`; `diary` embeds `member` and is reused for a
 * building's latest diaries. `houseDetail` reads `sumPrice` in units of 10000 for the loan: on 70%
 * of that sum it applies the annuity formula over 300 months at 4.9%/12, while `firstPay` stays in
 * `sumPrice`'s own unit.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The shapes in which the stub backend answers shared records (part of the backend stand-in):
 * buildings (BuildingInfo), houses (HouseInfo), diaries (Diary with its Member) and places
 * (PublicPlace), each computed from the data.
 */
final class Records {

    private Records() {
    }

    /**
     * A building as lists and the map read it: average deal price of the last 90 days (else of all
     * its deals, else of its listings), deals of the last 30 days, the price trend against the 90
     * days before, houses on offer, and the distance from lat/lng when given.
     */
    static JSONObject building(Data d, JSONObject b, Double lat, Double lng) throws JSONException {
        LocalDate today = Market.today(d);
        Set<String> one = Collections.singleton(String.valueOf(b.opt("id")));
        List<JSONObject> recent = Market.deals(d, one, today.minusDays(89), today);
        List<JSONObject> before = Market.deals(d, one, today.minusDays(179), today.minusDays(90));
        List<JSONObject> active = Market.active(d, one);
        long avg = Market.avgUnitPrice(recent);
        if (avg == 0) {
            avg = Market.avgUnitPrice(Market.deals(d, one, LocalDate.of(2000, 1, 1), today));
        }
        if (avg == 0) {
            avg = Market.avgUnitPrice(active);
        }
        long now = Market.avgUnitPrice(recent);
        long then = Market.avgUnitPrice(before);
        String trend = now == 0 || then == 0 || now == then ? "FLAT" : now > then ? "UP" : "DOWN";
        JSONObject area = d.find("areas", "id", b.opt("areaId"));
        JSONObject o = new JSONObject()
                .put("id", b.opt("id"))
                .put("name", b.optString("name"))
                .put("smallMainPicture", b.opt("smallMainPicture"))
                .put("bigMainPicture", b.opt("bigMainPicture"))
                .put("lantitude", b.optDouble("lat"))
                .put("longitude", b.optDouble("lng"))
                .put("livingAreaId", b.opt("livingAreaId"))
                .put("areaName", area == null ? null : area.optString("name"))
                .put("buildingDeals", Market.deals(d, one, today.minusDays(29), today).size())
                .put("dealTrend", trend)
                .put("totalHouses", active.size())
                .put("appTags", b.has("appTags") ? b.optJSONArray("appTags") : new JSONArray())
                .put("distanceWithUnit", lat == null || lng == null ? ""
                        : Market.distanceText(Market.distance(b, lat, lng)));
        if (avg > 0) {
            o.put("averagePrice", avg);
        }
        return o;
    }

    /** A building's page: the list fields plus its description, basic facts and latest 3 diaries. */
    static JSONObject buildingDetail(Data d, JSONObject b) throws JSONException {
        JSONObject o = building(d, b, null, null);
        for (String k : new String[]{"shortDescription", "decorationStandard", "floorAreaRatio",
                "landscapingRatio", "parkingCount", "developer", "school"}) {
            o.put(k, b.opt(k));
        }
        List<JSONObject> diaries = new ArrayList<>();
        for (JSONObject diary : d.all("diaries")) {
            if (Market.same(diary, "buildingId", String.valueOf(b.opt("id")))) {
                diaries.add(diary);
            }
        }
        diaries.sort((x, y) -> y.optString("diaryDate").compareTo(x.optString("diaryDate")));
        JSONArray list = new JSONArray();
        for (JSONObject diary : diaries.subList(0, Math.min(3, diaries.size()))) {
            list.put(diary(d, diary));
        }
        return o.put("diaryList", list);
    }

    /** The name a house filter key stands for (e.g. HOUSE_ORIENT "S" → 南); the key when unknown. */
    static String filterName(Data d, String group, String key) {
        for (JSONObject f : d.all("houseFilters")) {
            if (f.optString("group").equals(group) && f.optString("key").equals(key)) {
                return f.optString("value");
            }
        }
        return key;
    }

    /** A house as the lists read it (HouseInfo). */
    static JSONObject house(Data d, JSONObject h) throws JSONException {
        JSONObject b = d.find("buildings", "id", h.opt("buildingId"));
        JSONObject area = b == null ? null : d.find("areas", "id", b.opt("areaId"));
        JSONArray tags = new JSONArray();
        JSONArray keys = h.optJSONArray("featureKeys");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            tags.put(filterName(d, "HOUSE_FEATURE_TAG", keys.optString(i)));
        }
        return new JSONObject()
                .put("id", h.opt("id"))
                .put("name", h.optString("name"))
                .put("buildingId", h.opt("buildingId"))
                .put("buildingName", b == null ? null : b.optString("name"))
                .put("areaName", area == null ? null : area.optString("name"))
                .put("mainImage", h.opt("mainImage"))
                .put("roomHalls", h.optInt("rooms") + "室" + h.optInt("halls") + "厅")
                .put("houseArea", h.optDouble("area"))
                .put("sumPrice", h.optDouble("sumPrice"))
                .put("unitPrice", Math.round(Market.unitPrice(h)))
                .put("tags", tags)
                .put("deployDate", h.optString("listDate"));
    }

    /** A house's page: the list fields plus images, payments (30% down, 25 years at 4.9%), facts and agent. */
    static JSONObject houseDetail(Data d, JSONObject h) throws JSONException {
        JSONObject o = house(d, h);
        JSONObject b = d.find("buildings", "id", h.opt("buildingId"));
        double loan = h.optDouble("sumPrice") * 0.7 * 10000;
        double r = 0.049 / 12;
        double f = Math.pow(1 + r, 300);
        JSONArray images = h.optJSONArray("images");
        return o.put("images", images == null ? new JSONArray() : images)
                .put("firstPay", Math.round(h.optDouble("sumPrice") * 0.3))
                .put("monthPay", Math.round(loan * r * f / (f - 1)))
                .put("orientation", filterName(d, "HOUSE_ORIENT", h.optString("orientation")))
                .put("floor", h.opt("floor"))
                .put("decoStandard", filterName(d, "HOUSE_DECO", h.optString("decoration")))
                .put("ihomeHouse", h.optString("source"))
                .put("lat", b == null ? null : b.optDouble("lat"))
                .put("lng", b == null ? null : b.optDouble("lng"))
                .put("houseSourceNum", h.opt("houseSourceNum"))
                .put("description", h.opt("description"))
                .put("agentPhone", h.opt("agentPhone"))
                .put("agentComment", h.opt("agentComment"))
                .put("agentShop", agentShop(d, h));
    }

    /** Who lists the house: the shop or agency by name, the owner, or the web. */
    static String agentShop(Data d, JSONObject h) {
        JSONObject shop = h.has("shopId") ? d.find("shops", "id", h.opt("shopId"))
                : h.has("agencyShopId") ? d.find("agencyShops", "id", h.opt("agencyShopId")) : null;
        if (shop != null) {
            return shop.optString("name");
        }
        return h.optString("source").equals("3") ? "业主自售" : "网络房源";
    }

    /** A member as other records embed it. */
    static JSONObject member(Data d, Object memberId) throws JSONException {
        JSONObject m = d.find("members", "id", memberId);
        if (m == null) {
            return null;
        }
        return new JSONObject().put("id", m.optString("id")).put("nickName", m.opt("nickName"))
                .put("avator", m.opt("avator")).put("signature", m.opt("signature"));
    }

    /** A diary as lists read it (Diary), with its author, favourites and comments counted. */
    static JSONObject diary(Data d, JSONObject diary) throws JSONException {
        JSONObject b = d.find("buildings", "id", diary.opt("buildingId"));
        int comments = 0;
        for (JSONObject c : d.all("diaryComments")) {
            if (Market.same(c, "diaryId", String.valueOf(diary.opt("id")))) {
                comments++;
            }
        }
        return new JSONObject()
                .put("id", diary.opt("id"))
                .put("title", diary.optString("title"))
                .put("content", diary.opt("content"))
                .put("mainImage", diary.opt("mainImage"))
                .put("buildingId", diary.opt("buildingId"))
                .put("buildingName", b == null ? null : b.optString("name"))
                .put("diaryDate", diary.opt("diaryDate"))
                .put("member", member(d, diary.opt("memberId")))
                .put("appTags", diary.has("appTags") ? diary.optJSONArray("appTags") : new JSONArray())
                .put("viewCount", diary.optInt("viewCount"))
                .put("collectCount", Market.favoriteCount(d, "diary", diary.opt("id")))
                .put("commentCount", comments);
    }

    /** The metro stations as places of type PP_METRO, the stations' lines as their address. */
    static List<JSONObject> places(Data d) throws JSONException {
        List<JSONObject> list = new ArrayList<>(d.all("pois"));
        for (JSONObject s : d.all("railStations")) {
            StringBuilder lines = new StringBuilder();
            JSONArray ids = s.optJSONArray("lineIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject line = d.find("railLines", "id", ids.opt(i));
                lines.append(lines.length() > 0 ? "、" : "").append(line == null ? "" : line.optString("name"));
            }
            list.add(new JSONObject().put("id", s.opt("id")).put("type", "PP_METRO")
                    .put("name", s.optString("name") + "站").put("lat", s.optDouble("lat"))
                    .put("lng", s.optDouble("lng")).put("address", lines.toString()));
        }
        return list;
    }

    /** A place as PublicPlace. */
    static JSONObject place(JSONObject pp) throws JSONException {
        return new JSONObject().put("id", pp.opt("id")).put("name", pp.optString("name"))
                .put("lantitude", pp.optDouble("lat")).put("longitude", pp.optDouble("lng"))
                .put("publicPlaceTypeIdentifier", pp.optString("type")).put("address", pp.opt("address"));
    }
}
