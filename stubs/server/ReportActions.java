/*
 * Wires the report routes onto the server; most answers are computed on each request from
 * `Market.today` and the deals, offers and houses in scope. Each entry in `WINDOWS` ends at today
 * and starts `days - 1` before it, and rankings compare it with the window of equal length just
 * before. `figures` fills one `DealOfferStat`, where with n sorted records the middle one is at (n
 * - 1) / 2 (n = 4 gives index 1). `hot` and `change` rank buildings through `byBuilding`, and
 * `change` skips buildings with no earlier price, whose change counts as 0. `districtList` filters
 * by city, title and favourites, sorts newest first and pages by 20.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stub backend's report and big-data actions: deal and offer statistics and rankings of a
 * city or living area over three windows, the hot buildings, the district reports and summaries
 * with their images and diaries, the analysis reports' view count and web pages, and the latest
 * app version.
 */
class ReportActions {

    /**
     * The statistics windows in days, in answer order: queryDealOfferStat's entries [0], [1], [2]
     * and queryDealOfferRanking's stat30, stat60, stat90 (the model's names) cover these.
     */
    static final int[] WINDOWS = {30, 90, 180};
    private static final String[] RANKING_KEYS = {"stat30", "stat60", "stat90"};
    /** Rows of each ranking list. */
    private static final int RANK_ROWS = 4;
    /** Hot buildings: the most deals of the last 90 days, at most 10. */
    private static final int HOT_DAYS = 90;
    private static final int HOT_ROWS = 10;

