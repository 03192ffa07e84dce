package com.parse;

import java.util.Date;

/**
 * Stand-in for the Parse client library's public object: put(key, value) sets a field,
 * saveInBackground(callback) saves in the background (through CallbackTask), save() saves now,
 * getObjectId(), getUpdatedAt(), get(key) and the typed getters.
 */
public class ParseObject extends ObjectController {

    public ParseObject(String className) {
        super(className, true);
    }

    /** An object as a query hands it back, read from the server. */
    ParseObject(String className, boolean dataAvailable) {
        super(className, dataAvailable);
    }

    public void saveInBackground(ParseCallback callback) {
        CallbackTask.startTask(new CallbackTask(callback) {
            @Override
            public Object compute() throws ParseException {
                save();
                return null;
            }
        });
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /** The field as a String, or null. */
    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    /** The field as a Number, or null. */
    public Number getNumber(String key) {
        Object value = get(key);
        return value instanceof Number ? (Number) value : null;
    }

    /** The field as a Boolean, or null. */
    public Boolean getBoolean(String key) {
        // Gives null for a missing or non-Boolean field, where the library's getBoolean returns a
        // primitive false.
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /** The field as a Date, or null. */
    public Date getDate(String key) {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    /** The field as a file, or null. */
    public ParseFile getParseFile(String key) {
        Object value = get(key);
        return value instanceof ParseFile ? (ParseFile) value : null;
    }
}
