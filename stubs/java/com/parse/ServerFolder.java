package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

/**
 * Stand-in for the Parse server. Its data is the folder named by the system property
 * "parse.data.dir": one file per server class, <ClassName>.json, holding a JSON array of rows
 * (objectId, createdAt and updatedAt as ISO text, fields in Parse's JSON form, e.g. dates as
 * {"__type":"Date","iso":...} and files as {"__type":"File","name":...,"url":...}). The files' URLs
 * point at 127.0.0.1; the app fetches them itself. Queries, saves and the cloud function answer
 * from the folder. Keys are neither checked nor needed.
 */
final class ServerFolder {

    static final String DATA_DIR_PROPERTY = "parse.data.dir";

    /** The classes the cloud function hasUpdatedServerData looks at: the app's catalogue. */
    private static final String[] CATALOGUE = { "DataSetTable", "TrackableTable",
            "TrackableRelationalTable", "SubActionTable", "SubActionRelationalTable" };

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private ServerFolder() {
    }

    /** Runs one command: find, get, create, update or client_function. The reply is {"data": ...}. */
    static synchronized JSONObject handle(JSONObject command) throws ParseException {
        String dirName = System.getProperty(DATA_DIR_PROPERTY);
        if (dirName == null || !new File(dirName).isDirectory()) {
            throw new ParseException("no backend folder: set the system property " + DATA_DIR_PROPERTY
                    + " to a folder (now " + dirName + ")", null);
        }
        File dir = new File(dirName);
        String op = command.optString("op");
        String className = command.optString("classname");
        try {
            Object data;
            if (op.equals("find")) {
                // Every row of the class comes back, with no constraint, order or limit, where the
                // Parse server applies the query's constraints and a default limit of 100 rows.
                data = readRows(dir, className);
            } else if (op.equals("get")) {
                data = findRow(readRows(dir, className), command.optString("objectId"));
            } else if (op.equals("create") || op.equals("update")) {
                data = save(dir, className, command.optString("objectId", null), command.optJSONObject("data"));
            } else if (op.equals("client_function")) {
                data = callFunction(dir, command.optString("function"), command.optJSONObject("params"));
            } else {
                throw new ParseException("unknown command " + op, null);
            }
            return new JSONObject().put("data", data);
        } catch (IOException | JSONException e) {
            throw new ParseException("backend folder " + dir + ": " + e.getMessage(), e);
        }
    }

    private static JSONArray readRows(File dir, String className) throws IOException, JSONException {
        File file = new File(dir, className + ".json");
        if (!file.exists()) {
            return new JSONArray();
        }
        return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void writeRows(File dir, String className, JSONArray rows) throws IOException, JSONException {
        File file = new File(dir, className + ".json");
        File tmp = new File(dir, className + ".json.tmp");
        Files.write(tmp.toPath(), rows.toString(2).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static JSONObject findRow(JSONArray rows, String objectId) throws ParseException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && objectId.equals(row.optString("objectId"))) {
                return row;
            }
        }
        // The Parse server answers a missing object with error code 101, but here only the message
        // tells the case.
        throw new ParseException("object not found: " + objectId, null);
    }

    /** Adds a row (new objectId) or updates one; answers objectId, updatedAt (and createdAt). */
    private static JSONObject save(File dir, String className, String objectId, JSONObject data)
            throws IOException, JSONException, ParseException {
        JSONArray rows = readRows(dir, className);
        String now = JsonEncoder.formatIso(new Date());
        JSONObject out = new JSONObject();
        JSONObject row;
        if (objectId == null) {
            objectId = newObjectId(rows);
            row = new JSONObject().put("objectId", objectId).put("createdAt", now);
            out.put("createdAt", now);
            rows.put(row);
        } else {
            row = findRow(rows, objectId);
        }
        if (data != null) {
            for (Iterator keys = data.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                // A value sent as a Parse operation ({"__op": ...}) is stored as it stands, where
                // the Parse server applies the operation, such as Increment, to the field.
                row.put(key, data.get(key));
            }
        }
        row.put("updatedAt", now);
        writeRows(dir, className, rows);
        return out.put("objectId", objectId).put("updatedAt", now);
    }

    private static String newObjectId(JSONArray rows) {
        while (true) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            }
            try {
                findRow(rows, id.toString());
            } catch (ParseException notTaken) {
                return id.toString();
            }
        }
    }

    /**
     * The cloud function hasUpdatedServerData: {"ret": true} when a catalogue row's updatedAt is
     * after params.latestUpdatedAt (any row when that is null).
     */
    private static JSONObject callFunction(File dir, String name, JSONObject params)
            throws IOException, JSONException, ParseException {
        if (!name.equals("hasUpdatedServerData")) {
            throw new ParseException("no cloud function " + name, null);
        }
        Date latest = params == null ? null : JsonEncoder.toDate(params.opt("latestUpdatedAt"));
        boolean ret = false;
        for (String className : CATALOGUE) {
            JSONArray rows = readRows(dir, className);
            for (int i = 0; i < rows.length(); i++) {
                Date updatedAt = JsonEncoder.toDate(rows.getJSONObject(i).opt("updatedAt"));
                if (latest == null || (updatedAt != null && updatedAt.after(latest))) {
                    ret = true;
                }
            }
        }
        return new JSONObject().put("ret", ret);
    }
}