    static void register(StubServer s) {
        Data d = s.data;

        // One DealOfferStat per window up to the market's today, for the living area or city:
        // deals and new listings counted, summed (元), averaged, and the highest, middle and
        // lowest total price with the building it is in.
        s.on("/appv2.do?queryDealOfferStat", p -> {
            Set<String> ids = Market.ids(Market.scope(d, p));
            LocalDate today = Market.today(d);
            JSONArray arr = new JSONArray();
            for (int days : WINDOWS) {
                LocalDate from = today.minusDays(days - 1);
                JSONObject o = new JSONObject().put("date", today + " 00:00:00").put("statDays", days);
                figures(d, o, "Deal", Market.deals(d, ids, from, today));
                figures(d, o, "Offer", listed(d, ids, from, today));
                arr.put(o);
            }
            return arr;
        });

        // {stat30, stat60, stat90} for the three windows, each with the hot lists (most deals, most
        // new listings) and the up/down lists (average unit price against the window before).
        s.on("/appv2.do?queryDealOfferRanking", p -> {
            Set<String> ids = Market.ids(Market.scope(d, p));
            LocalDate today = Market.today(d);
            JSONObject answer = new JSONObject();
            for (int i = 0; i < WINDOWS.length; i++) {
                int days = WINDOWS[i];
                LocalDate from = today.minusDays(days - 1);
                LocalDate prevTo = from.minusDays(1);
                LocalDate prevFrom = prevTo.minusDays(days - 1);
                JSONObject stat = new JSONObject();
                stat.putOpt("dealHotList", hot(d, Market.deals(d, ids, from, today), RANK_ROWS));
                stat.putOpt("dealUpList", change(d, Market.deals(d, ids, from, today), Market.deals(d, ids, prevFrom, prevTo), true));
                stat.putOpt("dealDownList", change(d, Market.deals(d, ids, from, today), Market.deals(d, ids, prevFrom, prevTo), false));
                stat.putOpt("offerHotList", hot(d, listed(d, ids, from, today), RANK_ROWS));
                stat.putOpt("offerUpList", change(d, Market.offers(d, ids, from, today), Market.offers(d, ids, prevFrom, prevTo), true));
                stat.putOpt("offerDownList", change(d, Market.offers(d, ids, from, today), Market.offers(d, ids, prevFrom, prevTo), false));
                answer.put(RANKING_KEYS[i], stat);
            }
            return answer;
        });

        // The buildings with the most deals of the last 90 days in the city, the living area, or
        // (buildingId) the building's living area, with their average deal unit price.
        s.on("/report.do?queryTopDealBuilding", p -> {
            JSONObject b = d.find("buildings", "id", Market.param(p, "buildingId"));
            Map<String, String> scope = p;
            if (b != null) {
                scope = new LinkedHashMap<>();
                scope.put("livingAreaId", b.optString("livingAreaId"));
            }
            LocalDate today = Market.today(d);
            JSONArray list = hot(d, Market.deals(d, Market.ids(Market.scope(d, scope)), today.minusDays(HOT_DAYS - 1), today), HOT_ROWS);
            return list == null ? new JSONArray() : list;
        });

        // District reports and summaries of the city, newest first; title search, a member's
        // favourites only; paged.
        s.on("/appv2.do?districtReportList", p -> districtList(d, p, "districtReports", "districtReport"));
        s.on("/appv2.do?districtSummaryList", p -> districtList(d, p, "districtSummaries", "districtSummary"));

        // The image addresses of a report (loadType 0) or a summary (1).
        s.on("/appv2.do?districtReportImageList", p -> {
            JSONObject r = d.find("1".equals(Market.param(p, "loadType")) ? "districtSummaries" : "districtReports",
                    "id", Market.param(p, "reportId"));
            return r == null || !r.has("images") ? new JSONArray() : r.optJSONArray("images");
        });

        // The diaries of the buildings in a summary's area (areaId is the summary's id), newest first.
        s.on("/appv2.do?districtReportDiaryList", p -> {
            JSONObject summary = d.find("districtSummaries", "id", Market.param(p, "areaId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject diary : d.all("diaries")) {
                JSONObject b = d.find("buildings", "id", diary.opt("buildingId"));
                if (summary != null && b != null && Market.same(b, "areaId", summary.optString("areaId"))) {
                    list.add(diary);
                }
            }
            return DiaryActions.answer(d, DiaryActions.newestFirst(list));
        });

        // One more view of an analysis report.
        s.on("/appv2.do?dynamicReportViewCount", p -> {
            JSONObject r = d.find("dynamicReports", "id", Market.param(p, "dynamicReportId"));
            if (r == null) {
                return Market.result(false, "报告不存在");
            }
            r.put("viewCount", r.optInt("viewCount") + 1);
            return Market.result(true, String.valueOf(r.optInt("viewCount")));
        });

        // The newest app version {versionNo, versionName, pkg}.
        s.on("/appupgrade.do?upgrade", p -> {
            JSONObject latest = null;
            for (JSONObject v : d.all("appVersions")) {
                if (latest == null || v.optInt("versionNo") > latest.optInt("versionNo")) {
                    latest = v;
                }
            }
            return latest == null ? null : new JSONObject().put("versionNo", latest.optInt("versionNo"))
                    .put("versionName", latest.optString("versionName")).put("pkg", latest.optString("pkg"));
        });

        // The web page of the analysis report whose link is this address.
        s.page("/page/", path -> {
            JSONObject r = d.find("dynamicReports", "link", s.url() + path);
            if (r == null) {
                return null;
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(r.optString("title"))
                    + "</title></head><body><h1>" + esc(r.optString("title")) + "</h1><p>" + esc(r.optString("createdDate"))
                    + " · 浏览 " + r.optInt("viewCount") + "</p><img src=\"" + esc(r.optString("image"))
                    + "\" style=\"width:100%\"><p>" + esc(r.optString("description")) + "</p></body></html>";
            return html.getBytes(StandardCharsets.UTF_8);
        });
    }

    /** Houses of the buildings first listed in from..to. */
    static List<JSONObject> listed(Data d, Set<String> ids, LocalDate from, LocalDate to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject h : d.all("houses")) {
            String date = h.optString("listDate");
            if (Market.in(ids, h) && date.compareTo(from.toString()) >= 0 && date.compareTo(to.toString()) <= 0) {
                list.add(h);
            }
        }
        return list;
    }

    /**
     * kind ("Deal" or "Offer") figures of the records into o: Qty, Amount and AvgPrice (元, total
     * prices), and max/mid/min BuildingId, BuildingName and Price by total price.
     */
    private static void figures(Data d, JSONObject o, String kind, List<JSONObject> records) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(records);
        sorted.sort((x, y) -> Double.compare(x.optDouble("sumPrice"), y.optDouble("sumPrice")));
        long amount = 0;
        for (JSONObject r : sorted) {
            amount += yuan(r);
        }
        String k = kind.toLowerCase(Locale.ROOT);
        o.put(k + "Qty", sorted.size()).put(k + "Amount", amount)
                .put(k + "AvgPrice", sorted.isEmpty() ? 0 : Math.round((double) amount / sorted.size()));
        String[] names = {"max", "mid", "min"};
        int n = sorted.size();
        int[] at = {n - 1, (n - 1) / 2, 0};
        for (int i = 0; i < 3; i++) {
            JSONObject r = n == 0 ? null : sorted.get(at[i]);
            JSONObject b = r == null ? null : d.find("buildings", "id", r.opt("buildingId"));
            o.put(names[i] + kind + "BuildingId", b == null ? JSONObject.NULL : b.opt("id"))
                    .put(names[i] + kind + "BuildingName", b == null ? "" : b.optString("name"))
                    .put(names[i] + kind + "Price", r == null ? 0 : yuan(r));
        }
    }

