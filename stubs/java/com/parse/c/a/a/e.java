package com.parse.c.a.a;

import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the Parse client library's repackaged text part: httpmime's StringBody.
 */
public class e extends StringBody {

    public e(String text) throws UnsupportedEncodingException {
        super(text);
    }
}
