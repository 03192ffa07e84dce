/*
 * Contract for a pending change to one field: merge with the earlier change, apply, encode as
 * JSON.
 */
package com.parse;

import org.json.JSONException;

interface FieldOperation {

    public abstract FieldOperation merge(FieldOperation previous);

    public abstract Object apply(Object oldValue,  ObjectController parent,
                                 String key);

    public abstract Object encode() throws JSONException;
}
