package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub backend's building actions: the building search and lists, a building's page, photos
 * and deal records.
 */
class BuildingActions {

    static void register(StubServer s) {
        Data d = s.data;

        // Buildings filtered by city, district, price range (average price), tag ids (all of them),
        // name, living area with its category tag, and radius from latitude/longitude; sorted by
        // sortColumn 0/99 distance, 1 average price (sortOrder), 2 deals of the last 30 days; paged.
        s.on("/appv2.do?buildingList", p -> {
            String lat = Market.param(p, "latitude");
            String lng = Market.param(p, "longitude");
            Double la = lat == null ? null : Double.valueOf(lat);
            Double lo = lng == null ? null : Double.valueOf(lng);
            JSONObject range = d.find("priceRanges", "id", Market.param(p, "priceId"));
            String[] tagIds = Market.param(p, "definingTagIds") == null ? new String[0]
                    : p.get("definingTagIds").replace(" ", "").split(",");
            String name = Market.param(p, "buildingName");
            boolean forLivingArea = "true".equals(p.get("forLivingArea"));
            String tag = Market.param(p, "tagIdentifier");
            double radius = Market.num(p, "radiusMeter", 0);
            List<JSONObject> rows = new ArrayList<>();
            Map<JSONObject, Double> dist = new HashMap<>();
            for (JSONObject b : d.all("buildings")) {
                JSONObject info = Records.building(d, b, la, lo);
                long avg = info.optLong("averagePrice");
                boolean keep = (Market.param(p, "cityId") == null || Market.same(b, "cityId", Market.param(p, "cityId")))
                        && (Market.param(p, "districtId") == null || Market.same(b, "districtId", Market.param(p, "districtId")))
                        && (range == null || avg > 0 && avg >= range.optLong("min", 0)
                                && (!range.has("max") || avg < range.optLong("max")))
                        && (name == null || b.optString("name").contains(name))
                        && (!forLivingArea || Market.same(b, "livingAreaId", Market.param(p, "livingAreaId"))
                                && (tag == null || contains(b.optJSONArray("commonTags"), tag)))
                        && (radius <= 0 || la != null && lo != null && Market.distance(b, la, lo) <= radius);
                for (String t : tagIds) {
                    keep &= contains(b.optJSONArray("tagIds"), t);
                }
                if (keep) {
                    rows.add(info);
                    dist.put(info, la == null || lo == null ? 0 : Market.distance(b, la, lo));
                }
            }
            String sort = String.valueOf(p.get("sortColumn"));
            Comparator<JSONObject> byId = Comparator.comparingLong(x -> x.optLong("id"));
            if (sort.equals("1")) {
                boolean desc = "desc".equals(p.get("sortOrder"));
                // Buildings without a price come last either way.
                rows.sort(Comparator.<JSONObject>comparingInt(x -> x.has("averagePrice") ? 0 : 1)
                        .thenComparingLong(x -> desc ? -x.optLong("averagePrice") : x.optLong("averagePrice")));
            } else if (sort.equals("2")) {
                rows.sort(Comparator.<JSONObject>comparingInt(x -> -x.optInt("buildingDeals")).thenComparing(byId));
            } else {
                rows.sort(Comparator.<JSONObject>comparingDouble(dist::get).thenComparing(byId));
            }
            return Market.array(Market.page(rows, p, 20));
        });

        // A building's page (null body for an unknown id).
        s.on("/appv2.do?buildingDetail", p -> {
            JSONObject b = d.find("buildings", "id", Market.param(p, "buildingId"));
            return b == null ? null : Records.buildingDetail(d, b);
        });

        // A building's photos, a page at a time.
        s.on("/appv2.do?buildingImageList", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject img : d.all("buildingImages")) {
                if (Market.same(img, "buildingId", Market.param(p, "buildingId"))) {
                    list.add(img);
                }
            }
            JSONArray arr = new JSONArray();
            for (JSONObject img : Market.page(list, p, 20)) {
                arr.put(new JSONObject().put("smallImage", img.opt("smallImage")).put("bigImage", img.opt("bigImage")));
            }
            return arr;
        });

        // A building's deals, newest first.
        s.on("/appv2.do?houseDealRecordList", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject deal : d.all("deals")) {
                if (Market.same(deal, "buildingId", Market.param(p, "buildingId"))) {
                    list.add(deal);
                }
            }
            list.sort((x, y) -> y.optString("dealDate").compareTo(x.optString("dealDate")));
            JSONArray arr = new JSONArray();
            for (JSONObject deal : list) {
                arr.put(new JSONObject().put("rooms", deal.optInt("rooms") + "室" + deal.optInt("halls") + "厅")
                        .put("sumPrice", deal.optDouble("sumPrice")).put("dealDate", deal.optString("dealDate"))
                        .put("houseArea", deal.optDouble("area")));
            }
            return arr;
        });
    }

    /** Whether a JSON array holds the value, compared as text. */
    static boolean contains(JSONArray arr, String value) {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (String.valueOf(arr.opt(i)).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
