package com.parse;

/**
 * Stand-in for the Parse client library's error: a request to the backend (here the backend folder
 * named by ServerFolder) failed.
 */
public class ParseException extends Exception {

    /**
     * It carries no error code, unlike the library's ParseException with its getCode().
     */
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
