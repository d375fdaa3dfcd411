package server;

import org.json.JSONArray;

/**
 * The stub backend's city actions (table "cities": id, name, lat, lng of the city centre).
 */
class CityActions {

    static void register(StubServer s) {
        Data d = s.data;
        // Every city the server has data for; an empty array when it has none.
        s.on("/appv2.do?appCityList", p -> new JSONArray(d.all("cities")));
    }
}
