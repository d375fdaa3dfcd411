package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stub backend's market charts of a building, a living area or a city (buildingId,
 * livingAreaId or cityId; all buildings when none): monthly offer and deal prices and counts over
 * the last six months, listings by total price and by rooms, price levels and a building's
 * statistics.
 */
class ChartActions {

    private static final int MONTHS = 6;

    static void register(StubServer s) {
        Data d = s.data;

        // [{month, offerAvgPrice, offerQty}]: houses on offer during each month; [] when none.
        s.on("/report.do?queryMonthOfferPrice", p -> {
            List<JSONObject> rows = monthly(d, Market.ids(Market.scope(d, p)), MONTHS);
            boolean any = false;
            JSONArray arr = new JSONArray();
            for (JSONObject r : rows) {
                any |= r.optInt("offerQty") > 0;
                arr.put(new JSONObject().put("month", r.opt("month")).put("offerAvgPrice", r.opt("offerAvgPrice"))
                        .put("offerQty", r.opt("offerQty")));
            }
            return any ? arr : new JSONArray();
        });

        // [{month, dealAvgPrice, dealQty}] over the same months; [] when no deals.
        s.on("/report.do?queryMonthDealPrice", p -> {
            List<JSONObject> rows = monthly(d, Market.ids(Market.scope(d, p)), MONTHS);
            boolean any = false;
            JSONArray arr = new JSONArray();
            for (JSONObject r : rows) {
                any |= r.optInt("dealQty") > 0;
                arr.put(new JSONObject().put("month", r.opt("month")).put("dealAvgPrice", r.opt("dealAvgPrice"))
                        .put("dealQty", r.opt("dealQty")));
            }
            return any ? arr : new JSONArray();
        });

        // All seven monthly figures, the increases against the month before.
        s.on("/report.do?queryMonthDealOffer", p -> Market.array(monthly(d, Market.ids(Market.scope(d, p)), MONTHS)));

        // [{classified, totalQty}] of the houses on offer, per total price band (HOUSE_SUM_PRICE).
        s.on("/report.do?queryOfferByAmountRange", p ->
                bands(d, Market.active(d, Market.ids(Market.scope(d, p))), "HOUSE_SUM_PRICE", "sumPrice"));

        // [{classified, totalQty}] of the houses on offer, per room count (HOUSE_TYPE).
        s.on("/report.do?queryOfferByRooms", p ->
                bands(d, Market.active(d, Market.ids(Market.scope(d, p))), "HOUSE_TYPE", "rooms"));

        // Deals of the last 180 days and houses on offer: counts, amounts (元), average unit
        // prices, and the highest, middle and lowest total price with its rooms and area.
        s.on("/report.do?queryBuildingPriceLevel", p -> {
            Set<String> ids = Market.ids(Market.scope(d, p));
            LocalDate today = Market.today(d);
            JSONObject o = new JSONObject();
            level(o, "Deal", Market.deals(d, ids, today.minusDays(179), today));
            level(o, "Offer", Market.active(d, ids));
            return o;
        });

        // A building's figures (BuildingBigDataBO).
        s.on("/appv2.do?queryBuildingStat", p -> {
            Set<String> ids = Market.ids(Market.scope(d, p));
            LocalDate today = Market.today(d);
            List<JSONObject> deals30 = Market.deals(d, ids, today.minusDays(29), today);
            List<JSONObject> dealsBefore = Market.deals(d, ids, today.minusDays(59), today.minusDays(30));
            List<JSONObject> active = Market.active(d, ids);
            JSONObject o = new JSONObject().put("dealQty", deals30.size());
            if (!deals30.isEmpty()) {
                o.put("avgPrice", Market.avgUnitPrice(deals30));
                o.put("offerRate", String.format(Locale.ROOT, "%.1f:1", active.size() / (double) deals30.size()));
            }
            o.put("dealUpOrDown", deals30.size() > dealsBefore.size() ? "UP"
                    : deals30.size() < dealsBefore.size() ? "DOWN" : "FLAT");
            long offerNow = Market.avgUnitPrice(Market.offers(d, ids, today.minusDays(29), today));
            long offerBefore = Market.avgUnitPrice(Market.offers(d, ids, today.minusDays(59), today.minusDays(30)));
            if (offerNow > 0 && offerBefore > 0) {
                o.put("offerRaiseFallRatio", percent(offerNow, offerBefore));
            }
            long dealAvg = Market.avgUnitPrice(Market.deals(d, ids, today.minusDays(89), today));
            long offerAvg = Market.avgUnitPrice(active);
            if (dealAvg > 0 && offerAvg > 0) {
                o.put("dealOfferAvgPriceRatio", percent(dealAvg, offerAvg));
            }
            // Per unit (栋/座): most deals in 180 days, most houses on offer, largest rise and fall of
            // the average deal price of the last 90 days against the 90 before.
            Map<String, List<JSONObject>> dealsByUnit = byUnit(Market.deals(d, ids, today.minusDays(179), today));
            Map<String, List<JSONObject>> offersByUnit = byUnit(active);
            String most = largest(dealsByUnit);
            if (most != null) {
                o.put("mostDealUnit", most).put("mostDealUnitQty", dealsByUnit.get(most).size());
            }
            most = largest(offersByUnit);
            if (most != null) {
                o.put("mostOfferUnit", most).put("mostOfferUnitQty", offersByUnit.get(most).size());
            }
            String up = null;
            String down = null;
            double upRate = 0;
            double downRate = 0;
            for (Map.Entry<String, List<JSONObject>> e : dealsByUnit.entrySet()) {
                List<JSONObject> now = new ArrayList<>();
                List<JSONObject> before = new ArrayList<>();
                for (JSONObject deal : e.getValue()) {
                    (deal.optString("dealDate").compareTo(today.minusDays(89).toString()) >= 0 ? now : before).add(deal);
                }
                if (now.isEmpty() || before.isEmpty()) {
                    continue;
                }
                double rate = (Market.avgUnitPrice(now) - Market.avgUnitPrice(before)) / (double) Market.avgUnitPrice(before);
                if (rate > upRate) {
                    up = e.getKey();
                    upRate = rate;
                }
                if (rate < downRate) {
                    down = e.getKey();
                    downRate = rate;
                }
            }
            if (up != null) {
                o.put("mostDealPriceUpUnit", up).put("mostDealPriceUpUnitRate", String.format(Locale.ROOT, "+%.1f%%", upRate * 100));
            }
            if (down != null) {
                o.put("mostDealPriceDownUnit", down).put("mostDealPriceDownUnitRate", String.format(Locale.ROOT, "%.1f%%", downRate * 100));
            }
            // Deals per month over the last year.
            JSONArray year = new JSONArray();
            for (YearMonth m : Market.months(d, 12)) {
                int n = Market.deals(d, ids, m.atDay(1), m.atEndOfMonth()).size();
                year.put(new JSONObject().put("timeBase", Market.label(m)).put("qty", n));
            }
            return o.put("yearSalesCircleList", year);
        });
    }

