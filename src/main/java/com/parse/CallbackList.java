/*
 * Holds ParseCallback2 listeners in insertion order and notifies each of them with the same result
 * and exception when fire is called.
 */
package com.parse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class CallbackList {

    private final List callbacks = new LinkedList();

    public CallbackList() {}

    public void addCallback(ParseCallback2 callback) {
        callbacks.add(callback);
    }

    public void fire(Object result, ParseException exception) {
        // A snapshot is iterated, so a callback may add or remove callbacks during fire without
        // disturbing the loop.
        List list = new ArrayList(callbacks);
        ParseCallback2 callback;

        for (Iterator iterator = list.iterator(); iterator.hasNext(); callback.done(result, exception)) {
            callback = (ParseCallback2) iterator.next();
        }
    }

    public void removeCallback(ParseCallback2 callback) {
        callbacks.remove(callback);
    }
}
