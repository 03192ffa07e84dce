package com.parse;

/**
 * Stand-in for the Parse client library's file as a row holds it (the app's short name ai):
 * d() is the file's URL.
 */
public class ai extends FileController {

    ai(String name, String url) {
        super(name, url);
    }

    public String d() {
        return getUrl();
    }
}
