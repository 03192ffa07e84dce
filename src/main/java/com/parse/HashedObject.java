/*
 * Keeps the JsonEncoder form of a value wrapped under the key "object" and an MD5 hex digest of
 * that wrapper's JSON text. Two instances compare equal by hasSameHash when their wrapper JSON
 * strings are identical.
 */
package com.parse;

import org.apache.commons.codec.digest.DigestUtils;

import org.json.JSONException;
import org.json.JSONObject;

class HashedObject {

    private JSONObject json = new JSONObject();
    private String hash;

    public HashedObject(Object object) throws JSONException {
        this.json.put("object", JsonEncoder.encode(object, true));

        // Hash the encoded JSON.
        String raw = this.json.toString();
        this.hash = DigestUtils.md5Hex(raw);
    }

    public String getHash() {
        return this.hash;
    }

    public boolean hasSameHash(HashedObject object) {
        return this.hash.equals(object.getHash());
    }

    /**
     * Returns the encoded value stored at construction rather than the object passed in. A
     * JSONException yields null.
     */
    public Object getObject() {
        Object result = null;

        try {
            result = this.json.get("object");
        } catch (JSONException e) {
            // Ignored; null is returned.
        }

        return result;
    }
}
