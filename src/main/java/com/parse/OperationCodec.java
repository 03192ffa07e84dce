/*
 * Turns JSON into field operations by looking up a decoder under the object's "__op" string in a
 * shared static map. It also converts a JSONArray into an ArrayList, keeping the element order.
 */
package com.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OperationCodec {

    static Map decoders = new HashMap();

    /**
     * The decoder used is whichever one is stored in decoders under the "__op" value. With no
     * match, the method throws rather than returning null.
     */
    static FieldOperation decode(JSONObject object) {
        String opName = object.optString("__op");
        OperationDecoder decoder = (OperationDecoder)decoders.get(opName);
        if (decoder == null) {
            throw new RuntimeException("Unable to decode operation of type " + opName);
        }
        return decoder.decode(object);
    }

    static ArrayList toList(JSONArray array) {
        // The list is presized to the array length. A JSONException from any element aborts the
        // whole conversion.
        ArrayList result = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            try {
                result.add(array.get(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

}
