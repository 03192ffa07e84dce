/*
 * Caches a newly assigned object id from a command result under the command's class name. The
 * result must be a JSONObject holding a "data" object with an "objectId". Anything else, or a
 * JSONException, leaves the cache unchanged.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

class ObjectIdUpdater implements ResultCallback {

    final ParseObjectBase parseObject;

    ObjectIdUpdater(ParseObjectBase parseObject) {
        this.parseObject = parseObject;
    }

    @Override
    public void onResult(ParseCommand command, Object result) {
        try {
            String objectId;

            if (result instanceof JSONObject && ((JSONObject)result).has("data") &&
                    ((JSONObject)result).getJSONObject("data").has("objectId")) {
                objectId = ((JSONObject)result).getJSONObject("data").getString("objectId");

                CacheManager.getInstance().putObjectId(command.getClassName(), objectId);
            }
        } catch (JSONException e) {
            // Do nothing.
        }
    }
}