    /**
     * Per month (oldest first): deals and their mean unit price, houses on offer during the month
     * and their mean unit price, and both counts' change against the month before.
     */
    static List<JSONObject> monthly(Data d, Set<String> ids, int n) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        int lastDeals = -1;
        int lastOffers = -1;
        for (YearMonth m : Market.months(d, n + 1)) {
            List<JSONObject> deals = Market.deals(d, ids, m.atDay(1), m.atEndOfMonth());
            List<JSONObject> offers = Market.offers(d, ids, m.atDay(1), m.atEndOfMonth());
            if (lastDeals >= 0) {
                rows.add(new JSONObject().put("month", Market.label(m))
                        .put("dealQty", deals.size()).put("dealAvgPrice", Market.avgUnitPrice(deals))
                        .put("dealQtyIncrease", deals.size() - lastDeals)
                        .put("offerQty", offers.size()).put("offerAvgPrice", Market.avgUnitPrice(offers))
                        .put("offerQtyIncrease", offers.size() - lastOffers));
            }
            lastDeals = deals.size();
            lastOffers = offers.size();
        }
        return rows;
    }

    /** Houses counted per band of a houseFilters group ([min, max) of a field); [] for no houses. */
    private static JSONArray bands(Data d, List<JSONObject> houses, String group, String field) throws Exception {
        JSONArray arr = new JSONArray();
        if (houses.isEmpty()) {
            return arr;
        }
        for (JSONObject band : d.all("houseFilters")) {
            if (!band.optString("group").equals(group)) {
                continue;
            }
            int n = 0;
            for (JSONObject h : houses) {
                n += HouseActions.inBand(band, h.optDouble(field)) ? 1 : 0;
            }
            arr.put(new JSONObject().put("classified", band.optString("value")).put("totalQty", n));
        }
        return arr;
    }

    /** Puts count, amount, average and the highest/middle/lowest total price of deals or offers. */
    private static void level(JSONObject o, String kind, List<JSONObject> list) throws Exception {
        if (list.isEmpty()) {
            return;
        }
        list.sort(Comparator.comparingDouble(x -> x.optDouble("sumPrice")));
        double amount = 0;
        for (JSONObject x : list) {
            amount += x.optDouble("sumPrice") * 10000;
        }
        o.put(kind.toLowerCase() + "Qty", list.size()).put(kind.toLowerCase() + "Amount", Math.round(amount))
                .put(kind.toLowerCase() + "AvgPrice", Market.avgUnitPrice(list));
        String[] names = {"highest", "mid", "lowest"};
        JSONObject[] picks = {list.get(list.size() - 1), list.get((list.size() - 1) / 2), list.get(0)};
        for (int i = 0; i < 3; i++) {
            String k = names[i] + kind + "Price";
            o.put(k, Math.round(picks[i].optDouble("sumPrice") * 10000)).put(k + "Unit", picks[i].optInt("rooms"))
                    .put(k + "Area", picks[i].optDouble("area"));
        }
    }

    private static Map<String, List<JSONObject>> byUnit(List<JSONObject> list) {
        Map<String, List<JSONObject>> map = new LinkedHashMap<>();
        for (JSONObject x : list) {
            map.computeIfAbsent(x.optString("unit"), k -> new ArrayList<>()).add(x);
        }
        return map;
    }

    private static String largest(Map<String, List<JSONObject>> map) {
        String best = null;
        for (Map.Entry<String, List<JSONObject>> e : map.entrySet()) {
            if (best == null || e.getValue().size() > map.get(best).size()) {
                best = e.getKey();
            }
        }
        return best;
    }

    /** "+2.3%" / "-1.1%": a against b. */
    private static String percent(long a, long b) {
        return String.format(Locale.ROOT, "%+.1f%%", (a - b) * 100.0 / b);
    }
}
