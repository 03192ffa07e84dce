package com.parse;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the Parse client library's JSON coding and logging. Values travel in Parse's JSON
 * form: dates as {"__type":"Date","iso":...}, files as {"__type":"File","name":...,"url":...},
 * objects (where allowed) as {"__type":"Pointer","className":...,"objectId":...}.
 */
final class JsonEncoder {

    private JsonEncoder() {
    }

    static Object encode(Object value, boolean allowObjects) {
        try {
            if (value == null || value == JSONObject.NULL) {
                return JSONObject.NULL;
            }
            if (value instanceof Date) {
                return new JSONObject().put("__type", "Date").put("iso", formatIso((Date) value));
            }
            if (value instanceof FileController) {
                FileController file = (FileController) value;
                return new JSONObject().put("__type", "File").put("name", file.getName()).put("url", file.getUrl());
            }
            if (value instanceof ObjectController && allowObjects) {
                ObjectController object = (ObjectController) value;
                return new JSONObject().put("__type", "Pointer").put("className", object.className)
                        .put("objectId", object.objectId);
            }
            if (value instanceof Map) {
                JSONObject out = new JSONObject();
                for (Object entry : ((Map) value).entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    out.put((String) e.getKey(), encode(e.getValue(), allowObjects));
                }
                return out;
            }
            if (value instanceof Collection) {
                JSONArray out = new JSONArray();
                for (Object item : (Collection) value) {
                    out.put(encode(item, allowObjects));
                }
                return out;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // A byte array is refused here, although the Parse library encodes it as a
        // {"__type":"Bytes"} value.
        throw new IllegalArgumentException("invalid type for a Parse value: " + value.getClass());
    }

    /** The inverse of encode: Date, ParseFile, Map, List or the plain value; null for JSON null. */
    static Object decode(Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            String type = object.optString("__type");
            if (type.equals("Date")) {
                return parseIso(object.optString("iso"));
            }
            if (type.equals("File")) {
                return new ParseFile(object.optString("name", null), object.optString("url", null));
            }
            // Pointers and other typed values such as Bytes, GeoPoint or Relation come back as
            // plain maps here, whereas the Parse library decodes them into its own objects.
            Map map = new HashMap();
            for (Iterator keys = object.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                map.put(key, decode(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.opt(i)));
            }
            return list;
        }
        return json;
    }

    /** A date from its ISO text or its {"__type":"Date"} form; null for anything else. */
    static Date toDate(Object json) {
        Object value = json instanceof String ? parseIso((String) json) : decode(json);
        return value instanceof Date ? (Date) value : null;
    }

    static String formatIso(Date date) {
        return isoFormat().format(date);
    }

    static Date parseIso(String text) {
        try {
            return isoFormat().parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
