package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shared computations of the stub backend over its data (part of the backend stand-in): the
 * market's dates, the buildings a request covers, deals and offers in a period, unit prices,
 * distances, paging and the Result answer.
 */
final class Market {

    private Market() {
    }

    /** The market's today: the latest deal date in the data. */
    static LocalDate today(Data d) {
        String max = "";
        for (JSONObject deal : d.all("deals")) {
            if (deal.optString("dealDate").compareTo(max) > 0) {
                max = deal.optString("dealDate");
            }
        }
        return max.isEmpty() ? LocalDate.now() : LocalDate.parse(max);
    }

    /** A request value, trimmed; null when absent, blank or "-1" (the app's "all"). */
    static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty() || v.trim().equals("-1") || v.trim().equals("null")) {
            return null;
        }
        return v.trim();
    }

    static double num(Map<String, String> p, String key, double def) {
        try {
            String v = param(p, key);
            return v == null ? def : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A field compared as text, so 7, 7.0 and "7" stored or sent all match "7". */
    static boolean same(JSONObject o, String field, String value) {
        return value != null && o.has(field) && key(o.opt(field)).equals(key(value));
    }

    private static String key(Object v) {
        String s = String.valueOf(v);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /**
     * The buildings a statistics request covers: the one building, the living area, the area, the
     * district or the city the request names (in that order), else all.
     */
    static List<JSONObject> scope(Data d, Map<String, String> p) {
        String[][] keys = {{"buildingId", "id"}, {"livingAreaId", "livingAreaId"}, {"areaId", "areaId"},
                {"districtId", "districtId"}, {"cityId", "cityId"}};
        for (String[] k : keys) {
            String v = param(p, k[0]);
            if (v != null) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject b : d.all("buildings")) {
                    if (same(b, k[1], v)) {
                        list.add(b);
                    }
                }
                return list;
            }
        }
        return d.all("buildings");
    }

    static Set<String> ids(List<JSONObject> records) {
        Set<String> ids = new HashSet<>();
        for (JSONObject r : records) {
            ids.add(key(r.opt("id")));
        }
        return ids;
    }

    static boolean in(Set<String> buildingIds, JSONObject record) {
        return buildingIds.contains(key(record.opt("buildingId")));
    }

    /** Unit price in 元/㎡ of a deal or house: sumPrice (万) over area. */
    static double unitPrice(JSONObject r) {
        double area = r.optDouble("area", 0);
        return area <= 0 ? 0 : r.optDouble("sumPrice", 0) * 10000 / area;
    }

    /** Deals of the buildings dated from..to, both included. */
    static List<JSONObject> deals(Data d, Set<String> buildingIds, LocalDate from, LocalDate to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject deal : d.all("deals")) {
            String date = deal.optString("dealDate");
            if (in(buildingIds, deal) && date.compareTo(from.toString()) >= 0 && date.compareTo(to.toString()) <= 0) {
                list.add(deal);
            }
        }
        return list;
    }

    /** Whether a house was on offer at some day of from..to: listed by then and not delisted before. */
    static boolean onOffer(JSONObject h, LocalDate from, LocalDate to) {
        String status = h.optString("status");
        if (h.optString("listDate").isEmpty() || h.optString("listDate").compareTo(to.toString()) > 0) {
            return false;
        }
        if (status.equals("active")) {
            return true;
        }
        return status.equals("inactive") && h.optString("delistDate").compareTo(from.toString()) >= 0;
    }

    /** Houses of the buildings on offer during from..to. */
    static List<JSONObject> offers(Data d, Set<String> buildingIds, LocalDate from, LocalDate to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject h : d.all("houses")) {
            if (in(buildingIds, h) && onOffer(h, from, to)) {
                list.add(h);
            }
        }
        return list;
    }

    /** Houses of the buildings on offer now. */
    static List<JSONObject> active(Data d, Set<String> buildingIds) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject h : d.all("houses")) {
            if (in(buildingIds, h) && h.optString("status").equals("active")) {
                list.add(h);
            }
        }
        return list;
    }

    /** Mean unit price (元/㎡, rounded) of deals or houses; 0 for none. */
    static long avgUnitPrice(List<JSONObject> records) {
        double sum = 0;
        for (JSONObject r : records) {
            sum += unitPrice(r);
        }
        return records.isEmpty() ? 0 : Math.round(sum / records.size());
    }

    /** The last n months up to the market's today, oldest first. */
    static List<YearMonth> months(Data d, int n) {
        List<YearMonth> list = new ArrayList<>();
        YearMonth last = YearMonth.from(today(d));
        for (int i = n - 1; i >= 0; i--) {
            list.add(last.minusMonths(i));
        }
        return list;
    }

    static String label(YearMonth m) {
        return m.getMonthValue() + "月";
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    static double distance(JSONObject a, double lat, double lng) {
        return distance(a.optDouble("lat"), a.optDouble("lng"), lat, lng);
    }

    /** "850m" under a kilometre, else "1.2km". */
    static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000);
    }

    /** Whether the record's lat/lng lies in the request's minLat..maxLat, minLng..maxLng (absent: no bound). */
    static boolean inBox(JSONObject r, Map<String, String> p) {
        double lat = r.optDouble("lat");
        double lng = r.optDouble("lng");
        return lat >= num(p, "minLat", -90) && lat <= num(p, "maxLat", 90)
                && lng >= num(p, "minLng", -180) && lng <= num(p, "maxLng", 180);
    }

    /** The request's page ("page" from 1, "rows" or the default size) of a list. */
    static <T> List<T> page(List<T> list, Map<String, String> p, int defaultRows) {
        int page = Math.max(1, (int) num(p, "page", 1));
        int rows = Math.max(1, (int) num(p, "rows", defaultRows));
        int from = Math.min(list.size(), (page - 1) * rows);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + rows)));
    }

    static JSONArray array(List<?> items) {
        JSONArray arr = new JSONArray();
        for (Object o : items) {
            arr.put(o);
        }
        return arr;
    }

    /** The app's Result: {success, msg}. */
    static JSONObject result(boolean success, String msg) throws JSONException {
        return new JSONObject().put("success", success).put("msg", msg);
    }

    /** Number of favourites of one kind kept for a target. */
    static int favoriteCount(Data d, String type, Object targetId) {
        int n = 0;
        for (JSONObject f : d.all("favorites")) {
            if (f.optString("type").equals(type) && same(f, "targetId", key(targetId))) {
                n++;
            }
        }
        return n;
    }
}
