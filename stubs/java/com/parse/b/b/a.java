package com.parse.b.b;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the Parse client library's repackaged digest helper: c(text) is the MD5 of the
 * text's UTF-8 bytes as lower-case hex, handed on to commons-codec's DigestUtils.
 */
public final class a {

    private a() {
    }

    public static String c(String text) {
        return DigestUtils.md5Hex(text);
    }
}
