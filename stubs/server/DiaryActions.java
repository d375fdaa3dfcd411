package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub backend's diary actions: the diary lists (city, building, member, title search, a
 * member's favourites), a diary's page with its sections, comments, and writing a diary whose
 * base64 images are kept in memory and served back under /upload/.
 */
class DiaryActions {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        Data d = s.data;
        Map<String, byte[]> uploads = new HashMap<>();
        s.page("/upload/", path -> uploads.get(path.substring("/upload/".length())));

        // Diaries newest first, filtered by cityId (the building's), buildingId, memberId and
        // searchTitle; paged (page from 1, rows).
        s.on("/appv2.do?diaryList", p -> {
            String city = Market.param(p, "cityId");
            String title = Market.param(p, "searchTitle");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject diary : d.all("diaries")) {
                JSONObject b = d.find("buildings", "id", diary.opt("buildingId"));
                if ((city == null || b != null && Market.same(b, "cityId", city))
                        && (Market.param(p, "buildingId") == null || Market.same(diary, "buildingId", Market.param(p, "buildingId")))
                        && (Market.param(p, "memberId") == null || Market.same(diary, "memberId", Market.param(p, "memberId")))
                        && (title == null || diary.optString("title").contains(title))) {
                    list.add(diary);
                }
            }
            return answer(d, Market.page(newestFirst(list), p, 20));
        });

        // A diary's page: the list fields, its sections and its author; counts one more view.
        s.on("/appv2.do?diaryDetail", p -> {
            JSONObject diary = d.find("diaries", "id", Market.param(p, "diaryId"));
            if (diary == null) {
                return null;
            }
            diary.put("viewCount", diary.optInt("viewCount") + 1);
            JSONObject o = Records.diary(d, diary);
            return o.put("sections", diary.has("sections") ? diary.optJSONArray("sections") : new JSONArray());
        });

        // A diary's comments newest first, pageNo from 1, rows (10): {memberAvator, memberName,
        // interval (how long ago), content}.
        s.on("/appv2.do?diaryCommentList", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : d.all("diaryComments")) {
                if (Market.same(c, "diaryId", Market.param(p, "diaryId"))) {
                    list.add(c);
                }
            }
            list.sort((x, y) -> y.optString("createdTime").compareTo(x.optString("createdTime")));
            Map<String, String> paging = new HashMap<>();
            paging.put("page", p.get("pageNo"));
            paging.put("rows", p.get("rows"));
            JSONArray arr = new JSONArray();
            for (JSONObject c : Market.page(list, paging, 10)) {
                JSONObject m = d.find("members", "id", c.opt("memberId"));
                arr.put(new JSONObject().put("memberAvator", m == null ? "" : m.optString("avator"))
                        .put("memberName", m == null ? c.optString("memberId") : m.optString("nickName", m.optString("id")))
                        .put("interval", interval(c.optString("createdTime")))
                        .put("content", c.optString("content")));
            }
            return arr;
        });

        // A member's comment on a diary.
        s.on("/appv2.do?diaryCommentSave", p -> {
            JSONObject diary = d.find("diaries", "id", Market.param(p, "diaryId"));
            JSONObject m = d.find("members", "id", Market.param(p, "memberId"));
            String text = Market.param(p, "commentText");
            if (m == null) {
                return Market.result(false, "请先登录再发表评论");
            }
            if (diary == null) {
                return Market.result(false, "日记不存在");
            }
            if (text == null) {
                return Market.result(false, "请填写评论内容");
            }
            d.insert("diaryComments", new JSONObject().put("diaryId", diary.opt("id")).put("memberId", m.optString("id"))
                    .put("content", text).put("createdTime", LocalDateTime.now().format(TIME)));
            return Market.result(true, "评论成功");
        });

        // A new diary: title, mainImage, sectionCount with sectionText<i>/sectionImage<i>, plan and
        // planImageCount with planImage<i>, buildingId/buildingName, memberId; images are base64.
        s.on("/appv2.do?diarySave", p -> {
            JSONObject m = d.find("members", "id", Market.param(p, "memberId"));
            JSONObject b = d.find("buildings", "id", Market.param(p, "buildingId"));
            int count = (int) Market.num(p, "sectionCount", 0);
            if (m == null) {
                return Market.result(false, "请先登录再写日记");
            }
            if (Market.param(p, "title") == null || Market.param(p, "mainImage") == null || count < 1) {
                return Market.result(false, "日记不完整");
            }
            if (b == null) {
                return Market.result(false, "楼盘不存在");
            }
            // Every image is decoded before any is kept, so a bad one keeps none.
            List<byte[]> images = new ArrayList<>();
            try {
                images.add(Base64.getMimeDecoder().decode(p.get("mainImage")));
                for (int i = 0; i < count; i++) {
                    if (Market.param(p, "sectionText" + i) == null || Market.param(p, "sectionImage" + i) == null) {
                        return Market.result(false, "第" + (i + 1) + "段日记不完整");
                    }
                    images.add(Base64.getMimeDecoder().decode(p.get("sectionImage" + i)));
                }
                for (int i = 0; i < Market.num(p, "planImageCount", 0); i++) {
                    if (Market.param(p, "planImage" + i) != null) {
                        images.add(Base64.getMimeDecoder().decode(p.get("planImage" + i)));
                    }
                }
            } catch (IllegalArgumentException e) {
                return Market.result(false, "图片无效");
            }
            List<String> urls = new ArrayList<>();
            for (byte[] image : images) {
                String name = (uploads.size() + 1) + ".jpg";
                uploads.put(name, image);
                urls.add(s.url() + "/upload/" + name);
            }
            JSONArray sections = new JSONArray();
            for (int i = 0; i < count; i++) {
                sections.put(new JSONObject().put("content", p.get("sectionText" + i)).put("image", urls.get(i + 1)));
            }
            d.insert("diaries", new JSONObject().put("memberId", m.optString("id"))
                    .put("buildingId", b.opt("id")).put("title", p.get("title").trim())
                    .put("content", p.get("sectionText0")).put("mainImage", urls.get(0))
                    .put("diaryDate", LocalDate.now().toString()).put("appTags", new JSONArray())
                    .put("viewCount", 0).put("sections", sections).put("plan", p.getOrDefault("plan", ""))
                    .put("planImages", new JSONArray(urls.subList(count + 1, urls.size()))));
            return Market.result(true, "日记已发表");
        });

        // The diaries a member keeps as favourites, latest kept first; paged.
        s.on("/appv2.do?favoriteDiaryList", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : UserActions.favorites(d, Market.param(p, "memberId"), "diary")) {
                JSONObject diary = d.find("diaries", "id", f.opt("targetId"));
                if (diary != null) {
                    list.add(diary);
                }
            }
            return answer(d, Market.page(list, p, 20));
        });
    }

    /** Diaries by date, newest first (the later written first on the same day). */
    static List<JSONObject> newestFirst(List<JSONObject> diaries) {
        diaries.sort((x, y) -> {
            int c = y.optString("diaryDate").compareTo(x.optString("diaryDate"));
            return c != 0 ? c : Long.compare(y.optLong("id"), x.optLong("id"));
        });
        return diaries;
    }

    /** The diaries as the lists read them. */
    static JSONArray answer(Data d, List<JSONObject> diaries) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject diary : diaries) {
            arr.put(Records.diary(d, diary));
        }
        return arr;
    }

    /** How long ago a "yyyy-MM-dd HH:mm:ss" time was: 刚刚, N分钟前, N小时前, N天前, else its date. */
    static String interval(String time) {
        LocalDateTime t;
        try {
            t = LocalDateTime.parse(time, TIME);
        } catch (Exception e) {
            return time;
        }
        long minutes = Duration.between(t, LocalDateTime.now()).toMinutes();
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return time.substring(0, 10);
    }
}
