package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stand-in for the Parse client library's object: one row of a server class (className,
 * objectId, updatedAt and its fields in Parse's JSON form). Saves and fetches go to the server as
 * ParseCommands and come back through ObjectSaveCallback / ObjectIdUpdater / ObjectRefreshCallback.
 */
public class ObjectController extends ParseObjectBase {

    final String className;
    String objectId = null;
    Date updatedAt = null;
    final JSONObject fields = new JSONObject();
    /** Keys set since the last save. */
    final Set dirtyKeys = new HashSet();
    /** True once the object's data is here (new objects, or after a reply from the server). */
    boolean dataAvailable;

    ObjectController(String className, boolean dataAvailable) {
        this.className = className;
        this.dataAvailable = dataAvailable;
    }

    public synchronized void put(String key, Object value) {
        try {
            // A null value is stored as JSON null here, whereas ParseObject.put throws
            // IllegalArgumentException for null.
            fields.put(key, JsonEncoder.encode(value, true));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        dirtyKeys.add(key);
    }

    /** The field's value as stored (Integer, Double, String, Boolean, Date, ParseFile, List, Map), or null. */
    public synchronized Object get(String key) {
        return JsonEncoder.decode(fields.opt(key));
    }

    /**
     * Takes in a server reply: first the fields the command sent ("data"), then the reply's
     * "data" (objectId, updatedAt and any fields).
     */
    synchronized void applyServerData(JSONObject sent, JSONObject reply) {
        if (sent != null) {
            merge(sent.optJSONObject("data"));
        }
        merge(reply.optJSONObject("data"));
        dataAvailable = true;
    }

    private void merge(JSONObject data) {
        if (data == null) {
            return;
        }
        for (Iterator keys = data.keys(); keys.hasNext();) {
            String key = (String) keys.next();
            Object value = data.opt(key);
            try {
                if (key.equals("objectId")) {
                    objectId = (String) value;
                } else if (key.equals("updatedAt")) {
                    updatedAt = JsonEncoder.toDate(value);
                } else if (!key.equals("createdAt")) {
                    fields.put(key, value);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** Reads this object's row from the server; with ifNeeded, only when its data isn't here yet. */
    void fetch(boolean ifNeeded) throws ParseException {
        if (ifNeeded && dataAvailable) {
            return;
        }
        ParseCommand command = new ParseCommand("get");
        command.initialize();
        command.addParameter("classname", className);
        command.addParameter("objectId", objectId);
        new ObjectRefreshCallback(this).onResult(command, command.perform());
    }

    /** Sends the keys set since the last save (all of a new object's); nothing when none changed. */
    public void save() throws ParseException {
        ParseCommand command;
        Set sentKeys;
        synchronized (this) {
            if (objectId != null && dirtyKeys.isEmpty()) {
                return;
            }
            sentKeys = new HashSet(dirtyKeys);
            JSONObject data = new JSONObject();
            try {
                for (Object key : sentKeys) {
                    data.put((String) key, fields.opt((String) key));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            command = new ParseCommand(objectId == null ? "create" : "update");
            command.initialize();
            command.addParameter("classname", className);
            if (objectId != null) {
                command.addParameter("objectId", objectId);
            }
            command.addParameter("data", data);
        }
        Object result = command.perform();
        new ObjectSaveCallback(this).onResult(command, result);
        new ObjectIdUpdater(this).onResult(command, result);
        synchronized (this) {
            dirtyKeys.removeAll(sentKeys);
        }
    }
}
