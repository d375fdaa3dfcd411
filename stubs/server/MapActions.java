/*
 * Registers map handlers that filter the shared Data tables by the request's box or by distance
 * from a point, both computed in Market. mapData picks its answer by zoom and type. Up to zoom 14,
 * or up to 16 for MENU_MARRY and MENU_INVEST, it groups buildings by district (to zoom 13) or by
 * area, and adds a mean unit price over the 90 days of deals ending at the market's today (the
 * latest deal date). At zoom 15-16 it lists living areas, or schools or metro stations with the
 * buildings within 1000 m of each, and any other type there gives an empty object. Above zoom 16
 * it lists buildings, skipping those without investment houses under MENU_INVEST, plus the places
 * of MAP_POI_TYPES.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stub backend's map and camera actions: what the map shows in a box at each zoom level, the
 * places around a point, the agencies in a box and an agency's sales staff.
 */
class MapActions {

    /** The place types the map shows beside buildings at zoom 17 and more. */
    private static final Set<String> MAP_POI_TYPES = new HashSet<>(Arrays.asList(
            "PP_DEGREE", "PP_METRO", "PP_SHOPPING", "PP_SIGHT", "PP_BIZ"));

    static void register(StubServer s) {
        Data d = s.data;

        // What the map draws in the box (minLat..maxLat, minLng..maxLng): districts up to zoom 13,
        // areas at 14, at 15-16 the living areas (MENU_LIVING), schools (MENU_EDU) or metro
        // stations (MENU_METRO) with their building counts, from 17 the buildings (MENU_INVEST:
        // those with investment houses) with the places around.
        s.on("/appv2.do?mapData", p -> {
            int zoom = (int) Market.num(p, "zoom", 16);
            String type = String.valueOf(p.get("type"));
            JSONObject o = new JSONObject();
            if (zoom <= 14 || zoom <= 16 && (type.equals("MENU_MARRY") || type.equals("MENU_INVEST"))) {
                String table = zoom <= 13 ? "districts" : "areas";
                String field = zoom <= 13 ? "districtId" : "areaId";
                JSONArray arr = new JSONArray();
                for (JSONObject r : d.all(table)) {
                    if (!Market.inBox(r, p)) {
                        continue;
                    }
                    List<JSONObject> in = new ArrayList<>();
                    for (JSONObject b : d.all("buildings")) {
                        if (Market.same(b, field, String.valueOf(r.opt("id")))) {
                            in.add(b);
                        }
                    }
                    JSONObject md = new JSONObject().put("name", r.optString("name"))
                            .put("lat", String.valueOf(r.optDouble("lat"))).put("lng", String.valueOf(r.optDouble("lng")))
                            .put("totalBuilding", in.size());
                    long avg = Market.avgUnitPrice(Market.deals(d, Market.ids(in),
                            Market.today(d).minusDays(89), Market.today(d)));
                    if (avg > 0) {
                        md.put("averagePrice", avg);
                    }
                    arr.put(md);
                }
                o.put("mapDistrictList", arr);
            } else if (zoom <= 16) {
                if (type.equals("MENU_LIVING")) {
                    JSONArray arr = new JSONArray();
                    for (JSONObject la : d.all("livingAreas")) {
                        if (Market.inBox(la, p)) {
                            int n = 0;
                            for (JSONObject b : d.all("buildings")) {
                                n += Market.same(b, "livingAreaId", String.valueOf(la.opt("id"))) ? 1 : 0;
                            }
                            arr.put(new JSONObject().put("id", la.opt("id")).put("name", la.optString("name"))
                                    .put("lantitude", la.optDouble("lat")).put("longitude", la.optDouble("lng"))
                                    .put("totalBuildings", n));
                        }
                    }
                    o.put("cirLifeList", arr);
                } else if (type.equals("MENU_EDU") || type.equals("MENU_METRO")) {
                    String ppType = type.equals("MENU_EDU") ? "PP_DEGREE" : "PP_METRO";
                    JSONArray arr = new JSONArray();
                    for (JSONObject pp : Records.places(d)) {
                        if (pp.optString("type").equals(ppType) && Market.inBox(pp, p)) {
                            int n = 0;
                            for (JSONObject b : d.all("buildings")) {
                                n += Market.distance(b, pp.optDouble("lat"), pp.optDouble("lng")) <= 1000 ? 1 : 0;
                            }
                            arr.put(Records.place(pp).put("buildingCount", n));
                        }
                    }
                    o.put(type.equals("MENU_EDU") ? "cirEduList" : "cirMetroList", arr);
                }
            } else {
                boolean invest = type.equals("MENU_INVEST");
                JSONArray buildings = new JSONArray();
                for (JSONObject b : d.all("buildings")) {
                    if (!Market.inBox(b, p)) {
                        continue;
                    }
                    int houses = 0;
                    for (JSONObject h : Market.active(d, Collections.singleton(String.valueOf(b.opt("id"))))) {
                        houses += !invest || h.optBoolean("invest") ? 1 : 0;
                    }
                    if (invest && houses == 0) {
                        continue;
                    }
                    JSONObject info = Records.building(d, b, null, null);
                    buildings.put(new JSONObject().put("id", info.opt("id")).put("name", info.opt("name"))
                            .put("lantitude", info.opt("lantitude")).put("longitude", info.opt("longitude"))
                            .put("averagePrice", info.opt("averagePrice")).put("totalHouses", houses));
                }
                JSONArray pois = new JSONArray();
                for (JSONObject pp : Records.places(d)) {
                    if (MAP_POI_TYPES.contains(pp.optString("type")) && Market.inBox(pp, p)) {
                        pois.put(Records.place(pp));
                    }
                }
                o.put("buildingList", buildings).put("poiList", pois);
            }
            return o;
        });

        // Places of the listed types (all when none) within radiusMeter of lat/lng, nearest first.
        s.on("/appv2.do?buildingPoiList", p -> {
            Set<String> types = new HashSet<>();
            for (String t : String.valueOf(p.get("ppType")).split(",")) {
                if (!t.trim().isEmpty() && !t.trim().equals("null")) {
                    types.add(t.trim());
                }
            }
            double lat = Market.num(p, "lat", 0);
            double lng = Market.num(p, "lng", 0);
            double radius = Market.num(p, "radiusMeter", 800);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject pp : Records.places(d)) {
                if ((types.isEmpty() || types.contains(pp.optString("type"))) && Market.distance(pp, lat, lng) <= radius) {
                    list.add(pp);
                }
            }
            list.sort((x, y) -> Double.compare(Market.distance(x, lat, lng), Market.distance(y, lat, lng)));
            JSONArray arr = new JSONArray();
            for (JSONObject pp : list) {
                arr.put(Records.place(pp));
            }
            return arr;
        });

        // Agency shops in the box.
        s.on("/appv2.do?agencyShopList", p -> {
            JSONArray arr = new JSONArray();
            for (JSONObject a : d.all("agencyShops")) {
                if (Market.inBox(a, p)) {
                    arr.put(new JSONObject().put("id", a.opt("id")).put("name", a.optString("name"))
                            .put("address", a.opt("address")).put("lantitude", a.optDouble("lat"))
                            .put("longitude", a.optDouble("lng")));
                }
            }
            return arr;
        });

        // The sales staff of an agency shop, best rated first.
        s.on("/appv2.do?agencySales", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : d.all("agencySales")) {
                if (Market.same(a, "agencyShopId", Market.param(p, "shopId"))) {
                    list.add(a);
                }
            }
            list.sort((x, y) -> y.optInt("level") - x.optInt("level"));
            JSONArray arr = new JSONArray();
            for (JSONObject a : list) {
                arr.put(new JSONObject().put("name", a.optString("name")).put("mobile", a.optString("mobile"))
                        .put("level", a.optInt("level")));
            }
            return arr;
        });
    }
}
