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

    /** Removes every record of a table. */
    public void clear(String table) throws JSONException {
        tables.put(table, new JSONArray());
    }
}
