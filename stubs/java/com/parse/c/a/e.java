package com.parse.c.a;

import com.parse.http.entity.Entity;

import org.apache.http.entity.mime.HttpMultipartMode;

/**
 * Stand-in for the Parse client library's repackaged multipart mode: hands on to httpmime's
 * HttpMultipartMode of the same name.
 */
public enum e implements Entity {
    BROWSER_COMPATIBLE;

    @Override
    public HttpMultipartMode getMode() {
        return HttpMultipartMode.valueOf(name());
    }
}
