package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Parse client library's query: every row of one server class, as ParseObjects.
 * The rows last found per class are kept in memory for findFromCache.
 */
public class QueryController {

    private static final Map cache = new HashMap();

    final String className;

    public QueryController(String className) {
        this.className = className;
    }

    List findFromNetwork() throws ParseException {
        ParseCommand command = new ParseCommand("find");
        command.initialize();
        command.addParameter("classname", className);
        JSONArray rows = ((JSONObject) command.perform()).optJSONArray("data");
        List result = new ArrayList();
        try {
            for (int i = 0; i < rows.length(); i++) {
                ParseObject row = new ParseObject(className, false);
                row.applyServerData(null, new JSONObject().put("data", rows.getJSONObject(i)));
                result.add(row);
            }
        } catch (JSONException e) {
            throw new ParseException("bad row in " + className + ": " + e.getMessage(), e);
        }
        synchronized (cache) {
            cache.put(className, result);
        }
        return result;
    }

    /** The rows the last find of this class got; when there was none, an empty list with defaultResult, else null. */
    List findFromCache(boolean defaultResult) {
        synchronized (cache) {
            List rows = (List) cache.get(className);
            return rows == null && defaultResult ? new ArrayList() : rows;
        }
    }
}
