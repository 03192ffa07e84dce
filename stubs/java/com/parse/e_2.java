package com.parse;

/**
 * Stand-in for the Parse client library's cloud-function callback (the app's short name e_2):
 * a(result, error) gets the function's result or the error.
 */
public abstract class e_2 extends ParseCallback2 {

    public abstract void a(Object result, ParseException e);

    @Override
    final void done(Object result, ParseException e) {
        a(result, e);
    }
}
