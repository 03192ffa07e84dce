package com.parse;

import com.qualcomm.QCARSamples.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Parse client library's server command: {"op": ..., parameters...}, performed
 * against ServerFolder, the backend folder.
 */
class ParseCommand {

    final String op;
    JSONObject json = null;

    ParseCommand(String op) {
        this.op = op;
    }

    void initialize() {
        json = new JSONObject();
        addParameter("op", op);
    }

    void addParameter(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    Object toJson() {
        return json;
    }

    String getClassName() {
        return json.optString("classname", null);
    }

    /** The server's reply, {"data": ...}; none while the device, as the app checks it, is offline. */
    Object perform() throws ParseException {
        if (Parse.context != null && !NetworkUtil.isConnected(Parse.context)) {
            throw new ParseException("the network is not connected", null);
        }
        // The command goes to ServerFolder in the same process, where the library posts it to the
        // Parse server over HTTP.
        return ServerFolder.handle(json);
    }
}
