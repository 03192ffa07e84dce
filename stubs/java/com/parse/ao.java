package com.parse;

/**
 * Stand-in for the Parse client library's object as a query hands it back (the app's short name
 * ao): a ParseObject read from the server.
 */
public class ao extends ParseObject {

    ao(String className) {
        super(className, false);
    }
}
