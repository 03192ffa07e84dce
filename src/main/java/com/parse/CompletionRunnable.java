/*
 * Reports completion to a callback with no result or error, then releases permit id 1 in the
 * object's semaphore pool, if it has one.
 */
package com.parse;

class CompletionRunnable implements Runnable {

    final ParseObjectBase parseObject;
    final ParseCallback2 callback;

    CompletionRunnable(ParseObjectBase parseObject, ParseCallback2 callback) {
        this.parseObject = parseObject;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.done(null, null);

        if (parseObject.semaphorePool != null) {
            parseObject.semaphorePool.release(1);
        }
    }
}
