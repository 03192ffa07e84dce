package com.parse.http.entity;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Stand-in for the Parse client library's repackaged multipart entity: hands on to httpmime's
 * MultipartEntity (addPart, getContentLength, writeTo) in the given entity kind's mode.
 */
public class EntityWrapper extends MultipartEntity {

    public EntityWrapper(Entity body) {
        super(body.getMode());
    }
}
