package com.parse.c.a.a;

import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Stand-in for the Parse client library's repackaged byte-array part: httpmime's ByteArrayBody.
 */
public class b extends ByteArrayBody {

    public b(byte[] data, String mimeType, String fileName) {
        super(data, mimeType, fileName);
    }
}
