package com.parse;

/**
 * Stand-in for the Parse client library's hook on a command's reply from the server.
 */
interface ResultCallback {

    void onResult(ParseCommand command, Object result);
}
