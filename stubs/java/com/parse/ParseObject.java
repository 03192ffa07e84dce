package com.parse;

import java.util.Date;

/**
 * Stand-in for the Parse client library's public object, under the short member names the app
 * calls: a(key, value) sets a field, a(callback) saves in the background (through CallbackTask),
 * u() saves now, l() objectId, h() updatedAt, and the typed getters c/d/f/g/h/i.
 */
public class ParseObject extends ObjectController {

    public ParseObject(String className) {
        super(className, true);
    }

    ParseObject(String className, boolean dataAvailable) {
        super(className, dataAvailable);
    }

    public void a(String key, Object value) {
        put(key, value);
    }

    public void a(ParseCallback callback) {
        CallbackTask.startTask(new CallbackTask(callback) {
            @Override
            public Object compute() throws ParseException {
                save();
                return null;
            }
        });
    }

    public void u() throws ParseException {
        save();
    }

    public String l() {
        return objectId;
    }

    public Date h() {
        return updatedAt;
    }

    /** The field as a String, or null. */
    public String c(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    /** The field's value as stored (Integer, Double, String, Boolean, Date, ai, List, Map), or null. */
    public Object d(String key) {
        return get(key);
    }

    /** The field as a Number, or null. */
    public Number f(String key) {
        Object value = get(key);
        return value instanceof Number ? (Number) value : null;
    }

    /** The field as a Boolean, or null. */
    public Boolean g(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /** The field as a Date, or null. */
    public Date h(String key) {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    /** The field as a file, or null. */
    public ai i(String key) {
        Object value = get(key);
        return value instanceof ai ? (ai) value : null;
    }
}
