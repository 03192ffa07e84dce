package com.parse;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the Parse client library's cloud functions (the app's short name t): a(name,
 * params, callback) runs the function on the server in the background (through CallbackTask) and
 * hands its result (a Map for a JSON object) or the error to the callback.
 */
public final class t {

    private t() {
    }

    public static void a(final String name, final Map params, e_2 callback) {
        CallbackTask.startTask(new CallbackTask(callback) {
            @Override
            public Object compute() throws ParseException {
                ParseCommand command = new ParseCommand("client_function");
                command.initialize();
                command.addParameter("function", name);
                command.addParameter("params", JsonEncoder.encode(params, false));
                return JsonEncoder.decode(((JSONObject) command.perform()).opt("data"));
            }
        });
    }
}
