package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The stub backend's data, held in memory: the tables of data.json (each a JSON array of
 * records), loaded at start and changed by the write actions.
 * Setting: system property "beldanor.data", the folder holding data.json (default stubs/server).
 * <p>
 * Tables (coordinates are bd09 "lat"/"lng"; dates "yyyy-MM-dd", times "yyyy-MM-dd HH:mm:ss";
 * prices: sumPrice in 万, unit prices computed as sumPrice*10000/area 元/㎡; ranges are [min, max)):
 * <ul>
 * <li>members {id, password, nickName, avator, ...}; cities; provinces (kept by their own actions)</li>
 * <li>districts {id, cityId, name, lat, lng}; areas (板块) {id, districtId, name, lat, lng}</li>
 * <li>railLines {id, cityId, name}; railStations {id, name, lineIds[], lat, lng} (also the PP_METRO places)</li>
 * <li>pois {id, type PP_DEGREE|PP_HOSPITAL|PP_SHOPPING|PP_SIGHT|PP_BIZ|PP_PLANNING, name, lat, lng, districtId, address}</li>
 * <li>roomTypes {id, name, rooms}; propertyTypes {id, name}: the building tag ids of buildings.tagIds</li>
 * <li>priceRanges {id, name, min, max} (元/㎡); houseFilters {group DISTANCE|HOUSE_SUM_PRICE|HOUSE_TYPE|
 * HOUSE_ORIENT|HOUSE_AREA|HOUSE_DECO|HOUSE_FEATURE_TAG, key, value, min, max}</li>
 * <li>livingAreas (生活圈) {id, cityId, districtId, name, lat, lng, image, description, imageText,
 * salaryDesc, salaryImage, viewCount}; livingArticles {id, livingAreaId, listNo 1..6, title, metaDescription}</li>
 * <li>buildings {id, cityId, districtId, areaId, livingAreaId, name, lat, lng, smallMainPicture,
 * bigMainPicture, shortDescription, decorationStandard, floorAreaRatio, landscapingRatio, parkingCount,
 * developer, school, totalFloors, units[], tagIds[], commonTags[] (BUILDING_COMMON_TAG_...), appTags[]};
 * buildingImages {id, buildingId, smallImage, bigImage}</li>
 * <li>houses {id, buildingId, name, rooms, halls, area, sumPrice, unit, floor, orientation (HOUSE_ORIENT key),
 * decoration (HOUSE_DECO key), featureKeys[], mainImage, images[], source "0" crawled|"1" shop|"2" agency|
 * "3" owner, shopId | agencyShopId | memberId, houseSourceNum, description, agentComment, agentPhone,
 * invest, status active|inactive, listDate, delistDate}: a house is on offer from listDate while active,
 * or until delistDate</li>
 * <li>deals {id, buildingId, unit, rooms, halls, area, sumPrice, dealDate}: the market's today is the
 * latest dealDate</li>
 * <li>shops (爱住家 stores) {id, cityId, name, description, shopImage, address, tel}; staff {id, name, tel,
 * shopId (none: the general hotline)}; agencyShops {id, cityId, name, address, lat, lng};
 * agencySales {id, agencyShopId, name, mobile, level}</li>
 * <li>dynamicReports {id, type NOTICE|GENERAL_DISTRICT_SUMMARY_REPORT|LIVING_AREA_REPORT|BIG_DATA_REPORT|
 * OTHER_REPORT, title, description, image, link, createdDate, viewCount}; districtReports {id, cityId, areaId,
 * title, mainImage, images[], createdDate}; districtSummaries {id, cityId, areaId, title, mainImage,
 * purchaseDesc1, purchaseDesc2, segmentationDesc, images[], createdDate}</li>
 * <li>diaries {id, memberId, buildingId, title, content, mainImage, diaryDate, appTags[], viewCount,
 * sections[{image, content}], plan, planImages[] (diarySave)}; diaryComments {id, diaryId, memberId, content, createdTime}</li>
 * <li>favorites {id, memberId, type building|house|diary|dynamicReport|districtReport|districtSummary,
 * targetId} (collectCount is counted from them); follows {id, memberId, followId}</li>
 * <li>appVersions {versionNo, versionName, pkg, releaseDate}; cameraModels {model}</li>
 * <li>houseOwnerSales {id, memberId, buildingName, buildingId (when the name is a building's), rooms, floor,
 * area, price, contactName, tel, status pending, createdTime}: written by houseOwnerSaleAdd, none at start</li>
 * </ul>
 */
public class Data {
    private final JSONObject tables;

    private Data(JSONObject tables) {
        this.tables = tables;
    }

    static String dir() {
        return System.getProperty("beldanor.data", "stubs/server");
    }

    /** Reads data.json, where "{HOST}" in an address stands for this server's own url. */
    static Data load(String url) throws IOException {
        try {
            String text = new String(Files.readAllBytes(Paths.get(dir(), "data.json")), StandardCharsets.UTF_8);
            return new Data(new JSONObject(text.replace("{HOST}", url)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The records of a table; a table the file lacks starts empty. */
    public List<JSONObject> all(String table) {
        JSONArray arr = tables.optJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.optJSONObject(i));
        }
        return list;
    }

    /** The first record whose field, as text, equals value; null when none does. */
    public JSONObject find(String table, String field, Object value) {
        for (JSONObject o : all(table)) {
            if (value != null && o.has(field) && o.opt(field).toString().equals(value.toString())) {
                return o;
            }
        }
        return null;
    }

    /** Removes a record (the same object that {@link #all} or {@link #find} gave). */
    public void remove(String table, JSONObject record) {
        JSONArray arr = tables.optJSONArray(table);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (arr.opt(i) == record) {
                arr.remove(i);
                return;
            }
        }
    }

    /** Adds a record, giving it the next numeric id when it has none. */
    public JSONObject insert(String table, JSONObject record) throws JSONException {
        if (!record.has("id")) {
            long max = 0;
            for (JSONObject o : all(table)) {
                max = Math.max(max, o.optLong("id"));
            }
            record.put("id", max + 1);
        }
        if (!tables.has(table)) {
            tables.put(table, new JSONArray());
        }
        tables.getJSONArray(table).put(record);
        return record;
    }
}
