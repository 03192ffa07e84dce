package com.parse.http.entity;

import org.apache.http.entity.mime.HttpMultipartMode;

/**
 * Stand-in for the Parse client library's repackaged multipart entity kind: what an
 * EntityWrapper's body is built as, handed on to httpmime's HttpMultipartMode.
 */
public interface Entity {

    HttpMultipartMode getMode();
}
