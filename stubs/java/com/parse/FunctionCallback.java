package com.parse;

/**
 * Stand-in for the Parse client library's cloud-function callback: done(result, error) gets the
 * function's result or the error.
 */
public abstract class FunctionCallback extends ParseCallback2 {
}