    private static long yuan(JSONObject r) {
        return Math.round(r.optDouble("sumPrice") * 10000);
    }

    /** Deals or houses grouped by building, in first-seen order. */
    private static Map<String, List<JSONObject>> byBuilding(List<JSONObject> records) {
        Map<String, List<JSONObject>> map = new LinkedHashMap<>();
        for (JSONObject r : records) {
            map.computeIfAbsent(r.optString("buildingId"), k -> new ArrayList<>()).add(r);
        }
        return map;
    }

    /** A DealOfferRanking row: the building, an average unit price and the ranked figure's text. */
    private static JSONObject rankRow(Data d, String buildingId, long averagePrice, String statObj) throws JSONException {
        JSONObject b = d.find("buildings", "id", buildingId);
        return new JSONObject().put("buildingId", b == null ? Long.parseLong(buildingId) : b.optLong("id"))
                .put("buildingName", b == null ? "" : b.optString("name"))
                .put("averagePrice", averagePrice).put("statObj", statObj);
    }

    /** The buildings with the most records ("N套"), most first; null when none. */
    static JSONArray hot(Data d, List<JSONObject> records, int rows) throws JSONException {
        List<Map.Entry<String, List<JSONObject>>> groups = new ArrayList<>(byBuilding(records).entrySet());
        groups.sort((x, y) -> y.getValue().size() != x.getValue().size() ? y.getValue().size() - x.getValue().size()
                : Long.compare(Market.avgUnitPrice(y.getValue()), Market.avgUnitPrice(x.getValue())));
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> g : groups.subList(0, Math.min(rows, groups.size()))) {
            arr.put(rankRow(d, g.getKey(), Market.avgUnitPrice(g.getValue()), g.getValue().size() + "套"));
        }
        return arr.length() == 0 ? null : arr;
    }

    /**
     * The buildings whose average unit price rose (up) or fell the most against the window
     * before ("+3.2%"), biggest change first; null when none did.
     */
    private static JSONArray change(Data d, List<JSONObject> now, List<JSONObject> before, boolean up) throws JSONException {
        Map<String, List<JSONObject>> then = byBuilding(before);
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> g : byBuilding(now).entrySet()) {
            long avg = Market.avgUnitPrice(g.getValue());
            long prev = Market.avgUnitPrice(then.getOrDefault(g.getKey(), new ArrayList<>()));
            double pct = prev == 0 ? 0 : (avg - prev) * 100.0 / prev;
            if (up ? pct > 0 : pct < 0) {
                rows.add(new Object[]{g.getKey(), avg, pct});
            }
        }
        rows.sort((x, y) -> up ? Double.compare((double) y[2], (double) x[2]) : Double.compare((double) x[2], (double) y[2]));
        JSONArray arr = new JSONArray();
        for (Object[] r : rows.subList(0, Math.min(RANK_ROWS, rows.size()))) {
            arr.put(rankRow(d, (String) r[0], (long) r[1], String.format(Locale.ROOT, "%+.1f%%", (double) r[2])));
        }
        return arr.length() == 0 ? null : arr;
    }

    /** A page of district reports or summaries (Report) for districtReportList/districtSummaryList. */
    private static JSONArray districtList(Data d, Map<String, String> p, String table, String favType) throws JSONException {
        String city = Market.param(p, "cityId");
        String title = Market.param(p, "searchTitle");
        String fav = Market.param(p, "favMemberId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : d.all(table)) {
            if ((city == null || Market.same(r, "cityId", city)) && (title == null || r.optString("title").contains(title))
                    && (fav == null || MainActions.isFavorite(d, fav, favType, r.opt("id")))) {
                list.add(r);
            }
        }
        list.sort((x, y) -> y.optString("createdDate").compareTo(x.optString("createdDate")));
        JSONArray arr = new JSONArray();
        for (JSONObject r : Market.page(list, p, 20)) {
            JSONObject area = d.find("areas", "id", r.opt("areaId"));
            JSONObject o = new JSONObject().put("id", r.opt("id")).put("title", r.optString("title"))
                    .put("mainImage", r.opt("mainImage")).put("areaName", area == null ? "" : area.optString("name"));
            for (String k : new String[]{"purchaseDesc1", "purchaseDesc2", "segmentationDesc"}) {
                if (r.has(k)) {
                    o.put(k, r.optString(k));
                }
            }
            arr.put(o);
        }
        return arr;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
