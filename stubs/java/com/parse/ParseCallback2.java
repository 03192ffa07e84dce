package com.parse;

/**
 * Stand-in for the Parse client library's callback base: receives a result or an error.
 */
public abstract class ParseCallback2 {

    public abstract void done(Object result, ParseException e);
}
