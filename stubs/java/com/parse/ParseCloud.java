package com.parse;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the Parse client library's cloud functions: callFunctionInBackground(name, params,
 * callback) runs the function on the server in the background (through CallbackTask) and hands
 * its result (a Map for a JSON object) or the error to the callback.
 */
public final class ParseCloud {

    private ParseCloud() {
    }

    public static void callFunctionInBackground(final String name, final Map params, FunctionCallback callback) {
        CallbackTask.startTask(new CallbackTask(callback) {
            @Override
            public Object compute() throws ParseException {
                ParseCommand command = new ParseCommand("client_function");
                command.initialize();
                command.addParameter("function", name);
                command.addParameter("params", JsonEncoder.encode(params, false));
                // ServerFolder answers this call from the local data folder, where the library
                // sends it to the Parse server.
                return JsonEncoder.decode(((JSONObject) command.perform()).opt("data"));
            }
        });
    }
}
