package com.parse;

/**
 * Stand-in for the Parse client library's file as a row holds it: getUrl() is the file's URL.
 */
public class ParseFile extends FileController {

    /**
     * Package-private here, while the library's ParseFile has public constructors that take the
     * file's bytes.
     */
    ParseFile(String name, String url) {
        super(name, url);
    }
}
