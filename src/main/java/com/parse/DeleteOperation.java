/*
 * Field operation that clears a value: applying it yields null, merging with anything keeps the
 * delete, and it encodes as {"__op":"Delete"}.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteOperation implements FieldOperation {
    // Un-instantiable.
    private DeleteOperation() { /* do nothing */ }

    // Singleton instance.
    @SuppressWarnings("rawtypes")
    private static final DeleteOperation instance = new DeleteOperation();

    // Merging with any other operation yields this delete.
    @Override public FieldOperation merge(FieldOperation other) {
        return this;
    }

    @Override public Object apply(Object oldValue,
                                  ObjectController parent, String key) {
        return null;
    }

    public JSONObject encodeDelete() throws JSONException {
        JSONObject output = new JSONObject();
        output.put("__op", "Delete");
        return output;
    }

    @Override
    public Object encode() throws JSONException {
        return encodeDelete();
    }
}
