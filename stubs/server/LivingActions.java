package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stub backend's living-area (生活圈) actions: the living areas searched by name, and a living
 * area's page with its buildings, latest diaries and the six article lists.
 */
class LivingActions {

    /** Diaries on a living area's page. */
    private static final int DIARY_ROWS = 5;

    static void register(StubServer s) {
        Data d = s.data;

        // Living areas whose name holds searchTitle, in id order; paged (page from 1, rows).
        s.on("/appv2.do?LivingAreaList", p -> {
            String title = Market.param(p, "searchTitle");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject la : d.all("livingAreas")) {
                if (title == null || la.optString("name").contains(title)) {
                    list.add(la);
                }
            }
            JSONArray arr = new JSONArray();
            for (JSONObject la : Market.page(list, p, 10)) {
                arr.put(summary(la));
            }
            return arr;
        });

        // A living area's page (counts one more view): its figures, the number of its buildings,
        // the latest diaries of its buildings and its articles by list number (articleList1..6).
        s.on("/appv2.do?livingAreaDetail", p -> {
            JSONObject la = d.find("livingAreas", "id", Market.param(p, "livingAreaId"));
            if (la == null) {
                return null;
            }
            la.put("viewCount", la.optInt("viewCount") + 1);
            String id = la.optString("id");
            List<JSONObject> buildings = new ArrayList<>();
            for (JSONObject b : d.all("buildings")) {
                if (Market.same(b, "livingAreaId", id)) {
                    buildings.add(b);
                }
            }
            List<JSONObject> diaries = new ArrayList<>();
            for (JSONObject diary : d.all("diaries")) {
                if (Market.in(Market.ids(buildings), diary)) {
                    diaries.add(diary);
                }
            }
            diaries = DiaryActions.newestFirst(diaries);
            JSONObject o = summary(la).put("imageText", la.opt("imageText")).put("salaryDesc", la.opt("salaryDesc"))
                    .put("salaryImage", la.opt("salaryImage")).put("totalBuildings", buildings.size())
                    .put("diaryList", DiaryActions.answer(d, diaries.subList(0, Math.min(DIARY_ROWS, diaries.size()))));
            for (int n = 1; n <= 6; n++) {
                JSONArray articles = new JSONArray();
                for (JSONObject a : d.all("livingArticles")) {
                    if (Market.same(a, "livingAreaId", id) && a.optInt("listNo") == n) {
                        articles.put(new JSONObject().put("title", a.optString("title"))
                                .put("metaDescription", a.optString("metaDescription")));
                    }
                }
                o.put("articleList" + n, articles);
            }
            return o;
        });
    }

    /** A living area as the list reads it (LivingAreaDetail's list fields). */
    private static JSONObject summary(JSONObject la) throws JSONException {
        return new JSONObject().put("id", la.opt("id")).put("name", la.optString("name")).put("image", la.opt("image"))
                .put("description", la.opt("description")).put("viewCount", la.optInt("viewCount"))
                .put("longitude", la.opt("lng")).put("lantitude", la.opt("lat"));
    }
}
