package com.parse;

/**
 * Stand-in for the Parse client library's progress callback: told the percentage done.
 */
public interface ProgressCallback {

    void done(Integer percentDone);
}
