package com.parse;

/**
 * Stand-in for the Parse client library's save callback: told when a save has finished, with the
 * error or null.
 */
public abstract class ParseCallback extends ParseCallback2 {

    public abstract void onSaveComplete(ParseException e);

    @Override
    public final void done(Object result, ParseException e) {
        onSaveComplete(e);
    }
}
