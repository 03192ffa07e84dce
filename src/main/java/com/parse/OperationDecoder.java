package com.parse;

import org.json.JSONObject;

/**
 * Builds one FieldOperation from its JSON form, selected by OperationCodec using "__op".
 */
interface OperationDecoder {

    public abstract FieldOperation decode(JSONObject object);
}
